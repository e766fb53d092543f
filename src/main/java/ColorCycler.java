/*
 * Produces RGB triples in which each channel climbs and falls between its own minimum and maximum
 * by a fixed step, tracing a triangle wave. A caller builds it with the eight-argument
 * constructor, may reshape the ranges with setRanges or setMaxAndRandomize, then calls nextColor
 * once per frame and reads the shared three-element array it returns. After release drops the
 * array and the generator, nextColor and setMaxAndRandomize can no longer run.
 */
import java.util.Random;

public class ColorCycler {
    Random random;
    int red, green, blue;
    int maxRed, maxGreen, maxBlue;
    int minRed, minGreen, minBlue;
    int currentRed, currentGreen, currentBlue;
    int redFactor, greenFactor, blueFactor;
    boolean redRising;
    boolean greenRising;
    boolean blueRising;
    boolean redEnabled;
    boolean greenEnabled;
    boolean blueEnabled;
    /**
     * Reused by every nextColor call, so a caller that keeps the array sees it overwritten on the
     * next call.
     */
    int[] rgbOutput;
    int step;

    /**
     * Leaves rgbOutput and random null and every rising and enabled flag false, so nextColor needs
     * the other constructor.
     */
    public ColorCycler() {}

    // Returns a pseudo-random value roughly between 0 and max; the first bound is ignored.
    public static int randomRange(Random random, int unused, int max) {
        // With max 10, max becomes 11 and half is -5 because division truncates toward zero. The
        // divisor is about -429 million, so scaled spans -5..5 and result spans -10..0. The
        // negation then gives 0..10. A max of 0 makes half 0, and the next line throws
        // ArithmeticException.
        max++;
        int half = (0 - max) / 2;
        int divisor = Integer.MAX_VALUE / half;
        int raw = random.nextInt();
        int scaled = raw / divisor;
        int result = scaled + half;
        result = -result;
        return result;
    }

    /**
     * The four reserved arguments are ignored. Channels start at 0, rising and enabled, with
     * minimums of 0, and the clock seeds the generator.
     */
    public ColorCycler(int reserved1, int reserved2, int reserved3, int maxRed, int maxGreen, int maxBlue, int step, int reserved4) {
        this.redRising = true;
        this.greenRising = true;
        this.blueRising = true;
        this.redEnabled = true;
        this.greenEnabled = true;
        this.blueEnabled = true;
        this.rgbOutput = new int[3];
        this.step = step;
        this.maxRed = maxRed;
        this.maxGreen = maxGreen;
        this.maxBlue = maxBlue;
        this.minRed = 0;
        this.minGreen = 0;
        this.minBlue = 0;
        this.random = new Random(System.currentTimeMillis());
    }

    public void setRanges(int maxRed, int maxGreen, int maxBlue, int minRed, int minGreen, int minBlue) {
        this.maxRed = maxRed;
        this.maxGreen = maxGreen;
        this.maxBlue = maxBlue;
        this.minRed = minRed;
        this.minGreen = minGreen;
        this.minBlue = minBlue;
    }

    public void setMaxAndRandomize(int maxRed, int maxGreen, int maxBlue) {
        this.maxRed = maxRed;
        this.maxGreen = maxGreen;
        this.maxBlue = maxBlue;
        this.redFactor = randomRange(this.random, 0, 10);
        this.greenFactor = randomRange(this.random, 0, 10);
        this.blueFactor = randomRange(this.random, 0, 10);
        // Each minimum becomes a random number of tenths of its maximum. For example, factor 3
        // with maxRed 200 gives minRed 60. Factor 0 keeps the full range, and factor 10 pins the
        // minimum to the maximum.
        this.minRed = this.redFactor * this.maxRed / 10;
        this.minGreen = this.greenFactor * this.maxGreen / 10;
        this.minBlue = this.blueFactor * this.maxBlue / 10;
    }

    public void release() {
        this.rgbOutput = null;
        this.random = null;
    }

    public int[] nextColor() {
        // A channel at or past its bound spends one call only flipping direction, so its value
        // repeats. With step 10 and max 255, 250 rises to 260, the next call flips, and then it
        // falls to 250.
        if (this.redRising) {
            if (this.currentRed < this.maxRed) {
                this.currentRed += this.step;
            } else {
                this.redRising = false;
            }
        } else if (this.currentRed > this.minRed) {
            this.currentRed -= this.step;
        } else {
            this.redRising = true;
        }
        if (this.greenRising) {
            if (this.currentGreen < this.maxGreen) {
                this.currentGreen += this.step;
            } else {
                this.greenRising = false;
            }
        } else if (this.currentGreen > this.minGreen) {
            this.currentGreen -= this.step;
        } else {
            this.greenRising = true;
        }
        if (this.blueRising) {
            if (this.currentBlue < this.maxBlue) {
                this.currentBlue += this.step;
            } else {
                this.blueRising = false;
            }
        } else if (this.currentBlue > this.minBlue) {
            this.currentBlue -= this.step;
        } else {
            this.blueRising = true;
        }
        if (this.redEnabled) {
            this.red = this.currentRed;
        }
        if (this.greenEnabled) {
            this.green = this.currentGreen;
        }
        if (this.blueEnabled) {
            this.blue = this.currentBlue;
        }
        // Clamping touches only the output copies, and the current values stay unclamped so the
        // wave keeps its shape.
        if (this.red > 255) {
            this.red = 255;
        }
        if (this.green > 255) {
            this.green = 255;
        }
        if (this.blue > 255) {
            this.blue = 255;
        }
        if (this.red < 0) {
            this.red = 0;
        }
        if (this.green < 0) {
            this.green = 0;
        }
        if (this.blue < 0) {
            this.blue = 0;
        }
        this.rgbOutput[0] = this.red;
        this.rgbOutput[1] = this.green;
        this.rgbOutput[2] = this.blue;
        return this.rgbOutput;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
