/*
 * Draws one of twelve precomputed spiral arms per frame as a chain of filled discs, moving to the
 * next arm each frame so the spiral appears to turn. init computes one arm's offsets from the
 * center, then rotates them into twelve copies 30 degrees apart. It also fills two 256-entry color
 * tables: a fixed hue wheel (A) and a ramp that wanders from a base color (B). render clears the
 * image and sometimes rebuilds the tables or swaps which one is used. It then colors each disc
 * from the active table, at an index that keeps advancing across frames.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HypnoSpiral extends Visual {
	private int decay;
	private int tightness;
	private int growth;
	private int spiralRadius;
	private boolean firstFrame = true;
	private int centerX;

	private int centerY;

	private Image frame;
	private Graphics canvasGraphics;

	private Random random;
	private int[] offsetX;

	private int[] offsetY;

	private int[] radii;
	private int frameIndex;

	private int armCount;
	private int[][] armX;

	private int[][] armY;

	private int pointsPerArm;
	private boolean forward = true;
	private int angle;
	private int maxRadius;
	private int spacing;
	private int radius;
	private boolean flashing = false;

	private boolean usePaletteA;
	private int[][] paletteA;
	private int[][] paletteB;
	private int paletteSize = 256;
	private int paletteIndex = 0;
	private int paletteStep = 5;
	private int paletteWrap = paletteSize - paletteStep;
	
	private int baseRed, baseGreen, baseBlue;
	private int styleIndex;


	// ================================================================================
	// initialize variables, init image area and pick a random image and color range
	// ================================================================================
	public final void init() {
		// Frame delay is 30 below 140 pixels of width, 18 from 140 to 179, and 0 otherwise.
		if (screenWidth < 140) { AstralEffects.setFrameDelay(30); }
		else if (screenWidth < 180 && screenWidth >= 140) { AstralEffects.setFrameDelay(18); }
		else { AstralEffects.setFrameDelay(0); }

		frame = Image.createImage(screenWidth, screenHeight);
		canvasGraphics = frame.getGraphics();

		random = new Random(System.currentTimeMillis());
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;

		//pick initial colors
		int red         = 100 + ColorCycler.randomRange(random, 0, 155);
		int green       = 100 + ColorCycler.randomRange(random, 0, 155);
		int blue        = 100 + ColorCycler.randomRange(random, 0, 155);

		armCount         = 12;
		spiralRadius     = 1 * screenWidth / 4;
		// Scales the radius formula in computeOffsets; a width of 176 gives 2155.
		maxRadius        = 1200 * screenWidth / 98;
		pointsPerArm     = 500;

		tightness        = 20;
		growth           = 12;
		decay            = 8;
		colorStep = 40;

		//General color cycler
		colorCycler = new ColorCycler(red/2, green/2, blue/2, red, green, blue, colorStep, 1);

		forward = true;

		// The offsets must exist before buildArms, which rotates them.
		computeOffsets();

		buildArms();
		usePaletteA = true;
		buildPaletteA();
		// buildPaletteA allocates its own table, but buildPaletteB writes into paletteB, so
		// paletteB is allocated first. With usePaletteA true and firstFrame set, this first build
		// starts from style 0's base color.
		paletteB = new int[paletteSize][3];
		buildPaletteB();
	}

	private void buildArms() {

		armX             = new int[armCount][pointsPerArm];
		armY             = new int[armCount][pointsPerArm];

		int armAngle;
		for (int arm = 0; arm < armCount; arm++) {
			// 360/12 gives 30 degrees between arms.
			armAngle = arm * (360 / armCount);

			// rotate the spiral offsets by this arm's angle
			for (int point = 0; point < pointsPerArm; point++) {
				// Rotation x' = x·cos − y·sin and y' = x·sin + y·cos, with TrigTable products
				// divided by 100000 and then shifted to the center.
				long rpx = (long) TrigTable.cosine(armAngle) * (long)offsetX[point];
				long rpy = (long) offsetY[point] * (long)TrigTable.sine(armAngle);
				long xc  = (long) TrigTable.sine(armAngle) * (long)offsetX[point];
				long yc  = (long) TrigTable.cosine(armAngle) * (long)offsetY[point];

				armX[arm][point] = centerX + (int)((rpx - rpy)/100000);
				armY[arm][point] = centerY + (int)((xc + yc)/100000);
			}
		}
	}

	private void computeOffsets() {
		angle     = 0;
		int p = 0;
		radius = 0;

		offsetX = new int[pointsPerArm];
		offsetY = new int[pointsPerArm];
		radii   = new int[pointsPerArm];

		for (int point = 0; point < pointsPerArm; point++) {
			// p grows by 3145 per point, so the radius rises linearly. For example, width 176
			// gives maxRadius 2155, and point 499 gives 2155*1569355/20000000 = 169.
			radius = (int)(((long)maxRadius * p) / 20000000);

			offsetX[point] = radius * TrigTable.cosine(angle) / 100000;
			offsetY[point] = radius * TrigTable.sine  (angle) / 100000;
			radii[point] = radius;
			// The angle step shrinks as the arm widens. It is 8 degrees at radius 0, and 8 -
			// 8*169/176 = 1 at radius 169 on a 176-wide screen, which keeps outer points close
			// together.
			spacing = decay - (decay * radius / screenWidth);
			angle += spacing;
			p += 3145;
		}
	}

	// ================================================================================
	// Releases the objects held by the animation.
	// ================================================================================
	
	public final void release() {
		frame = null;
		random = null;

		colorCycler.release();
		colorCycler = null;

		armX = null;
		armY = null;

		offsetX = null;
		offsetY = null;
		radii = null;
	}

	// =========================================================================
	// renders one frame of the animation
	// =========================================================================
	public final void render() {
		// The image is cleared every frame, so only the current arm is visible.
		canvasGraphics.setColor(0, 0, 0);
		canvasGraphics.fillRect(0, 0, screenWidth, screenHeight);

		//change palette from A to B or vice-versa, use colorCycling or pulsing
		if (ColorCycler.randomRange(random, 0, 4000) < 25) {
			// buildPaletteB runs before usePaletteA is chosen again, so it picks a new style only
			// if table B was already active.
			buildPaletteB();
			buildPaletteA();
			
			if (ColorCycler.randomRange(random, 0, 100) < 45) { usePaletteA = true; }
			else { usePaletteA = false; }
			
			if (ColorCycler.randomRange(random, 0, 100) < 50) {
				colorCycler.setStep(1);
				flashing = true;
			} else {
				colorStep      = 17;
				colorCycler.setStep(colorStep);
				flashing = false;
			}
		}

		// While table B is active, a draw below 40 of 0..1000 rebuilds it with a new style and new
		// steps.
		if (!usePaletteA && ColorCycler.randomRange(random, 0, 1000) < 40) {
			buildPaletteB();
		}

		int r;
		// The last point of each arm is not drawn.
		for (int point = 0; point < pointsPerArm-1; point++) {
			// Disc size grows along the arm. For example, spiralRadius 44 at point = 498 gives 1 +
			// 262944/10000 = 27.
			r = 1 + (growth * spiralRadius * point) / (pointsPerArm * tightness);

			// Discs are at least 5 pixels across.
			if (r < 5) {
				r = 5;
			}

			// Only while flashing: a rare draw resets the cycler maxima to 105 plus a random
			// amount up to 150 per channel.
			if (ColorCycler.randomRange(random, 0, 4000) < 10 &&
					flashing) {
				colorCycler.setMaxAndRandomize(105 + ColorCycler.randomRange(random, 0, 150),
						105 + ColorCycler.randomRange(random, 0, 150),
						105 + ColorCycler.randomRange(random, 0, 150));
			}

			if (usePaletteA) {
				canvasGraphics.setColor(paletteA[paletteIndex][0], paletteA[paletteIndex][1], paletteA[paletteIndex][2]);

				// paletteIndex is a field, so colors continue from where the last frame stopped.
				// buildPaletteA set the step to 1 and the wrap to 255, which keeps the index in
				// 0..254.
				paletteIndex += paletteStep;
				if (paletteIndex >= paletteWrap) {
					paletteIndex -= paletteWrap;
				}
			} else {
				canvasGraphics.setColor(paletteB[paletteIndex][0], paletteB[paletteIndex][1], paletteB[paletteIndex][2]);

				paletteIndex += paletteStep;
				if (paletteIndex >= paletteWrap) {
					paletteIndex -= paletteWrap;
				}
			}

			// fillArc takes the top-left corner of the disc's box, raised here by centerY/8. Each
			// disc therefore extends right and down from a point just above the arm.
			canvasGraphics.fillArc(armX[frameIndex][point], 
					armY[frameIndex][point] - centerY/8, 
					r, 
					r, 0, 360);
		}
		
		// frameIndex wraps within 0..11 in either direction, selecting the arm for the next frame.
		if (forward) {
			if (frameIndex < armCount-1) { frameIndex++; } else { frameIndex = 0; }
		} else if (!forward) {
			if (frameIndex > 0) { frameIndex--; } else { frameIndex = armCount-1; }
		}

		//draw the overlay onto the frame
		drawOverlay(canvasGraphics);
	}


	private void buildPaletteA() {
		//red to yellow
		int i = 0;

		paletteA        = new int[paletteSize][3];

		// Entries 0..50 raise green from 0 to 250 in steps of 5, with red full.
		for (int i1 = 0; i1 <= 50; i1++)   { paletteA[i1][0] = 255; paletteA[i1][1] = i; paletteA[i1][2] = 0; i += 5; }

		//yellow to green
		i = 255;
		// Entries 51..101 lower red from 255 to 5, with green full.
		for (int i1 = 51; i1 <= 101; i1++) { paletteA[i1][0] = i; paletteA[i1][1] = 255; paletteA[i1][2] = 0; i -= 5; }

		//green to blue
		i = 255;
		int j = 0;
		// Entries 102..152 lower green from 255 to 5 while blue rises from 0 to 250.
		for (int i1 = 102; i1 <= 152; i1++) { paletteA[i1][0] = 0; paletteA[i1][1] = i; paletteA[i1][2] = j; i -= 5; j += 5; }

		//blue to magenta
		j = 0;
		// Entries 153..203 raise red from 0 to 250, with blue full.
		for (int i1 = 153; i1 <= 203; i1++) { paletteA[i1][0] = j; paletteA[i1][1] = 0; paletteA[i1][2] = 255; j += 5; }

		//magenta to red
		j = 255;
		// Entries 204..255 (52 of them) lower blue from 255 to 0, ending at pure red.
		for (int i1 = 204; i1 <= 255; i1++) { paletteA[i1][0] = 255; paletteA[i1][1] = 0; paletteA[i1][2] = j; j -= 5; }

		// These replace the field values of 5 and 251.
		paletteStep    = 1;
		paletteWrap    = paletteSize - paletteStep;
	}

	private void buildPaletteB() {
		int red = 0;
		int green = 0;
		int blue = 0;

		int redStep = 0;
		int greenStep = 0;
		int blueStep = 0;
		// A new style is drawn from 0..11 only while table B is in use; otherwise the previous
		// styleIndex (initially 0) is reused.
		if (!usePaletteA) { styleIndex = ColorCycler.randomRange(random, 0, 12); }
		
		switch (styleIndex) {
		case 0:
			baseRed = 86;
			baseGreen = 1;
			baseBlue = 55;
			break;
		case 1:
			baseRed = 218;
			baseGreen = 140;
			baseBlue = 245;
			break;
		case 2:
			baseRed = 250;
			baseGreen = 101;
			baseBlue = 126;
			break;
		case 3:
			baseRed = 83;
			baseGreen = 103;
			baseBlue = 101;
			break;
		case 4:
			baseRed = 212;
			baseGreen = 123;
			baseBlue = 252;
			break;
		case 5:
			baseRed = 147;
			baseGreen = 246;
			baseBlue = 137;
			break;
		case 6:
			baseRed = 32;
			baseGreen = 31;
			baseBlue = 50;
			break;
		case 7:
			baseRed = 12;
			baseGreen = 27;
			baseBlue = 116;
			break;
		case 8:
			baseRed = 188;
			baseGreen = 225;
			baseBlue = 253;
			break;
		case 9:
			baseRed = 230;
			baseGreen = 250;
			baseBlue = 227;
			break;
		case 10:
			baseRed = 231;
			baseGreen = 232;
			baseBlue = 37;
			break;
		case 11:
			baseRed = 52;
			baseGreen = 204;
			baseBlue = 82;
			break;
		}

		// The first build, and each build that drew a new style, start from the base color. Other
		// builds start every channel at 0.
		if (firstFrame || !usePaletteA) {
			red = baseRed; green = baseGreen; blue = baseBlue;
			firstFrame = false;
		}

		do {
			// Each step is the draw minus 2, drawn again while it is 0, so every channel moves by
			// a nonzero amount per entry.
			redStep = ColorCycler.randomRange(random, 0, 5) - 2;
		} while (redStep == 0);

		do {
			greenStep = ColorCycler.randomRange(random, 0, 5) - 2;
		} while (greenStep == 0);

		do {
			blueStep = ColorCycler.randomRange(random, 0, 5) - 2;
		} while (blueStep == 0);

		// walk each channel by its step, reflecting values back into 0..255
		int r; int g; int b;
		// The running channel values are never clamped. Each entry reflects a copy, so the colors
		// bounce between 0 and 255 like a triangle wave: 258 becomes 252, and -3 becomes 3.
		for (int index = 0; index < 256; index++) {
			r = red;

			// The reflection loops because one fold can leave the value out of range again.
			do {
				if (r > 255) { r = 255 - (r - 255); }

				if (r < 0) { r = -r; }
			} while (r > 255 || r < 0);

			g = green;

			do {
				if (g > 255) { g = 255 - (g - 255); }

				if (g < 0) { g = -g; }
			} while (g > 255 || g < 0);

			b = blue;

			do {
				if (b > 255) { b = 255 - (b - 255); }

				if (b < 0) { b = -b; }
			} while (b > 255 || b < 0);

			paletteB[index][0] = r;
			paletteB[index][1] = g;
			paletteB[index][2] = b;
			red += redStep; green += greenStep; blue += blueStep;
		}
	}

	public final Image getImage() {
		return frame;
	}
}
