/*
 * Drives the AstralEffects MIDlet in the emulator's headless host by key presses, then checks its
 * state, read from static fields directly or by reflection, and the pixels its canvas paints. The
 * emulator is started once for the class and the screen size kept. Each test expects the list at
 * its top with nothing playing. The @After method presses UP until the selection is back at row 0.
 * Most tests capture the list screen first and end by comparing the screen with it, so a test that
 * leaves a visual playing or a menu open fails its own last check.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Each test starts from the list, at its top, and leaves the app there again. */
public class AstralEffectsTest {
    /**
     * Key codes passed to the emulator's keyPressed: the negative ones are the keys their names
     * give, and the positive ones are the character codes of '2', '8' and '#'.
     */
    private static final int UP = -1;
    private static final int DOWN = -2;
    private static final int SELECT = -5;
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    private static final int KEY_2 = 50;
    private static final int KEY_8 = 56;
    private static final int POUND = 35;

    /**
     * Values of AstralEffects.selectedOption, in the order of the first four optionNames the first
     * test checks; Options opens on ABOUT, the highest.
     */
    private static final int EXIT = 0;
    private static final int BACK = 1;
    private static final int HELP = 2;
    private static final int ABOUT = 3;

    /**
     * Colours with no alpha byte, since Emulator.screen masks each pixel to its low 24 bits.
     */
    private static final int SCREEN_GREY = 0xaaaaaa;
    private static final int OPTION_BLUE = 0x429dd7;
    private static final int SELECTED_GREY = 0x777777;

    /**
     * Kept once the emulator runs; pixel uses w as the row length of a screen array.
     */
    private static int w;
    private static int h;

    @BeforeClass
    public static void startTheMidlet() {
        Emulator.start();
        w = GameCanvas.getScreenWidth();
        h = GameCanvas.getScreenHeight();
    }

    /**
     * Pressing UP selectedVisual times brings the list back to row 0. This only works once a test
     * has closed any visual or menu, since UP changes the speed of a playing visual.
     */
    @After
    public void backAtTheTopOfTheList() {
        for (int i = selectedVisual(); i > 0; i--) {
            Emulator.press(UP);
        }
    }

    /**
     * A wrong name fails as an AssertionError raised by Emulator.field.
     */
    private static Object staticField(String name) {
        return Emulator.field(AstralEffects.class, null, name);
    }

    private static int selectedVisual() {
        return ((Integer) staticField("selectedVisual")).intValue();
    }

    private static int first() {
        return ((Integer) staticField("first")).intValue();
    }

    /**
     * visualNames is held as a Vector, which is a List, so tests can call indexOf and compare it
     * with Arrays.asList.
     */
    private static List names() {
        return (Vector) staticField("visualNames");
    }

    private static void pressTimes(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            Emulator.press(keyCode);
        }
    }

    /**
     * Screen arrays hold rows one after another, w pixels each; on a 240-wide screen, (3, 2) is at
     * 2 * 240 + 3 = 483.
     */
    private static int pixel(int[] screen, int x, int y) {
        return screen[y * w + x];
    }

    private static boolean contains(int[] screen, int colour) {
        for (int i = 0; i < screen.length; i++) {
            if (screen[i] == colour) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether one of the next screens differs from the last: a running visual drew a new frame.
     * GeneSplicer draws only while its outline is on, which can take some dozens of frames.
     */
    private static boolean framesChange() {
        // Each screen call first waits on the event thread, so a playing visual can render between
        // two captures; up to 200 captures are compared with the first, stopping at the first that
        // differs.
        int[] last = Emulator.screen();
        for (int i = 0; i < 200; i++) {
            if (!Arrays.equals(last, Emulator.screen())) {
                return true;
            }
        }
        return false;
    }

    /** The right edge of the white Menu box, past its label, is white from top to bottom. */
    private static boolean menuBoxDrawn(int[] screen) {
        boolean white = true;
        // Checks one column from just below nine tenths of the height down to the bottom; on 240
        // by 320 that is x = 6480 / 100 - 2 = 62 and y from 289 to 319, and any pixel that is not
        // white makes the result false.
        for (int y = 9 * h / 10 + 1; y < h; y++) {
            white &= pixel(screen, 27 * w / 100 - 2, y) == 0xffffff;
        }
        return white;
    }

    private static void assertOnTheList(int[] listScreen) {
        // Back on the list means no visual, Options closed, the same pixels as before, and no
        // frames playing.
        assertNull(AstralEffects.visual);
        assertFalse(AstralEffects.optionsOpen);
        assertArrayEquals(listScreen, Emulator.screen());
        assertFalse("painting the list stops the frames", AstralEffects.isPlaying());
    }

    @Test
    public void startsInTheHostOnTheListOfEffects() throws Exception {
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof AstralEffects);
        assertEquals(GameCanvas.getInstance(), AstralEffects.display.getCurrent());

        // The \A delimiter makes Scanner return the whole resource as one token; its
        // comma-separated names must equal visualNames in order.
        InputStream in = getClass().getResourceAsStream(AstralEffects.VISUALS_CONF);
        String file = new Scanner(in, "US-ASCII").useDelimiter("\\A").next();
        List listed = Arrays.asList(file.trim().split(","));
        assertEquals(21, listed.size());
        assertEquals(listed, names());
        assertEquals(0, selectedVisual());
        assertEquals(Arrays.asList("Exit", "Back", "Help", "About"),
                ((Vector) staticField("optionNames")).subList(0, 4));

        int[] screen = Emulator.screen();
        // Counts the pixels that differ from the top-left one, so a screen of a single colour
        // gives 0 and fails.
        int colours = 0;
        for (int i = 0; i < screen.length; i++) {
            colours += screen[i] == screen[0] ? 0 : 1;
        }
        assertTrue("the list is drawn", colours > 0);
    }

    @Test
    public void twiStarTakesTheMiddleDelayUpTo219PixelsWide() {
        // The width is set before init so that init sees 210 pixels; the delay it picks must then
        // be 17.
        Visual twiStar = new TwiStar();
        Visual.screenWidth = 210;
        twiStar.init();
        assertEquals(17, AstralEffects.frameDelay);
        twiStar.release();
    }

    @Test
    public void keysMoveThroughTheListAndScrollIt() {
        // visible is how many rows the list shows at once; last is the index of the final name.
        int visible = ((Integer) staticField("visible")).intValue();
        int last = names().size() - 1;

        Emulator.press(UP);
        assertEquals("up at the top stays", 0, selectedVisual());
        Emulator.press(DOWN);
        assertEquals(1, selectedVisual());
        Emulator.press(KEY_8);
        assertEquals(2, selectedVisual());
        Emulator.press(KEY_2);
        assertEquals(1, selectedVisual());
        Emulator.press(UP);
        assertEquals(0, selectedVisual());

        // visible - 1 downs reach the last shown row without scrolling, so first stays 0.
        pressTimes(DOWN, visible - 1);
        assertEquals("the last visible row", 0, first());
        int rowHeight = ((javax.microedition.lcdui.Font) staticField("smallFont")).getHeight();
        int[] screen = Emulator.screen();
        int greyRows = 0;
        // Counts grey pixels in the rightmost column above 97 percent of the height less one row;
        // a count of rowHeight means the highlight, one row high, lies wholly above that line.
        for (int y = 0; y < h * 97 / 100 - rowHeight; y++) {
            greyRows += pixel(screen, w - 1, y) == SELECTED_GREY ? 1 : 0;
        }
        assertEquals("drawn whole above the soft keys", rowHeight, greyRows);
        Emulator.press(DOWN);
        assertEquals(visible, selectedVisual());
        assertEquals("scrolled by one row", 1, first());

        // These presses go one past the end, which checks that DOWN on the last row stays there;
        // first is then last - visible + 1.
        pressTimes(DOWN, last - visible + 1);
        assertEquals("down at the end stays", last, selectedVisual());
        assertEquals(last - visible + 1, first());

        // From last, visible ups end one row above first, at last - visible, so the list scrolls
        // to keep the selection on its top row.
        pressTimes(UP, visible);
        assertEquals(last - visible, selectedVisual());
        assertEquals("scrolled back with the selection", last - visible, first());
    }

    @Test
    public void selectPlaysEachEffectAndStopsIt() {
        // Each name is the class name of its visual. SELECT plays it, a second SELECT stops it,
        // and DOWN moves on, so the loop visits the list in order and ends on the last row.
        List names = names();
        for (int i = 0; i < names.size(); i++) {
            int[] list = Emulator.screen();
            Emulator.press(SELECT);
            assertNotNull(names.get(i) + " runs", AstralEffects.visual);
            assertEquals(names.get(i), AstralEffects.visual.getClass().getName());
            assertTrue(names.get(i) + " plays", framesChange());
            assertTrue(AstralEffects.isPlaying());

            Emulator.press(SELECT);
            assertOnTheList(list);
            Emulator.press(DOWN);
        }
    }

    @Test
    public void upAndDownChangeTheSpeedOfAPlayingEffect() {
        int[] list = Emulator.screen();
        Emulator.press(SELECT);
        // The delay the visual starts with; UP lowers it, and the red Speed box shows at the
        // bottom-right pixel.
        int delay = AstralEffects.frameDelay;
        Emulator.press(UP);
        assertEquals("steps of 5 above 10", delay - 5, AstralEffects.frameDelay);
        assertEquals("the red Speed box", 0xff0000, pixel(Emulator.screen(), w - 1, h - 1));

        // Setting frameDelay directly tests the steps: UP from 11 gives 6 and from 6 gives 5, so
        // the step depends on the value before the press; UP from 0 stays at 0, and DOWN from 0
        // gives 5.
        AstralEffects.frameDelay = 11;
        Emulator.press(UP);
        assertEquals(6, AstralEffects.frameDelay);
        Emulator.press(UP);
        assertEquals("steps of 1 at or below 10", 5, AstralEffects.frameDelay);
        AstralEffects.frameDelay = 0;
        Emulator.press(UP);
        assertEquals("never below 0", 0, AstralEffects.frameDelay);
        Emulator.press(DOWN);
        assertEquals(5, AstralEffects.frameDelay);

        // DOWN from 93 gives 98, and three more stop at 100 instead of going past it.
        AstralEffects.frameDelay = 93;
        Emulator.press(DOWN);
        assertEquals(98, AstralEffects.frameDelay);
        pressTimes(DOWN, 3);
        assertEquals("never above 100", 100, AstralEffects.frameDelay);
        assertEquals("the speed keys do not move the list", 0, selectedVisual());

        Emulator.press(SELECT);
        assertOnTheList(list);
    }

    @Test
    public void poundRemovesTheMenuBoxOfAPlayingEffect() {
        int[] list = Emulator.screen();
        // UltraSpiral clears its frame to black each time, so nothing of an earlier box is left.
        pressTimes(DOWN, names().indexOf("UltraSpiral"));
        Emulator.press(SELECT);
        // The Menu box is on when a visual starts.
        assertTrue(menuBoxDrawn(Emulator.screen()));

        // POUND clears menuShown, and the next frame is drawn without the box.
        Emulator.press(POUND);
        assertFalse(AstralEffects.menuShown);
        assertFalse(menuBoxDrawn(Emulator.screen()));

        // menuShown is set back by hand so later tests see the box again. SELECT then stops
        // UltraSpiral, and the UP presses return to row 0 before the screen is compared with the
        // list.
        AstralEffects.menuShown = true;
        Emulator.press(SELECT);
        pressTimes(UP, names().indexOf("UltraSpiral"));
        assertOnTheList(list);
    }

    @Test
    public void theOptionsMenuMovesWithinItsFourOptionsAndBackReturnsToTheList() {
        int[] list = Emulator.screen();
        // RIGHT_SOFT opens Options on ABOUT, and the option blue appears on screen.
        Emulator.press(RIGHT_SOFT);
        assertTrue(AstralEffects.optionsOpen);
        assertEquals("the top option", ABOUT, AstralEffects.selectedOption);
        assertTrue(contains(Emulator.screen(), OPTION_BLUE));

        // UP on the top option stays on ABOUT. From ABOUT, four downs are one more than EXIT
        // needs, so DOWN stops at EXIT, value 0.
        Emulator.press(UP);
        assertEquals(ABOUT, AstralEffects.selectedOption);
        pressTimes(DOWN, 4);
        assertEquals(EXIT, AstralEffects.selectedOption);
        Emulator.press(UP);
        assertEquals(BACK, AstralEffects.selectedOption);
        assertEquals("the list keeps its selection", 0, selectedVisual());

        // LEFT_SOFT with BACK selected closes Options.
        Emulator.press(LEFT_SOFT);
        assertOnTheList(list);
    }

    @Test
    public void helpAndAboutShowTheirScreensAndReturnToTheOptions() {
        int[] list = Emulator.screen();
        // In Options, LEFT_SOFT opens the selected screen. RIGHT_SOFT leaves it and returns to
        // Options with BACK selected.
        Emulator.press(RIGHT_SOFT);
        assertEquals(ABOUT, AstralEffects.selectedOption);
        Emulator.press(LEFT_SOFT);
        assertTrue(AstralEffects.aboutOpen);
        int[] about = Emulator.screen();
        // Both screens have the grey background at the middle of the right edge, but their pixels
        // differ as a whole.
        assertEquals(SCREEN_GREY, pixel(about, w - 1, h / 2));
        Emulator.press(RIGHT_SOFT);
        assertFalse(AstralEffects.aboutOpen);
        assertTrue(AstralEffects.optionsOpen);
        assertEquals(BACK, AstralEffects.selectedOption);

        Emulator.press(UP);
        assertEquals(HELP, AstralEffects.selectedOption);
        Emulator.press(LEFT_SOFT);
        assertTrue(AstralEffects.helpOpen);
        int[] help = Emulator.screen();
        assertEquals(SCREEN_GREY, pixel(help, w - 1, h / 2));
        assertFalse("help is not the about screen", Arrays.equals(about, help));
        Emulator.press(RIGHT_SOFT);
        assertFalse(AstralEffects.helpOpen);
        assertTrue(AstralEffects.optionsOpen);
        assertEquals(BACK, AstralEffects.selectedOption);
        assertTrue(contains(Emulator.screen(), OPTION_BLUE));

        // BACK is selected after leaving Help, so LEFT_SOFT closes Options.
        Emulator.press(LEFT_SOFT);
        assertOnTheList(list);
    }
}
