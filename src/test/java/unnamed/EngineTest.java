/*
 * Checks the engine's key state and the Router's switching between frames. The loop is paused and
 * a Counting layer is made current, so frames run without a real scene and the counts show what
 * the engine called.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

public class EngineTest {
    /** A layer that counts what the engine does to it. */
    static final class Counting implements GameLayer {
        int entered, exited, updates, ticks;

        public void enter() {
            entered++;
        }

        public void exit() {
            exited++;
        }

        public void update() {
            updates++;
        }

        public void tick() {
            ticks++;
        }

        public void render(Graphics g) {
        }
    }

    private Counting layer;

    @Before
    public void quietLayer() throws Exception {
        Emulator.start("main.Main");
        DeviceCanvas.getInstance().pause();
        layer = new Counting();
        Router.instance.current = layer;
        // Clears any key state left over from earlier tests.
        DeviceCanvas.resetInput();
    }

    @Test
    public void aKeyIsHeldUntilReleasedButWentDownOnlyInTheNextFrame() throws Exception {
        DeviceCanvas engine = DeviceCanvas.getInstance();
        Emulator.key(-1);                       // up arrow, pressed and released before the frame
        Emulator.frames(1);
        // Press and release both came before the frame, yet that frame reports the key as down and
        // newly pressed; the next frame reports neither.
        assertTrue(engine.wasPressed(4100));
        assertTrue(engine.isPressed(1 << 12));
        assertTrue(engine.isReady());
        assertEquals(-1, GameData.dialogResult);
        Emulator.frames(1);
        assertFalse(engine.wasPressed(4100));
        assertFalse(engine.isReady());

        DeviceCanvas.screen.keyPressed('8');    // keypad 8 is held across frames
        Emulator.frames(2);
        // A held key stays down across frames, but it counts as newly pressed only in its first
        // frame.
        assertTrue(engine.isPressed(8448));
        assertFalse(engine.wasPressed(8448));
        assertFalse(engine.isPressed(1 << 13)); // not the down arrow
        DeviceCanvas.screen.keyPressed(-7);
        // resetInput drops held keys without any release; the releases at the end leave the
        // emulator's own key state tidy.
        DeviceCanvas.resetInput();
        Emulator.frames(1);
        assertFalse(engine.isPressed(8448 | 262144));
        assertFalse(engine.isReady());
        DeviceCanvas.screen.keyReleased('8');
        DeviceCanvas.screen.keyReleased(-7);
    }

    @Test
    public void navigationSwitchesLayersBetweenFrames() {
        Router.instance.navigate((byte) 1, true);
        // navigate only records the request: the current layer is unchanged and not yet exited
        // until a frame runs.
        assertSame(layer, Router.instance.current);
        assertEquals(0, layer.exited);
        Emulator.frames(1);
        assertEquals(1, layer.exited);
        assertTrue(Router.instance.current instanceof MainMenuScreen);

        Counting kept = new Counting();
        Router.instance.current = kept;
        Router.instance.navigate((byte) 3, false);
        GameData.newGame = true;
        Emulator.frames(1);
        // With release false, the old layer is replaced without its exit being called.
        assertEquals(0, kept.exited);
        assertTrue(Router.instance.current instanceof BattleScene);
    }
}
