import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/** Starts the MIDlet in MicroEmulator's headless host, once a JVM, and drives it as a user does. */
final class Emulator {
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            org.microemu.app.Headless.main(
                    new String[] {"--appclassloader", "system", "AstralEffects"});
            started = true;
        }
        settle();
    }

    /** Queues the key on the emulator's event thread, as a key press does, and waits for it. */
    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        settle();
    }

    /** Waits until all that is queued on the event thread, a playing visual's frame too, ran. */
    private static void settle() {
        onEventThread(new Runnable() {
            public void run() {
            }
        });
    }

    /** What the canvas paints now, painted on the event thread between two frames. */
    static int[] screen() {
        final int w = GameCanvas.getScreenWidth();
        final int h = GameCanvas.getScreenHeight();
        final int[] pixels = new int[w * h];
        onEventThread(new Runnable() {
            public void run() {
                Image image = Image.createImage(w, h);
                GameCanvas.getInstance().paint(image.getGraphics());
                image.getRGB(pixels, 0, w, 0, 0, w, h);
            }
        });
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xffffff;
        }
        return pixels;
    }

    /** A field the tests look at that the app keeps private; owner is null for a static one. */
    static Object field(Class type, Object owner, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void onEventThread(final Runnable task) {
        final CountDownLatch done = new CountDownLatch(1);
        AstralEffects.display.callSerially(new Runnable() {
            public void run() {
                task.run();
                done.countDown();
            }
        });
        try {
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("the event thread did not get to the queued task");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
