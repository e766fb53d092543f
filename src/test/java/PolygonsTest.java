/*
 * Fills and outlines polygons with Polygons on a 50 by 50 image, then reads single pixels back
 * with the alpha byte masked off to check which lie inside the shape.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import effects.draw.polygon.Polygons;

public class PolygonsTest {
    private static final int WHITE = 0xffffff;
    private static final int BLACK = 0;

    /**
     * JUnit makes a new instance for each test, so each test draws on its own new image, which
     * MIDP makes white.
     */
    private Image image = Image.createImage(50, 50);

    @BeforeClass
    public static void startEmulator() {
        // Images need the emulator's device.
        Emulator.start();
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void fillPolygonFillsAConcaveShapeThatRunsOffTheImageButNotItsNotch() {
        Graphics g = image.getGraphics();
        g.setColor(BLACK);
        // A U whose arms reach far above the image.
        Polygons.fillPolygon(g, new int[] {10, 20, 20, 30, 30, 40, 40, 10},
                new int[] {-100, -100, 30, 30, -100, -100, 40, 40});

        // The U's arms span x 10 to 20 and 30 to 40 down to y 30, and its base reaches y 40; rows
        // above 0 are outside the clip and are skipped. Row 5 crosses edges at x 10, 20, 30 and
        // 40, and the even-odd pairs fill 10 to 20 and 30 to 40, leaving the notch.
        assertEquals(BLACK, pixel(15, 5));
        assertEquals(BLACK, pixel(35, 5));
        assertEquals(BLACK, pixel(25, 35));
        assertEquals("the notch", WHITE, pixel(25, 5));
        assertEquals(WHITE, pixel(5, 20));
        assertEquals(WHITE, pixel(45, 20));
        assertEquals(WHITE, pixel(25, 45));
    }

    @Test
    public void drawPolygonDrawsTheClosingEdgeAndLeavesTheInside() {
        Graphics g = image.getGraphics();
        g.setColor(BLACK);
        Polygons.drawPolygon(g, new int[] {10, 40, 10}, new int[] {10, 10, 40});

        // The edges run along y 10, along x 10, and from (40, 10) to (10, 40), which passes (25,
        // 25); (15, 15) lies inside and stays white.
        assertEquals(BLACK, pixel(25, 10));
        assertEquals(BLACK, pixel(25, 25));
        assertEquals("the edge from the last point back to the first", BLACK, pixel(10, 25));
        assertEquals(WHITE, pixel(15, 15));
    }
}
