/*
 * Draws kaleidoscope-like star outlines over a backdrop of filled concentric circles. Every few
 * frames the backdrop is repainted, stepping through a 256-entry rainbow colorTable. Each frame
 * then draws one star polygon at many sizes, growing from the centre or shrinking toward it, with
 * one colorTable step per size. Lines build up between backdrop repaints. colorIndex is shared by
 * the backdrop and the stars, so their colors continue from each other across frames.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Crystalizer extends Visual {

    private Image buffer;
    private Graphics graphics;
    private ColorCycler palette;
    private Random random;
    private int counter = 0;
    private int paletteSize;
    private int centerX;
    private int centerY;
    private boolean fading = true;
    private int drawCount = 0;
    private int[] cosTable;
    private int[] sinTable;
    private int ringScale;
    private int maxRadius;
    private int ringSize;
    private int nextRedraw = 0;
    private int minRadius;
    private int[][] colorTable;
    private int colorTableSize = 256;
    private int colorIndex = 0;

    /**
     * Sizes derive from the screen height. At height 320, maxRadius is 134, ringSize is 800 and
     * minRadius is 106.
     */
    public final void init() {
        buffer = Image.createImage(screenWidth, screenHeight);
        graphics = buffer.getGraphics();
        if (screenWidth < 160) {
            AstralEffects.setFrameDelay(70);
        } else if (screenWidth < 220 && screenWidth >= 160) {
            AstralEffects.setFrameDelay(70);
        } else {
            AstralEffects.setFrameDelay(40);
        }
        random = new Random(System.currentTimeMillis());
        // Indexed by whole degrees 0 to 359, which render reaches through angle % 360.
        cosTable = new int[360];
        sinTable = new int[360];
        int red1 = ColorCycler.randomRange(random, 0, 255);
        int green = ColorCycler.randomRange(random, 0, 255);
        int blue = ColorCycler.randomRange(random, 0, 255);
        paletteSize = 40;
        palette = new ColorCycler(red1 / 2, green / 2, blue / 2, red1, green, blue, paletteSize, 55);
        fillTrigTables();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        maxRadius = screenHeight * 42 / 100;
        ringSize = screenHeight * 5 / 2;
        minRadius = screenHeight / 3;
        buildColorTable();
    }

    /**
     * cosTable receives TrigTable.sine values and sinTable receives TrigTable.cosine values.
     * render uses sinTable for x and cosTable for y.
     */
    private void fillTrigTables() {
        for (int index = 0; index < 360; ++index) {
            cosTable[index] = TrigTable.sine(index);
            sinTable[index] = TrigTable.cosine(index);
        }
    }

    public final void release() {
        buffer = null;
        random = null;
        cosTable = null;
        sinTable = null;
        palette.release();
        palette = null;
    }

    public final void render() {
        ++counter;
        // A draw below 80 out of 1000 gives the palette new maxima. The strokes here take their
        // colors from colorTable.
        if (ColorCycler.randomRange(random, 0, 1000) < 80) {
            palette.setMaxAndRandomize(55 + ColorCycler.randomRange(random, 0, 200), 55 + ColorCycler.randomRange(random, 0, 200), 55 + ColorCycler.randomRange(random, 0, 200));
        }
        if (fading) {
            // The backdrop is repainted in each of the first four frames, and afterwards whenever
            // drawCount reaches nextRedraw. nextRedraw is then set again, so the next repaint
            // comes that many frames later.
            if (drawCount == nextRedraw || counter < 5) {
                drawCount = 0;
                nextRedraw = 8 + ColorCycler.randomRange(random, 0, 10);
                int startX = centerX - ringSize / 2;
                int startY = centerY - ringSize / 2;
                // The loop value is passed as both width and height, so it is a diameter.
                // Shrinking it by 10 while moving the corner by 5 keeps every circle centred. At
                // height 320 this paints 70 circles, from 800 down to 110.
                for (int radius = ringSize; radius >= minRadius; radius -= 10) {
                    // Jumps 15 entries per circle so adjacent rings differ clearly, and wraps
                    // within 0 to 255.
                    colorIndex += 15;
                    if (colorIndex >= 256) {
                        colorIndex -= 256;
                    } else if (colorIndex < 0) {
                        colorIndex += 256;
                    }
                    graphics.setColor(colorTable[colorIndex][0], colorTable[colorIndex][1], colorTable[colorIndex][2]);
                    graphics.fillArc(startX, startY, radius, radius, 0, 360);
                    startX += 5;
                    startY += 5;
                }
            }

            int prevEdgeX = 0;
            int prevEdgeY = 0;
            // grow picks the direction of the size sweep. segments and rotation set the star's
            // shape.
            boolean grow = ColorCycler.randomRange(random, 0, 20) < 11;
            int segments = ColorCycler.randomRange(random, 0, 20);
            int rotation = ColorCycler.randomRange(random, 0, 15) + 15;
            // At least 3 vertices are kept, so the polygon has area.
            if (segments < 3) {
                segments = 3;
            }
            if (rotation < 2) {
                rotation = 2;
            }
            if (grow) {
                ringScale = 1;
                while (ringScale < maxRadius) {
                    colorIndex += 1;
                    if (colorIndex >= 256) {
                        colorIndex -= 256;
                    } else if (colorIndex < 0) {
                        colorIndex += 256;
                    }
                    graphics.setColor(colorTable[colorIndex][0], colorTable[colorIndex][1], colorTable[colorIndex][2]);
                    for (int i = 0; i <= segments; ++i) {
                        // Vertex i sits at i * rotation / segments of a full turn. With 5 segments
                        // and rotation 17, vertex 1 is at 1224 % 360 = 144 and vertex 2 at 2448 %
                        // 360 = 288, which traces a pentagram.
                        int angle = i * 360 * rotation / segments;
                        angle %= 360;
                        int petalX = centerX + (int) ((long) sinTable[angle] * ringScale / 100000);
                        int petalY = centerY + (int) ((long) cosTable[angle] * ringScale / 100000);
                        if (i > 0) {
                            // When vertex 1 lands on the same row as vertex 0, this size's outline
                            // is skipped. For example, rotation 15 with 15 segments puts vertex 1
                            // at 360 % 360 = 0, the same point.
                            if (i == 1 && petalY == prevEdgeY) {
                                break;
                            }
                            graphics.drawLine(petalX, petalY, prevEdgeX, prevEdgeY);
                        }
                        prevEdgeX = petalX;
                        prevEdgeY = petalY;
                    }
                    // One outline per pixel of scale, from 1 up to maxRadius - 1, each one
                    // colorTable step further on.
                    ++ringScale;
                }
            } else {
                // The mirror sweep runs from maxRadius down to 2.
                ringScale = maxRadius;
                while (ringScale > 1) {
                    colorIndex += 1;
                    if (colorIndex >= 256) {
                        colorIndex -= 256;
                    } else if (colorIndex < 0) {
                        colorIndex += 256;
                    }
                    graphics.setColor(colorTable[colorIndex][0], colorTable[colorIndex][1], colorTable[colorIndex][2]);
                    for (int i = 0; i <= segments; ++i) {
                        int angle = i * 360 * rotation / segments;
                        angle %= 360;
                        int petalX = centerX + (int) ((long) sinTable[angle] * ringScale / 100000);
                        int petalY = centerY + (int) ((long) cosTable[angle] * ringScale / 100000);
                        if (i > 0) {
                            if (i == 1 && petalY == prevEdgeY) {
                                break;
                            }
                            graphics.drawLine(petalX, petalY, prevEdgeX, prevEdgeY);
                        }
                        prevEdgeX = petalX;
                        prevEdgeY = petalY;
                    }
                    --ringScale;
                }

            }
            // Counted only when a star is drawn, so drawCount measures frames since the last
            // backdrop repaint.
            ++drawCount;
        }
        drawOverlay(graphics);
    }

    /**
     * Fills all 256 entries with five ramps stepping by 5: red to yellow (0 to 50), yellow to
     * green (51 to 101), green to blue (102 to 152), blue to magenta (153 to 203) and magenta to
     * red (204 to 255). The last ramp ends at blue 255 - 5 * 51 = 0, so every channel stays within
     * 0 to 255.
     */
    private void buildColorTable() {
        colorTable = new int[colorTableSize][3];
        int green = 0;
        for (int index = 0; index <= 50; ++index) {
            colorTable[index][0] = 255;
            colorTable[index][1] = green;
            colorTable[index][2] = 0;
            green += 5;
        }
        green = 255;
        for (int index = 51; index <= 101; ++index) {
            colorTable[index][0] = green;
            colorTable[index][1] = 255;
            colorTable[index][2] = 0;
            green -= 5;
        }
        green = 255;
        int blue = 0;
        for (int index = 102; index <= 152; ++index) {
            colorTable[index][0] = 0;
            colorTable[index][1] = green;
            colorTable[index][2] = blue;
            green -= 5;
            blue += 5;
        }
        green = 0;
        for (int index = 153; index <= 203; ++index) {
            colorTable[index][0] = green;
            colorTable[index][1] = 0;
            colorTable[index][2] = 255;
            green += 5;
        }
        blue = 255;
        for (int index = 204; index <= 255; ++index) {
            colorTable[index][0] = 255;
            colorTable[index][1] = 0;
            colorTable[index][2] = blue;
            blue -= 5;
        }
    }

    public final Image getImage() {
        return buffer;
    }
}
