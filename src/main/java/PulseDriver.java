/*
 * Draws a pulsing star polygon on an off-screen image. Each render call plots sides + 1 vertices
 * around the screen centre at a radius given by amplitude, joins them with lines in the next
 * ColorCycler colour, then moves amplitude, rotation and colour state on for the next frame. The
 * screen is cleared only on the first frame and after wipe is set, so lines pile up between wipes.
 * pickParameters runs from init and at each top of the swing, and picks the vertex count, angular
 * stride, ramp step and rotation rate. init must run before render.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PulseDriver extends Visual {

    private Image offScreenImage;
    private Graphics offscreen;
    private Random r;
    private ColorCycler cc;
    private int frameCount;
    private int pattern;
    /**
     * In thousandths of a degree per frame; rates below low are replaced by high.
     */
    private int high;
    private int low;
    private int period;
    private int[] rgb;
    private int angle;
    private int centerX;
    private int centerY;
    private int startY;
    private int colorIndex = 0;
    private int colorStart = 0;
    private int amplitude;
    /**
     * Half-swing of the vertex radius, one and a half times half the screen height.
     */
    private int peak;
    private int rate;
    private int colorIndexStep;
    /**
     * Vertex i sits at i * 360 * spiralrate / sides degrees, so spiralrate above 1 skips around
     * the circle to form star shapes.
     */
    private int spiralrate = 0;
    private int sides = 0;
    private int decayStep = 2;
    private int riseStep = 2;
    /**
     * Current rotation in whole degrees, kept in 0..359.
     */
    private int rotation;
    /**
     * True while amplitude is falling, false while it is rising.
     */
    private boolean dir = false;
    /**
     * Forces one clear on the first frame.
     */
    private boolean clear = true;
    private boolean outlined = true;
    private boolean t = false;
    private boolean wipe = false;
    /**
     * Vertices of the current frame, read back by the outline pass; 20 slots hold the most that
     * occurs, 14 for 13 sides.
     */
    private int[] x;
    private int[] y;
    private int pointX = 0;
    private int pointY = 0;
    private int lastX = 0;
    private int lastY = 0;
    private int redOffset;
    private int greenOffset;
    private int blueOffset;
    private int redFactor;
    private int greenFactor;
    private int red;
    private int green;
    private int blue;
    private int blueFactor;

    public final void init() {
        //screensize based settings below
        if (screenWidth >= 210) {
            // Wide screens get the shortest delay (5), widths 160 to 209 get 12 and narrower ones
            // get 18.
            AstralEffects.setFrameDelay(5);
        } else if ((screenWidth < 210) && (screenWidth >= 160)) {
            AstralEffects.setFrameDelay(12);
        } else {
            AstralEffects.setFrameDelay(18);
        }

        this.offScreenImage = Image.createImage(screenWidth, screenHeight);
        this.offscreen = this.offScreenImage.getGraphics();
        this.period = 0;
        this.r = new Random(System.currentTimeMillis());
        this.centerX = screenWidth / 2;
        this.centerY = screenHeight / 2;
        this.startY = this.centerY;
        // For a 208-pixel-high screen, centerY is 104 and peak is 104 * 30 / 20 = 156.
        this.peak = (this.centerY * 30) / 20;
        // The swing starts at its most negative radius and rises first.
        this.amplitude = -this.peak;
        this.rgb = new int[3];
        this.colorStep = 5;
        this.high = 7125;
        this.low = 1425;
        this.rotation = 0;
        this.rate = 0;
        this.x = new int[20];
        this.y = new int[20];
        this.angle = 0;

        int r1 = 100 + ColorCycler.randomRange(this.r, 0, 155);
        int g1 = 100 + ColorCycler.randomRange(this.r, 0, 155);
        int b1 = 100 + ColorCycler.randomRange(this.r, 0, 155);

        this.cc = new ColorCycler(r1 / 2, g1 / 2, b1 / 2, r1, g1, b1, this.colorStep, 55);
        pickParameters();

    }

    /**
     * Chooses the figure's parameters at random; it calls itself again until spiralrate is not a
     * multiple of sides.
     */
    private void pickParameters() {
        // The range ends at 138, so pattern runs 0 to 13 and always meets a case below.
        this.pattern = ColorCycler.randomRange(this.r, 0, 138) / 10;

        switch (this.pattern) {
            case 0:
                this.spiralrate = 1;
                this.sides = 13;
                break;
            case 1:
                this.spiralrate = 2;
                this.sides = 13;
                break;
            case 2:
                this.spiralrate = 1;
                this.sides = 12;
                break;
            case 3:
                this.spiralrate = 2;
                this.sides = 12;
                break;
            case 4:
                this.spiralrate = 1;
                this.sides = 10;
                break;
            case 5:
                this.spiralrate = 2;
                this.sides = 10;
                break;
            case 6:
                this.spiralrate = 1;
                this.sides = 9;
                break;
            case 7:
                this.spiralrate = 2;
                this.sides = 9;
                break;
            case 8:
                this.spiralrate = 1;
                this.sides = 8;
                break;
            case 9:
                this.spiralrate = 2;
                this.sides = 8;
                break;
            case 10:
                this.spiralrate = 1;
                this.sides = 7;
                break;
            case 11:
                this.spiralrate = 1;
                this.sides = 6;
                break;
            case 12:
                this.spiralrate = 5;
                this.sides = 6;
                break;
            case 13:
                this.spiralrate = 4;
                this.sides = 5;
                break;
        }

        // A multiple would put every vertex at the same angle, collapsing the figure to one point.
        if (this.spiralrate % this.sides == 0) {
            pickParameters();
        }
        // Rise and fall share one step, so the swing speed stays symmetric.
        this.decayStep = this.riseStep = ColorCycler.randomRange(this.r, 0, 4) + 2;
        this.colorIndexStep = ColorCycler.randomRange(this.r, 0, 20) + 1;
        // Redraws until period is below high, giving a value from 1000 up to 7124.
        do {
            this.period = 1000 + ColorCycler.randomRange(this.r, 0, 56000);
        } while (this.period >= this.high);
        do {
            this.rate = 1 + ColorCycler.randomRange(this.r, 0, 1000);
        } while (this.rate > this.period);
        // A small rate is swapped for high. For example, rate 500 is below 1425 and becomes 7125,
        // which turns the figure by 7 degrees a frame.
        if (this.rate < this.low) {
            this.rate = this.high;
        }
    }

    public final void release() {
        //labeled heap killers
        this.offScreenImage = null;
        this.r = null;
        this.rgb = null;
        this.x = null;
        this.y = null;
        this.cc.release();
        this.cc = null;
    }

    /**
     * Draws one frame onto offscreen and then advances the animation.
     */
    public final void render() {
        if ((this.wipe) || (this.clear)) {
            this.offscreen.setColor(0, 0, 0);
            this.offscreen.fillRect(0, 0, screenWidth,
                    screenHeight);
            this.wipe = false;
            this.clear = false;
        }

        // 1 in 1000 chance of changing color config
        if (ColorCycler.randomRange(this.r, 0, 10000) < 10) {
            this.red = 105 + ColorCycler.randomRange(this.r, 0, 150);
            this.green = 105 + ColorCycler.randomRange(this.r, 0, 150);
            this.blue = 105 + ColorCycler.randomRange(this.r, 0, 150);
            this.redFactor = ColorCycler.randomRange(this.r, 0, 10);
            this.greenFactor = ColorCycler.randomRange(this.r, 0, 100) / 10;
            this.blueFactor = ColorCycler.randomRange(this.r, 0, 100) / 10;
            // The offsets are 0 to 10 tenths of red, green and blue.
            this.redOffset = this.redFactor * this.red / 10;
            this.greenOffset = this.greenFactor * this.green / 10;
            this.blueOffset = this.blueFactor * this.blue / 10;
            // A failure from setRanges is printed and the frame continues with the cycler's
            // previous ranges.
            try {
                this.cc.setRanges(this.red, this.green, this.blue, this.redOffset, this.greenOffset, this.blueOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.colorIndex = this.colorStart;
        this.rgb = this.cc.nextColor();
        // One colour is set per frame, so every line drawn this frame shares it.
        this.offscreen.setColor(this.rgb[0], this.rgb[1], this.rgb[2]);

        // Runs to i == sides inclusive. The last vertex is at spiralrate * 360 plus rotation, a
        // whole number of turns from vertex 0, so the figure closes.
        for (int i = 0; i <= this.sides; i++) {
            // Computed fresh from i each time rather than accumulated, so integer rounding does
            // not drift. With 13 sides and spiralrate 2, vertex 1 is at 720 / 13 = 55 degrees.
            this.angle = (i * 360 * this.spiralrate) / this.sides;
            this.angle += this.rotation;
            // A negative amplitude puts each vertex on the opposite side of the centre, so the
            // figure flips through the centre during the swing.
            this.pointX = (int) (((long) TrigTable.cosine(this.angle) * this.amplitude) / 100000);
            this.pointY = (int) (((long) TrigTable.sine(this.angle) * this.amplitude) / 100000);
            this.pointX += this.centerX;
            this.pointY += this.centerY;
            // Vertex 0 has no predecessor, so lines start from the second vertex.
            if (i > 0) {
                this.colorIndex += this.colorIndexStep;
                if (this.colorIndex >= 256) {
                    this.colorIndex -= 256;
                } else if (this.colorIndex < 0) {
                    this.colorIndex += 256;
                }
                this.offscreen.drawLine(this.lastX, this.lastY, this.pointX, this.pointY);
            }
            this.x[i] = this.pointX;
            this.y[i] = this.pointY;
            this.lastX = this.pointX;
            this.lastY = this.pointY;
        }

        // Amplitude ramps between -peak and +peak. Each reversal sets wipe to clear the screen on
        // the next frame, and each top of the swing also picks a new shape. The decay test lets
        // amplitude overshoot -peak by one step.
        if (this.dir) { //decay
            if (this.amplitude >= -this.peak) {
                this.amplitude -= this.decayStep;
            } else {
                this.dir = false;
                this.wipe = true;
            }
        } else {
            if (this.amplitude < this.peak) { //rise
                this.amplitude += this.riseStep;
            } else {
                this.dir = true;
                this.wipe = true;
                pickParameters();
            }
        }
        this.frameCount++;

        // A wipe is also requested whenever amplitude is within 2 of zero, where the figure
        // shrinks to the centre.
        if ((this.amplitude == 0) || (this.amplitude == 1)
                || (this.amplitude == -1) || (this.amplitude == 2)
                || (this.amplitude == -2)) {
            this.wipe = true;
        }

        if (this.outlined) {
            this.colorIndex++;
            if (this.colorIndex >= 256) {
                this.colorIndex -= 256;
            } else if (this.colorIndex < 0) {
                this.colorIndex += 256;
            }
            boolean connected = true;
            for (int i = 0; i <= this.sides - 1; i++) {
                // Edges longer than a quarter of the screen width in x or y, with y also measured
                // against the width, end the outline. connected stays false for the rest of the
                // loop, so every later edge is skipped too.
                if (((this.x[i] - this.x[i + 1]) > screenWidth / 4)
                    || ((this.x[i] - this.x[i + 1]) < -screenWidth / 4)
                    || ((this.y[i] - this.y[i + 1]) > screenWidth / 4)
                    || ((this.y[i] - this.y[i + 1]) < -screenWidth / 4)) {
                    connected = false;
                }
                if (connected) {
                    this.offscreen.drawLine(this.x[i], this.y[i], this.x[i + 1],
                            this.y[i + 1]);
                }
            }
        }

        // Integer division makes this rotation + rate / 1000 for non-negative rotation. For
        // example, (1000 * 10 + 7125) / 1000 = 17.
        this.rotation = ((1000 * this.rotation) + this.rate) / 1000;
        if (this.rotation >= 360) {
            this.rotation -= 360;
        } else if (this.rotation < 0) {
            this.rotation += 360;
        }

        // colorStart moves on by one per frame and wraps at 256; colorIndex restarts from it each
        // frame.
        this.colorStart++;
        if (this.colorStart >= 256) {
            this.colorStart -= 256;
        }
        drawOverlay(this.offscreen);
    }

    /**
     * Returns the off-screen image that render draws into.
     */
    public final Image getImage() {
        return this.offScreenImage;
    }
}
