package effects.draw.polygon;

import javax.microedition.lcdui.Graphics;

/**
 * Draws polygons, which MIDP Graphics has no call for. A polygon is given by two arrays of the
 * same length, holding the x and the y of each point in order; the last point joins the first.
 */
public final class Polygons {
    /**
     * Fills the polygon in the current colour by scan lines, under the even-odd rule, so long
     * concave bands fill correctly. An edge crosses the rows from its upper end down to, but not
     * including, its lower end. Only rows inside the clip are scanned, so points may lie off
     * screen.
     */
    public static void fillPolygon(Graphics g, int[] xs, int[] ys) {
        int n = xs.length;
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        int[] crossings = new int[n];
        for (int i = 0; i < n; i++) {
            top = Math.min(top, ys[i]);
            bottom = Math.max(bottom, ys[i]);
        }
        top = Math.max(top, g.getClipY());
        bottom = Math.min(bottom, g.getClipY() + g.getClipHeight());
        for (int y = top; y < bottom; y++) {
            // Crossings of this row, kept sorted by insertion.
            int count = 0;
            for (int i = 0, j = n - 1; i < n; j = i++) {
                if ((ys[j] <= y) != (ys[i] <= y)) {
                    int x = xs[j] + (y - ys[j]) * (xs[i] - xs[j]) / (ys[i] - ys[j]);
                    int k = count++;
                    while (k > 0 && crossings[k - 1] > x) {
                        crossings[k] = crossings[k - 1];
                        k--;
                    }
                    crossings[k] = x;
                }
            }
            for (int k = 1; k < count; k += 2) {
                g.drawLine(crossings[k - 1], y, crossings[k], y);
            }
        }
    }

    /**
     * Draws the closed outline in the current colour: each point to the next, and the last back to
     * the first.
     */
    public static void drawPolygon(Graphics g, int[] xs, int[] ys) {
        for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
            g.drawLine(xs[j], ys[j], xs[i], ys[i]);
        }
    }
}
