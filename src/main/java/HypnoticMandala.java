/*
 * Animates a wobbling star-shaped outline that grows out from the screen centre or shrinks back
 * toward it, in an offscreen image that getImage returns. init must run before render because it
 * creates the image, centre, radius limit and colour table. Each render call builds one closed
 * outline from TrigTable values and passes it to Polygons.drawPolygon in the current colourTable
 * entry, then steps the colour index and radius. When the radius reaches its limit, it picks a new
 * direction, colour speed and one of 44 wave styles, and rebuilds the colour table. The image is
 * filled only on the first frame and on a rare random reset, so successive outlines pile up as
 * trails.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import effects.draw.polygon.Polygons;

public class HypnoticMandala extends Visual {
    private Image screenImage;
    private Graphics mainG;
    private Random random;
    /**
     * Counts render calls; it is used only to paint the green background on the first call.
     */
    private int frameCounter = 0;
    private int segments;
    private int centerX;
    private int centerY;
    /**
     * Holds colorCount rows of R, G and B, filled by buildColorTable; globalColor selects the row
     * used to draw each outline.
     */
    private int[][] colorTable;
    private int colorCount = 256;
    private int baseColor;
    private int globalColor;
    /**
     * Scale of the outline, moved by rSpeed each frame between 1 and roughly maxRadius.
     */
    private int radiusStart;
    private int maxRadius;
    private int rSpeed;
    private int colorSpeed;
    private int minColorSpeed;
    private int colorSpeedRange;
    // Multiplier of the angle when computing the radius wobble
    private int waveCount;
    private int[] xPoints;
    private int[] yPoints;
    private boolean rDirForward = true;
    /**
     * Starts true, but the reset block runs only at the end of render, so the first frame is drawn
     * with the initial waveCount 0, frequency 1 and freqSpread 30.
     */
    private boolean needReset = true;
    private boolean wowFlag = false;
    /**
     * Base term added to the cosine wobble before scaling by radiusStart; the reset block leaves
     * it at 77000.
     */
    private long cTime = 0;
    // Divisor of the phase shift that grows with the radius
    private int frequency = 1;
    /**
     * Degrees between outline vertices: 30 until the first reset, then 5, which gives 72 vertices.
     */
    private int freqSpread = 30;
    private int cycleCount;
    private boolean firstRun = true;
    private int color_R, color_G, color_B;

    private int randomStyle;

    public final void init() {
        // Wider screens get a shorter frame delay: 0 from 220 pixels wide, 14 from 160, otherwise
        // 18.
        if (screenWidth >= 220) {
            AstralEffects.setFrameDelay(0);
        } else if (screenWidth < 220 && screenWidth >= 160) {
            AstralEffects.setFrameDelay(14);
        } else {
            AstralEffects.setFrameDelay(18);
        }

        screenImage = Image.createImage(screenWidth, screenHeight);
        mainG = screenImage.getGraphics();
        random = new Random(System.currentTimeMillis());

        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

        colorTable = new int[colorCount][3];
        buildColorTable();

        radiusStart = 1;

        if (screenWidth >= screenHeight) {
            // On a landscape screen, the limit is two thirds of the height: a height of 176 gives
            // 88 << 2 = 352, and 352 / 3 = 117.
            maxRadius = (screenHeight / 2 << 2) / 3;
        } else {
            maxRadius = screenWidth / 2;
        }
        cycleCount = 0;
        colorSpeedRange = 10;
        minColorSpeed = 1;

        segments = 360 / freqSpread;
        // These one-element arrays are only placeholders, because render reallocates both arrays
        // every frame.
        xPoints = new int[radiusStart];
        yPoints = new int[radiusStart];
    }

    public final void release() {
        screenImage = null;
        random = null;
        colorTable = null;
        xPoints = null;
        yPoints = null;
    }

    public final void render() {
        frameCounter++;

        // Green background on the first frame:
        if (frameCounter < 2) {
            mainG.setColor(0, 125, 0);
            mainG.fillRect(0, 0, screenWidth, screenHeight);
        }

        if (cTime == 0) {
            cTime = 10;
        }

        // Recomputed each frame because the reset block changes freqSpread.
        segments = 360 / freqSpread;
        xPoints = new int[segments];
        yPoints = new int[segments];

        int i = 0;
        for (int angle = 0; angle < 360; angle += freqSpread, i++) {
            // Phase shift that grows with radiusStart and is scaled by waveCount. For example,
            // with radiusStart 10, frequency 20 and waveCount 8 at angle 0: 1800000 / 62900 = 28,
            // and 28 * 8 = 224.
            int phase = (angle + (180000 * radiusStart) / (frequency * 3145)) * waveCount;
            // A negative frequency makes the phase negative, so it is made positive before taking
            // % 360.
            if (phase < 0) {
                phase = 0 - phase;
            }

            // The cosine wobble is added to cTime, the sum is multiplied by radiusStart and
            // divided by 100000, and the long arithmetic keeps the product from overflowing int.
            int radius = (int) ((radiusStart * (cTime + TrigTable.cosine(phase % 360)))
                    / 100000L);
            int xa = TrigTable.cosine(angle % 360);
            int ya = TrigTable.sine(angle % 360);
            int xb = (int) (((long) radius * xa) / 100000L);
            int yb = (int) (((long) radius * ya) / 100000L);

            // Offset by center
            xb += centerX;
            yb += centerY;

            // The loop runs once per step below 360, while segments uses floor division, so the
            // guard keeps writes in bounds when freqSpread does not divide 360; for 5 and 30 the
            // two counts match.
            if (i < xPoints.length) {
                xPoints[i] = xb;
                yPoints[i] = yb;
            }
        }

        mainG.setColor(colorTable[globalColor][0], colorTable[globalColor][1], colorTable[globalColor][2]);
        Polygons.drawPolygon(mainG, xPoints, yPoints);

        if (rDirForward) {
            baseColor = baseColor + colorSpeed;
            if (baseColor > 255) {
                baseColor = baseColor - 255;
            }
            globalColor = globalColor + colorSpeed;
            // The wrap subtracts 255 rather than 256, so 250 + 10 = 260 becomes 5 and the index
            // stays within 0..255.
            if (globalColor > colorCount - 1) {
                globalColor = globalColor - (colorCount - 1);
            }
            // Growth stops once radiusStart reaches maxRadius; with rSpeed 2 it can end one past
            // the limit.
            if (radiusStart < maxRadius) {
                radiusStart = radiusStart + rSpeed;
            } else {
                needReset = true;
            }

        } else {
            baseColor = baseColor - colorSpeed;
            if (baseColor < 0) {
                baseColor = baseColor + 255;
            }
            globalColor = globalColor - colorSpeed;
            if (globalColor < 0) {
                globalColor = globalColor + (colorCount - 1);
            }
            // When shrinking, the reset fires as soon as the radius drops to 0 or below.
            radiusStart = radiusStart - rSpeed;
            if (radiusStart <= 0) {
                needReset = true;
            }
        }

        if (needReset) {
            // A draw below 5 restarts growing from radius 1, and any other draw restarts shrinking
            // from maxRadius.
            if (ColorCycler.randomRange(random, 0, 10) < 5) {
                rDirForward = true;
                radiusStart = 1;
            } else {
                rDirForward = false;
                radiusStart = maxRadius;
            }

            // The colour speed comes from a draw of up to 10 * colorSpeedRange, divided by 10,
            // plus minColorSpeed; a draw of 57 gives 5 + 1 = 6 steps per frame.
            colorSpeed = ColorCycler.randomRange(random, 0, 10 * colorSpeedRange) / 10 + minColorSpeed;

            baseColor = ColorCycler.randomRange(random, 0, colorCount-1);
            globalColor = ColorCycler.randomRange(random, 0, colorCount-1);
            cTime = 10000 + ColorCycler.randomRange(random, 0, 90000);

            freqSpread = 5;

            needReset = false;
            cTime = 77000;
            wowFlag = false;

            // The draw is divided by 10 to pick a style index; an index outside the cases leaves
            // the previous waveCount, rSpeed and frequency in place.
            randomStyle = ColorCycler.randomRange(random, 0, 440)/10;

            // rSpeed is 2 in every case, and every frequency listed is non-zero, so the phase
            // division at the top of render never divides by zero.
            switch (randomStyle) {
        case 0:
            waveCount = 7; rSpeed = 2; frequency = -20; break;
        case 1:
            waveCount = 5; rSpeed = 2; frequency = -47; break;
        case 2:
            waveCount = 4; rSpeed = 2; frequency = -19; break;
        case 3:
            waveCount = 4; rSpeed = 2; frequency = -20; break;
        case 4:
            waveCount = 3; rSpeed = 2; frequency = 34; break;
        case 5:
            waveCount = 7; rSpeed = 2; frequency = -32; break;
        case 6:
            waveCount = 7; rSpeed = 2; frequency = -18; break;
        case 7:
            waveCount = 7; rSpeed = 2; frequency = 23; break;
        case 8:
            waveCount = 8; rSpeed = 2; frequency = 20; break;
        case 9:
            waveCount = 9; rSpeed = 2; frequency = 24; break;
        case 10:
            waveCount = 7; rSpeed = 2; frequency = 43; break;
        case 11:
            waveCount = 4; rSpeed = 2; frequency = -12; break;
        case 12:
            waveCount = 3; rSpeed = 2; frequency = -26; break;
        case 13:
            waveCount = 5; rSpeed = 2; frequency = 19; break;
        case 14:
            waveCount = 6; rSpeed = 2; frequency = -40; break;
        case 15:
            waveCount = 4; rSpeed = 2; frequency = 17; break;
        case 16:
            waveCount = 4; rSpeed = 2; frequency = 27; break;
        case 17:
            waveCount = 9; rSpeed = 2; frequency = 43; break;
        case 18:
            waveCount = 4; rSpeed = 2; frequency = 45; break;
        case 19:
            waveCount = 9; rSpeed = 2; frequency = 35; break;
        case 20:
            waveCount = 8; rSpeed = 2; frequency = 47; break;
        case 21:
            waveCount = 5; rSpeed = 2; frequency = 46; break;
        case 22:
            waveCount = 6; rSpeed = 2; frequency = 30; break;
        case 23:
            waveCount = 7; rSpeed = 2; frequency = -21; break;
        case 24:
            waveCount = 7; rSpeed = 2; frequency = -34; break;
        case 25:
            waveCount = 6; rSpeed = 2; frequency = 4; break;
        case 26:
            waveCount = 7; rSpeed = 2; frequency = 31; break;
        case 27:
            waveCount = 6; rSpeed = 2; frequency = -43; break;
        case 28:
            waveCount = 9; rSpeed = 2; frequency = 39; break;
        case 29:
            waveCount = 6; rSpeed = 2; frequency = 24; break;
        case 30:
            waveCount = 5; rSpeed = 2; frequency = -37; break;
        case 31:
            waveCount = 5; rSpeed = 2; frequency = 39; break;
        case 32:
            waveCount = 4; rSpeed = 2; frequency = -46; break;
        case 33:
            waveCount = 6; rSpeed = 2; frequency = 1; break;
        case 34:
            waveCount = 4; rSpeed = 2; frequency = -47; break;
        case 35:
            waveCount = 7; rSpeed = 2; frequency = 48; break;
        case 36:
            waveCount = 6; rSpeed = 2; frequency = -14; break;
        case 37:
            waveCount = 5; rSpeed = 2; frequency = 31; break;
        case 38:
            waveCount = 9; rSpeed = 2; frequency = -26; break;
        case 39:
            waveCount = 6; rSpeed = 2; frequency = 39; break;
        case 40:
            waveCount = 4; rSpeed = 2; frequency = -35; break;
        case 41:
            waveCount = 6; rSpeed = 2; frequency = -33; break;
        case 42:
            waveCount = 5; rSpeed = 2; frequency = 51; break;
        case 43:
            waveCount = 4; rSpeed = 2; frequency = 23; break;

    }

    // The rebuild continues from where the previous gradient's colour components ended, so each
    // reset gives a new palette rather than repeating the old one.
    buildColorTable();

    // Clear screen on a chance
    int bgc = ColorCycler.randomRange(random, 0, 12);
    // Only one value of the draw triggers a clear, so most resets keep the old trails.
    if (bgc == 1) {
            mainG.setColor(0,125,0);
            mainG.fillRect(0, 0, screenWidth, screenHeight);
    }

        }

        drawOverlay(mainG);
    }

    private void buildColorTable() {
        // Random starting components are chosen once; later rebuilds drift on from the previous
        // values.
        if (firstRun) {
            color_R = ColorCycler.randomRange(random, 0, 255+1);
            color_G = ColorCycler.randomRange(random, 0, 255+1);
            color_B = ColorCycler.randomRange(random, 0, 255+1);
            firstRun = false;
        }

        int add_R = 0;
        while (add_R == 0) add_R = (ColorCycler.randomRange(random, 0, 4+1))-2;
        int add_G = 0;
        while (add_G == 0) add_G = (ColorCycler.randomRange(random, 0, 4+1))-2;
        int add_B = 0;
        while (add_B == 0) add_B = (ColorCycler.randomRange(random, 0, 4+1))-2;

        for (int i=0; i<colorCount; i++) {

            // Reflect the components back into 0..255
            int r = color_R;
            do {
                // Out-of-range values are folded back like a bouncing ball: 300 becomes 210 and -7
                // becomes 7. The loop repeats for values more than one range outside, so 600
                // becomes -90 and then 90.
                if (r > 255) r = 255 - (r-255);
                if (r < 0) r = 0-r;
            } while (r > 255 || r < 0);
            int g = color_G;
            do {
                if (g > 255) g = 255 - (g-255);
                if (g < 0) g = 0-g;
            } while (g > 255 || g < 0);
            int b = color_B;
            do {
                if (b > 255) b = 255 - (b-255);
                if (b < 0) b = 0-b;
            } while (b > 255 || b < 0);

            colorTable[i][0] = r;
            colorTable[i][1] = g;
            colorTable[i][2] = b;

            // The raw component keeps moving past 255 or below 0; only the stored copy is
            // reflected, which makes the table run back and forth through the range.
            color_R += add_R;
            color_G += add_G;
            color_B += add_B;
        }
    }

    public final Image getImage() {
        // Returns the offscreen image that render draws into, for the caller to show.
        return screenImage;
    }
}
