/*
 * Draws spiral-arm bands on an off-screen image, one frame per render call. init builds one spiral
 * arm in computeArmTables, rotates it into nine copies in buildArms, and joins each pair of
 * neighbouring arms into a closed polygon held in x and y. render reads those arrays and the
 * palettes, so init must run first. Each frame fills the background blue and draws every band in a
 * colour from either the fixed rainbow in colors or the random-walk palette in altcolors. A shared
 * offset steps through the palette and carries over between frames, while the pairing of bands
 * with colours shifts by one slice per frame.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import effects.draw.polygon.Polygons;

public class PolySpiral4 extends Visual {
    private Random r;
    private int step;
    private int frameCount;
    private int centerX;
    private int centerY;
    /**
     * Offsets of the single arm template from the centre, one entry per point.
     */
    private int[] xo;
    private int[] yo;
    private int[] length;
    private int sides;
    /**
     * Closed band polygons, one row per slice, each of 2 * points vertices: out along one arm and
     * back along its neighbour.
     */
    private int[][] x;
    private int[][] y;
    private int points;
    private int angle;
    private int armLength;
    private int radius;
    private int startstep;
    private ColorCycler cc;
    private Image offScreenImage;
    private Graphics offscreen;
    /**
     * True draws from the rainbow in colors; false draws from the random-walk palette in altcolors
     * and lets buildColorScheme pick new base patterns.
     */
    private boolean usePaletteA;
    private int[][] colors;
    private int[][] altcolors;
    private int count = 256;
    /**
     * Index into the active palette; it persists across frames so the colours keep moving.
     */
    private int offset = 0;
    private int increment = 15;
    /**
     * Wrap limit for offset, kept equal to count - increment (241) so offset stays in 0..240 and
     * never indexes past the 256 entries.
     */
    private int stop = this.count - this.increment;
    private int pattern;
    /**
     * Every rotated copy of the arm, one row per side, before they are paired into bands.
     */
    private int[][] tempx;
    private int[][] tempy;
    /**
     * Number of bands drawn, 6 for 9 sides; band k uses arms k and k + 1.
     */
    private int depth;

    public final void init() {
        //screensize based settings below
        if (screenWidth < 140) {
            // Narrow screens get the longest delay (30), widths 140 to 179 get 18 and wider
            // screens get 0.
            AstralEffects.setFrameDelay(30);
        } else if ((screenWidth < 180) && (screenWidth >= 140)) {
            AstralEffects.setFrameDelay(18);
        } else {
            AstralEffects.setFrameDelay(0);
        }
        this.offScreenImage = Image.createImage(screenWidth, screenHeight);
        this.offscreen = this.offScreenImage.getGraphics();
        this.r = new Random(System.currentTimeMillis());
        this.centerX = screenWidth / 2;
        this.centerY = screenHeight / 2;
        int r1 = 100 + ColorCycler.randomRange(this.r, 0, 155); //random colors set
        int g1 = 100 + ColorCycler.randomRange(this.r, 0, 155);
        int b1 = 100 + ColorCycler.randomRange(this.r, 0, 155);
        this.sides = 9;
        // Scales the arm size with screen width, for example 1700 * 176 / 98 = 3053 on a 176-pixel
        // screen.
        this.radius = (1700 * screenWidth) / 98;
        this.points = 125;
        this.startstep = 24;
        this.colorStep = 40;
        this.depth = this.sides - 3;
        this.x = new int[this.depth][2 * this.points];
        this.y = new int[this.depth][2 * this.points];

        // The cycler starts at half of the random base colour and uses that colour as its upper
        // value.
        this.cc = new ColorCycler(r1 / 2, g1 / 2, b1 / 2, r1, g1, b1, this.colorStep, 1);

        // The arm template must exist before buildArms rotates it.
        computeArmTables();
        buildArms();
        // With usePaletteA true, the first buildColorScheme call keeps pattern at its default 0
        // instead of drawing one.
        this.usePaletteA = true;
        buildPalettes();
        // altcolors is filled by buildColorScheme, so it has to be allocated before that call.
        this.altcolors = new int[this.count][3];

        buildColorScheme();
    }

    private void buildArms() { //rotates the arm template once per side
        this.tempx = new int[this.sides][this.points];
        this.tempy = new int[this.sides][this.points];
        for (int j = 0; j < this.sides; j++) {
            // 360 / 9 gives 40 degrees between arms, so arms sit at 0, 40, ... 320 degrees.
            int armAngle = j * (360 / this.sides);
            for (int i = 0; i < this.points; i++) {
                // Standard 2D rotation (x cos - y sin, x sin + y cos). The long casts keep the
                // products in 64 bits before dividing by 100000, the scale the TrigTable values
                // are used at here.
                long ax1 = (long) TrigTable.cosine(armAngle) * this.xo[i];
                long ax2 = (long) this.yo[i] * TrigTable.sine(armAngle);
                long ay1 = (long) TrigTable.sine(armAngle) * this.xo[i];
                long ay2 = (long) TrigTable.cosine(armAngle) * this.yo[i];
                this.tempx[j][i] = (this.centerX + (int) ((ax1 - ax2) / 100000));
                this.tempy[j][i] = (this.centerY + (int) ((ay1 + ay2) / 100000));
            }
        }
        //invert so ordering follows edging
        for (int k = 0; k < this.depth; k++) { //k=slice, j=vertices
            int i = 0;
            for (int j = 0; j < this.points; j++) {
                this.x[k][i] = this.tempx[k + 1][j];
                i++;
            }
            for (int j = 0; j < this.points; j++) {
                this.x[k][i] = this.tempx[k][(this.points - 1) - j];
                i++;
            }
            i = 0;
            for (int j = 0; j < this.points; j++) {
                this.y[k][i] = this.tempy[k + 1][j];
                i++;
            }
            for (int j = 0; j < this.points; j++) {
                this.y[k][i] = this.tempy[k][(this.points - 1) - j];
                i++;
            }
        }
    }

    /**
     * Lays out the arm as a spiral: the distance from the centre grows linearly with the point
     * index, and the angle advances by a step that shrinks as the arm gets longer, so the spiral's
     * turns get tighter near the tip.
     */
    private void computeArmTables() {
        this.angle = 0;
        int r = 0;
        this.armLength = 0;
        this.xo = new int[this.points];
        this.yo = new int[this.points];
        this.length = new int[this.points];
        for (int i = 0; i < this.points; i++) {
            // Computed before r grows, so point 0 sits at the centre. On a 176-wide screen (radius
            // 3053), point 124 has r = 389980 and armLength 3053 * 389980 / 8000000 = 148.
            this.armLength = (int) (((long) this.radius * r) / 8000000);
            this.xo[i] = (this.armLength * TrigTable.cosine(this.angle)) / 100000;
            this.yo[i] = (this.armLength * TrigTable.sine(this.angle)) / 100000;
            this.length[i] = this.armLength;
            // Step is 24 degrees at the centre and falls with length: for armLength 148 on a
            // 176-wide screen, 24 - 3552 / 176 = 24 - 20 = 4.
            this.step = this.startstep - ((this.startstep * this.armLength) / screenWidth);
            this.angle += this.step;
            r += 3145;
        }
    }

    public final void release() {
        //labeled heap killers
        this.offScreenImage = null;
        this.r = null;
        this.cc.release();
        this.cc = null;
        this.tempx = null;
        this.tempy = null;
        this.xo = null;
        this.yo = null;
        this.length = null;
    }

    /**
     * Each call advances one frame and redraws every band onto offscreen.
     */
    public final void render() {
        this.frameCount++;

        // About 25 frames in 4000 rebuild both palettes, pick one of them with equal odds and
        // change the cycler step.
        if (ColorCycler.randomRange(this.r, 0, 4000) < 25) {
            // Runs while the old usePaletteA is still in force, so a palette B rebuild here also
            // draws a new base pattern.
            buildColorScheme();
            buildPalettes();
            this.usePaletteA = ColorCycler.randomRange(this.r, 0, 100) < 50;
            if (ColorCycler.randomRange(this.r, 0, 100) < 50) {
                this.colorStep = 1;
                this.cc.setStep(this.colorStep);
            } else {
                this.colorStep = 17;
                this.cc.setStep(this.colorStep);
            }
        }
        // While palette B is active, about 40 frames in 1000 also restart the random walk in
        // altcolors.
        if ((!this.usePaletteA) && (ColorCycler.randomRange(this.r, 0, 1000) < 40)) {
            buildColorScheme();
        }
        this.offscreen.setColor(0, 0, 255);
        this.offscreen.fillRect(0, 0, screenWidth,
                screenHeight);
        for (int l = 0; l < this.depth; l++) {
            if (this.usePaletteA) {
                this.offscreen.setColor(this.colors[this.offset][0],
                        this.colors[this.offset][1],
                        this.colors[this.offset][2]);
                // Steps 15 entries per band and wraps by subtracting 241. For example, offset 240
                // becomes 255, which wraps to 14.
                this.offset += this.increment;
                if (this.offset >= this.stop) {
                    this.offset -= this.stop;
                }
            } else {
                this.offscreen.setColor(this.altcolors[this.offset][0],
                        this.altcolors[this.offset][1],
                        this.altcolors[this.offset][2]);
                this.offset += this.increment;
                if (this.offset >= this.stop) {
                    this.offset -= this.stop;
                }
            }
            // Subtracting the frame count shifts the pairing of slices with colours and draw order
            // by one each frame. The wrap keeps p1 non-negative: Java's % keeps the dividend's
            // sign, and a negative index would throw.
            int p1 = (l + 1000 - this.frameCount);
            if (p1 < 0) {
                p1 = p1 % this.depth + this.depth;
            }
            // The second modulo handles a negative p1 that is a multiple of depth. For example, p1
            // = -6 gives -6 % 6 + 6 = 6, then 6 % 6 = 0; p1 = -1 gives 5.
            int p2 = p1 % this.depth;
            Polygons.drawPolygon(this.offscreen, this.x[p2], this.y[p2]);
        }

        drawOverlay(this.offscreen);
    }

    /**
     * Builds a fixed 256-entry colour wheel in five runs: red to yellow, yellow to green, green to
     * blue, blue to magenta and magenta back to red, each channel stepping by 5.
     */
    private void buildPalettes() {
        this.colors = new int[this.count][3];
        int k = 0;
        for (int i = 0; i <= 50; i++) {
            this.colors[i][0] = 255;
            this.colors[i][1] = k;
            this.colors[i][2] = 0;
            k += 5;
        }
        k = 255;
        // Red runs from 255 down to 5 across the 51 entries, so this run never reaches pure green.
        for (int i = 51; i <= 101; i++) {
            this.colors[i][0] = k;
            this.colors[i][1] = 255;
            this.colors[i][2] = 0;
            k -= 5;
        }
        k = 255;
        int m = 0;
        for (int i = 102; i <= 152; i++) {
            this.colors[i][0] = 0;
            this.colors[i][1] = k;
            this.colors[i][2] = m;
            k -= 5;
            m += 5;
        }
        k = 0;
        for (int i = 153; i <= 203; i++) {
            this.colors[i][0] = k;
            this.colors[i][1] = 0;
            this.colors[i][2] = 255;
            k += 5;
        }
        k = 255;
        // This run has 52 entries, so blue falls from 255 all the way to 0 at entry 255.
        for (int i = 204; i <= 255; i++) {
            this.colors[i][0] = 255;
            this.colors[i][1] = 0;
            this.colors[i][2] = k;
            k -= 5;
        }
        // Restores the step and wrap limit that render uses for offset, keeping stop equal to
        // count - increment.
        this.increment = 15;
        this.stop = this.count - this.increment;
    }

    private int rgb1;
    private int rgb2;
    private int rgb3;
    private boolean firstBuild = true;

    /**
     * Fills altcolors with a random walk of 256 colours. Each channel starts from a base colour or
     * from 0, moves by a fixed non-zero delta per entry, and is mirrored back into 0..255.
     */
    private void buildColorScheme() {
        int k = 0, m = 0, n = 0;
        if (!this.usePaletteA) {
            // The base pattern is redrawn only while palette B is active; otherwise the last
            // pattern stays.
            this.pattern = ColorCycler.randomRange(this.r, 0, 12);
        }
        switch (this.pattern) {
            case 0: //crimson
                this.rgb1 = 86;
                this.rgb2 = 1;
                this.rgb3 = 55;
                break;
            case 1: //light pink
                this.rgb1 = 218;
                this.rgb2 = 140;
                this.rgb3 = 245;
                break;
            case 2: //med pink
                this.rgb1 = 250;
                this.rgb2 = 101;
                this.rgb3 = 126;
                break;
            case 3: //dark gray
                this.rgb1 = 83;
                this.rgb2 = 103;
                this.rgb3 = 101;
                break;
            case 4: //light purple
                this.rgb1 = 212;
                this.rgb2 = 123;
                this.rgb3 = 252;
                break;
            case 5: //light green
                this.rgb1 = 147;
                this.rgb2 = 246;
                this.rgb3 = 137;
                break;
            case 6: //dark purple
                this.rgb1 = 32;
                this.rgb2 = 31;
                this.rgb3 = 50;
                break;
            case 7: //dark blue
                this.rgb1 = 12;
                this.rgb2 = 27;
                this.rgb3 = 116;
                break;
            case 8: //white blue
                this.rgb1 = 188;
                this.rgb2 = 225;
                this.rgb3 = 253;
                break;
            case 9: //white green
                this.rgb1 = 230;
                this.rgb2 = 250;
                this.rgb3 = 227;
                break;
            case 10: //yellow
                this.rgb1 = 231;
                this.rgb2 = 232;
                this.rgb3 = 37;
                break;
            case 11: //green
                this.rgb1 = 52;
                this.rgb2 = 204;
                this.rgb3 = 82;
                break;
        }
        // The first call, and each call that drew a new pattern, start the walk from the chosen
        // base colour. Because m, n and k are local, other calls start each channel at 0.
        if (this.firstBuild || !this.usePaletteA) {
            m = this.rgb1;
            n = this.rgb2;
            k = this.rgb3;
            this.firstBuild = false;
        }
        int d1;
        // Redraws until the value is non-zero, so every channel moves on each entry. Each delta is
        // randomRange(0, 5) - 2.
        while ((d1 = ColorCycler.randomRange(this.r, 0, 5) - 2) == 0) {
        }
        int d2;
        while ((d2 = ColorCycler.randomRange(this.r, 0, 5) - 2) == 0) {
        }
        int d3;
        while ((d3 = ColorCycler.randomRange(this.r, 0, 5) - 2) == 0) {
        }
        int i1;
        int i2;
        int i3;

        // Channel value 300 folds to 255 - 45 = 210 and -7 flips to 7. The loop repeats until the
        // value lies in 0..255, so a base of 250 with delta 2 gives 250, 252, 254, 254, 252, and
        // so on.
        for (int i = 0; i < 256; i++) {
            i1 = m;
            do {
                if (i1 > 255) {
                    i1 = 255 - (i1 - 255);
                }
                if (i1 < 0) {
                    i1 = -i1;
                }
            } while ((i1 > 255) || (i1 < 0));
            i2 = n;
            do {
                if (i2 > 255) {
                    i2 = 255 - (i2 - 255);
                }
                if (i2 < 0) {
                    i2 = -i2;
                }
            } while ((i2 > 255) || (i2 < 0));
            i3 = k;
            do {
                if (i3 > 255) {
                    i3 = 255 - (i3 - 255);
                }
                if (i3 < 0) {
                    i3 = -i3;
                }
            } while ((i3 > 255) || (i3 < 0));
            this.altcolors[i][0] = i1;
            this.altcolors[i][1] = i2;
            this.altcolors[i][2] = i3;
            // m, n and k keep growing unbounded; only the copies i1 to i3 are folded into range.
            m += d1;
            n += d2;
            k += d3;
        }
    }

    /**
     * Returns the off-screen image that render draws into.
     */
    public final Image getImage() {
        return this.offScreenImage;
    }
}
