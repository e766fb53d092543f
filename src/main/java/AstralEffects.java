/*
 * Shows a list of visual class names read from a resource file, lets the user start one with a key
 * press, and then drives its rendering one frame at a time. The static state is the selected row,
 * the first visible row, the flags for the options, about and help panels, and the active visual.
 * handleKey changes that state and paint draws whichever screen it selects. startApp loads the
 * fonts and the two name lists, shows the canvas and starts a thread on run. While playing is
 * true, run queues itself again through Display.callSerially, then sleeps out the rest of
 * frameDelay. Visuals are built by reflection, so each listed name must be a Visual subclass with
 * a public no-argument constructor.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AstralEffects extends MIDlet implements Runnable {

	/**
	 * Holds the single MIDlet object so that static methods can call notifyDestroyed and pass it
	 * to callSerially as the Runnable.
	 */
	private static AstralEffects instance;

	public AstralEffects() {
		instance = this;
		AstralEffects.optionsOpen = false;
		aboutOpen = false;
		helpOpen = false;
		try {
			imgSpiral = Image.createImage(SPIRAL_RESOURCE);
		} catch (IOException e) {
			
		}
		// The spiral's size becomes the step of the tiling loops, both here and in visuals that
		// tile the same image.
		imgWidth = imgSpiral.getWidth();
		imgHeight = imgSpiral.getHeight();

	}

	public void startApp() {
		display = Display.getDisplay(this);
		// Options are drawn bottom-up, so index 3 is the top row of the options panel.
		selectedOption = 3;
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,	Font.SIZE_SMALL);
		largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,	Font.SIZE_LARGE);
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		// loadVisuals measures the fonts to decide how many rows fit, so the fonts must be set
		// before it runs.
		loadVisuals();
		loadOptions();
		display.setCurrent(GameCanvas.getInstance());
		loadOptions();
		new Thread(instance).start();
	}

	public static boolean isPlaying() {
		return playing;
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean arg0) {		
	}

	/**
	 * Chooses one screen while the menu is not closed and a visual or panel is active: the about
	 * text, the help text, the options alone, or the visual's frame. The about and help screens
	 * also draw the options panel over them when it is open. In every other case the visual list
	 * is drawn.
	 */
	public static void paint(Graphics g) {
		if (!GameCanvas.getInstance().menuClosed
				&& (visual != null || optionsOpen || aboutOpen || helpOpen)) {
			if (aboutOpen) {
				int w = GameCanvas.getScreenWidth();
				int h = GameCanvas.getScreenHeight();

				g.setColor(0xaaaaaa);
				g.fillRect(0, 0, w, h);

				g.setFont(smallFont);
				g.setColor(0, 0, 0);

				int x = 0;
				int y = 0;
				
				// Text row k sits below the title bar at largeFont height plus k small-font rows,
				// so with a 20 px title and a 14 px font, row 2 starts at y 48.
				g.drawString("Visit handsetart.example", x, y + largeFont.getHeight() + 0*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("to download mobile", x, y + largeFont.getHeight() + 1*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("screensavers and wallpaper.", x, y + largeFont.getHeight() + 2*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				
				g.drawString("Try our visuals and",x, y + 3*smallFont.getHeight() + largeFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("screensavers for PC's", x, y + 4*smallFont.getHeight() + largeFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("on desktopfx.example!", x, y + largeFont.getHeight() + 5*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("Contact us on",x, y + largeFont.getHeight() + 6 * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("info@handset-art.example",x, y + largeFont.getHeight() + 7 * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("AstralEffects 2.0 ", x, y + largeFont.getHeight() + 8 * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("© Handset Art 2009", x, y + largeFont.getHeight() + 9 * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				
				if (optionsOpen)
					drawOptions(g);

				drawTitle(g);
				drawSoftKeys(g);
				return;
			}

			if (helpOpen) {
				int w = GameCanvas.getScreenWidth();
				int h = GameCanvas.getScreenHeight();

				g.setColor(0xaaaaaa);
				g.fillRect(0, 0, w, h);

				g.setFont(smallFont);
				g.setColor(0, 0, 0);

				int x = 0;
				int y = 0;
				
				g.drawString("Use the up and down ", x, y + largeFont.getHeight() + 0*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("scroll keys to choose ",x, y + largeFont.getHeight() + 1*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("between the effects. ",x, y + largeFont.getHeight() + 2*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("Press select to ",x, y + largeFont.getHeight() + 3*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("start the chosen effect.",x, y + largeFont.getHeight() + 4*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("When a visual is ",x, y + largeFont.getHeight() + 5*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("playing, you can change ",x, y + largeFont.getHeight() + 6*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("the speed with the up ",x, y + largeFont.getHeight() + 7*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("and down scroll keys.",x, y + largeFont.getHeight() + 8*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("Press the # key to  ",x, y + largeFont.getHeight() + 9*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("remove the Menu-button",x, y + largeFont.getHeight() + 10*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawString("when a visual is playing.",x, y + largeFont.getHeight() + 11*smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				
				if (optionsOpen)
					drawOptions(g);

				drawSoftKeys(g);
				drawTitle(g);
				return;
			}

			if (optionsOpen) {
				drawOptions(g);
				return;
			}
			
			Image vis;
			try {
				// run renders under the same lock, so the image is not fetched halfway through a
				// frame.
				synchronized(visual) {
					vis = visual.getImage();
				}
    				// The frame is anchored at its bottom-left corner to the screen's bottom edge.
    				g.drawImage(vis, 0, GameCanvas.getScreenHeight(), Graphics.BOTTOM | Graphics.LEFT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return;
		}

		if (GameCanvas.getInstance().menuClosed)
			visual = null;

		
		// List visuals
		int yStart = largeFont.getHeight();
		int rowHeight = smallFont.getHeight();
		
		int w = GameCanvas.getScreenWidth();
		int h = GameCanvas.getScreenHeight();

		// Tiles the spiral over 2.4 times the screen in each direction, with each tile's top-left
		// corner at (x, y). On a 176 px wide screen, columns continue while x is below 422.
		for (int x = 0; x < w*24/10; x += imgWidth) {
			for (int y = 0; y < h*24/10; y += imgHeight) {
				g.drawImage(imgSpiral, imgWidth/2 + x, imgHeight/2 + y, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		
		g.setFont(smallFont);
		int y = yStart;
		int i = first;

		// Draws visible rows from index first onward. handleKey keeps selectedVisual inside first
		// to first + visible - 1, so the highlight always lands on a drawn row.
		for (int k = 0; k < visible; k++) {
			String s = (String) visualNames.elementAt(i);
			if (i == selectedVisual) {
				// Select
				g.setColor(0x77777777);
				g.fillRect(0, y, g.getClipWidth(), rowHeight);
			}
			// Shows only the text after the last dot, so "effects.Foo" appears as "Foo". A name
			// with no dot is shown whole.
			int start;
			if ((start = s.lastIndexOf('.')) == -1)
				start = 0;
			else
				start++;

			g.setColor(0x111155);
			g.drawSubstring(s, start, s.length() - start, 2, y, Graphics.TOP | Graphics.LEFT);

			i++;
			y += rowHeight;
			g.setFont(smallFont);
		}
				
		drawSoftKeys(g);
		drawTitle(g);

		g.setFont(smallFont);
		// Reaching the list marks playback as stopped, so a queued run call does not queue itself
		// again.
		playing = false;
	}

	private static void drawSoftKeys(Graphics g) {
		int w = GameCanvas.getScreenWidth();
		int h = GameCanvas.getScreenHeight();
		
		int yEnd = h*90/100 - smallFont.getHeight();
		// Select is drawn only while the selected row lies above the soft-key bar. With h=208, a
		// 14 px small font and a 20 px large font, yEnd is 173, so rows up to 10 on screen show it.
		int yStart = largeFont.getHeight() + ((selectedVisual - first) * smallFont.getHeight());
		
		g.setColor(255,255,255);
		// This fill runs past the right and bottom edges, and the graphics clip trims it. It draws
		// the white box behind "Options".
		g.fillRect((w * 27/40), h*97/100 - smallFont.getHeight(), (w*37/30), h*4/3);
		if (yEnd > yStart)
			g.fillRect(0, h*97/100 - smallFont.getHeight(), g.getClipWidth()/4, g.getClipHeight());
		
		g.setFont(smallFont);
		g.setColor(0, 0, 0);
		if (yEnd > yStart) {
			g.drawLine((g.getClipWidth() / 4), h*97/100 - smallFont.getHeight(), 0, h*97/100 - smallFont.getHeight());
			g.drawLine((g.getClipWidth() / 4), h*97/100 - smallFont.getHeight(), (g.getClipWidth() / 4), h);
		}

		g.drawLine((w * 27/40), h*97/100 - smallFont.getHeight(), (w * 27/40), h);
		g.drawLine((w * 27/40), h*97/100 - smallFont.getHeight(), w, h*97/100 - smallFont.getHeight());
		
		g.drawString("Options", w*70/100, h*94/100, Graphics.TOP | Graphics.LEFT);
		if (yEnd > yStart) {
			g.drawString("Select", 0, g.getClipHeight()*94/100, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void setFrameDelay(int milliSecs) {
		frameDelay = milliSecs;
	}

	/**
	 * Draws the first four option names bottom-up. Index 0 sits two large-font rows above 97% of
	 * the height, and each later index is one boxHeight higher. The selected row gets a blue bar
	 * inset by X on both sides. A grey outline then runs from the top row down to the bottom edge.
	 */
	private static void drawOptions(Graphics g) {
		int w = GameCanvas.getScreenWidth();
		int h = GameCanvas.getScreenHeight();
		int boxHeight = largeFont.getHeight();
		final int X = 3;
		final int BOTTOM_PADDING = 0;
		final int OPTIONS_VISIBLE = 4;

		// With h = 208 and a 20 px large font, the first row starts at 201 - 40 = 161.
		int yEnd = h*97/100 - (2 * largeFont.getHeight());
		int i = 0;
		g.setFont(largeFont);

		g.setColor(0xffffff);
		g.fillRect(0, yEnd, w, h);

		for (int f = 0; f < OPTIONS_VISIBLE; f++) {
			// optionNames must hold at least four entries for this loop.
			String s = (String) optionNames.elementAt(i);
			if (i == selectedOption) {
				g.setColor(0xffffff);
				g.fillRect(0, yEnd - 3, w, boxHeight);

				g.setColor(0x429DD7);
				g.fillRect(X, yEnd, (w - 2 * X), boxHeight);
			} else {
				g.setColor(0xffffff);
				g.fillRect(0, yEnd - 3, w, boxHeight);

				g.setColor(0xffffff);
				g.fillRect(0, yEnd, w, boxHeight);
			}
			g.setColor(0x111155);
			g.drawSubstring(s, 0, s.length(), 2+X, yEnd, Graphics.TOP
					| Graphics.LEFT);
			i++;
			yEnd -= boxHeight;
			g.setFont(largeFont);
		}
		g.setColor(0x696969);
		
		// After the loop, yEnd is one box above the top row, so adding one font height gives the
		// top row's upper edge.
		g.drawLine(X, yEnd + largeFont.getHeight(),	w - X, yEnd + largeFont.getHeight());
		g.drawLine(X, yEnd + largeFont.getHeight(), X, h - BOTTOM_PADDING);

		g.drawLine(w - X, yEnd + largeFont.getHeight(), w - X,
				h - BOTTOM_PADDING);

		drawTitle(g);
		drawSoftKeys(g);
		g.setFont(smallFont);
	}

	private static void drawTitle(Graphics g) {
		int w = GameCanvas.getScreenWidth();
		int h = GameCanvas.getScreenHeight();

		g.setColor(155, 155, 155);
		g.fillRect(0, 0, w, largeFont.getHeight());
		g.setFont(largeFont);
		g.setColor(0, 0, 0);
		g.drawString("     ASTRAL EFFECTS", 0, 0, Graphics.TOP
				| Graphics.LEFT);
	}

	/**
	 * Without a visual, direction 0 or 1 moves the selection in the options panel or the list, and
	 * returns after asking for a repaint. Otherwise key code 333 creates and starts the selected
	 * visual. While a visual exists, 333 stops and releases it.
	 */
	public static void handleKey(int keyCode, int direction) {
		boolean go = false;
		if (visual == null) {
			switch (direction) {

			case 0:
				// Up
				go = true;
				if (optionsOpen) {
					// Up raises the index because higher options are drawn higher on screen. The
					// index is capped at 3, the top of the four drawn rows.
					if (selectedOption < 3) {
						selectedOption++;
					}
				} else {
					if (selectedVisual > 0) {
						selectedVisual--;
						// When the selection moves above the window, the window slides up so the
						// selection becomes its first row.
						if (selectedVisual < first) {
							first = selectedVisual;
						}
					}
				}

				break;

			case 1:
				// Down
				go = true;
				if (optionsOpen) {
					if (selectedOption > 0) {
						selectedOption--;
					}
				} else {
					if (selectedVisual < (visualNames.size() - 1)) {
						selectedVisual++;
						// When the selection passes the last drawn row, the window slides down by
						// one. With visible 11 and first 0, moving from row 10 to row 11 makes
						// first 1.
						if (selectedVisual >= (first + visible)) {
							first++;
						}
					}
				}
				break;

			default:
				go = false;
			}

			if (go) {
				GameCanvas.requestRepaint();
				return;
			}

			go = true;
			switch (keyCode) {
				case 333:
					// start the selected visual
					if (visual == null) {
						String className = (String) visualNames
								.elementAt(selectedVisual);
						try {
							// init runs before playing is set. The direct run call then renders
							// the first frame, and because playing is already true it queues the
							// next one.
							visual = (Visual) Class.forName(className).newInstance();
							visual.init();
							playing = true;

							// Runs visual
							instance.run();						
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					break;
			
				default:
					go = false;
			}

			if (go) {
				GameCanvas.requestRepaint();
				return;
			}
		} else {
			go = true;
			switch (keyCode) {

				case 333:
					if (visual == null) {
						playing = !playing;
						if (playing) {
							instance.run();
						}
					} else {
						// playing is cleared before release, so the next queued run does not
						// requeue.
						playing = false;
						visual.release();
					}
	
					// The reference is cleared under the visual's lock, so paint and run do not
					// drop it halfway through a render or getImage.
					synchronized(visual) {
						visual = null;
					}
					break;

				case 334:
					if (visual == null)
						instance.notifyDestroyed();
					break;
					
				default:
					go = false;
			}
			if (go) {
				GameCanvas.requestRepaint();
				return;
			}
			go = true;
		}
	}

	public static void quit() {
		instance.notifyDestroyed();
	}

	/**
	 * Renders one frame. The frame time counts the render and the repaint. The next frame is
	 * queued before the sleep, so the sleep only pads this frame out to frameDelay.
	 */
	public void run() {
		long start = System.currentTimeMillis();

		if (visual != null) {
			if (speedBoxFrames > 0) {
				speedBoxFrames--;
			}

			synchronized(visual) {
				visual.render();
			}
		}
		
		GameCanvas.repaintAndFlush();
		
		if (playing) {
			display.callSerially(instance);
		}

		elapsedTime = (int) (System.currentTimeMillis() - start);

		// With frameDelay 50 and 20 ms spent, the thread sleeps 30 ms. In both branches the
		// backlight is requested for at least the frame's length, once per frame.
		if (elapsedTime < frameDelay) {
			try {
				display.flashBacklight(frameDelay);
				Thread.sleep(frameDelay - elapsedTime);
			} catch (Exception ex) {
			}
		} else {
			display.flashBacklight(elapsedTime);
		}
	}

	/**
	 * Splits the resource on commas and drops CR, LF and spaces, so "a.B, c.D\n" gives "a.B" and
	 * "c.D". Two commas in a row add an empty name. A final name with no trailing comma is added
	 * after the stream ends.
	 */
	private void loadVisuals() {
		try {
			StringBuffer classNameBuffer = new StringBuffer();
			int in = -1;

			InputStream fs = this.getClass().getResourceAsStream(VISUALS_CONF);
			in = fs.read();
			while (in != -1) {
				if (in == ',') {
					visualNames.addElement(classNameBuffer.toString());
					classNameBuffer.setLength(0);
				} else if (in != '\r' && in != '\n' && in != ' ') {
					classNameBuffer.append((char) in);
				}
				in = fs.read();
			}
			fs.close();
			if (classNameBuffer.length() > 0) {
				visualNames.addElement(classNameBuffer.toString().trim());
			}
			visualCount = visualNames.size();
			visible = visualCount;
			// Caps the rows at what fits between the title and the soft keys: 20 names in a 14 px
			// font under a 20 px title on a 208 px screen shows 11.
			int listHeight = GameCanvas.getScreenHeight() * 90 / 100 - largeFont.getHeight();
			if ((visualCount * smallFont.getHeight()) > listHeight) {
				visible = listHeight / smallFont.getHeight();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same comma format as loadVisuals. drawOptions reads the first four names.
	 */
	private void loadOptions() {
		try {
			StringBuffer nameBuffer = new StringBuffer();
			int in = -1;

			InputStream fs = this.getClass().getResourceAsStream(OPTIONS_CONF);
			in = fs.read();
			while (in != -1) {
				if (in == ',') {
					optionNames.addElement(nameBuffer.toString());
					nameBuffer.setLength(0);
				} else if (in != '\r' && in != '\n' && in != ' ') {
					nameBuffer.append((char) in);
				}
				in = fs.read();
			}
			fs.close();
			if (nameBuffer.length() > 0) {
				optionNames.addElement(nameBuffer.toString().trim());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	static Image imgSpiral;

    static final String SPIRAL_RESOURCE = "/res/spiralm.png";
	static final String VISUALS_CONF = "/res/visuals.txt";
	static final String OPTIONS_CONF = "/res/options.txt";

	static Display display;

	private static Font smallFont;
	private static Font largeFont;
	private static Vector visualNames = new Vector();
	private static Vector optionNames = new Vector();
	/**
	 * This is an index into visualNames, and it stays within 0 to size - 1.
	 */
	private static int selectedVisual = 0;
	static int selectedOption = 1;
	/**
	 * Index of the list row drawn at the top of the screen.
	 */
	private static int first = 0;
	private static int visible = 0;
	private static int visualCount = 0;

	/**
	 * This field is non-null from the moment a visual starts until it is stopped. It is also the
	 * lock that paint, run and handleKey share.
	 */
	static Visual visual = null;

	/**
	 * run queues the next frame only while this flag is true.
	 */
	static boolean playing = false;

	static boolean optionsOpen = false;
	static boolean aboutOpen = false;
	static boolean helpOpen = false;

	/**
	 * The target length of one frame in milliseconds. A visual's init sets it.
	 */
	static int frameDelay = 0;

	static int imgWidth;
	static int imgHeight;
	
	private static int direction = 0;
	
	/**
	 * run counts this down by one each frame while it is above zero.
	 */
	static int speedBoxFrames;
	private int elapsedTime;
	
	static boolean menuShown = true;

}
