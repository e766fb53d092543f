/*
 * Draws filled polygon bands between seven copies of one spiral curve, each copy turned by a fixed
 * angle around the screen centre, in colours that shift on every draw. init sizes everything from
 * the screen width. computeSpiral traces the single curve, and buildArms rotates it into arms and
 * joins each neighbouring pair into a closed outline. buildPalette and buildColorRamp fill two
 * 256-entry colour tables, and render fills each band into the back buffer with the next colour
 * from the table that usePrimary selects. init must run before render, getImage or release.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import effects.draw.polygon.Polygons;

public class PolySpiral2 extends Visual {

    // animation state
    private Random random;
    private int turnStep;
    private boolean useBaseColor = true;
    private int centerX;
    private int centerY;
    /**
     * Offsets of the single spiral curve from its centre, one per point; buildArms rotates them
     * once for each arm.
     */
    private int[] armOffsetX;
    private int[] armOffsetY;
    private int[] armRadii;
    private int armCount;
    /**
     * Screen coordinates of every arm after rotation and centring, indexed [arm][point].
     */
    private int[][] armPointsX;
    private int[][] armPointsY;
    private int pointsPerArm;
    private int angle;
    private int spiralScale;
    private int stepSize;
    private int radius;
    // backbuffer
    private Image buffer;
    private Graphics graphics;
    // palette buffers and colors
    private boolean usePrimary;
    private int[][] primaryPalette;
    private int[][] secondaryPalette;
    private int paletteSize = 256;
    private int paletteOffset = 0;
    private int paletteStep = 15;
    /**
     * render keeps paletteOffset below this, so with a step of 15 only the first 241 entries of
     * either table are read.
     */
    private int paletteWrap = paletteSize - paletteStep;
    private int baseRed;
    private int baseGreen;
    private int baseBlue;
    private int paletteIndex;
    /**
     * One closed outline per band, each holding 2 * pointsPerArm points: one arm outward, then its
     * neighbour back inward.
     */
    private int[][] segmentXs;
    private int[][] segmentYs;
    private int segmentCount;

    public final void init() {
        // Frame delay by width: under 140 pixels it is 30, from 140 to 179 it is 18, and wider
        // screens get 0.
        if (screenWidth < 140) AstralEffects.setFrameDelay(30);
        else if (screenWidth < 180 && screenWidth >= 140) AstralEffects.setFrameDelay(18);
        else AstralEffects.setFrameDelay(0);
        buffer = Image.createImage(screenWidth, screenHeight);
        graphics = buffer.getGraphics();
        random = new Random(System.currentTimeMillis());
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        int r = 100 + ColorCycler.randomRange(random, 0, 155);
        int g = 100 + ColorCycler.randomRange(random, 0, 155);
        int b = 100 + ColorCycler.randomRange(random, 0, 155);
        armCount = 7;
        // Scales the spiral with the screen. Width 98 gives 790, and width 176 gives 139040 / 98 =
        // 1418 after integer division.
        spiralScale = 790 * screenWidth / 98;
        pointsPerArm = 205;
        turnStep = 24;
        colorStep =  40;
        // With 7 arms this gives 4 bands, and band gseg lies between arm gseg and arm gseg + 1.
        segmentCount = armCount - 3;
        segmentXs = new int[segmentCount][2 * pointsPerArm];
        segmentYs = new int[segmentCount][2 * pointsPerArm];
    colorCycler = new ColorCycler(r / 2, g / 2, b / 2, r, g, b, colorStep, 1);
        // computeSpiral has to come first, because buildArms reads armOffsetX and armOffsetY.
        computeSpiral();
        buildArms();
        // Set before the first buildColorRamp so that call leaves paletteIndex at its default 0
        // and seeds the ramp with 86, 1, 55.
        usePrimary = true;
        buildPalette();
        // buildColorRamp writes into this table without creating it, so it must exist before that
        // call.
        secondaryPalette = new int[paletteSize][3];
        buildColorRamp();
    }

    // builds the arms
    private void buildArms() {
        armPointsX = new int[armCount][pointsPerArm];
        armPointsY = new int[armCount][pointsPerArm];
        for (int a = 0; a < armCount; ++a) {
            // Integer division: 360 / 7 is 51, so the arms sit at 0, 51, ... 306.
            int ang = a * (360 / armCount);
            for (int p = 0; p < pointsPerArm; ++p) {
                // Rotates each curve offset by the arm angle. The products are taken in long, and
                // the division by 100000 below removes the scale that the trig values carry.
                long tx = ((long)TrigTable.cosine(ang) * armOffsetX[p] - (long)armOffsetY[p] * TrigTable.sine(ang));
                long ty = ((long)TrigTable.sine(ang) * armOffsetX[p] + (long)armOffsetY[p] * TrigTable.cosine(ang));
                armPointsX[a][p] = centerX + (int)(tx / 100000L);
                armPointsY[a][p] = centerY + (int)(ty / 100000L);
            }
        }
        for (int gseg = 0; gseg < segmentCount; ++gseg) {
            int idx = 0;
            for (int s = 0; s < pointsPerArm; ++s) {
                // The outline runs out along arm gseg + 1 and then back along arm gseg from its
                // last point. The polygon therefore closes along the two arms' outer and inner
                // ends.
                segmentXs[gseg][idx++] = armPointsX[gseg + 1][s];
            }
            for (int s2 = 0; s2 < pointsPerArm; ++s2) {
                segmentXs[gseg][idx++] = armPointsX[gseg][pointsPerArm - 1 - s2];
            }
            idx = 0;
            for (int s3 = 0; s3 < pointsPerArm; ++s3) {
                segmentYs[gseg][idx++] = armPointsY[gseg + 1][s3];
            }
            for (int s4 = 0; s4 < pointsPerArm; ++s4) {
                segmentYs[gseg][idx++] = armPointsY[gseg][pointsPerArm - 1 - s4];
            }
        }
    }

    // builds the spiral
    private void computeSpiral() {
        angle = 0;
        int grow = 0;
        radius = 0;
        armOffsetX = new int[pointsPerArm];
        armOffsetY = new int[pointsPerArm];
        armRadii = new int[pointsPerArm];
        for (int p = 0; p < pointsPerArm; ++p) {
            // At width 98 (spiralScale 790), p = 10 has grow 31450 and radius 3, while the last
            // point p = 204 has grow 641580 and radius 63.
            radius = (int)((long)spiralScale * grow / 8000000L);
            // The second term adds a shear that grows with p and reaches almost the full sine part
            // at the outer end. Its product is taken in long, as on wider screens it passes the
            // int range.
            armOffsetX[p] = radius * TrigTable.cosine(angle) / 100000 + (int) ((long) p * radius * TrigTable.sine(angle) / (100000 * pointsPerArm));
            armOffsetY[p] = radius * TrigTable.sine(angle) / 100000;
            armRadii[p] = radius;
            // The turn per point shrinks as the radius grows. It is the full 24 at the centre, and
            // at width 98 with radius 63 it is 24 - 1512 / 98 = 24 - 15 = 9.
            stepSize = turnStep - turnStep * radius / screenWidth;
            angle += stepSize;
            grow += 3145;
        }
    }

    // releases the resources
    public final void release() {
        buffer = null;
        random = null;
        // The cycler has to be released before its reference is cleared. A second call without
        // init in between throws NullPointerException here.
        colorCycler.release();
        colorCycler = null;
        armPointsX = null;
        armPointsY = null;
        armOffsetX = null;
        armOffsetY = null;
        armRadii = null;
    }

    public final void render() {
        // About 25 draws in 4000 trigger this branch. It rebuilds both palettes, picks one of them
        // and switches the colour step to 1 or 17, each with equal odds.
        if (ColorCycler.randomRange(random, 0, 4000) < 25) {
            // Runs with the old usePrimary value, because the new one is drawn only on the next
            // line.
            buildColorRamp();
            buildPalette();
            usePrimary = ColorCycler.randomRange(random, 0, 100) < 50;
            if (ColorCycler.randomRange(random, 0, 100) < 50) {
                colorStep = 1;
                colorCycler.setStep(colorStep);
            } else {
                colorStep = 17;
                colorCycler.setStep(colorStep);
            }
        }
        // While the secondary table is shown, about 40 draws in 1000 also get a fresh ramp. Each
        // of these draws a new index and starts from its base colour.
        if (!usePrimary && ColorCycler.randomRange(random, 0, 1000) < 40) {
            buildColorRamp();
        }

        // The buffer is not cleared, so pixels outside the bands keep whatever earlier draws left
        // there. Each band takes the colour 15 entries after the previous one.
        for (int i = 0; i < segmentCount; ++i) {
            if (usePrimary) {
                graphics.setColor(primaryPalette[paletteOffset][0], primaryPalette[paletteOffset][1], primaryPalette[paletteOffset][2]);
                paletteOffset += paletteStep;
                // For example, 240 + 15 = 255 is not below 241, so the offset becomes 14. This
                // keeps the index between 0 and 240.
                if (paletteOffset >= paletteWrap) {
                    paletteOffset -= paletteWrap;
                }
            } else {
                graphics.setColor(secondaryPalette[paletteOffset][0], secondaryPalette[paletteOffset][1], secondaryPalette[paletteOffset][2]);
                paletteOffset += paletteStep;
                if (paletteOffset >= paletteWrap) {
                    paletteOffset -= paletteWrap;
                }
            }
            Polygons.fillPolygon(graphics, segmentXs[i], segmentYs[i]);
        }

        // Drawn last so the overlay lands on top of the bands.
        drawOverlay(graphics);
    }

    /**
     * Builds five linear ramps in steps of 5: red to yellow at 0 to 50, yellow to green at 51 to
     * 101, green to blue at 102 to 152, blue to magenta at 153 to 203, and magenta to red at 204
     * to 255, whose 52 entries end at blue 0.
     */
    private void buildPalette() {
        primaryPalette = new int[paletteSize][3];
        int step = 0;
        for (int p1 = 0; p1 <= 50; ++p1) {
            primaryPalette[p1][0] = 255;
            primaryPalette[p1][1] = step;
            primaryPalette[p1][2] = 0;
            step += 5;
        }
        step = 255;
        for (int p2 = 51; p2 <= 101; ++p2) {
            primaryPalette[p2][0] = step;
            primaryPalette[p2][1] = 255;
            primaryPalette[p2][2] = 0;
            step -= 5;
        }
        step = 255;
        int step2 = 0;
        for (int p3 = 102; p3 <= 152; ++p3) {
            primaryPalette[p3][0] = 0;
            primaryPalette[p3][1] = step;
            primaryPalette[p3][2] = step2;
            step -= 5;
            step2 += 5;
        }
        step = 0;
        for (int p4 = 153; p4 <= 203; ++p4) {
            primaryPalette[p4][0] = step;
            primaryPalette[p4][1] = 0;
            primaryPalette[p4][2] = 255;
            step += 5;
        }
        step = 255;
        for (int p5 = 204; p5 <= 255; ++p5) {
            primaryPalette[p5][0] = 255;
            primaryPalette[p5][1] = 0;
            primaryPalette[p5][2] = step;
            step -= 5;
        }
        // Restores the step and wrap that render's index arithmetic depends on.
        paletteStep = 15;
        paletteWrap = paletteSize - paletteStep;
    }

    // builds the color ramp
    private void buildColorRamp() {
        int cR = 0;
        int cG = 0;
        int cB = 0;
        // While the primary table is selected, the previous index, and with it the previous base
        // colour, is kept.
        if (!usePrimary) paletteIndex = ColorCycler.randomRange(random, 0, 12);
        switch (paletteIndex) {
            case 0: baseRed = 86;  baseGreen = 1;   baseBlue = 55;  break;
            case 1: baseRed = 218; baseGreen = 140; baseBlue = 245; break;
            case 2: baseRed = 250; baseGreen = 101; baseBlue = 126; break;
            case 3: baseRed = 83;  baseGreen = 103; baseBlue = 101; break;
            case 4: baseRed = 212; baseGreen = 123; baseBlue = 252; break;
            case 5: baseRed = 147; baseGreen = 246; baseBlue = 137; break;
            case 6: baseRed = 32;  baseGreen = 31;  baseBlue = 50;  break;
            case 7: baseRed = 12;  baseGreen = 27;  baseBlue = 116; break;
            case 8: baseRed = 188; baseGreen = 225; baseBlue = 253; break;
            case 9: baseRed = 230; baseGreen = 250; baseBlue = 227; break;
            case 10: baseRed = 231; baseGreen = 232; baseBlue = 37; break;
            case 11: baseRed = 52; baseGreen = 204; baseBlue = 82; break;
        }
        // The first call, and each call that drew a new index, start the ramp from the base
        // colour. Other calls start from 0, 0, 0.
        if (useBaseColor || !usePrimary) {
            cR = baseRed;
            cG = baseGreen;
            cB = baseBlue;
            useBaseColor = false;
        }

        int step;
        // Each channel step is randomRange(random, 0, 5) minus 2, drawn again while it is zero, so
        // no channel stays flat.
        do { step = ColorCycler.randomRange(random, 0, 5) - 2; } while (step == 0);
        int cR2 = step;
        do { step = ColorCycler.randomRange(random, 0, 5) - 2; } while (step == 0);
        int cG2 = step;
        do { step = ColorCycler.randomRange(random, 0, 5) - 2; } while (step == 0);
        int cB2 = step;
        int i = 0;
        do {
            int valR = cR;
            // Mirrors the value back into 0 to 255. For example, 260 becomes 250 and -3 becomes 3,
            // while 600 needs two rounds: first -90, then 90.
            while (true) { if (valR > 255) valR = 255 - (valR - 255); else if (valR < 0) valR = -valR; else break; }
            int valG = cG;
            while (true) { if (valG > 255) valG = 255 - (valG - 255); else if (valG < 0) valG = -valG; else break; }
            int valB = cB;
            while (true) { if (valB > 255) valB = 255 - (valB - 255); else if (valB < 0) valB = -valB; else break; }
            secondaryPalette[i][0] = valR;
            secondaryPalette[i][1] = valG;
            secondaryPalette[i][2] = valB;
            cR += cR2;
            cG += cG2;
            cB += cB2;
        } while (++i < 256);
    }

    /**
     * Hands out the back buffer render draws into. It is null after release.
     */
    public final Image getImage() {
        return buffer;
    }
}
