/*
 * Builds one spiral of points, rotates copies of it to eight arm angles, and joins neighbouring
 * arms into closed bands that render fills every frame. init must run first: buildArms fills the
 * per-point offsets that buildRings rotates, and the palettes and ColorCycler it creates are read
 * on each render. Each render fills every band with the next entry from either a hue-wheel palette
 * or a randomly seeded colour ramp. It then outlines the band in the inverse of the cycler colour
 * and shifts the drawing order by one band per frame.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import effects.draw.polygon.Polygons;

public class PlasmaSpiral extends Visual {
  private Random random;
  private int fadeStep;
  private boolean firstRun = true;
  private int centerX;
  private int centerY;
  private int frame;
  private int[] cosOffsets;
  private int[] sinOffsets;
  private int[] radii;
  private int spiralCount;
  private int[][] gridX;
  private int[][] gridY;
  private int pointsPerSide;
  private int angleAcc;
  private int spiralRate;
  private int stepSize;
  private int radius;
  private int cycleSpeed;
  private Image image;
  private Graphics graphics;
  private boolean useAltPalette;
  private int[][] presetPalette;
  private int[][] randomPalette;
  private int[][] ringX;
  private int[][] ringY;
  private int ringCount;
  private int[] currentColor;
  private int paletteSize = 256;
  private int paletteIndex = 0;
  private int paletteStep = 5;
  private int paletteWrap = paletteSize - paletteStep;
  private int presetR;
  private int presetG;
  private int presetB;
  private int presetIndex;

  public final void init() {
    AstralEffects.setFrameDelay(0);
    image = Image.createImage(screenWidth, screenHeight);
    graphics = image.getGraphics();

    random = new Random(System.currentTimeMillis());
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;
    int maxRed = 100 + ColorCycler.randomRange(random, 0, 155);
    int maxGreen = 100 + ColorCycler.randomRange(random, 0, 155);
    int maxBlue = 100 + ColorCycler.randomRange(random, 0, 155);

    spiralCount = 8;
    spiralRate = 5600 * screenWidth / 98;
    pointsPerSide = 45;
    fadeStep = 18;
    cycleSpeed = 6;

    // One band per pair of neighbouring arms gives 5 bands, each with both arms' points: 2 * 45 =
    // 90 vertices.
    ringCount = spiralCount - 3;
    ringX = new int[ringCount][2 * pointsPerSide];
    ringY = new int[ringCount][2 * pointsPerSide];

    colorCycler = new ColorCycler(
        maxRed / 2,
        maxGreen / 2,
        maxBlue / 2,
        maxRed,
        maxGreen,
        maxBlue,
        cycleSpeed,
        1);

    // Order matters: buildRings rotates the offsets that buildArms computes.
    buildArms();
    buildRings();

    useAltPalette = false;
    buildPresetPalette();
    randomPalette = new int[paletteSize][3];
    randomizePalette();
  }

  private void randomizePalette() {
    int red = 0;
    int green = 0;
    int blue = 0;

    if (!useAltPalette) {
      // A new preset start colour is drawn only while the alternate palette is off; otherwise the
      // previous presetIndex is reused.
      presetIndex = ColorCycler.randomRange(random, 0, 12);
    }

    switch (presetIndex) {
      case 0:
        presetR = 86;
        presetG = 1;
        presetB = 55;
        break;
      case 1:
        presetR = 218;
        presetG = 140;
        presetB = 245;
        break;
      case 2:
        presetR = 250;
        presetG = 101;
        presetB = 126;
        break;
      case 3:
        presetR = 83;
        presetG = 103;
        presetB = 101;
        break;
      case 4:
        presetR = 212;
        presetG = 123;
        presetB = 252;
        break;
      case 5:
        presetR = 147;
        presetG = 246;
        presetB = 137;
        break;
      case 6:
        presetR = 32;
        presetG = 31;
        presetB = 50;
        break;
      case 7:
        presetR = 12;
        presetG = 27;
        presetB = 116;
        break;
      case 8:
        presetR = 188;
        presetG = 225;
        presetB = 253;
        break;
      case 9:
        presetR = 230;
        presetG = 250;
        presetB = 227;
        break;
      case 10:
        presetR = 231;
        presetG = 232;
        presetB = 37;
        break;
      case 11:
        presetR = 52;
        presetG = 204;
        presetB = 82;
        break;
    }

    // The first call, and each call that drew a new preset, start the ramp at the preset colour;
    // other calls start from black.
    if (firstRun || !useAltPalette) {
      red = presetR;
      green = presetG;
      blue = presetB;
      firstRun = false;
    }

    int deltaRed;
    // Each step is redrawn until it is non-zero, so every channel changes from one entry to the
    // next.
    while ((deltaRed = ColorCycler.randomRange(random, 0, 5) - 2) == 0) {
    }

    int deltaGreen;
    while ((deltaGreen = ColorCycler.randomRange(random, 0, 5) - 2) == 0) {
    }

    int deltaBlue;
    while ((deltaBlue = ColorCycler.randomRange(random, 0, 5) - 2) == 0) {
    }

    // The running value keeps moving by its step, and each entry mirrors it back into 0..255. With
    // 250 and step 2 the entries are 250, 252, 254, then 256 stored as 254 and 258 as 252; -4 is
    // stored as 4. The do-loop repeats the mirror for values more than one range away.
    for (int index = 0; index < 256; ++index) {
      int shadeR = red;
      do {
        if (shadeR > 255) {
          shadeR = 255 - (shadeR - 255);
        }
        if (shadeR < 0) {
          shadeR = -shadeR;
        }
      } while (shadeR > 255 || shadeR < 0);

      int shadeG = green;
      do {
        if (shadeG > 255) {
          shadeG = 255 - (shadeG - 255);
        }
        if (shadeG < 0) {
          shadeG = -shadeG;
        }
      } while (shadeG > 255 || shadeG < 0);

      int shadeB = blue;
      do {
        if (shadeB > 255) {
          shadeB = 255 - (shadeB - 255);
        }
        if (shadeB < 0) {
          shadeB = -shadeB;
        }
      } while (shadeB > 255 || shadeB < 0);

      randomPalette[index][0] = shadeR;
      randomPalette[index][1] = shadeG;
      randomPalette[index][2] = shadeB;

      red += deltaRed;
      green += deltaGreen;
      blue += deltaBlue;
    }
  }

  /**
   * Builds five ramps around the hue wheel in steps of 5: red to yellow (entries 0..50), yellow to
   * green (51..101), green to blue (102..152), blue to magenta (153..203) and magenta back to red
   * (204..255, blue 255 down to 0).
   */
  private void buildPresetPalette() {
    presetPalette = new int[paletteSize][3];
    int greenValue = 0;
    int index;
    for (index = 0; index <= 50; ++index) {
      presetPalette[index][0] = 255;
      presetPalette[index][1] = greenValue;
      presetPalette[index][2] = 0;

      greenValue += 5;
    }

    int redValue = 255;
    for (index = 51; index <= 101; ++index) {
      presetPalette[index][0] = redValue;
      presetPalette[index][1] = 255;
      presetPalette[index][2] = 0;

      redValue -= 5;
    }

    int greenDown = 255;
    int blueUp = 0;
    for (index = 102; index <= 152; ++index) {
      presetPalette[index][0] = 0;
      presetPalette[index][1] = greenDown;
      presetPalette[index][2] = blueUp;

      greenDown -= 5;
      blueUp += 5;
    }

    int redUp = 0;
    for (index = 153; index <= 203; ++index) {
      presetPalette[index][0] = redUp;
      presetPalette[index][1] = 0;
      presetPalette[index][2] = 255;

      redUp += 5;
    }

    int blueDown = 255;
    for (index = 204; index <= 255; ++index) {
      presetPalette[index][0] = 255;
      presetPalette[index][1] = 0;
      presetPalette[index][2] = blueDown;

      blueDown -= 5;
    }

    // render moves paletteIndex 5 entries per band and wraps at 251, so it stays within 0..250:
    // 250 + 5 = 255 becomes 4. The index carries over between bands and frames.
    paletteStep = 5;
    paletteWrap = paletteSize - paletteStep;
  }

  /**
   * Rotates the base spiral to each arm angle, arm * (580 / 8) = arm * 72, using x cos - y sin and
   * x sin + y cos. The products are taken in long and divided by 100000, the same factor buildArms
   * divides by.
   */
  private void buildRings() {
    gridX = new int[spiralCount][pointsPerSide];
    gridY = new int[spiralCount][pointsPerSide];

    for (int arm = 0; arm < spiralCount; ++arm) {
      int angle = arm * (580 / spiralCount);

      for (int point = 0; point < pointsPerSide; ++point) {
        long cosTerm = (long) TrigTable.cosine(angle) * cosOffsets[point];
        long sinTerm = (long) sinOffsets[point] * TrigTable.sine(angle);
        long cosSinTerm = (long) TrigTable.sine(angle) * cosOffsets[point];
        long sinCosTerm = (long) TrigTable.cosine(angle) * sinOffsets[point];

        gridX[arm][point] = centerX + (int) ((cosTerm - sinTerm) / 100000L);
        gridY[arm][point] = centerY + (int) ((cosSinTerm + sinCosTerm) / 100000L);
      }
    }

    // Band r runs out along arm r + 1 and back along arm r in reverse, giving one closed 90-point
    // outline over the strip between them.
    for (int ring = 0; ring < ringCount; ++ring) {
      int xIndex = 0;
      int point;
      for (point = 0; point < pointsPerSide; ++point) {
        ringX[ring][xIndex] = gridX[ring + 1][point];
        ++xIndex;
      }

      for (point = 0; point < pointsPerSide; ++point) {
        ringX[ring][xIndex] = gridX[ring][pointsPerSide - 1 - point];
        ++xIndex;
      }

      int yIndex = 0;
      for (point = 0; point < pointsPerSide; ++point) {
        ringY[ring][yIndex] = gridY[ring + 1][point];
        ++yIndex;
      }

      for (point = 0; point < pointsPerSide; ++point) {
        ringY[ring][yIndex] = gridY[ring][pointsPerSide - 1 - point];
        ++yIndex;
      }
    }
  }

  /**
   * Computes one spiral relative to the centre. The radius grows linearly with phase, while the
   * angle step fadeStep - fadeStep * radius / screenWidth shrinks as the radius nears the screen
   * width. On a 176-pixel screen spiralRate = 10057, the first step is 18, and the last point has
   * radius 173 and step 18 - 17 = 1.
   */
  private void buildArms() {
    angleAcc = 0;
    int phase = 0;
    radius = 0;
    cosOffsets = new int[pointsPerSide];
    sinOffsets = new int[pointsPerSide];
    radii = new int[pointsPerSide];

    for (int arm = 0; arm < pointsPerSide; ++arm) {
      // Formed in long because spiralRate * phase can pass the int range on wide screens; on a
      // 300-pixel screen, 17142 * 138380 already does.
      radius = (int) ((long) spiralRate * phase / 8000000L);
      cosOffsets[arm] = radius * TrigTable.cosine(angleAcc) / 100000;
      sinOffsets[arm] = radius * TrigTable.sine(angleAcc) / 100000;
      radii[arm] = radius;
      stepSize = fadeStep - fadeStep * radius / screenWidth;
      angleAcc += stepSize;
      phase += 3145;
    }
  }

  public final void release() {
    image = null;
    random = null;
    colorCycler.release();
    colorCycler = null;
    gridX = null;
    gridY = null;
    cosOffsets = null;
    sinOffsets = null;
    radii = null;
  }

  public final void render() {
    ++frame;
    // When a draw from 0..800 is below 26, the cycler gets new maximum levels, each 105 plus a
    // draw.
    if (ColorCycler.randomRange(random, 0, 800) < 26) {
      colorCycler.setMaxAndRandomize(
          105 + ColorCycler.randomRange(random, 0, 150),
          105 + ColorCycler.randomRange(random, 0, 150),
          105 + ColorCycler.randomRange(random, 0, 150));
    }

    // When a draw from 0..8000 is below 100, a coin flip chooses between the hue-wheel palette and
    // the random ramp; the ramp itself is not rebuilt here.
    if (ColorCycler.randomRange(random, 0, 8000) < 100) {
      if (ColorCycler.randomRange(random, 0, 100) < 50) {
        useAltPalette = true;
      } else {
        useAltPalette = false;
      }
    }

    for (int ring = 0; ring < ringCount; ++ring) {
      currentColor = colorCycler.nextColor();
      int phase;
      // Counting down from 1000 shifts which ring each pass draws by one per frame. Once frame
      // passes 1000 + ring, phase is wrapped back into 1..ringCount, so the index never goes
      // negative and the count goes on.
      if ((phase = ring + 1000 - frame) < 0) {
        phase = phase % ringCount + ringCount;
      }

      // Example: on frame 1, passes 0..4 draw bands 4, 0, 1, 2, 3; on frame 2 they draw 3, 4, 0,
      // 1, 2.
      int ringIndex = phase % ringCount;
      if (useAltPalette) {
        graphics.setColor(
            presetPalette[paletteIndex][0],
            presetPalette[paletteIndex][1],
            presetPalette[paletteIndex][2]);
        paletteIndex += paletteStep;
        if (paletteIndex >= paletteWrap) {
          paletteIndex -= paletteWrap;
        }
      } else {
        graphics.setColor(
            randomPalette[paletteIndex][0],
            randomPalette[paletteIndex][1],
            randomPalette[paletteIndex][2]);
        paletteIndex += paletteStep;
        if (paletteIndex >= paletteWrap) {
          paletteIndex -= paletteWrap;
        }
      }

      Polygons.fillPolygon(graphics, ringX[ringIndex], ringY[ringIndex]);
      // The outline uses the complement of the cycler colour, so (200, 50, 10) draws at (55, 205,
      // 245).
      graphics.setColor(
          255 - currentColor[0], 255 - currentColor[1], 255 - currentColor[2]);
      Polygons.drawPolygon(graphics, ringX[ringIndex], ringY[ringIndex]);
    }

    drawOverlay(graphics);
  }

  public final Image getImage() {
    return image;
  }
}
