/*
 * Builds a spiral of points, rotates copies of it to seven arm angles, and joins neighbouring arms
 * into four closed bands. init must run before render: buildGrid rotates the offsets that
 * buildArms fills, and render fills the ring arrays built there. Each render fills every band with
 * the next ColorCycler colour, with no outline or palette.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import effects.draw.polygon.Polygons;

public class PolySpiral extends Visual {
  private Random random;
  private int fadeStep;
  private int centerX;
  private int centerY;
  private int frame;
  private int[] cosOffsets;
  private int[] sinOffsets;
  private int[] radii;
  private int ringCount;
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
  private int[][] ringX;
  private int[][] ringY;
  private int visibleRings;
  private int[] currentColor;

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

    ringCount = 7;
    // On a 176-pixel screen spiralRate = 2652; the last of the 150 points has radius 155, and the
    // angle step falls from 8 to 1.
    spiralRate = 1477 * screenWidth / 98;
    pointsPerSide = 150;
    fadeStep = 8;
    cycleSpeed = 6;

    // Four bands from 7 arms, each with 2 * 150 = 300 vertices; band r runs out along arm r + 1
    // and back along arm r.
    visibleRings = ringCount - 3;
    ringX = new int[visibleRings][2 * pointsPerSide];
    ringY = new int[visibleRings][2 * pointsPerSide];

    colorCycler = new ColorCycler(
        maxRed / 2,
        maxGreen / 2,
        maxBlue / 2,
        maxRed,
        maxGreen,
        maxBlue,
        cycleSpeed,
        1);

    buildArms();
    buildGrid();
  }

  private void buildGrid() {
    gridX = new int[ringCount][pointsPerSide];
    gridY = new int[ringCount][pointsPerSide];

    for (int arm = 0; arm < ringCount; ++arm) {
      // Arms sit at angles arm * 97, which is 680 / 7 in integer division.
      int angle = arm * (680 / ringCount);

      for (int point = 0; point < pointsPerSide; ++point) {
        long cosTerm = (long) TrigTable.cosine(angle) * cosOffsets[point];
        long sinTerm = (long) sinOffsets[point] * TrigTable.sine(angle);
        long cosSinTerm = (long) TrigTable.sine(angle) * cosOffsets[point];
        long sinCosTerm = (long) TrigTable.cosine(angle) * sinOffsets[point];

        gridX[arm][point] = centerX + (int) ((cosTerm - sinTerm) / 100000L);
        gridY[arm][point] = centerY + (int) ((cosSinTerm + sinCosTerm) / 100000L);
      }
    }

    for (int ring = 0; ring < visibleRings; ++ring) {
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

  private void buildArms() {
    angleAcc = 0;
    int phase = 0;
    radius = 0;
    cosOffsets = new int[pointsPerSide];
    sinOffsets = new int[pointsPerSide];
    radii = new int[pointsPerSide];

    for (int arm = 0; arm < pointsPerSide; ++arm) {
      // long keeps spiralRate * phase from passing the int range on screens around 320 pixels wide
      // or more.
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
    // For the first 1000 frames, phase = ring + 1000 - frame shifts the band order by one per
    // frame; on frame 1, passes 0..3 draw bands 3, 0, 1, 2. The cycler advances once per band, so
    // each band gets the next colour.
    for (int ring = 0; ring < visibleRings; ++ring) {
      currentColor = colorCycler.nextColor();
      graphics.setColor(currentColor[0], currentColor[1], currentColor[2]);
      int phase;
      if ((phase = ring + 1000 - frame) < 0) {
        phase = 1000;
      }

      int ringIndex = phase % visibleRings;
      Polygons.fillPolygon(graphics, ringX[ringIndex], ringY[ringIndex]);
    }

    drawOverlay(graphics);
  }

  public final Image getImage() {
    return image;
  }
}
