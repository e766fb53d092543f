/*
 * Draws a polar curve that grows outward into an off-screen image. Each render advances time,
 * takes the next palette color, and walks pointCount angles in steps of pointStep. Each point sits
 * at the screen centre plus a radius that pulses with a cosine of the angle and scales with time.
 * Consecutive points are joined and the lines pile up over frames, because the blue background is
 * filled only on the first frame and on some resets. When a point passes both the left and top
 * edges, time returns to 0 and chooseParameters picks new frequencies, so the figure restarts from
 * the centre.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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

    /**
     * Only the first render paints the background. After that, each frame draws over the lines of
     * the earlier ones.
     */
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

    /**
     * Must run before render, because it creates the buffer, Random and palette that render uses.
     * scale is two thirds of the width: for a width of 240 it is 480 / 3 = 160.
     */
    public final void init() {
        AstralEffects.setFrameDelay(0);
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
        pattern = ColorCycler.randomRange(random, 0, 240) / 10;
        ColorCycler.randomRange(random, 0, 110);
        ColorCycler.randomRange(random, 0, 100);
        pointCount = 4600;

        counter = 0;
    }

    /**
     * Buckets a random value by dividing it by 10 and loads that bucket's frequency pair and
     * period. A bucket outside 0 to 6 falls to default and keeps the previous settings.
     */
    private void chooseParameters() {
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
        // Between resets time only grows, and each point's distance from the centre is
        // proportional to time, so the figure widens frame by frame.
        time += timeStep;
        frameCount++;
        if (clearBackground) {
            graphics.setColor(0, 0, 255);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        // A draw below 250 out of the 0 to 6000 range gives the palette new ranges now and then,
        // rather than every frame.
        if (ColorCycler.randomRange(random, 0, 6000) < 250) {
            randomizeColors();
        }
        colorBuffer = palette.nextColor();

        graphics.setColor(colorBuffer[0], colorBuffer[1], colorBuffer[2]);
        // Combines a fixed factor with scale. With scale 160 the divisor is 1,600,000,000, which
        // turns the product time * radius * unit back into a pixel offset.
        scaleDivisor = 10000000L * scale;
        for (int p = 0; p < pointCount; p += pointStep) {

            unitX = TrigTable.cosine(p);
            unitY = TrigTable.sine(p);
            // The cosine argument uses integer arithmetic. For variant 1 and p = 200 it is 7 *
            // (200 % 106) / 12 = 7 * 94 / 12 = 54. The next line then divides the scaled cosine by
            // 100.
            radius = amplitude * TrigTable.cosine(frequencyA * (p % period) / frequencyB);
            radius /= 100;
            // The product is widened to long before multiplying, so time, radius and the unit
            // value are multiplied without int overflow before the division.
            pointX = screenWidth / 2 + (int) ((long) time * radius * unitX / scaleDivisor);
            pointY = screenHeight / 2 + (int) ((long) time * radius * unitY / scaleDivisor);
            drawSegment = true;
            // A point past both the left and top edges ends the cycle. A draw below 10 also
            // repaints the background, and resetting time shrinks the figure back to the centre.
            if (pointX < 0 && pointY < 0) {
                if (ColorCycler.randomRange(random, 0, 100) < 10) {
                    graphics.setColor(0, 0, 255);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                }
                time = 0;
                chooseParameters();
            }
            // Skips a segment when either coordinate jumps more than a quarter of the screen width
            // from the previous point (60 pixels at width 240). The Y jump is also measured
            // against the width.
            if (pointX - lastX > screenWidth / 4 || pointX - lastX < -screenWidth / 4 || pointY - lastY > screenWidth / 4 || pointY - lastY < -screenWidth / 4) {
                drawSegment = false;
            }
            // At p == 0, lastX and lastY still hold the final point of the previous frame, so the
            // first test keeps that point from being joined to the new one.
            if ((p != 0 || p == screenWidth - 1) && drawSegment) {
                graphics.drawLine(pointX, pointY, lastX, lastY);
            }
            lastX = pointX;
            lastY = pointY;
        }
        clearBackground = false;
        drawOverlay(graphics);
    }

    public final Image getImage() {
        return buffer;
    }


    /**
     * Each channel gets a base of 55 plus a random amount and a factor in tenths. The delta is
     * factor * base / 10, so a base of 155 with factor 4 gives a delta of 62.
     */
    private void randomizeColors() {
        colorR = 55 + ColorCycler.randomRange(random, 0, 200);
        colorG = 55 + ColorCycler.randomRange(random, 0, 200);
        colorB = 55 + ColorCycler.randomRange(random, 0, 200);
        redFactor = ColorCycler.randomRange(random, 0, 10);
        greenFactor = ColorCycler.randomRange(random, 0, 100) / 10;
        blueFactor = ColorCycler.randomRange(random, 0, 100) / 10;
        redDelta = redFactor * colorR / 10;
        greenDelta = greenFactor * colorG / 10;
        blueDelta = blueFactor * colorB / 10;

        // An exception from setRanges is printed and swallowed, so rendering carries on.
        try {
            palette.setRanges(colorR, colorG, colorB, redDelta, greenDelta, blueDelta);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
