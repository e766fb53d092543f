import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    private static GameCanvas instance = null;
    private static Graphics graphics = null;
    public boolean menuClosed;

    private GameCanvas() {
        this.setFullScreenMode(true);
    }

    /**
     * Builds two codes. actionCommand comes from the game action: UP gives 6, DOWN gives 7, and
     * FIRE gives 333 when no menu shows. command comes from keys 2 and 8 or, failing those, UP and
     * DOWN. The soft keys then override both.
     */
    public final void keyPressed(int keyCode) {
        this.menuClosed = false;
        int code = keyCode;
        int actionCommand = -1;
        int action = GameCanvas.getInstance().getGameAction(code);
        switch (action) {
            case 1: {
                actionCommand = 6;
                break;
            }
            case 6: {
                actionCommand = 7;
                break;
            }
            case 8: {
                if (!AstralEffects.menuVisible) {
                    actionCommand = 333;
                    break;
                }
            }
        }

        code = keyCode;
        int keyCommand = -1;
        switch (code) {
            // 50 and 56 are the key codes of the '2' and '8' keys.
            case 50: {
                keyCommand = 0;
                break;
            }
            case 56: {
                keyCommand = 1;
                break;
            }
        }

        // Only keys other than 2 and 8 reach the volume handling, so those two never change the
        // volume.
        if (keyCommand == -1) {
            code = GameCanvas.getInstance().getGameAction(code);
            // Up/down change the volume while a player exists
            switch (code) {
                case 1: {
                    if (AstralEffects.player != null) {
                        AstralEffects.volumeDisplayTicks = 40;
                        // Steps of 5 above 10 and 1 at or below it keep volume within 0..100 from
                        // any start in that range. For example, 12 goes to 7, then 6.
                        if (AstralEffects.volume > 10) {
                            AstralEffects.volume -= 5;
                        } else if (AstralEffects.volume > 0 && AstralEffects.volume <= 10) {
                            AstralEffects.volume -= 1;
                        }
                    } else {
                        keyCommand = 0;
                    }

                    break;
                }
                case 6: {
                    if (AstralEffects.player != null) {
                        AstralEffects.volumeDisplayTicks = 40;
                        // For example, 93 goes to 98, then 99, then 100, where it stops.
                        if (AstralEffects.volume < 95) {
                            AstralEffects.volume += 5;
                        } else if (AstralEffects.volume >= 95 && AstralEffects.volume < 100) {
                            AstralEffects.volume += 1;
                        }
                    } else {
                        keyCommand = 1;
                    }

                    break;
                }
                case 8: {
                    if (!AstralEffects.menuVisible) {
                        keyCommand = 333;
                    }
                }
            }
        }

        int command = keyCommand;
        code = keyCode;
        // -6 and -7 are the left and right soft keys
        if (code == -6) {
            // The left soft key always sends 333 for both codes. An open menu is acted on
            // according to menuType and then hidden.
            actionCommand = 333;
            command = 333;
            if (AstralEffects.menuVisible) {
                boolean closed = false;
                if (AstralEffects.menuVisible) {
                    if (AstralEffects.menuType == 3) {
                        System.out.println("1");
                        AstralEffects.typeThreeAccepted = true;
                    } else if (AstralEffects.menuType == 2) {
                        AstralEffects.typeTwoAccepted = true;
                    } else if (AstralEffects.menuType == 1) {
                        AstralEffects.menuVisible = false;
                        closed = true;
                        AstralEffects.player = null;
                        AstralEffects.display.setCurrent(GameCanvas.getInstance());
                        GameCanvas.requestRepaint();
                    } else if (AstralEffects.menuType == 0) {
                        AstralEffects.confirmMenu();
                    }
                }

                this.menuClosed = closed;
                AstralEffects.menuVisible = false;
            }
        } else if (code == -7) {
            System.out.println("1");
            if (AstralEffects.isActive()) {
                if (AstralEffects.typeTwoAccepted) {
                    AstralEffects.menuVisible = true;
                    AstralEffects.playing = false;
                    AstralEffects.player = null;
                    AstralEffects.typeTwoAccepted = false;
                    AstralEffects.menuType = 1;
                }

                // 334 is sent whenever typeThreeAccepted was not set, including right after the
                // typeTwoAccepted branch has run.
                if (AstralEffects.typeThreeAccepted) {
                    AstralEffects.menuVisible = true;
                    AstralEffects.playing = false;
                    AstralEffects.player = null;
                    AstralEffects.typeThreeAccepted = false;
                    AstralEffects.menuType = 1;
                } else {
                    actionCommand = 334;
                    command = 334;
                }
            } else {
                if (!this.menuClosed) {
                    AstralEffects.menuType = 3;
                    AstralEffects.menuVisible = true;
                }

                GameCanvas.requestRepaint();
            }
        } else if (code == 35) {
            AstralEffects.poundKeyActive = false;
        }

        if (actionCommand != -1 || command != -1) {
            AstralEffects.handleCommand(actionCommand, command);
        }
    }

    public final void paint(Graphics canvasGraphics) {
        // The static graphics reference is set only while render runs. Any Throwable from render
        // is swallowed, so paint always returns normally.
        graphics = canvasGraphics;
        try {
            AstralEffects.render(graphics);
        } catch (Throwable e) {}
        graphics = null;
    }

    public static final GameCanvas getInstance() {
        // Created on the first call, and every static helper goes through this single canvas.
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

    public static final void requestRepaint() {
        // Repaints requested while another Displayable is current are dropped.
        if (!GameCanvas.getInstance().isShown()) {
            return;
        } else {
            GameCanvas.getInstance().repaint();
            return;
        }
    }

    public static final void repaintAndFlush() {
        if (!GameCanvas.getInstance().isShown()) {
            return;
        } else {
            GameCanvas.getInstance().repaint();
            // serviceRepaints blocks until the queued paint has run, so the frame is drawn when
            // this returns.
            GameCanvas.getInstance().serviceRepaints();
            return;
        }
    }
}
