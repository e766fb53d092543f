import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a closed curve whose size grows with phase from a dot at the centre. After each cycle it
 * picks new frequencies and colours and clears the screen.
 */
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
        // With width 240, phaseStep is 15 and phase runs to 480, so one cycle lasts 32 frames.
        phaseStep = 15 * screenWidth / 240;
        radiusScale = screenWidth * 10 / 10;
        curveScale = 130;
        stride = 2;
        amplitude = 1;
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
        CurveGenerator phaseRandom = this;
        // Reaching 2 * radiusScale resets phase to 0 and sets up a new shape, new colours and a
        // clear.
        if (phaseRandom.phase < phaseRandom.radiusScale << 1) {
            phaseRandom.phase += phaseRandom.phaseStep;
        } else {
            phaseRandom.phase = 0;
            phaseRandom.randomizeShape();
            phaseRandom.randomizeColors();
            phaseRandom.needsClear = true;
        }
        phaseRandom.drawCurve();
        drawCurve();
    }

    private void randomizeColors() {
        CurveGenerator colorRandom = this;
        colorRandom.scaleG = 1;
        colorRandom.baseR = 105 + ColorCycler.randomRange(colorRandom.random, 0, 150);
        colorRandom.baseG = 105 + ColorCycler.randomRange(colorRandom.random, 0, 150);
        colorRandom.baseB = 105 + ColorCycler.randomRange(colorRandom.random, 0, 150);
        colorRandom.factorR = ColorCycler.randomRange(colorRandom.random, 0, 10);
        colorRandom.factorG = ColorCycler.randomRange(colorRandom.random, 0, 100) / 10;
        colorRandom.factorB = ColorCycler.randomRange(colorRandom.random, 0, 100) / 10;
        colorRandom.deltaR = colorRandom.factorR * colorRandom.baseR / 10;
        colorRandom.deltaG = colorRandom.factorG * colorRandom.baseG / 10;
        colorRandom.deltaB = colorRandom.factorB * colorRandom.baseB / 10;
        try {
            colorRandom.palette.setRanges(colorRandom.baseR, colorRandom.baseG, colorRandom.baseB, colorRandom.deltaR, colorRandom.deltaG, colorRandom.deltaB);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public final void release() {
        buffer = null;
    }

    private void randomizeShape() {
        CurveGenerator shapeRandom = this;
        ColorCycler.randomRange(shapeRandom.random, 0, shapeRandom.range);
        shapeRandom.freqA = ColorCycler.randomRange(shapeRandom.random, 0, shapeRandom.range) + shapeRandom.baseRange;
        shapeRandom.freqB = ColorCycler.randomRange(shapeRandom.random, 0, shapeRandom.range) + shapeRandom.baseRange;
        // freqC and freqD are the base frequencies multiplied by crossed ratios between 2 and 16,
        // which add finer ripples to the curve.
        int ratioA = ColorCycler.randomRange(shapeRandom.random, 0, 15) + 2;
        int ratioB = ColorCycler.randomRange(shapeRandom.random, 0, 15) + 2;
        shapeRandom.freqC = shapeRandom.freqA * ratioB;
        shapeRandom.freqD = shapeRandom.freqB * ratioA;
    }

    private void drawCurve() {
        CurveGenerator curveRandom = this;
        int column;
        // Thousandths of a degree per column. For example, width 240 gives 3000, so each column is
        // 3 degrees and columns 0..238 cover 714 degrees.
        int angleStep = 36000000 / (curveRandom.screenWidth * 50);
        if (curveRandom.needsClear) {
            curveRandom.graphics.setColor(0);
            curveRandom.graphics.fillRect(0, 0, curveRandom.screenWidth, curveRandom.screenHeight);
        }
        curveRandom.needsClear = false;
        ColorCycler colorCycler = curveRandom.palette;
        // The first colour is discarded, so the palette advances two steps per curve.
        colorCycler.nextColor();
        colorCycler = curveRandom.palette;
        curveRandom.colorBuf = colorCycler.nextColor();
        Graphics graphics = curveRandom.graphics;
        graphics.setColor(curveRandom.colorBuf[0], curveRandom.colorBuf[1], curveRandom.colorBuf[2]);
        for (column = 0; column < curveRandom.screenWidth - 1; column += curveRandom.stride) {
            curveRandom.angleIndex = column * angleStep / 1000 % 360;
            curveRandom.sinA = TrigTable.cosine(curveRandom.angleIndex * curveRandom.freqA);
            curveRandom.cosB = TrigTable.sine(curveRandom.angleIndex * curveRandom.freqB);
            curveRandom.sinC = TrigTable.cosine(curveRandom.angleIndex * curveRandom.freqC);
            curveRandom.cosD = TrigTable.sine(curveRandom.angleIndex * curveRandom.freqD);
            curveRandom.sinValue = TrigTable.cosine(curveRandom.angleIndex);
            curveRandom.cosValue = TrigTable.sine(curveRandom.angleIndex);
            // The two base terms weigh four times as much as the two higher-frequency terms.
            curveRandom.blend = (8 * curveRandom.sinA + 8 * curveRandom.cosB + 2 * curveRandom.sinC + 2 * curveRandom.cosD) / 8;
            long dx = (long) curveRandom.amplitude * (long) curveRandom.sinValue / 10000;
            // Done in long because the phase, blend and trig products overflow int. At phase 0
            // both offsets are 0, so each cycle starts from the centre.
            long dy = (3 * (long) curveRandom.phase * dx * (long) curveRandom.blend + (long) curveRandom.curveScale * (long) curveRandom.phase * (long) curveRandom.amplitude * (long) curveRandom.sinValue) / ((long) 100000 * (long) curveRandom.radiusScale);
            curveRandom.curX = curveRandom.centerX - (int) dy;
            dx = (long) curveRandom.amplitude * (long) curveRandom.cosValue / 10000;
            dy = (3 * (long) curveRandom.phase * dx * (long) curveRandom.blend + (long) curveRandom.curveScale * (long) curveRandom.phase * (long) curveRandom.amplitude * (long) curveRandom.cosValue) / ((long) 100000 * (long) curveRandom.radiusScale);
            curveRandom.curY = curveRandom.centerY - (int) dy;
            // The first column only seeds prevX/prevY, so nothing joins to the previous pass's
            // last point.
            if (column != 0 || column == curveRandom.screenWidth - 1) {
                curveRandom.graphics.drawLine(curveRandom.curX, curveRandom.curY, curveRandom.prevX, curveRandom.prevY);
            }
            curveRandom.prevX = curveRandom.curX;
            curveRandom.prevY = curveRandom.curY;
        }
        drawOverlay(curveRandom.graphics);
    }

    public final Image getImage() {
        return buffer;
    }
}
