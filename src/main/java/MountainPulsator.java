/*
 * Draws a curve around the centre whose radius ripples with four cosine and sine terms, and zooms
 * it out and back in. init must run before render, because render and the helpers use the arrays,
 * Random and ColorCycler that init creates. Each render keeps the previous outline, computes a new
 * one, and fills the band between the two as one polygon, so the shape leaves a trail. When the
 * zoom shrinks back below zero, resetShape draws a new lobe count, speed, colours and frequencies.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import effects.draw.polygon.Polygons;

public class MountainPulsator extends Visual {
  private Image image;
  private Graphics graphics;
  private Random random;

  /* color variables */
  private int baseRed;
  private int baseGreen;
  private int baseBlue;
  private int greenAmplitude;
  private int blueAmplitude;
  private int redAmplitude;
  private int redSpeed;
  private int greenSpeed;
  private int blueSpeed;
  private int radius;
  private int sinAngle;
  private int cosAngle;
  private int angle;
  private int wave;
  private int sinPhaseX;
  private int cosPhaseY;
  private int freqX = 0;
  private int freqY = 0;
  private int sinPhaseZ;
  private int cosPhaseW;
  private int phaseStepX = 0;
  private int phaseStepY = 0;
  private int frameCount;
  private int depth;
  private int baseSpeed;
  private int speed;
  private int stride;
  private int freqBase;
  private int cycleSpeed;
  private int freqRange;
  private int zoomStep;
  private int lobes;
  private int timeScale;
  private int centerY;
  private int centerX;
  private int zoomPhase;
  private int[] colors;
  private int pointX = 0;
  private int pointY = 0;
  private int pointCount;
  private int[] pointsX;
  private int[] pointsY;
  private int[] prevPointsX;
  private int[] prevPointsY;
  private int[] polyX;
  private int[] polyY;
  private boolean firstFrame = true;
  private boolean stable = true;
  private boolean expanding = true;
  private int maxZoom;
  private int zoomLimit;
  private int angleScale;

  public final void init() {
    // Narrower screens get a longer frame delay: 15 below 180 pixels wide, 9 from 180 to 219, and
    // 0 from 220 up.
    if (screenWidth < 180) {
      AstralEffects.setFrameDelay(15);
    } else if (screenWidth < 220 && screenWidth >= 180) {
      AstralEffects.setFrameDelay(9);
    } else {
      AstralEffects.setFrameDelay(0);
    }

    image = Image.createImage(screenWidth, screenHeight);
    graphics = image.getGraphics();

    random = new Random(System.currentTimeMillis());
    freqRange = 9;
    freqBase = 1;
    cycleSpeed = 10;
    int maxRed = ColorCycler.randomRange(random, 0, 255);
    int maxGreen = ColorCycler.randomRange(random, 0, 255);
    int maxBlue = ColorCycler.randomRange(random, 0, 255);
    colorCycler = new ColorCycler(
        maxRed / 2, maxGreen / 2, maxBlue / 2,
        maxRed, maxGreen, maxBlue,
        cycleSpeed, 5);

    zoomStep = 2;
    radius = 130;
    stride = 1;
    pointCount = 100 / stride;

    pointsX = new int[pointCount];
    pointsY = new int[pointCount];
    prevPointsX = new int[pointCount];
    prevPointsY = new int[pointCount];

    // Holds the band polygon: 50 current points, two joining vertices and 50 previous points, 102
    // in all.
    polyX = new int[pointCount + 2];
    polyY = new int[pointCount + 2];

    if (screenWidth < 170) {
      zoomLimit = 300;
    } else if (screenWidth >= 170 && screenWidth < 200) {
      zoomLimit = 200;
    } else {
      zoomLimit = 140;
    }

    centerY = screenHeight * 5 / 10;
    centerX = screenWidth * 5 / 10;
    lobes = 18;
    timeScale = 10;
    baseSpeed = 42 * screenWidth / (15 * lobes);
    speed = baseSpeed;
    angleScale = 1000 * speed * timeScale;

    resetShape();
    randomizeFrequencies();
    randomizeColors();
  }

  public final void release() {
    image = null;
    random = null;
    colorCycler.release();
    colorCycler = null;
    pointsX = null;
    pointsY = null;
    prevPointsX = null;
    prevPointsY = null;
    polyX = null;
    polyY = null;
  }

  public final void render() {
    // frameCount starts at 0, so only the first two frames are cleared to black; later bands paint
    // over earlier ones and leave a trail.
    if (frameCount < 2) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    ++frameCount;
    // While expanding, depth rises by zoomStep * 40 = 80 per frame until it reaches maxZoom *
    // baseSpeed / zoomLimit. It then falls by 2 per frame, and at -3 or below resetShape starts a
    // new cycle. Example: 130 * 57 / 200 = 37, which is passed in one step from 0 to 80.
    if (expanding) {
      if (depth < maxZoom * baseSpeed / zoomLimit) {
        depth += zoomStep * 40;
        zoomPhase += 40;
      } else {
        expanding = false;
      }
    } else if (!expanding) {
      if (depth > -3) {
        depth -= zoomStep;
        --zoomPhase;
      } else {
        expanding = true;
        resetShape();
      }
    }

    int index = 0;
    // 36000000 / (100 * 50) = 7200, so angle is i * 7.2 rounded down, mod 360. Points 50..99
    // therefore repeat exactly the angles of points 0..49, and only the first half of each outline
    // is needed.
    int period = 36000000 / (pointCount * 50);

    if (ColorCycler.randomRange(random, 0, 1000) < 350) {
      randomizeColors();
    }
    colors = colorCycler.nextColor();

    for (int i = 0; i < pointCount; ++i) {
      prevPointsX[i] = pointsX[i];
      prevPointsY[i] = pointsY[i];
    }

    stable = true;
    for (int i = 0; i < pointCount; i += stride) {
      angle = i * period / 1000 % 360;
      sinPhaseX = TrigTable.cosine(angle * freqX);
      cosPhaseY = TrigTable.sine(angle * freqY);
      sinPhaseZ = TrigTable.cosine(angle * phaseStepX);
      cosPhaseW = TrigTable.sine(angle * phaseStepY);
      sinAngle = TrigTable.cosine(angle);
      cosAngle = TrigTable.sine(angle);
      wave = (8 * sinPhaseX + 8 * cosPhaseY + 2 * sinPhaseZ + 2 * cosPhaseW) / 8;
      wave /= 10000;

      // Equals depth * lobes * (3 * wave + radius), so at depth 0 every point sits on the centre.
      int length = 3 * depth * lobes * wave + radius * depth * lobes;
      int offset = length / 100;

      // sinAngle holds the cosine and cosAngle the sine, so x follows the cosine and y the sine.
      // angleScale = 1000 * speed * 10 divides the offset down.
      int offsetX = offset * sinAngle / angleScale;
      pointX = centerX - offsetX;

      int offsetY = offset * cosAngle / angleScale;
      pointY = centerY - offsetY;

      pointsX[index] = pointX;
      pointsY[index] = pointY;

      // If a point moved more than a quarter of the screen width on either axis since the last
      // frame, stable is cleared and the band is not filled.
      if (pointsX[index] - prevPointsX[index] > screenWidth / 4 ||
          pointsX[index] - prevPointsX[index] < -screenWidth / 4 ||
          pointsY[index] - prevPointsY[index] > screenWidth / 4 ||
          pointsY[index] - prevPointsY[index] < -screenWidth / 4) {
        stable = false;
      }

      ++index;
    }

    int polyIndex = 0;
    for (int n = 0; n < pointCount / (stride << 1); ++n) {
      polyX[polyIndex] = pointsX[n];
      ++polyIndex;
    }

    polyX[polyIndex] = pointsX[0];
    ++polyIndex;
    polyX[polyIndex] = prevPointsX[0];
    ++polyIndex;

    // Previous points 99 down to 50 share the angles of 49 down to 0, so the band runs out along
    // the new outline and back along the old one.
    for (int n = 0; n < pointCount / (stride << 1); ++n) {
      polyX[polyIndex] = prevPointsX[pointCount - 1 - n];
      ++polyIndex;
    }

    int polyIndexY = 0;
    for (int n = 0; n < pointCount / (stride << 1); ++n) {
      polyY[polyIndexY] = pointsY[n];
      ++polyIndexY;
    }

    polyY[polyIndexY] = pointsY[0];
    ++polyIndexY;
    polyY[polyIndexY] = prevPointsY[0];
    ++polyIndexY;

    for (int n = 0; n < pointCount / (stride << 1); ++n) {
      polyY[polyIndexY] = prevPointsY[pointCount - 1 - n];
      ++polyIndexY;
    }

    int alphaShade;
    // Red channel is 255 - depth * 30, clamped to 0..255: depth 5 gives 105, depth 9 or more gives
    // 0, and negative depth gives 255.
    if ((alphaShade = 255 - depth * 30) < 0) {
      alphaShade = 0;
    }
    if (alphaShade > 255) {
      alphaShade = 255;
    }

    graphics.setColor(alphaShade, colors[0], colors[1]);
    if (zoomPhase > 0) {
      if (stable) {
        Polygons.fillPolygon(graphics, polyX, polyY);
      }
      graphics.setColor(colors[1], colors[0], colors[1]);
    }

    firstFrame = false;
    drawOverlay(graphics);
  }

  /**
   * Example: lobes 20, extra draw 0, 176-pixel screen. 3801600 / 300 * 8 = 101376, and 101376 /
   * 1760 = 57, so angleScale = 1000 * 57 * 10 = 570000.
   */
  private void resetShape() {
    maxZoom = 130;
    randomizeColors();
    randomizeFrequencies();
    lobes = 17 + ColorCycler.randomRange(random, 0, 7);

    int period = 3801600 / (15 * lobes) *
                (8 + ColorCycler.randomRange(random, 0, 5));
    int divisor = 10 * screenWidth;
    if (screenWidth > 200) {
      divisor = 2000;
    }
    speed = period / divisor;
    // angleScale is built from speed and divides the offsets in render, so a zero speed becomes 3.
    if (speed == 0) {
      speed = 3;
    }

    centerY = screenHeight * 5 / 10;
    centerX = screenWidth * 5 / 10;
    baseSpeed = speed;
    angleScale = 1000 * speed * timeScale;
  }

  /**
   * Each base is 105 plus a draw, and each amplitude is its speed draw times base / 10; speed 5
   * and base 200 give 100. A failure in setRanges is only printed.
   */
  private void randomizeColors() {
    baseRed = 105 + ColorCycler.randomRange(random, 0, 150);
    baseGreen = 105 + ColorCycler.randomRange(random, 0, 150);
    baseBlue = 105 + ColorCycler.randomRange(random, 0, 150);

    redSpeed = ColorCycler.randomRange(random, 0, 10);
    greenSpeed = ColorCycler.randomRange(random, 0, 100) / 10;
    blueSpeed = ColorCycler.randomRange(random, 0, 100) / 10;

    redAmplitude = redSpeed * baseRed / 10;
    greenAmplitude = greenSpeed * baseGreen / 10;
    blueAmplitude = blueSpeed * baseBlue / 10;

    try {
      colorCycler.setRanges(
          baseRed, baseGreen, baseBlue, redAmplitude, greenAmplitude, blueAmplitude);
    } catch (Exception ex) {
      Exception error = ex;
      error.printStackTrace();
    }
  }

  /**
   * The two extra ripple terms use freqX and freqY times 2 plus a draw, so they stay whole
   * multiples of the main terms.
   */
  private void randomizeFrequencies() {
    ColorCycler.randomRange(random, 0, freqRange);
    freqX = ColorCycler.randomRange(random, 0, freqRange) + freqBase;
    freqY = ColorCycler.randomRange(random, 0, freqRange) + freqBase;
    int m2 = ColorCycler.randomRange(random, 0, 15) + 2;
    int m1 = ColorCycler.randomRange(random, 0, 15) + 2;
    phaseStepX = freqX * m1;
    phaseStepY = freqY * m2;
  }

  public final Image getImage() {
    return image;
  }
}
