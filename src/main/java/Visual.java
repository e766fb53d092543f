/*
 * Base for the animated visuals. Each subclass constructor records the screen size from GameCanvas
 * into static fields shared by every visual. The host then calls init, render once per frame,
 * getImage to fetch the drawn frame, and finally release. drawOverlay is the common last step of
 * render, painting the menu and speed boxes from AstralEffects state onto the frame.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Visual {
    private static boolean loaded = false;

    /**
     * Static, so the screen size recorded by the most recently constructed visual applies to all
     * of them.
     */
    protected static int screenHeight;
    protected static int screenWidth;

    private static Font font = Font.getDefaultFont();

    /**
     * Public step value set by subclasses; UltraSpiral passes it to its ColorCycler.
     */
    public int colorStep;
    ColorCycler colorCycler;

    public Visual() {
        screenWidth = GameCanvas.getScreenWidth();
        screenHeight = GameCanvas.getScreenHeight();
    }

    public abstract void init();

    public abstract void release();

    public abstract void render();

    public abstract Image getImage();

    /**
     * Draws the corner controls. A white Menu box covers 27% of the width and the bottom 10% while
     * AstralEffects.menuShown is set. A red Speed box starts at 62.5% of the width while
     * speedBoxFrames is positive.
     */
    protected static void drawOverlay(Graphics g) {       
        g.setColor(255, 255, 255);
        if (AstralEffects.menuShown) {
            g.fillRect(0, 9*screenHeight / 10, 27*screenWidth / 100, screenHeight);
            g.setColor(0, 0, 0);
            g.drawLine(27*screenWidth / 100, 9*screenHeight / 10, 0, 9*screenHeight / 10);
            g.drawLine(27*screenWidth / 100, 9*screenHeight / 10, 27*screenWidth / 100, screenHeight);
        }
        g.setColor(255, 0, 0);
        if (AstralEffects.speedBoxFrames > 0) {
            g.fillRect(25*screenWidth / 40, 9*screenHeight / 10, screenWidth, screenHeight);
        }

        // DRAW TEXT
        g.setFont(font);
        g.setColor(0, 0, 0);
        if (AstralEffects.speedBoxFrames > 0) {
            // The speed shown is 100 minus the frame delay, so a delay of 18 reads Speed:82.
            int speed = 100 - AstralEffects.frameDelay;
            g.drawString("Speed:" + speed, 66*screenWidth / 100, 90*screenHeight/100, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0,0);
            g.drawLine(25*screenWidth / 40, 9*screenHeight / 10, 25*g.getClipWidth() / 40, g.getClipHeight());
            g.drawLine(25*screenWidth / 40, 9*screenHeight / 10, g.getClipWidth(), 9*screenHeight/ 10);
        }

        if (AstralEffects.menuShown) {
            g.setColor(0, 0, 0);
            g.drawString("Menu", 0, 90*screenHeight/100, Graphics.TOP | Graphics.LEFT);
        }
    }
}
