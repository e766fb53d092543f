/*
 * Animates a star polygon that shrinks toward the screen center while rotating. Its outline is
 * drawn onto an offscreen image that is blacked out only once, so outlines pile up. init creates
 * the image, random source and color cycler, then calls configureShape. configureShape picks the
 * vertex count, the vertex jump (frequency), the color speed and the rotation step. Each render
 * computes vertexCount+1 points at a negative radius that rises by radiusStep, and draws them only
 * while a randomly toggled outlined flag is set. Once the radius reaches zero or more, it is reset
 * to -maxRadius and a new shape is configured.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import effects.draw.polygon.Polygons;

public class GeneSplicer extends Visual {
	
	private Image frame;
	private Graphics canvasGraphics;

	private Random random;

	private int high;
	private int low;
	private int period;
	private int[] color;
	private int angle;
	private int centerX;
	private int centerY;
	private int startY;
	private int phase = 0;
	private int radius;
	private int maxRadius;
	private int rotation;
	private int rotationStep;
	private int frequency = 0;
	private int vertexCount = 0;
	private int density;
	private int radiusStep;
	private int mode = -1;
	private boolean outlined = false;
	private boolean clearFrame = true;
	private boolean dirty = false;
	private int[] vertexX;
	private int[] vertexY;
	private int pointX = 0, pointY = 0;
	
	private int speed;
	private int red, green, blue;
	private int greenOffset;
	private int blueOffset;
	private int redOffset;
	private int redFactor;
	private int greenFactor;
	private int blueFactor;
	


	// ================================================================================
	// initialize variables, init image area and pick a random image and color range
	// ================================================================================
	public final void init() {
		
		// Frame delay is 12 for screens at least 220 wide, 25 for widths from 160, and 42
		// otherwise.
		if (screenWidth >= 220) { AstralEffects.setFrameDelay(12); }
		else if (screenWidth < 220 && screenWidth >= 160) { AstralEffects.setFrameDelay(25); }
		else { AstralEffects.setFrameDelay(42); }

		frame = Image.createImage(screenWidth, screenHeight);
		canvasGraphics = frame.getGraphics();
		period = 0;

		random = new Random(System.currentTimeMillis());
		
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		startY = centerY;
		// One and a half times half the screen height, for example 156 for a height of 208.
		maxRadius = 30*centerY/20;
		// The radius climbs from -maxRadius toward 0 over a shape's life. A negative radius places
		// each vertex opposite its angle.
		this.radius = -maxRadius;
		color = new int[3];
		high = 7125;
		low = high/5;
		this.rotation = 0;
		this.rotationStep = 0;
		
		// configureShape replaces these arrays with vertexCount+1 entries.
		vertexX = new int[20];
		vertexY = new int[20];
		this.angle = 0;
		 
		//Create a new color cycler, pick initial colors
		red      = 100 + ColorCycler.randomRange(random, 0, 155);
		green    = 100 + ColorCycler.randomRange(random, 0, 155);
		blue     = 100 + ColorCycler.randomRange(random, 0, 155);
		// speed is still 0 here; configureShape sets the real step right after.
		colorCycler = new ColorCycler(red/2, green/2, blue/2, red, green, blue, speed, 55);
		configureShape();
	}

	private void configureShape() {
		speed = 1 + ColorCycler.randomRange(random, 0, 1000) / 100;
		colorCycler.setStep(speed);
		
		// Draws 0..159 map to cases 0..15.
		mode = ColorCycler.randomRange(random, 0, 160) / 10;
		
		// Vertex i sits at angle i*360*frequency/vertexCount. For example, 7 vertices with
		// frequency 9 put vertex 1 at 462, which is 102 degrees past vertex 0.
		switch (mode) {
		case 0:
			vertexCount = 7;
			frequency = 9;
			break;
		case 1:
			vertexCount = 7;
			frequency = 16;
			break;
		case 2:
			vertexCount = 7;
			frequency = 19;
			break;
		case 3:
			vertexCount = 7;
			frequency = 23;
			break;
		case 4:
			vertexCount = 7;
			frequency = 26;
			break;
		case 5:
			vertexCount = 7;
			frequency = 30;
			break;
		case 6:
			vertexCount = 13;
			frequency = 2;
			break;
		case 7:
			vertexCount = 13;
			frequency = 15;
			break;
		case 8:
			vertexCount = 11;
			frequency = 2;
			break;
		case 9:
			vertexCount = 11;
			frequency = 9;
			break;
		case 10:
			vertexCount = 11;
			frequency = 13;
			break;
		case 11:
			vertexCount = 11;
			frequency = 24;
			break;
		case 12:
			vertexCount = 9;
			frequency = 7;
			break;
		case 13:
			vertexCount = 9;
			frequency = 16;
			break;
		case 14:
			vertexCount = 9;
			frequency = 24;
			break;
		case 15:
			vertexCount = 9;
			frequency = 34;
			break;
		}
		
		// The extra slot holds vertex vertexCount, a whole number of turns past vertex 0, which
		// closes the outline.
		vertexX = new int[vertexCount+1];
		vertexY = new int[vertexCount+1];
		
		// A frequency that is a multiple of vertexCount would put every vertex at the same angle,
		// so the choice is made again.
		if (frequency % vertexCount == 0) { configureShape(); }
		
		radiusStep = 5;
		density = 5;
		
		// Redraws until period is below high, so it ends between 1000 and 7124.
		do {
			period = 1000 + ColorCycler.randomRange(random, 0, 56000);
		} while (period >= high);
		
		do {
			rotationStep = 1 + ColorCycler.randomRange(random, 0, 1000);
		} while (rotationStep > period);
		
		// A step below low (high/5, which is 1425) is replaced by high.
		if (rotationStep < low) { rotationStep = high; }
	}

	// ================================================================================
	// Releases the objects held by the animation.
	// ================================================================================
	
	public final void release() {
		frame = null;
		random = null;
		color = null;
		vertexX = null;
		vertexY = null;
		colorCycler.release();
		colorCycler = null;
	}

	// =========================================================================
	// renders one frame of the animation
	// =========================================================================
	public final void render() {
		// density is 5, giving a threshold of 360 in the color check below; the cap of 9 would
		// limit it to 648.
		int step = density;
		if (step >= 9) { step = 9; }
		
		// Only the first render clears the image; nothing here sets clearFrame back to true.
		if (clearFrame) {
			//draw background rectangle
			canvasGraphics.setColor(0, 0, 0);
			canvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
			
			dirty = false;
			clearFrame = false;
		}
		
		// Outlining turns on when a draw from 0..13 is exactly 5, and off when a draw from 0..25
		// is exactly 8, so drawn and hidden runs alternate.
		if (!outlined) {
			if (ColorCycler.randomRange(random, 0, 13) == 5) { outlined = true; }
		} else {
			if (ColorCycler.randomRange(random, 0, 25) == 8) { outlined = false; }
		}

		// These results are discarded; the calls only advance the random sequence.
		ColorCycler.randomRange(random, 0, 75);
		ColorCycler.randomRange(random, 0, 75);
		
		//occasionally pick new random color ranges
		if (ColorCycler.randomRange(random, 0, 5000) < step * 72) {
			red = 55 + ColorCycler.randomRange(random, 0, 200);
			green = 105 + ColorCycler.randomRange(random, 0, 150);
			blue = 105 + ColorCycler.randomRange(random, 0, 150);
			
			// Factors are in tenths, so red 155 with factor 4 gives an offset of 62.
			redFactor = ColorCycler.randomRange(random, 0, 100) / 10;
			greenFactor = ColorCycler.randomRange(random, 0, 100) / 10;
			blueFactor = ColorCycler.randomRange(random, 0, 100) / 10;
			redOffset = (redFactor * red) / 10;
			greenOffset = (greenFactor * green) / 10;
			blueOffset = (blueFactor * blue) / 10;
			
			try {
				colorCycler.setRanges(red, green, blue, redOffset, greenOffset, blueOffset);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		color = colorCycler.nextColor();
		canvasGraphics.setColor(color[0], color[1], color[2]);
		
		for (int i = 0; i <= vertexCount; i++) {
			angle = (i * 360 * frequency) / vertexCount;
			angle += rotation;
			
			// The TrigTable value is multiplied by the radius in long arithmetic and then divided
			// by 100000.
			pointX = (int)(((long)TrigTable.cosine(angle) * radius) / 100000);
			pointY = (int)(((long)TrigTable.sine(angle) * radius) / 100000);
			
			pointX += centerX;
			pointY += centerY;
			
			vertexX[i] = pointX;
			vertexY[i] = pointY;
		}
		
		// The radius is updated after the vertices are computed, so the first frame with a radius
		// of 0 or more is still drawn. For example, maxRadius 156 steps -156, -151, … -1, 4: that
		// is 33 frames per shape.
		if (radius < 0) {
			radius += radiusStep;
		} else {
			radius = -maxRadius;
			configureShape();
		}
		
		if (outlined) {
			// Joins each vertex to the next one, vertexCount segments in all.
			for (int i = 0; i <= vertexCount-1; i++) {
				canvasGraphics.drawLine(vertexX[i], vertexY[i], vertexX[i+1], vertexY[i+1]);
			}
			canvasGraphics.setColor(color[0], color[1], color[2]);
			Polygons.drawPolygon(canvasGraphics, vertexX, vertexY);
		}

		// Adds rotationStep/1000 degrees, truncated, so a rotationStep of 7125 turns the shape 7
		// degrees per frame.
		rotation = (1000*rotation + rotationStep) / 1000;
		// One correction keeps rotation in 0..359 as long as the amount added stays under 360.
		if (rotation >= 360) { rotation -= 360; }
		if (rotation < 0) { rotation += 360; }

		phase++;
		// phase counts 0..255 and then wraps.
		if (phase >= 256) { phase -= 256; }

		//draw the overlay onto the frame
		drawOverlay(canvasGraphics);
	}

	

	/**
     * @return the offscreen frame image
     */
	public final Image getImage() {
		return frame;
	}
}
