import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** In a JVM of its own: once the MIDlet ends, the emulator shows its own launcher. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws InterruptedException {
        Emulator.start();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof AstralEffects);
        // The right soft key opens Options at About; three downs reach Exit.
        Emulator.press(-7);
        for (int i = 0; i < 3; i++) {
            Emulator.press(-2);
        }
        assertEquals(0, AstralEffects.selectedOption);
        // The ended MIDlet's event thread takes no more tasks, so this waits for the launcher.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-6);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof AstralEffects; i++) {
            Thread.sleep(100);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof AstralEffects);
    }
}
