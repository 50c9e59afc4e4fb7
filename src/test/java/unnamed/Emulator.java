package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots MicroEmulator headless in the test JVM (240x320 screen, RMS in memory) and feeds keys to it.
 * Key codes of its device: UP -1, DOWN -2, LEFT -3, RIGHT -4, FIRE -5, left soft -6, right soft -7.
 */
final class Emulator {
    private static MIDlet midlet;

    private Emulator() {
    }

    /** Starts the MIDlet unless it already runs; returns once startApp ran and its screen was set. */
    static synchronized MIDlet start(String midletClass) throws InterruptedException {
        // Restarts when nothing runs, the MIDlet ended, or another MIDlet class is asked for.
        if (midlet == null || midletEnded() || !midlet.getClass().getName().equals(midletClass)) {
            // The system class loader puts the MIDlet and the tests on the same classes, so
            // statics like Router.instance are shared.
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                    "--resizableDevice", "240", "320", midletClass});
            midlet = MIDletBridge.getCurrentMIDlet();
            // Waits for the work startApp queued on the event thread.
            sync();
        }
        return midlet;
    }

    /** True once the MIDlet called notifyDestroyed: MicroEmulator then starts its launcher; the JVM lives on. */
    static boolean midletEnded() {
        // Compared by identity: any other current MIDlet means ours has ended.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Presses and releases a key as the phone would, on the display's event thread, and waits for both. */
    static void key(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Both events are queued on the event thread; sync waits until they ran.
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        sync();
    }

    /** Waits until the event thread has handled all that was queued before (keys, callSerially). */
    static void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after all events queued before it, so the latch opens only then.
        Display.getDisplay(midlet).callSerially(done::countDown);
        // Gives up after 10 seconds instead of hanging the test run.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("event thread stuck");
        }
    }

    /** Runs n frames of the game on the test thread, as the engine's loop would; the loop must be paused. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Runs on the test thread; the engine loop must be paused or frames would run twice.
            DeviceCanvas.getInstance().frame();
        }
    }

    /** Boots main.Main, pauses its loop so the test steps the frames, and opens screen 3 or 1. */
    static void open(int screen) throws InterruptedException {
        start("main.Main");
        // Paused before navigating, so no engine frame runs between the request and the test's own
        // frame.
        DeviceCanvas.getInstance().pause();
        Router.instance.navigate((byte) screen, true);
        // One frame lets the router enter the requested screen.
        frames(1);
    }

    /** Holds a key down for n frames. */
    static void hold(int keyCode, int n) {
        // Calls the canvas directly on the test thread, so the key is down for exactly these n
        // frames.
        DeviceCanvas.screen.keyPressed(keyCode);
        frames(n);
        DeviceCanvas.screen.keyReleased(keyCode);
    }
}
