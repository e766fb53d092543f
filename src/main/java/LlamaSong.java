/*
 * Draws a spiral of 25 rays per turn around the screen centre into an offscreen image, as a
 * continuous line or as small filled dots, and getImage returns it. init must run before render:
 * it sets the frame delay, image, centre, the 256-entry rainbow colour table and the point arrays.
 * Each render call first re-randomises the spiral when needReset is set. It then walks zoomStart *
 * rays + 1 points, changing colour every zoomStart points. Finally it moves rSpeed toward zero by
 * zoomCycle and flags a reset once rSpeed reaches or crosses zero.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LlamaSong extends Visual {
    private Image screenImage;
    private Graphics mainG;

    private Random random;
    private int centerX;
    private int centerY;
    private int frameCounter = 0;

    private int[][] colorTable;
    /**
     * Either 1 or 2 turns after a reset, which sets the angle step through st.
     */
    private int turns = 1;
    private int colorCount = 256;
    private int globalColor = 0;
    private int colorIndexStep = 1;
    /**
     * colorCount and colorIndexStep are declared above, so this value is already set. globalColor
     * wraps modulo colorCycle, so with colorIndexStep at 1 it cycles through 0..254.
     */
    private int colorCycle = colorCount - colorIndexStep;

    private int rays;
    /**
     * Points drawn per colour band; a reset picks it from 10 upward.
     */
    private int zoomStart;
    /**
     * Multiplier on the angle for the sine or cosine ripple along the spiral.
     */
    private int zoomSteps;
    /**
     * Signed radius factor in multiples of 10; its magnitude sets the spiral size and its sign
     * mirrors the spiral through the centre.
     */
    private int rSpeed;
    private int rSpeed2;
    /**
     * Amount rSpeed moves toward zero each frame, from 3 upward.
     */
    private int zoomCycle;
    private boolean rDirForward = true;
    private boolean needReset = true;
    private boolean drawDirect;
    private boolean filledSpirals = false;

    /**
     * Selects the ripple: sine for 0, cosine for 1, and alternating sine and cosine for 2.
     */
    private int modeType = 0;

    private int[] xPoints;
    private int[] yPoints;
    private int particleCount = 150;

    public final void init() {
        // Wider screens get a shorter frame delay: 20 from 220 pixels wide, 40 from 160, otherwise
        // 60.
        if (screenWidth >= 220) {
            AstralEffects.setFrameDelay(20);
        } else if (screenWidth < 220 && screenWidth >= 160) {
            AstralEffects.setFrameDelay(40);
        } else {
            AstralEffects.setFrameDelay(60);
        }

        screenImage = Image.createImage(screenWidth, screenHeight);
        mainG = screenImage.getGraphics();
        random = new Random(System.currentTimeMillis());
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

        buildColorTable();

        xPoints = new int[particleCount];
        yPoints = new int[particleCount];
    }

    private void buildColorTable() {
        // Five ramps with a step of 5 fill all 256 entries: red to yellow, yellow to green, green
        // to blue, blue to magenta, and magenta back to red.
        colorTable = new int[colorCount][3];
        int colorT = 0;
        for (int i = 0; i<=50; i++) {
            // Red to yellow
            colorTable[i][0] = 255;
            colorTable[i][1] = colorT;
            colorTable[i][2] = 0;
            colorT += 5;
        }
        // Yellow to green
        colorT = 255;
        for (int i = 0; i<=50; i++) {
            colorTable[51+i][0] = colorT;
            colorTable[51+i][1] = 255;
            colorTable[51+i][2] = 0;
            colorT -= 5;
        }
        colorT = 255;
        int colorS = 0;
        for (int i = 0; i<=50; i++) {
            colorTable[102+i][0] = 0;
            colorTable[102+i][1] = colorT;
            colorTable[102+i][2] = colorS;
            colorT -= 5;
            colorS += 5;
        }
        colorS = 0;
        for (int i = 0; i<=50; i++) {
            colorTable[153+i][0] = colorS;
            colorTable[153+i][1] = 0;
            colorTable[153+i][2] = 255;
            colorS += 5;
        }
        int colorU = 255;
        // This last ramp has 52 entries, so it reaches index 255 and blue falls exactly to 0.
        for (int i = 0; i<=51; i++) {
            colorTable[204+i][0] = 255;
            colorTable[204+i][1] = 0;
            colorTable[204+i][2] = colorU;
            colorU -= 5;
        }
    }

    public final void release() {
        screenImage = null;
        random = null;
        xPoints = null;
        yPoints = null;
        colorTable = null;
    }

    public final void render() {
        int st;
        int xa,xb, ya, yb, yp;
        frameCounter ++;

        if (needReset) {

            needReset = false;

            // The draw is offset by 10 and multiplied by 10, so rSpeed is a multiple of 10 on both
            // sides of zero.
            rSpeed = 10 * (ColorCycler.randomRange(random, 0, 20+1) - 10);

            int inv = ColorCycler.randomRange(random, 0, 10);
            if (inv > 5) rDirForward = true;
            else {
                rDirForward = false;
                rSpeed2 = 0;
            }

            // The black fill runs only at the first reset, which happens in the first render.
            if (frameCounter < 2) {
                mainG.setColor(0,0,0);
                mainG.fillRect(0, 0, screenWidth, screenHeight);
            }

            zoomSteps = 5 + ColorCycler.randomRange(random, 0, 100);
            turns = 1 + ColorCycler.randomRange(random, 0, 20)/10;
            rays = 25;
            zoomStart = ColorCycler.randomRange(random, 0, 10+16)+10;
            zoomCycle = 3 + ColorCycler.randomRange(random, 0, 8);
            modeType = ColorCycler.randomRange(random, 0, 30)/10;

            int tt = ColorCycler.randomRange(random, 0, 10);
            // When this branch is taken, the screen is cleared and a second draw above 7 switches
            // to dots.
            if (tt > 5) {
                drawDirect = true;
                tt = ColorCycler.randomRange(random, 0, 10);
                if (tt > 7) {
                    filledSpirals = true;
                }
                else filledSpirals = false;
                mainG.setColor(0,0,0);
                mainG.fillRect(0, 0, screenWidth, screenHeight);
            } else {
                // This branch does not clear the screen and keeps filledSpirals from the previous
                // reset.
                drawDirect = true;
                particleCount = zoomStart/35;
                if (particleCount == 0) particleCount = 1;
            }

            colorCycle = colorCount - colorIndexStep;
        }

        // This uses integer division: 1 turn gives 14 and 2 give 7. Twenty-five rays of 14
        // degrees cover 350 degrees, so each turn starts 10 degrees from the previous one.
        st = 360 / (rays*turns);

        int angle = 0;
        // With zoomStart 20, the loop draws 501 points, and the colour changes at i = 0, 20 and so
        // on up to 500, which is 26 changes per frame.
        int steps = zoomStart * rays + 1;

        int lastX = 0, lastY = 0, x = 0, y = 0;

        // Scale the radius down as the speed grows
        int speed;
        if (rSpeed < 0) speed = 0 - rSpeed;
        else speed = rSpeed;
        // Dividing the centre offsets by 1 + |rSpeed| / 10 makes the radius level off as |rSpeed|
        // grows. For example, with rSpeed -50 and centerX 120, divisor = 6, xa = 20, and the
        // radius is about 20 * 500000 / 100000 = 100.
        int divisor = 1 + speed/10;
        xa = centerX / divisor;
        ya = centerY / divisor;
        yp = 0;

        for (int i=0; i<steps; i++) {

            if (drawDirect && i%zoomStart == 0) {
                mainG.setColor(colorTable[globalColor][0], colorTable[globalColor][1], colorTable[globalColor][2]);
                globalColor += colorIndexStep;
                if (globalColor >= colorCycle) globalColor = globalColor - colorCycle;
            }

            // Draw spirals
            switch (modeType) {
                case 0:
                    // rSpeed * 10000 is the main radius factor, and the ripple term adds a small
                    // wobble on top of it.
                    yp = 10000 * rSpeed + TrigTable.sine(angle*zoomSteps);
                    break;
                case 1:
                    yp = 10000 * rSpeed + TrigTable.cosine(angle*zoomSteps);
                    break;
                case 2:
                    if (i%2 == 0) yp = 10000 * rSpeed + TrigTable.sine(angle*zoomSteps);
                    else yp = 10000 * rSpeed + TrigTable.cosine(angle*zoomSteps);
                    break;
            }
            // Long arithmetic keeps xa * yp from overflowing before the division by 100000.
            xb = (int) ((long) xa * (yp) / 100000L);
            yb = (int) ((long) ya * (yp) / 100000L);

            x = centerX + (int) (((long) xb * TrigTable.cosine(angle)) / 100000L);
            y = centerY + (int) (((long) yb * TrigTable.sine(angle)) / 100000L);

            if (drawDirect) {
                if (filledSpirals) {
                    // Each point is drawn as a 4 by 4 filled circle.
                    mainG.fillArc(x-3, y-3, 4, 4, 0, 360);
                } else {
                    // The first point has no predecessor, so lines start from the second point.
                    if (i > 0) mainG.drawLine(lastX, lastY, x, y);
                    lastX = x;
                    lastY = y;
                }
            } else {
                xPoints[i] = x;
                yPoints[i] = y;
            }

            angle += st;

        }

        if (rDirForward) {
            // Each frame moves rSpeed toward zero, which shrinks the spiral. For example, rSpeed
            // -60 with zoomCycle 5 reaches 0 on the twelfth frame and triggers a reset; a forward
            // start with positive rSpeed resets after one frame.
            rSpeed += zoomCycle;
            if (rSpeed >= 0) {
                needReset = true;
            }
        } else {
            rSpeed -= zoomCycle;
            if (rSpeed <= 0) {
                needReset = true;
            }
        }

        drawOverlay(mainG);
    }

    public final Image getImage() {
        // Returns the offscreen image that render draws into, for the caller to show.
        return screenImage;
    }

}
