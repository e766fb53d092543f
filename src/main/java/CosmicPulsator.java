import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a closed two-circle spiral whose outer radius swells and shrinks each frame, and picks a
 * new spiral factor once per swing.
 */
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

    public final void init() {
        CosmicPulsator render;
        // Frame delay depends on screen width: 100 below 160, 95 below 220, and 82 otherwise.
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
        render = this;
        int red1 = 30 + ColorCycler.randomRange(render.random, 0, 225);
        int green = 30 + ColorCycler.randomRange(render.random, 0, 225);
        int blue = 30 + ColorCycler.randomRange(render.random, 0, 225);
        render.palette = new ColorCycler(red1 / 2, green / 2, blue / 2, red1, green, blue, render.colorSpeed, 55);
        colorValues = new int[3];
        // Entry i holds sine(i * 180 / 512), so 512 entries span 180 degrees. For example, entry
        // 256 is sine(90). The 1025 entries cover a full turn.
        sineTable = new int[1025];
        wobbleLimit = screenWidth / 24;
        for (tableLoop = 0; tableLoop < sineTable.length; ++tableLoop) {
            sineTable[tableLoop] = TrigTable.sine(tableLoop * 180 / 512);
        }
        // These overwrite the values set above. One-degree steps give 360 points per frame.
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
        // wobble moves in steps of wobbleStep between -wobbleLimit and +wobbleLimit. A new spiral
        // is chosen only when it reaches the bottom. With width 240 the limit is 10, so one full
        // swing takes about 22 frames.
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
        CosmicPulsator renderRandom = this;
        ++frame;
        renderRandom.graphics.setColor(0, 0, 0);
        renderRandom.graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Roughly 80 in 4000 frames replace the palette with a fresh one.
        if (ColorCycler.randomRange(renderRandom.random, 0, 4000) < 80) {
            int red = 30 + ColorCycler.randomRange(renderRandom.random, 0, 225);
            int green = 30 + ColorCycler.randomRange(renderRandom.random, 0, 225);
            int blue = 30 + ColorCycler.randomRange(renderRandom.random, 0, 225);
            renderRandom.palette = new ColorCycler(red / 2, green / 2, blue / 2, red, green, blue, renderRandom.colorSpeed, 55);
        }
        renderRandom.pointIndex = 0;
        renderRandom.segmentCount = 0;
        for (renderRandom.angle = 0; renderRandom.angle < 360; renderRandom.angle += renderRandom.angleStep) {
            // angle * spiralFactor can reach 359 * 186. The helpers fold it back into the table
            // range. Dividing by 100000 turns the fixed-point product into pixels.
            renderRandom.curX = renderRandom.centerX + (int) (((long) (renderRandom.radiusA + renderRandom.wobble) * renderRandom.sinScaled(renderRandom.angle) + (long) renderRandom.radiusB * renderRandom.sinScaled(renderRandom.angle * renderRandom.spiralFactor)) / 100000L);
            renderRandom.curY = renderRandom.centerY + (int) (((long) (renderRandom.radiusA + renderRandom.wobble) * renderRandom.cosScaled(renderRandom.angle) + (long) renderRandom.radiusB * renderRandom.cosScaled(renderRandom.angle * renderRandom.spiralFactor)) / 100000L);
            renderRandom.colorValues = renderRandom.palette.nextColor();
            renderRandom.graphics.setColor(renderRandom.colorValues[0], renderRandom.colorValues[1], renderRandom.colorValues[2]);
            // The first point has no predecessor, so it is joined to itself.
            if (renderRandom.pointIndex == 0) {
                renderRandom.prevX = renderRandom.curX;
                renderRandom.prevY = renderRandom.curY;
            }
            int x1 = renderRandom.curX;
            int y1 = renderRandom.curY;
            int x2 = renderRandom.prevX;
            int y2 = renderRandom.prevY;
            Graphics lineGraphics = renderRandom.graphics;
            // After this shuffle the call draws from (curX, curY) to (prevX, prevY).
            int startX = x1;
            x1 = y1;
            y1 = x2;
            x2 = y2;
            y2 = x1;
            lineGraphics.drawLine(startX, y2, y1, x2);
            renderRandom.prevX = renderRandom.curX;
            renderRandom.prevY = renderRandom.curY;
            ++renderRandom.pointIndex;
        }
        drawOverlay(renderRandom.graphics);
    }

    private void randomizeSpiral() {
        CosmicPulsator render = this;
        int choice = ColorCycler.randomRange(render.random, 0, 34);
        // lastChoice starts at 0, so the very first call never keeps choice 0. The recursion
        // repeats until the draw differs from the previous one.
        if (choice == render.lastChoice) {
            // Draw again so the same pattern is not repeated
            render.randomizeSpiral();
            return;
        }
        // A value with no case leaves spiralFactor unchanged.
        switch (choice) {
            case 0:
                render.spiralFactor = 94;
                break;
            case 1:
                render.spiralFactor = 93;
                break;
            case 2:
                render.spiralFactor = 92;
                break;
            case 3:
                render.spiralFactor = 91;
                break;
            case 4:
                render.spiralFactor = 90;
                break;
            case 5:
                render.spiralFactor = 89;
                break;
            case 6:
                render.spiralFactor = 88;
                break;
            case 7:
                render.spiralFactor = 75;
                break;
            case 8:
                render.spiralFactor = 74;
                break;
            case 9:
                render.spiralFactor = 73;
                break;
            case 10:
                render.spiralFactor = 72;
                break;
            case 11:
                render.spiralFactor = 62;
                break;
            case 12:
                render.spiralFactor = 61;
                break;
            case 13:
                render.spiralFactor = 172;
                break;
            case 14:
                render.spiralFactor = 171;
                break;
            case 15:
                render.spiralFactor = 166;
                break;
            case 16:
                render.spiralFactor = 157;
                break;
            case 17:
                render.spiralFactor = 178;
                break;
            case 18:
                render.spiralFactor = 147;
                break;
            case 19:
                render.spiralFactor = 146;
                break;
            case 20:
                render.spiralFactor = 137;
                break;
            case 21:
                render.spiralFactor = 179;
                break;
            case 22:
                render.spiralFactor = 125;
                break;
            case 23:
                render.spiralFactor = 124;
                break;
            case 24:
                render.spiralFactor = 123;
                break;
            case 25:
                render.spiralFactor = 122;
                break;
            case 26:
                render.spiralFactor = 121;
                break;
            case 27:
                render.spiralFactor = 120;
                break;
            case 28:
                render.spiralFactor = 105;
                break;
            case 29:
                render.spiralFactor = 186;
                break;
            case 30:
                render.spiralFactor = 185;
                break;
            case 31:
                render.spiralFactor = 183;
                break;
            case 32:
                render.spiralFactor = 182;
                break;
            case 33:
                render.spiralFactor = 180;
        }

        render.lastChoice = choice;
        ++render.changeCount;
    }

    private int sinScaled(int degrees) {
        CosmicPulsator pulsator = this;

        // Negative angles are raised into 0..359. Angles of 360 or more wrap through % 1024, since
        // 1024 entries span 360 degrees.
        while (degrees < 0) {
            degrees += 360;
        }

        // 512 table entries per 180 degrees, shifted by 270 degrees
        pulsator.tableIndex = (int) (768L + (long) degrees * (long) 512 / 180L) % 1024;
        // For example, 90 degrees gives (768 + 256) % 1024 = 0, which reads sine(0).
        return pulsator.sineTable[pulsator.tableIndex];
    }

    private int cosScaled(int degrees) {
        CosmicPulsator pulsator = this;

        while (degrees < 0) {
            degrees += 360;
        }

        // Unlike sinScaled there is no 768 offset, so this reads sine(degrees) directly through
        // the same table.
        pulsator.tableIndex = (int) ((long) degrees * (long) 512 / 180L) % 1024;
        return pulsator.sineTable[pulsator.tableIndex];
    }

    public final Image getImage() {
        return buffer;
    }
}
