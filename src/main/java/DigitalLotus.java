/*
 * Draws a growing rose-like curve of line segments onto an offscreen image. The image is blacked
 * out only on the first render, so each frame's curve is drawn over the earlier ones. init sizes
 * the steps for the screen and creates the image, random source and color cycler, then picks
 * colors and a curve mode. render advances time, takes the next cycler color and traces the curve
 * at a radius proportional to time. When a traced point lands above and left of the screen, time
 * returns to 0 and configureMode picks new curve values and colors.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DigitalLotus extends Visual {
	
	private Image frame;
	private Graphics canvasGraphics;
	
	private boolean visible = true;

	private Random random;

	private boolean clearFrame = true;
	private int radius;
	private int[] currentColor;
	private int mode = 0;
	private int scale;
	private int pointCount;
	private int smallStep;
	private int largeStep;

	private int red, green, blue;
	private int redRange, greenRange, blueRange;
	private int redOffset, greenOffset, blueOffset;

	private int angleNumerator;
	private int angleDenominator;
	private int cosine;
	private int sine;
	private int frameDelta;
	private int pointX = 0, pointY = 0;
	private int prevX, prevY;
	private int time;
	private int timeLimit;

	private int loopStep;
	
	private int colorSpeed;
	private int index;


	private int threshold;

	private long divisor;

	private int scaledRadius;
	


	// ================================================================================
	// initialize variables, init image area and pick a random image and color range
	// ================================================================================
	public final void init() {
		colorSpeed = 10;
		scale = 22;
		frameDelta = 1;
		smallStep = 8;
		largeStep = 10;
		// Narrow screens use coarser angle steps and a frame delay of 10; wider screens use no
		// delay.
		if (screenWidth < 160) {
		  smallStep = 6;
		  largeStep = 8;
	      AstralEffects.setFrameDelay(10);
		} else {
			AstralEffects.setFrameDelay(0);
		}
		// Largest jump in either axis that is still joined by a line, for example 44 on a
		// 176-pixel-wide screen.
		threshold = screenWidth / 4;

		frame = Image.createImage(screenWidth, screenHeight);
		canvasGraphics = frame.getGraphics();
		
		timeLimit = 2 * screenWidth / 3;
		


		random = new Random(System.currentTimeMillis());
		

		//Create a new color cycler, pick initial colors
		red      = ColorCycler.randomRange(random, 0, 255);
		green    = ColorCycler.randomRange(random, 0, 255);
		blue     = ColorCycler.randomRange(random, 0, 255);
		
		colorCycler = new ColorCycler(red/2, green/2, blue/2, red, green, blue, colorSpeed, 55);
		
		// colorCycler must already exist, because randomizeColors passes the new ranges to it.
		randomizeColors();
		configureMode();
	}

	private void configureMode() {
		colorSpeed = 10;
		scale = 22;
		timeLimit = 2 * screenWidth / 3;
		colorCycler.setStep(colorSpeed);
		
		// The random value is divided by ten, so draws 0..109 select cases 0..10.
		mode = ColorCycler.randomRange(random, 0, 110) / 10;
		
		// Each case sets how far the angle i runs (pointCount), the ratio
		// angleNumerator/angleDenominator between the radius oscillation and the drawing angle,
		// and the gap between traced points.
		switch(mode) {
		case 0:
			pointCount = 5680;
			angleNumerator = 9;
			angleDenominator = 29;
			loopStep = smallStep;
			
			break;
		case 1:
			pointCount = 7760;
			angleNumerator = 9;
			angleDenominator = 20;
			loopStep = largeStep;
			
			break;
		case 2:
			pointCount = 4880;
			angleNumerator = 4;
			angleDenominator = 13;
			loopStep = smallStep;
			
			break;
		case 3:
			pointCount = 4280;
			angleNumerator = 7;
			angleDenominator = 12;
			loopStep = smallStep;
			
			break;
		case 4:
			pointCount = 5840;
			angleNumerator = 5;
			angleDenominator = 16;
			loopStep = smallStep;
			
			break;
		case 5:
			pointCount = 5840;
			angleNumerator = 8;
			angleDenominator = 15;
			loopStep = smallStep;
			
			break;
		case 6:
			pointCount = 7480;
			angleNumerator = 6;
			angleDenominator = 17;
			loopStep = smallStep;
			
			break;
		case 7:
			pointCount = 8680;
			angleNumerator = 7;
			angleDenominator = 22;
			loopStep = largeStep;
			
			break;
		case 8:
			pointCount = 5280;
			angleNumerator = 7;
			angleDenominator = 27;
			loopStep = smallStep;
			
			break;
		case 9:
			pointCount = 8680;
			angleNumerator = 5;
			angleDenominator = 24;
			loopStep = largeStep;

			break;
		case 10:
			pointCount = 7680;
			angleNumerator = 8;
			angleDenominator = 21;
			loopStep = largeStep;
			break;
		}
		
		randomizeColors();
	}

	// ================================================================================
	// Releases the objects held by the animation.
	// ================================================================================
	
	public final void release() {
		frame = null;
		random = null;
		colorCycler.release();
		colorCycler = null;
	}

	// =========================================================================
	// renders one frame of the animation
	// =========================================================================
	public final void render() {
		// time grows by frameDelta each frame and scales the whole curve until a mode change
		// resets it.
		time += frameDelta;

		// clearFrame is true only until the end of the first render, so later frames draw on top
		// of what is already there.
		if (clearFrame) {
			canvasGraphics.setColor(0, 0, 0);
			canvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
		}

		// For example, timeLimit 160 keeps step 10 while time is under 106, then halves it to 5.
		if (time < 2 * timeLimit / 3) { colorCycler.setStep(colorSpeed); }
		else { colorCycler.setStep(colorSpeed / 2); }

		// Draws below 800 out of 0..6000 pick new color ranges for this frame.
		if (ColorCycler.randomRange(random, 0, 6000) < 100 * 8) {
			randomizeColors();
		}
		
		currentColor = colorCycler.nextColor();
		
		canvasGraphics.setColor(currentColor[0], currentColor[1], currentColor[2]);
		// Kept in long, because with timeLimit above 214 the product passes the int range.
		divisor = (10000000L * timeLimit);

		for (int i = 0; i < pointCount; i = i + loopStep) {
			// Scales the angle by the mode's ratio. For example, mode 0 at i = 58 gives 9*58/29 =
			// 18, so the radius oscillates at 9/29 the rate of the drawing angle.
			index = (angleNumerator * i) / angleDenominator;
			cosine = TrigTable.cosine(i);
			sine   = TrigTable.sine(i);
			radius = scale * TrigTable.cosine(index);
			radius = radius / 100;

			// Multiplying by time makes the figure grow linearly from frame to frame.
			scaledRadius = (time) * (radius);

			pointX = screenWidth / 2  + (int)((long)scaledRadius * cosine / divisor);
			pointY = screenHeight / 2 + (int)((long)scaledRadius * sine   / divisor);
			visible = true;
			
			// The curve has spread past the top-left corner. The reset happens inside this loop,
			// so the rest of its points use time 0 and the new mode's values.
			if (pointX < 0 && pointY < 0) { 
				//done with current mode
				time = 0;
				configureMode();
			}
			
			// Consecutive points farther apart than threshold on either axis are not joined.
			if ((pointX - prevX > threshold || pointX - prevX < -threshold)) {
				visible = false;
			}

			if ((pointY - prevY > threshold || pointY - prevY < -threshold)) {
				visible = false;
			}

			// False only at i == 0 (unless the screen is one pixel wide), so no line joins the
			// last point of the previous frame to this frame's first point.
			if (i != 0 || i == screenWidth - 1) {
				if (visible) {
					canvasGraphics.drawLine(pointX, pointY, prevX, prevY);
				}
			}

			// The previous point is kept in fields, so it carries over from one frame's last point
			// into the next frame.
			prevX = pointX;
			prevY = pointY;
		}

		//draw the overlay onto the frame
		drawOverlay(canvasGraphics);

		clearFrame = false;
	}

	/**
	 * @return the offscreen frame image
	 */
	public final Image getImage() {
		return frame;
	}
	
	private void randomizeColors() {
		// Each channel is 55 plus up to 200, and each range is 30 plus up to 70 percent. The
		// offset is that percent of the channel: red 155 with range 50 gives offset 77.
		red = 55 + ColorCycler.randomRange(random, 0, 200);
		green = 55 + ColorCycler.randomRange(random, 0, 200);
		blue = 55 + ColorCycler.randomRange(random, 0, 200);
		
		this.redRange = 30 + ColorCycler.randomRange(random, 0, 70);
		this.greenRange = 30 + ColorCycler.randomRange(random, 0, 70);
		this.blueRange = 30 + ColorCycler.randomRange(random, 0, 70);
		
		redOffset = (redRange * red) / 100;
		greenOffset = (greenRange * green) / 100;
		blueOffset = (blueRange * blue) / 100;
		
		try {
			// A failure here is printed and rendering goes on.
			colorCycler.setRanges(red, green, blue, redOffset, greenOffset, blueOffset);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
