/*
 * Creates effects directly and calls init, render and release on the test's thread, then checks
 * each effect's image or its private fields, read through Emulator.field, over one or many frames.
 * Some tests set the static Visual.screenWidth before init, and nothing here resets it, so the
 * value stays set for the tests that run after.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Effects rendered frame by frame on the test's thread, as AstralEffects.run renders them. */
public class VisualsTest {
    @BeforeClass
    public static void startEmulator() {
        // Images and the screen size need the emulator's device.
        Emulator.start();
    }

    private static Object field(Object owner, String name) {
        return Emulator.field(owner.getClass(), owner, name);
    }

    private static int[] pixels(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    /** How many pixels the next frame changes. */
    private static int changedPixels(Visual visual) {
        // Copies the image before and after one render and counts the positions that differ, alpha
        // included.
        int[] before = pixels(visual.getImage());
        visual.render();
        int[] after = pixels(visual.getImage());
        int changed = 0;
        for (int i = 0; i < after.length; i++) {
            changed += after[i] == before[i] ? 0 : 1;
        }
        return changed;
    }

    @Test
    public void spiralsTurnAllTheirBandsPastAThousandFrames() {
        // After 1100 more frames, each spiral must still change more than half as many pixels per
        // frame as at the start; with 10000 changed pixels early, more than 5000 must change late.
        Visual[] spirals = {new PlasmaSpiral(), new PolySpiral4()};
        for (int s = 0; s < spirals.length; s++) {
            Visual spiral = spirals[s];
            spiral.init();
            spiral.render();
            int early = changedPixels(spiral);
            for (int frame = 0; frame < 1100; frame++) {
                spiral.render();
            }
            int late = changedPixels(spiral);
            assertTrue(spiral.getClass().getName() + ": " + late + " pixels change, at first " + early,
                    late > early / 2);
            spiral.release();
        }
    }

    @Test
    public void polySpiral2RunsItsArmWithoutJumpsOnAWideScreen() {
        Visual spiral = new PolySpiral2();
        Visual.screenWidth = 240;
        spiral.init();
        // Neighbouring offsets must differ by less than a quarter of the 240 width, that is by at
        // most 59 pixels.
        int[] armOffsetX = (int[]) field(spiral, "armOffsetX");
        for (int p = 1; p < armOffsetX.length; p++) {
            assertTrue("point " + p + ": " + armOffsetX[p - 1] + " to " + armOffsetX[p],
                    Math.abs(armOffsetX[p] - armOffsetX[p - 1]) < 240 / 4);
        }
        spiral.release();
    }

    @Test
    public void polySpiral4TakesItsOtherPaletteNowAndThen() {
        Visual spiral = new PolySpiral4();
        spiral.init();
        boolean other = false;
        // A switch comes about once in 160 frames, and each takes either palette at even odds.
        for (int frame = 0; frame < 5000 && !other; frame++) {
            // usePaletteA is read after every frame, and the loop stops at the first frame where
            // it is false; the test fails only if 5000 frames bring no switch.
            spiral.render();
            other = !((Boolean) field(spiral, "usePaletteA")).booleanValue();
        }
        assertTrue(other);
        spiral.release();
    }

    @Test
    public void wideScreensKeepTheScaleOfBrainChargerAndDigitalLotus() {
        Visual brainCharger = new BrainCharger();
        Visual digitalLotus = new DigitalLotus();
        Visual.screenWidth = 360;
        // Each effect is rendered once after init before its divisor is read.
        brainCharger.init();
        brainCharger.render();
        digitalLotus.init();
        digitalLotus.render();
        // Two thirds of the width, 240, times 10000000.
        assertEquals(2400000000L, ((Number) field(brainCharger, "scaleDivisor")).longValue());
        assertEquals(2400000000L, ((Number) field(digitalLotus, "divisor")).longValue());
        brainCharger.release();
        digitalLotus.release();
    }
}
