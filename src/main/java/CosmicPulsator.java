/*
 * Draws a two-circle curve around the screen centre. For each whole degree, a large circle term
 * with a breathing radius is added to a second term whose angle is multiplied by spiralFactor. The
 * buffer is cleared to black every frame, and each segment takes the next palette color. wobble
 * swings between plus and minus wobbleLimit. Each full swing ends with randomizeSpiral choosing a
 * new spiralFactor, so the figure changes shape only at those moments. sinScaled and cosScaled
 * read a 1024-step sine table built once in init.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CosmicPulsator extends Visual {
    private Image buffer;
    private Graphics graphics;
    private ColorCycler palette;
    private Random random;
    private boolean expanding = true;
    private int[] colorValues;
    private int gridStep;
    private int changeCount;
    private int lastChoice;
    private int colorSpeed;
    private int angle;
    private int curX;
    private int curY;
    private int angleStep;
    private int spiralFactor;
    private int wobbleLimit;
    private int wobble;
    private int wobbleStep;
    private int frame;
    private int tableIndex;
    private int tableLoop;
    private int flag;
    private int pointIndex;
    private int prevX;
    private int prevY;
    private int centerX;
    private int centerY;
    private int segmentCount;
    private int[] sineTable;
    private int radiusA;
    private int radiusB;

    /**
     * Frame delay falls in three width tiers: below 160, 160 to 219, and 220 or more. The radii
     * set first are overwritten further down, so the values in effect are half the width, a third
     * of the width and an angle step of 1.
     */
    public final void init() {
        if (screenWidth < 160) {
            AstralEffects.setFrameDelay(100);
        } else if (screenWidth < 220 && screenWidth >= 160) {
            AstralEffects.setFrameDelay(95);
        } else {
            AstralEffects.setFrameDelay(82);
        }
        buffer = Image.createImage(screenWidth, screenHeight);
        graphics = buffer.getGraphics();
        random = new Random(System.currentTimeMillis());
        wobbleStep = 2;
        gridStep = 4;
        angleStep = 100;
        radiusA = 100;
        radiusB = 64;
        colorSpeed = 1;
        flag = 1;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        int red1 = 30 + ColorCycler.randomRange(random, 0, 225);
        int green = 30 + ColorCycler.randomRange(random, 0, 225);
        int blue = 30 + ColorCycler.randomRange(random, 0, 225);
        palette = new ColorCycler(red1 / 2, green / 2, blue / 2, red1, green, blue, colorSpeed, 55);
        colorValues = new int[3];
        // Holds 512 entries per 180 degrees. Entry i stores the sine at i * 180 / 512 whole
        // degrees, so neighbouring entries share a degree: entries 0 to 2 give degree 0 and entry
        // 3 gives degree 1. The 1025th slot sits past the 1024 wrap used by the lookups.
        sineTable = new int[1025];
        // The wobble bound scales with width: at width 240 it is 10.
        wobbleLimit = screenWidth / 24;
        for (tableLoop = 0; tableLoop < sineTable.length; ++tableLoop) {
            sineTable[tableLoop] = TrigTable.sine(tableLoop * 180 / 512);
        }
        radiusA = screenWidth / 2;
        radiusB = screenWidth / 3;
        angleStep = 1;
        flag = 0;
        randomizeSpiral();
    }

    public final void release() {
        random = null;
        palette.release();
        palette = null;
        colorValues = null;
        sineTable = null;
        buffer = null;
    }

    public final void render() {
        // Traced for a limit of 10 and a step of 2: wobble climbs 2, 4, 6, 8, 10. The next frame
        // only flips expanding. It then falls to -10, and one frame later expanding is set again
        // and a new spiralFactor is chosen.
        if (expanding) {
            if (wobble < wobbleLimit) {
                wobble = wobble + wobbleStep;
            } else {
                expanding = false;
            }
        } else if (wobble > -wobbleLimit) {
            wobble -= wobbleStep;
        } else {
            expanding = true;
            randomizeSpiral();
        }
        ++frame;
        // Unlike the other effects, the whole image is redrawn each frame, so no trail is left.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // A draw below 80 out of 4000 replaces the palette with a new cycler whose start color is
        // half its random target color.
        if (ColorCycler.randomRange(random, 0, 4000) < 80) {
            int red = 30 + ColorCycler.randomRange(random, 0, 225);
            int green = 30 + ColorCycler.randomRange(random, 0, 225);
            int blue = 30 + ColorCycler.randomRange(random, 0, 225);
            palette = new ColorCycler(red / 2, green / 2, blue / 2, red, green, blue, colorSpeed, 55);
        }
        pointIndex = 0;
        segmentCount = 0;
        // Each point adds the outer term, radiusA + wobble, to the inner term, radiusB, at angle *
        // spiralFactor. Over the 360 degrees the inner term goes round spiralFactor times, which
        // gives the many loops. The sum is divided by 100000 to give pixels.
        for (angle = 0; angle < 360; angle += angleStep) {
            curX = centerX + (int) (((long) (radiusA + wobble) * sinScaled(angle) + (long) radiusB * sinScaled(angle * spiralFactor)) / 100000L);
            curY = centerY + (int) (((long) (radiusA + wobble) * cosScaled(angle) + (long) radiusB * cosScaled(angle * spiralFactor)) / 100000L);
            // The palette advances once per segment, so colors sweep along the curve within one
            // frame.
            colorValues = palette.nextColor();
            graphics.setColor(colorValues[0], colorValues[1], colorValues[2]);
            // For the first point, prev is set to the current point, so the first drawLine is a
            // single dot and no line is drawn from the previous frame's last point.
            if (pointIndex == 0) {
                prevX = curX;
                prevY = curY;
            }
            graphics.drawLine(curX, curY, prevX, prevY);
            prevX = curX;
            prevY = curY;
            ++pointIndex;
        }
        drawOverlay(graphics);
    }

    private void randomizeSpiral() {
        // Recurses until the choice differs from the previous one. lastChoice starts at 0, so the
        // first call never keeps choice 0.
        int choice = ColorCycler.randomRange(random, 0, 34);
        if (choice == lastChoice) {
            // Draw again so the same pattern is not repeated
            randomizeSpiral();
            return;
        }
        switch (choice) {
            case 0:
                spiralFactor = 94;
                break;
            case 1:
                spiralFactor = 93;
                break;
            case 2:
                spiralFactor = 92;
                break;
            case 3:
                spiralFactor = 91;
                break;
            case 4:
                spiralFactor = 90;
                break;
            case 5:
                spiralFactor = 89;
                break;
            case 6:
                spiralFactor = 88;
                break;
            case 7:
                spiralFactor = 75;
                break;
            case 8:
                spiralFactor = 74;
                break;
            case 9:
                spiralFactor = 73;
                break;
            case 10:
                spiralFactor = 72;
                break;
            case 11:
                spiralFactor = 62;
                break;
            case 12:
                spiralFactor = 61;
                break;
            case 13:
                spiralFactor = 172;
                break;
            case 14:
                spiralFactor = 171;
                break;
            case 15:
                spiralFactor = 166;
                break;
            case 16:
                spiralFactor = 157;
                break;
            case 17:
                spiralFactor = 178;
                break;
            case 18:
                spiralFactor = 147;
                break;
            case 19:
                spiralFactor = 146;
                break;
            case 20:
                spiralFactor = 137;
                break;
            case 21:
                spiralFactor = 179;
                break;
            case 22:
                spiralFactor = 125;
                break;
            case 23:
                spiralFactor = 124;
                break;
            case 24:
                spiralFactor = 123;
                break;
            case 25:
                spiralFactor = 122;
                break;
            case 26:
                spiralFactor = 121;
                break;
            case 27:
                spiralFactor = 120;
                break;
            case 28:
                spiralFactor = 105;
                break;
            case 29:
                spiralFactor = 186;
                break;
            case 30:
                spiralFactor = 185;
                break;
            case 31:
                spiralFactor = 183;
                break;
            case 32:
                spiralFactor = 182;
                break;
            case 33:
                spiralFactor = 180;
        }

        lastChoice = choice;
        ++changeCount;
    }

    /**
     * Reads the table 768 entries (270 degrees) ahead. For 90 degrees the index is (768 + 256) %
     * 1024 = 0. The loop brings negative angles into range first.
     */
    private int sinScaled(int degrees) {
        while (degrees < 0) {
            degrees += 360;
        }

        // 512 table entries per 180 degrees, shifted by 270 degrees
        tableIndex = (int) (768L + (long) degrees * 512 / 180L) % 1024;
        return sineTable[tableIndex];
    }

    /**
     * Reads the table without an offset. For 90 degrees the index is 90 * 512 / 180 = 256, whose
     * entry holds the sine of 90. Angles above 360 wrap through the % 1024.
     */
    private int cosScaled(int degrees) {
        while (degrees < 0) {
            degrees += 360;
        }

        tableIndex = (int) ((long) degrees * 512 / 180L) % 1024;
        return sineTable[tableIndex];
    }

    public final Image getImage() {
        return buffer;
    }
}
