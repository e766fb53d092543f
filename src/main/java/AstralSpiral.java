/*
 * Draws a turning spiral mesh into an offscreen image on each frame. init places 240 points along
 * a spiral that widens outward (buildArms). buildGrid then makes eight copies of that spiral, each
 * turned a little further, and stores the cell between neighbouring copies and points as a
 * four-corner polygon. Each render tiles the background, then fills one ring of cells chosen by
 * the tick. The fill colour comes either from a looping colour table or from a ColorCycler. On
 * about 18% of ticks that are a multiple of segments, the colour source is picked again.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import effects.draw.polygon.Polygons;

public class AstralSpiral extends Visual {
    private Random random;

    private int tick;

    private int drift;
    private int span;
    private int arms;
    private int segments;
    private int spacing;
    private int phase;

    private ColorCycler colorA, colorB;

    private int[] offsetX, offsetY, radii;
    private int[][] gridX, gridY;
    private int[][] quadsX, quadsY;

    private int centerX, centerY;

    private Image buffer;
    private Graphics graphics;

    private boolean useGradient;
    private int[][] gradientTable;
    private int gradientIndex, gradientStep, gradientWrap;

    /**
     * buildPalette fills this table, 256 rows of RGB.
     */
    private int[][] palette;
    private int[] currentColor;
    private int paletteType;
    private int paletteSize;

    private int baseR, baseG, baseB;

    private int angle, radius, step;

    public AstralSpiral() {
        paletteSize = 256;
        gradientIndex = 0;
        gradientStep = 5;
        gradientWrap = paletteSize - gradientStep;
    }

    /**
     * Starts from one of seven base colours. Each next row adds 2 to every channel, and values
     * past 255 are folded back. With base red 0xfa = 250, row 5 gives 260, which becomes 250.
     */
    private void buildPalette() {
        if (!useGradient) {
            paletteType = ColorCycler.randomRange(random, 0, 70) / 10;
        }

        switch (paletteType) {
        	case 0:
				baseR = 0xda;
				baseG = 0x8c;
				baseB = 0xf5;
				break;

			case 1:
				baseR = 0xfa;
				baseG = 0x65;
				baseB = 0x7e;
				break;

			case 2:
				baseR = 0x93;
				baseG = 0xf6;
				baseB = 0x89;
				break;

			case 3:
				baseR = 0x20;
				baseG = 0x1f;
				baseB = 0x32;
				break;

			case 4:
				baseR = 0x0c;
				baseG = 0x1b;
				baseB = 0x74;
				break;

			case 5:
				baseR = 0xe7;
				baseG = 0xe8;
				baseB = 0x25;
				break;

			case 6:
				baseR = 0x34;
				baseG = 0xcc;
				baseB = 0x52;
				break;
		}

        int currentR = baseR;
        int currentG = baseG;
        int currentB = baseB;

        for (int i = 0; i < 256; i++) {
            int cr = currentR;
            int cg = currentG;
            int cb = currentB;

            do {
                if (cr > 255)
                    cr = 255 - (cr - 255);
                if (cr < 0)
                    cr = -cr;
            } while (cr > 255 || cr < 0);

            do {
                if (cg > 255)
                    cg = 255 - (cg - 255);
                if (cg < 0)
                    cg = -cg;
            } while (cg > 255 || cg < 0);

            do {
                if (cb > 255)
                    cb = 255 - (cb - 255);
                if (cb < 0)
                    cb = -cb;
            } while (cb > 255 || cb < 0);

            palette[i][0] = cr;
            palette[i][1] = cg;
            palette[i][2] = cb;

            currentR += 2;
            currentG += 2;
            currentB += 2;
        }
    }

    /**
     * Fills 256 entries that loop red, yellow, green, blue, magenta and back to red, changing one
     * channel by 5 per entry. For example, entries 0 to 50 raise green from 0 to 250 with red held
     * at 255. The last band ends at exactly 0, since 255 - 5 × 51 = 0.
     */
    private void buildGradient() {
        gradientTable = new int[paletteSize][3];
        int idx = 0;
        int g = 0;

        for (idx = 0; idx <= 50; idx++) {
            gradientTable[idx][0] = 0xff;
            gradientTable[idx][1] = g;
            gradientTable[idx][2] = 0;
            g += 5;
        }

        int r = 0xff;
        for (idx = 51; idx <= 101; idx++) {
        	gradientTable[idx][0] = r;
            gradientTable[idx][1] = 0xff;
            gradientTable[idx][2] = 0;
            r -= 5;
        }

        g = 0xff;
        int b = 0;
        for (idx = 102; idx <= 152; idx++) {
            gradientTable[idx][0] = 0;
            gradientTable[idx][1] = g;
            gradientTable[idx][2] = b;
            g -= 5;
            b += 5;
        }

        int step = 0;
        for (idx = 153; idx <= 203; idx++) {
            gradientTable[idx][0] = step;
            gradientTable[idx][1] = 0;
            gradientTable[idx][2] = 0xff;
            step += 5;
        }

        b = 0xff;
        for (idx = 204; idx <= 255; idx++) {
            gradientTable[idx][0] = 0xff;
            gradientTable[idx][1] = 0;
            gradientTable[idx][2] = b;
            b -= 5;
        }

        // With a step of 1 the index wraps at 255, so render walks entries 0 to 254.
        gradientStep = 1;
        gradientWrap = paletteSize - gradientStep;
    }

    /**
     * Copy seg turns the spiral by seg × (920 / segments / 2). With 8 segments that is 57 per
     * copy, giving 0, 57 and so on up to 399. The cell at (seg, arm) is stored at index seg ×
     * (arms - 1) + arm, and its corners are taken in order around the cell.
     */
    private void buildGrid() {
        gridX = new int[segments][arms];
        gridY = new int[segments][arms];

        int phaseShift = 0;
        for (int seg = 0; seg < segments; seg++) {
            phaseShift = seg * (920 / segments / 2);
            for (int arm = 0; arm < arms; arm++) {
                // Applies a standard 2D rotation. The products carry the table's 100000 scale,
                // which the next lines divide out before adding the centre.
                long rx = (long) TrigTable.cosine(phaseShift) * offsetX[arm]
                        - (long) offsetY[arm] * TrigTable.sine(phaseShift);
                long ry = (long) TrigTable.sine(phaseShift) * offsetX[arm]
                        + (long) TrigTable.cosine(phaseShift) * offsetY[arm];

                gridX[seg][arm] = centerX + (int) (rx / 100000);
                gridY[seg][arm] = centerY + (int) (ry / 100000);
            }
        }

        int quadIdx = 0;
        for (int seg = 0; seg < segments - 1; seg++) {
            for (int arm = 0; arm < arms - 1; arm++) {
                quadsX[quadIdx][0] = gridX[seg][arm];
                quadsX[quadIdx][1] = gridX[seg + 1][arm];
                quadsX[quadIdx][2] = gridX[seg + 1][arm + 1];
                quadsX[quadIdx][3] = gridX[seg][arm + 1];
                quadIdx++;
            }
        }

        quadIdx = 0;
        for (int seg = 0; seg < segments - 1; seg++) {
            for (int arm = 0; arm < arms - 1; arm++) {
                quadsY[quadIdx][0] = gridY[seg][arm];
                quadsY[quadIdx][1] = gridY[seg + 1][arm];
                quadsY[quadIdx][2] = gridY[seg + 1][arm + 1];
                quadsY[quadIdx][3] = gridY[seg][arm + 1];
                quadIdx++;
            }
        }
    }

    /**
     * The point's distance from the centre grows by 57 / 1000000 of span per point. The angle step
     * shrinks as the radius nears screenWidth. On a 176 px screen, span is 11134, the last point
     * has radius 151, and its step is 18 - 18 × 151 / 176 = 3.
     */
    private void buildArms() {
        angle = 0;
        int spread = 0;
        int growth = 57;
        radius = 0;

        offsetX = new int[arms];
        offsetY = new int[arms];
        radii = new int[arms];

        for (int arm = 0; arm < arms; arm++) {
            radius = (int) ((long) span * spread / 1000000);
            offsetX[arm] = TrigTable.cosine(angle) * radius / 100000;
            offsetY[arm] = TrigTable.sine(angle) * radius / 100000;
            radii[arm] = radius;

            step = spacing - spacing * radius / screenWidth;
            angle += step;
            spread += growth;
        }
    }

    @Override
    public final void init() {
        // Screens narrower than 140 px get a 60 ms frame instead of 50 ms.
        if (screenWidth < 140) {
            AstralEffects.setFrameDelay(60);
        } else {
            AstralEffects.setFrameDelay(50);
        }

        buffer = Image.createImage(screenWidth, screenHeight);
        graphics = buffer.getGraphics();
        currentColor = new int[3];

        random = new Random(System.currentTimeMillis());
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

        int rMax = 100 + ColorCycler.randomRange(random, 0, 155);
        int gMax = 100 + ColorCycler.randomRange(random, 0, 155);
        int bMax = 100 + ColorCycler.randomRange(random, 0, 155);

        segments = 8;
        phase = 0;
        span = 6200 * screenWidth / 98;
        arms = 60 * 4;
        spacing = 18;
        drift = 16;

        // Only (segments - 1) × (arms - 1) = 1673 of these cells are filled.
        quadsX = new int[arms * segments][4];
        quadsY = new int[arms * segments][4];
        // Each cycler starts at half of its random maximum. Each maximum channel is 100 plus a
        // random amount of up to 155.
        colorA = new ColorCycler(rMax / 2, gMax / 2, bMax / 2, rMax, gMax, bMax, drift, 1);

        int rMax2 = 100 + ColorCycler.randomRange(random, 0, 155);
        int gMax2 = 100 + ColorCycler.randomRange(random, 0, 155);
        int bMax2 = 100 + ColorCycler.randomRange(random, 0, 155);

        colorB = new ColorCycler(rMax2 / 2, gMax2 / 2, bMax2 / 2, rMax2, gMax2, bMax2, drift, 1);

        buildArms();
        buildGrid();

        useGradient = true;
        buildGradient();
        palette = new int[paletteSize][3];
        buildPalette();
    }

    /**
     * After this call render can no longer run, because the cyclers and grids are gone.
     */
    @Override
    public final void release() {
        buffer = null;
        random = null;
        colorA.release();
        colorA = null;
        colorB.release();
        colorB = null;
        gridX = null;
        gridY = null;
        offsetX = null;
        offsetY = null;
        radii = null;
    }

    @Override
    public final void render() {
        tick++;

        // Only every segments-th tick can switch the colour source. At those ticks, 18% of draws
        // below 18 trigger a switch, and the new source is each choice half the time.
        if (tick % segments == 0 && ColorCycler.randomRange(random, 0, 100) < 18) {
            int seed = ColorCycler.randomRange(random, 0, 100);
            phase = 0;

            if (ColorCycler.randomRange(random, 0, 100) < 50) {
                useGradient = true;
            } else {
                useGradient = false;
                palette = new int[paletteSize][3];
                buildPalette();
            }
        }

        for (int x = 0; x < screenWidth*24/10; x += AstralEffects.imgWidth) {
			for (int y = 0; y < screenHeight*24/10; y += AstralEffects.imgHeight) {
				graphics.drawImage(AstralEffects.imgSpiral, AstralEffects.imgWidth/2 + x, AstralEffects.imgHeight/2 + y, Graphics.VCENTER | Graphics.HCENTER);
				// About 2500 in 8000 tiles also give both cyclers new maximum channels, each 105
				// plus up to 150.
				if (ColorCycler.randomRange(random, 0, 8000) < 2500) {
					colorA.setMaxAndRandomize(105 + ColorCycler.randomRange(random, 0, 150), 105+ ColorCycler.randomRange(random, 0, 150), 105+ ColorCycler.randomRange(random, 0, 150));
		    		colorB.setMaxAndRandomize(105 + ColorCycler.randomRange(random, 0, 150), 105+ ColorCycler.randomRange(random, 0, 150), 105+ ColorCycler.randomRange(random, 0, 150));
		    	}
			}
		}
        
        for (int strip = 0; strip < arms - 1; strip++) {
            // All strips in a frame come from the same ring, tick % 7. The ring advances by one
            // per tick and cycles through the seven gaps between copies.
            int frontIdx = (tick % (segments - 1));

            currentColor = colorA.nextColor();
            int[] backColor = colorB.nextColor();

            if (useGradient) {
                graphics.setColor(gradientTable[gradientIndex][0], gradientTable[gradientIndex][1], gradientTable[gradientIndex][2]);
                // gradientIndex is kept across frames, so the colours shift along the strips from
                // one frame to the next. For example, 254 + 1 reaches 255 and wraps to 0.
                gradientIndex += gradientStep;
                if (gradientIndex >= gradientWrap) {
                    gradientIndex -= gradientWrap;
                }
            } else {
                graphics.setColor(currentColor[0], currentColor[1], currentColor[2]);
            }

            Polygons.fillPolygon(graphics,
                    quadsX[strip + frontIdx * (arms - 1)], quadsY[strip + frontIdx * (arms - 1)]);
        }
        
        drawOverlay(graphics);
    }

    /**
     * paint draws this buffer under the visual's lock.
     */
    @Override
    public final Image getImage() {
        return buffer;
    }
}
