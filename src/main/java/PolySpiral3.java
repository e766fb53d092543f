/*
 * Draws polygon bands with drawPolygon between nine rotated copies of one spiral curve, over a
 * back buffer cleared to blue on every draw, cycling colours from one of two 256-entry tables.
 * init sizes the curve from the screen width, computeSpiral traces it once, and buildArms rotates
 * it into arms and joins each neighbouring pair into a closed outline. Each point's x is its index
 * plus the rotated offset, with no centre x, so every arm starts at the left edge at mid-height.
 * init must run before render, getImage or release.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import effects.draw.polygon.Polygons;

public class PolySpiral3 extends Visual {

    // animation state
    private Random random;
    private int turnStep;
    private boolean useBaseColor = true;
    /**
     * The only centre coordinate. Horizontal placement comes from the point index in buildArms.
     */
    private int centerY;
    /**
     * Spiral offsets per point from the curve's start, which buildArms rotates for every arm.
     */
    private int[] armOffsetX;
    private int[] armOffsetY;
    private int[] armRadii;
    private int armCount;
    /**
     * Final coordinates, indexed [arm][point].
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
     * Keeps render's palette index below 241, so later entries are never read.
     */
    private int paletteWrap = paletteSize - paletteStep;
    private int baseRed;
    private int baseGreen;
    private int baseBlue;
    private int paletteIndex;
    /**
     * Band outlines of 2 * pointsPerArm points, forward along one arm and then backward along the
     * next.
     */
    private int[][] segmentXs;
    private int[][] segmentYs;
    private int segmentCount;

    public final void init() {
        // Below 140 pixels the delay is 30, from 140 to 179 it is 18, and otherwise 0.
        if (screenWidth < 140) AstralEffects.setFrameDelay(30);
        else if (screenWidth < 180 && screenWidth >= 140) AstralEffects.setFrameDelay(18);
        else AstralEffects.setFrameDelay(0);
        buffer = Image.createImage(screenWidth, screenHeight);
        graphics = buffer.getGraphics();
        random = new Random(System.currentTimeMillis());
        centerY = screenHeight / 2;
        int r = 100 + ColorCycler.randomRange(random, 0, 155);
        int g = 100 + ColorCycler.randomRange(random, 0, 155);
        int b = 100 + ColorCycler.randomRange(random, 0, 155);
        armCount = 9;
        // At width 98 this is 900, and at width 176 it is 158400 / 98 = 1616.
        spiralScale = 900 * screenWidth / 98;
        pointsPerArm = 125;
        turnStep = 24;
        colorStep =  40;
        // Nine arms give six bands.
        segmentCount = armCount - 3;
        segmentXs = new int[segmentCount][2 * pointsPerArm];
        segmentYs = new int[segmentCount][2 * pointsPerArm];
    colorCycler = new ColorCycler(r / 2, g / 2, b / 2, r, g, b, colorStep, 1);
        // Must precede buildArms, which reads the offsets computed here.
        computeSpiral();
        buildArms();
        // With usePrimary true, the first ramp keeps paletteIndex 0 and starts at 86, 1, 55.
        usePrimary = true;
        buildPalette();
        // Allocated here because buildColorRamp only fills it.
        secondaryPalette = new int[paletteSize][3];
        buildColorRamp();
    }

    // builds the arms
    private void buildArms() {
        armPointsX = new int[armCount][pointsPerArm];
        armPointsY = new int[armCount][pointsPerArm];
        for (int a = 0; a < armCount; ++a) {
            // 360 / 9 is exactly 40, giving arms at 0, 40, ... 320.
            int ang = a * (360 / armCount);
            for (int p = 0; p < pointsPerArm; ++p) {
                // This is a rotation by ang in long arithmetic, and the division below drops the
                // 100000 scale of the trig values.
                long tx = ((long)TrigTable.cosine(ang) * armOffsetX[p] - (long)armOffsetY[p] * TrigTable.sine(ang));
                long ty = ((long)TrigTable.sine(ang) * armOffsetX[p] + (long)armOffsetY[p] * TrigTable.cosine(ang));
                // At p = 0 the radius is 0, so every arm begins at (0, centerY). Further points
                // drift right by one pixel per index on top of the rotation.
                armPointsX[a][p] = p + (int)(tx / 100000L);
                armPointsY[a][p] = centerY + (int)(ty / 100000L);
            }
        }
        for (int gseg = 0; gseg < segmentCount; ++gseg) {
            int idx = 0;
            for (int s = 0; s < pointsPerArm; ++s) {
                // Walks out along arm gseg + 1 and back along arm gseg, so the polygon closes
                // along the two arms.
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
            // At width 176 (spiralScale 1616), the last point p = 124 has grow 389980 and radius
            // 630207680 / 8000000 = 78.
            radius = (int)((long)spiralScale * grow / 8000000L);
            // Plain polar form; the x offset carries no extra term.
            armOffsetX[p] = radius * TrigTable.cosine(angle) / 100000;
            armOffsetY[p] = radius * TrigTable.sine(angle) / 100000;
            armRadii[p] = radius;
            // With radius 78 at width 176 the turn is 24 - 1872 / 176 = 24 - 10 = 14, down from 24
            // at the start.
            stepSize = turnStep - turnStep * radius / screenWidth;
            angle += stepSize;
            grow += 3145;
        }
    }

    // releases the resources
    public final void release() {
        buffer = null;
        random = null;
        // Must be called before the field is cleared, and only after init. A repeat call throws
        // NullPointerException here.
        colorCycler.release();
        colorCycler = null;
        armPointsX = null;
        armPointsY = null;
        armOffsetX = null;
        armOffsetY = null;
        armRadii = null;
    }

    public final void render() {
        // A rare reset, about 25 in 4000 draws, rebuilds both palettes, picks one of them and sets
        // the colour step to 1 or 17.
        if (ColorCycler.randomRange(random, 0, 4000) < 25) {
            // Still sees the previous usePrimary, since the new choice follows on the next line.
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
        // With the secondary table active, about 40 draws in 1000 also get a new random index and
        // ramp.
        if (!usePrimary && ColorCycler.randomRange(random, 0, 1000) < 40) {
            buildColorRamp();
        }
        // Clearing every draw means only the current frame's outlines appear on the blue.
        graphics.setColor(0, 0, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // Each band's colour sits 15 entries after the one before.
        for (int i = 0; i < segmentCount; ++i) {
            if (usePrimary) {
                graphics.setColor(primaryPalette[paletteOffset][0], primaryPalette[paletteOffset][1], primaryPalette[paletteOffset][2]);
                paletteOffset += paletteStep;
                // For example, an offset of 240 steps to 255 and wraps to 255 - 241 = 14, so it
                // never reaches 241.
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
            Polygons.drawPolygon(graphics, segmentXs[i], segmentYs[i]);
        }

        // Called after the bands so the overlay is painted over them.
        drawOverlay(graphics);
    }

    /**
     * Builds five step-5 ramps: red to yellow, yellow to green, green to blue, blue to magenta,
     * and magenta to red. The last covers 204 to 255 and ends at blue 0.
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
        // Sets the step and wrap that render uses when indexing this table.
        paletteStep = 15;
        paletteWrap = paletteSize - paletteStep;
    }

    // builds the color ramp
    private void buildColorRamp() {
        int cR = 0;
        int cG = 0;
        int cB = 0;
        // When the primary table is selected, the earlier index stays and its base colour is
        // reused.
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
        // The base colour seeds the first ramp and each ramp that drew a new index. Other ramps
        // begin at black.
        if (useBaseColor || !usePrimary) {
            cR = baseRed;
            cG = baseGreen;
            cB = baseBlue;
            useBaseColor = false;
        }

        int step;
        // The step is redrawn until nonzero, so each channel moves along the ramp.
        do { step = ColorCycler.randomRange(random, 0, 5) - 2; } while (step == 0);
        int cR2 = step;
        do { step = ColorCycler.randomRange(random, 0, 5) - 2; } while (step == 0);
        int cG2 = step;
        do { step = ColorCycler.randomRange(random, 0, 5) - 2; } while (step == 0);
        int cB2 = step;
        int i = 0;
        do {
            int valR = cR;
            // Reflects values at 0 and 255: 258 turns into 252, -4 into 4, and large ones loop
            // until they land inside.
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
     * Returns the buffer render draws into, or null after release.
     */
    public final Image getImage() {
        return buffer;
    }
}
