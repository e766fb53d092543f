/*
 * Draws a closed harmonic curve whose size grows with phase. Each render advances phase and calls
 * drawCurve twice. drawCurve maps each second pixel column to an angle that covers two full turns
 * across the width. It sums four cosine and sine terms at frequencies from randomizeShape and
 * draws the resulting points in one palette color. Strokes build up until phase reaches twice
 * radiusScale. Then the shape and colors are randomized and the next drawCurve clears the buffer
 * to black.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CurveGenerator extends Visual {

    private ColorCycler palette;
    private Random random;
    private int baseR;
    private int baseG;
    private int baseB;
    private int deltaG;
    private int deltaB;
    private int deltaR;
    private int factorR;
    private int factorG;
    private int factorB;
    private int curveScale;
    private int sinValue;
    private int cosValue;
    private int angleIndex;
    private int blend;
    private int sinA;
    private int cosB;
    private int freqA = 0;
    private int freqB = 0;
    private int sinC;
    private int cosD;
    private int freqC = 0;
    private int freqD = 0;
    private int phase;
    private int radiusScale;
    private int stride;
    private int baseRange;
    private int scaleG;
    private boolean needsClear = true;
    private int range;
    private int phaseStep;
    private int amplitude;
    private int centerY;
    private int centerX;
    private int curX = 0;
    private int curY = 0;
    private int prevX;
    private int prevY;
    private Image buffer;
    private Graphics graphics;
    private int[] colorBuf;

    public final void init() {
        buffer = Image.createImage(screenWidth, screenHeight);
        graphics = buffer.getGraphics();
        random = new Random(System.currentTimeMillis());
        range = 9;
        baseRange = 1;
        scaleG = 1;
        colorBuf = new int[3];
        int red1 = ColorCycler.randomRange(random, 0, 255);
        int green = ColorCycler.randomRange(random, 0, 255);
        int blue = ColorCycler.randomRange(random, 0, 255);
        palette = new ColorCycler(red1 / 2, green / 2, blue / 2, red1, green, blue, scaleG, 5);
        // Speed scales with width: 15 at width 240.
        phaseStep = 15 * screenWidth / 240;
        radiusScale = screenWidth * 10 / 10;
        curveScale = 130;
        stride = 2;
        amplitude = 1;
        // Smaller screens get longer frame delays: none at 220 or more, 14 from 160, and 20 below.
        if (screenWidth >= 220) {
            AstralEffects.setFrameDelay(0);
        } else if (screenWidth < 220 && screenWidth >= 160) {
            AstralEffects.setFrameDelay(14);
        } else {
            AstralEffects.setFrameDelay(20);
        }
        centerY = screenHeight * 5 / 10;
        centerX = screenWidth * 5 / 10;
        randomizeShape();
    }

    public final void render() {
        // With width 240, phase rises 15 per frame from 0 to 480 over 32 frames. On the next frame
        // it resets and starts a new shape.
        if (phase < radiusScale << 1) {
            phase += phaseStep;
        } else {
            phase = 0;
            randomizeShape();
            randomizeColors();
            needsClear = true;
        }
        // Both calls use the same phase, so each frame adds two strokes of the curve in two
        // successive palette colors.
        drawCurve();
        drawCurve();
    }

    /**
     * Bases run from 105 up and factors are in tenths. Any exception from setRanges is printed and
     * drawing goes on.
     */
    private void randomizeColors() {
        scaleG = 1;
        baseR = 105 + ColorCycler.randomRange(random, 0, 150);
        baseG = 105 + ColorCycler.randomRange(random, 0, 150);
        baseB = 105 + ColorCycler.randomRange(random, 0, 150);
        factorR = ColorCycler.randomRange(random, 0, 10);
        factorG = ColorCycler.randomRange(random, 0, 100) / 10;
        factorB = ColorCycler.randomRange(random, 0, 100) / 10;
        deltaR = factorR * baseR / 10;
        deltaG = factorG * baseG / 10;
        deltaB = factorB * baseB / 10;
        try {
            palette.setRanges(baseR, baseG, baseB, deltaR, deltaG, deltaB);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public final void release() {
        buffer = null;
    }

    /**
     * freqA and freqB are random values offset by baseRange. freqC and freqD cross-multiply them
     * by two random ratios of at least 2, so the finer terms are integer multiples of the main
     * ones.
     */
    private void randomizeShape() {
        ColorCycler.randomRange(random, 0, range);
        freqA = ColorCycler.randomRange(random, 0, range) + baseRange;
        freqB = ColorCycler.randomRange(random, 0, range) + baseRange;
        int ratioA = ColorCycler.randomRange(random, 0, 15) + 2;
        int ratioB = ColorCycler.randomRange(random, 0, 15) + 2;
        freqC = freqA * ratioB;
        freqD = freqB * ratioA;
    }

    private void drawCurve() {
        int column;
        // Angle per column in thousandths of a degree. At width 240 it is 3000, so columns 0 to
        // 238 give angles 0 to 714, wrapped mod 360, which is two turns.
        int angleStep = 36000000 / (screenWidth * 50);
        // Only the first call after a reset clears, so later strokes accumulate.
        if (needsClear) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        needsClear = false;
        // The palette is advanced twice and only the second color is used.
        palette.nextColor();
        colorBuf = palette.nextColor();
        graphics.setColor(colorBuf[0], colorBuf[1], colorBuf[2]);
        for (column = 0; column < screenWidth - 1; column += stride) {
            angleIndex = column * angleStep / 1000 % 360;
            sinA = TrigTable.cosine(angleIndex * freqA);
            cosB = TrigTable.sine(angleIndex * freqB);
            sinC = TrigTable.cosine(angleIndex * freqC);
            cosD = TrigTable.sine(angleIndex * freqD);
            sinValue = TrigTable.cosine(angleIndex);
            cosValue = TrigTable.sine(angleIndex);
            // Weights the two main terms four times as heavily as the two finer ones, then divides
            // by 8.
            blend = (8 * sinA + 8 * cosB + 2 * sinC + 2 * cosD) / 8;
            long dx = (long) amplitude * sinValue / 10000;
            // Both parts of the offset are proportional to phase, so the whole curve scales up as
            // phase grows. Both are divided by 100000 * radiusScale in long arithmetic to give
            // pixels.
            long dy = (3 * (long) phase * dx * blend + (long) curveScale * phase * amplitude * sinValue) / (100000L * radiusScale);
            curX = centerX - (int) dy;
            dx = (long) amplitude * cosValue / 10000;
            dy = (3 * (long) phase * dx * blend + (long) curveScale * phase * amplitude * cosValue) / (100000L * radiusScale);
            curY = centerY - (int) dy;
            // Column 0 only seeds prevX and prevY, which would otherwise hold the last point of
            // the previous stroke.
            if (column != 0 || column == screenWidth - 1) {
                graphics.drawLine(curX, curY, prevX, prevY);
            }
            prevX = curX;
            prevY = curY;
        }
        drawOverlay(graphics);
    }

    public final Image getImage() {
        return buffer;
    }
}
