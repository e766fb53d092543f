/*
 * Full-screen MIDP canvas, kept as one lazily created instance, that turns key presses into calls
 * on AstralEffects and forwards painting to it. keyPressed builds two codes, one from the game
 * action and one from the digit keys or the speed logic. It changes AstralEffects menu and speed
 * state directly for the arrow and soft keys, then passes both codes to AstralEffects.handleKey
 * when either is set. The static repaint helpers act only while the canvas is shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    private static GameCanvas instance = null;
    /**
     * Holds the canvas Graphics only while paint runs, and is null otherwise.
     */
    private static Graphics graphics = null;
    public boolean menuClosed;

    private GameCanvas() {
        this.setFullScreenMode(true);
    }

    public final void keyPressed(int keyCode) {
        // Cleared on every key press, so it can be true only after a left soft key press chose
        // option 1, until the next key arrives.
        this.menuClosed = false;
        int actionCommand = -1;
        // FIRE yields 333 only while the options menu is closed. With the menu open, the case
        // reaches the end of the switch and leaves -1.
        switch (getGameAction(keyCode)) {
            case UP: {
                actionCommand = 6;
                break;
            }
            case DOWN: {
                actionCommand = 7;
                break;
            }
            case FIRE: {
                if (!AstralEffects.optionsOpen) {
                    actionCommand = 333;
                    break;
                }
            }
        }

        int command = -1;
        switch (keyCode) {
            case KEY_NUM2: {
                command = 0;
                break;
            }
            case KEY_NUM8: {
                command = 1;
                break;
            }
        }

        // Only keys other than 2 and 8 reach the speed handling, so those two never change the
        // frame delay.
        if (command == -1) {
            // Up/down change the frame delay while a visual runs
            switch (getGameAction(keyCode)) {
                case UP: {
                    if (AstralEffects.visual != null) {
                        AstralEffects.speedBoxFrames = 40;
                        // Steps of 5 above 10 and 1 at or below it keep frameDelay within 0..100
                        // from any start in that range. For example, 12 goes to 7, then 6.
                        if (AstralEffects.frameDelay > 10) {
                            AstralEffects.frameDelay -= 5;
                        } else if (AstralEffects.frameDelay > 0 && AstralEffects.frameDelay <= 10) {
                            AstralEffects.frameDelay -= 1;
                        }
                    } else {
                        // Without a running visual, up and down act like keys 2 and 8.
                        command = 0;
                    }

                    break;
                }
                case DOWN: {
                    if (AstralEffects.visual != null) {
                        AstralEffects.speedBoxFrames = 40;
                        // This mirrors the up case: 93 goes to 98, then 99, then 100, where it
                        // stops.
                        if (AstralEffects.frameDelay < 95) {
                            AstralEffects.frameDelay += 5;
                        } else if (AstralEffects.frameDelay >= 95 && AstralEffects.frameDelay < 100) {
                            AstralEffects.frameDelay += 1;
                        }
                    } else {
                        command = 1;
                    }

                    break;
                }
                case FIRE: {
                    if (!AstralEffects.optionsOpen) {
                        command = 333;
                    }
                }
            }
        }

        // -6 and -7 are the left and right soft keys
        if (keyCode == -6) {
            // The left soft key always sends 333 for both codes. An open menu is acted on
            // according to selectedOption and then hidden.
            actionCommand = 333;
            command = 333;
            if (AstralEffects.optionsOpen) {
                boolean closed = false;
                if (AstralEffects.optionsOpen) {
                    // Option 3 raises aboutOpen, and option 2 raises helpOpen. Option 1 drops the
                    // visual and puts this canvas on screen, and option 0 quits. Only option 1
                    // sets menuClosed.
                    if (AstralEffects.selectedOption == 3) {
                        System.out.println("1");
                        AstralEffects.aboutOpen = true;
                    } else if (AstralEffects.selectedOption == 2) {
                        AstralEffects.helpOpen = true;
                    } else if (AstralEffects.selectedOption == 1) {
                        AstralEffects.optionsOpen = false;
                        closed = true;
                        AstralEffects.visual = null;
                        AstralEffects.display.setCurrent(GameCanvas.getInstance());
                        GameCanvas.requestRepaint();
                    } else if (AstralEffects.selectedOption == 0) {
                        AstralEffects.quit();
                    }
                }

                this.menuClosed = closed;
                AstralEffects.optionsOpen = false;
            }
        } else if (keyCode == -7) {
            System.out.println("1");
            if (AstralEffects.isPlaying()) {
                // While playing, the right soft key leaves an open help or about screen for the
                // options menu, with option 1 selected and playback stopped.
                if (AstralEffects.helpOpen) {
                    AstralEffects.optionsOpen = true;
                    AstralEffects.playing = false;
                    AstralEffects.visual = null;
                    AstralEffects.helpOpen = false;
                    AstralEffects.selectedOption = 1;
                }

                // 334 is sent whenever aboutOpen was not set, including right after the helpOpen
                // branch has run.
                if (AstralEffects.aboutOpen) {
                    AstralEffects.optionsOpen = true;
                    AstralEffects.playing = false;
                    AstralEffects.visual = null;
                    AstralEffects.aboutOpen = false;
                    AstralEffects.selectedOption = 1;
                } else {
                    actionCommand = 334;
                    command = 334;
                }
            } else {
                // When not playing, it opens the options menu at option 3 unless menuClosed is
                // set.
                if (!this.menuClosed) {
                    AstralEffects.selectedOption = 3;
                    AstralEffects.optionsOpen = true;
                }

                GameCanvas.requestRepaint();
            }
        } else if (keyCode == KEY_POUND) {
            AstralEffects.menuShown = false;
        }

        // Keys that map to neither code make no handleKey call. A mapped key passes both codes,
        // and either may still be -1.
        if (actionCommand != -1 || command != -1) {
            AstralEffects.handleKey(actionCommand, command);
        }
    }

    public final void paint(Graphics canvasGraphics) {
        // The static field exposes the Graphics only while AstralEffects.paint runs. Any Throwable
        // from it is discarded, so paint returns normally and the field is reset.
        graphics = canvasGraphics;
        try {
            AstralEffects.paint(graphics);
        } catch (Throwable e) {}
        graphics = null;
    }

    /**
     * Created on first use. The private constructor switches to full-screen mode, so the width and
     * height getters report the full-screen area.
     */
    public static final GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }

        return instance;
    }

    public static final int getScreenHeight() {
        return GameCanvas.getInstance().getHeight();
    }

    public static final int getScreenWidth() {
        return GameCanvas.getInstance().getWidth();
    }

    /**
     * Repaint requests are dropped while the canvas is not shown.
     */
    public static final void requestRepaint() {
        if (!GameCanvas.getInstance().isShown()) {
            return;
        } else {
            GameCanvas.getInstance().repaint();
            return;
        }
    }

    /**
     * serviceRepaints makes the pending paint run before this returns, so the frame is drawn by
     * the time the caller continues.
     */
    public static final void repaintAndFlush() {
        if (!GameCanvas.getInstance().isShown()) {
            return;
        } else {
            GameCanvas.getInstance().repaint();
            GameCanvas.getInstance().serviceRepaints();
            return;
        }
    }
}
