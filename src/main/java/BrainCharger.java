import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a rotating rose-like pattern that grows outward from the centre as time advances and
 * restarts with new frequencies once a point leaves the top-left corner.
 */
public class BrainCharger extends Visual {

    private Image buffer;
    private Graphics graphics;
    private int pointCount;
    private int radius;
    private int counter;
    private int colorR;
    private int colorG;
    private int colorB;
    private int greenDelta;
    private int blueDelta;
    private int redDelta;
    private int scale;
    private int redFactor;
    private int greenFactor;
    private int blueFactor;

    private ColorCycler palette;

    private Random random;

    private boolean clearBackground = true;
    private boolean drawSegment = true;

    private long scaleDivisor;
    private int[] colorBuffer;

    private int timeStep;
    private int frameCount;
    private int amplitude;
    private int frequencyA;
    private int frequencyB;
    private int unitX;
    private int unitY;
    private int pointX = 0;
    private int pointY = 0;
    private int lastX;
    private int lastY;
    private int time;
    private int pointStep;
    private int paletteSpeed;
    private int period;
    private int variantCount;
    private int variant;
    private int pattern = -1;

    public final void init() {
        BrainCharger localRandom;
        int v;

        if (screenWidth < 200 && screenWidth < 200) {
            v = screenWidth;
        }
        AstralEffects.setFrameDelay(0);
        localRandom = this;
        paletteSpeed = 20;
        timeStep = 1;
        scale = (screenWidth << 1) / 3;
        paletteSpeed = 60;

        amplitude = 22;

        pointStep = 8;
        buffer = Image.createImage(screenWidth, screenHeight);
        graphics = buffer.getGraphics();
        random = new Random(System.currentTimeMillis());
        int red1 = ColorCycler.randomRange(random, 0, 255);
        int green = ColorCycler.randomRange(random, 0, 255);
        int blue = ColorCycler.randomRange(random, 0, 255);
        palette = new ColorCycler(red1 / 2, green / 2, blue / 2, red1, green, blue, paletteSpeed, 55);
        randomizeColors();
        period = 100 + ColorCycler.randomRange(random, 0, 80);
        chooseParameters();
        pointCount = 2880;
        localRandom = this;
        pattern = ColorCycler.randomRange(localRandom.random, 0, 240) / 10;
        ColorCycler.randomRange(localRandom.random, 0, 110);
        ColorCycler.randomRange(localRandom.random, 0, 100);
        // This final value is the one render uses: with pointStep 8, p runs 0, 8, … 4592, giving
        // 575 points per frame.
        localRandom.pointCount = 4600;

        counter = 0;
    }

    private void chooseParameters() {
        // Variants with no case below keep the previous frequencies and period.
        variant = ColorCycler.randomRange(random, 0, 70) / 10;
        switch (variant) {
            case 0:
                frequencyA = 29;
                frequencyB = 53;
                period = 105;
                break;
            case 1:
                frequencyA = 7;
                frequencyB = 12;
                period = 106;
                break;
            case 2:
                frequencyA = 6;
                frequencyB = 15;
                period = 111;
                break;
            case 3:
                frequencyA = 9;
                frequencyB = 26;
                period = 160;
                break;
            case 4:
                frequencyA = 7;
                frequencyB = 17;
                period = 140;
                break;
            case 5:
                frequencyA = 7;
                frequencyB = 18;
                period = 127;
                break;
            case 6:
                frequencyA = 9;
                frequencyB = 19;
                period = 106;
                period = 108;
                break;
            default:
                break;
        }
        variantCount++;
    }

    public final void release() {
        buffer = null;
        palette.release();
        palette = null;
        random = null;
    }

    public final void render() {
        // Every offset from the centre is proportional to time, so the figure expands each frame
        // until the reset below.
        time += timeStep;
        BrainCharger localRandom = this;
        frameCount++;
        // Only the first frame is cleared here. Later frames draw over the previous ones, so the
        // trails build up.
        if (localRandom.clearBackground) {
            localRandom.graphics.setColor(0, 0, 255);
            localRandom.graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        // About 250 in 6000 draws pick a new colour range.
        if (ColorCycler.randomRange(localRandom.random, 0, 6000) < 250) {
            localRandom.randomizeColors();
        }
        localRandom.colorBuffer = localRandom.palette.nextColor();

        localRandom.graphics.setColor(localRandom.colorBuffer[0], localRandom.colorBuffer[1], localRandom.colorBuffer[2]);
        localRandom.scaleDivisor = 10000000L * localRandom.scale;
        for (int p = 0; p < localRandom.pointCount; p += localRandom.pointStep) {

            localRandom.unitX = TrigTable.cosine(p);
            localRandom.unitY = TrigTable.sine(p);
            // The argument cycles every period points. For example, with variant 1 and p = 50,
            // this is 7 * 50 / 12 = 29.
            localRandom.radius = localRandom.amplitude * TrigTable.cosine(localRandom.frequencyA * (p % localRandom.period) / localRandom.frequencyB);
            localRandom.radius /= 100;
            // Computed in long because time * radius * unitX can exceed the int range long before
            // the division brings it back to pixels.
            localRandom.pointX = screenWidth / 2 + (int) ((long) localRandom.time * localRandom.radius * localRandom.unitX / localRandom.scaleDivisor);
            localRandom.pointY = screenHeight / 2 + (int) ((long) localRandom.time * localRandom.radius * localRandom.unitY / localRandom.scaleDivisor);
            localRandom.drawSegment = true;
            // Both coordinates have to be negative before the pattern restarts. About 10% of
            // restarts also wipe the screen.
            if (localRandom.pointX < 0 && localRandom.pointY < 0) {
                if (ColorCycler.randomRange(localRandom.random, 0, 100) < 10) {
                    localRandom.graphics.setColor(0, 0, 255);
                    localRandom.graphics.fillRect(0, 0, screenWidth, screenHeight);
                }
                localRandom.time = 0;
                localRandom.chooseParameters();
            }
            // A jump of more than a quarter of the screen width on either axis is left undrawn, so
            // no streak joins distant points. Both axes use the width.
            if (localRandom.pointX - localRandom.lastX > screenWidth / 4 || localRandom.pointX - localRandom.lastX < -screenWidth / 4 || localRandom.pointY - localRandom.lastY > screenWidth / 4 || localRandom.pointY - localRandom.lastY < -screenWidth / 4) {
                localRandom.drawSegment = false;
            }
            // The first point of each frame only seeds lastX/lastY, so nothing is joined to the
            // previous frame's last point.
            if ((p != 0 || p == screenWidth - 1) && localRandom.drawSegment) {
                localRandom.graphics.drawLine(localRandom.pointX, localRandom.pointY, localRandom.lastX, localRandom.lastY);
            }
            localRandom.lastX = localRandom.pointX;
            localRandom.lastY = localRandom.pointY;
        }
        localRandom.clearBackground = false;
        drawOverlay(localRandom.graphics);
    }

    public final Image getImage() {
        return buffer;
    }


    private void randomizeColors() {
        BrainCharger localRandom = this;
        colorR = 55 + ColorCycler.randomRange(localRandom.random, 0, 200);
        colorG = 55 + ColorCycler.randomRange(localRandom.random, 0, 200);
        colorB = 55 + ColorCycler.randomRange(localRandom.random, 0, 200);
        localRandom.redFactor = ColorCycler.randomRange(localRandom.random, 0, 10);
        localRandom.greenFactor = ColorCycler.randomRange(localRandom.random, 0, 100) / 10;
        localRandom.blueFactor = ColorCycler.randomRange(localRandom.random, 0, 100) / 10;
        // Each delta is a tenth-based fraction of its base. For example, base 155 with factor 4
        // gives 62.
        localRandom.redDelta = localRandom.redFactor * colorR / 10;
        localRandom.greenDelta = localRandom.greenFactor * colorG / 10;
        localRandom.blueDelta = localRandom.blueFactor * colorB / 10;

        // A failure here is only printed. The effect keeps running with whatever ranges the
        // palette already holds.
        try {
            localRandom.palette.setRanges(colorR, colorG, colorB, redDelta, greenDelta, blueDelta);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
