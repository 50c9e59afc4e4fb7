package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen surface the game draws on and takes keys from. Shown while no game runs, it
 * starts the game on itself.
 */
public final class StartScreen extends Canvas {
    private final MIDlet owner;

    public StartScreen(MIDlet owner) {
        this.owner = owner;
        setFullScreenMode(true);
    }

    protected void showNotify() {
        // Only the first showNotify starts the game; later returns to this canvas do not restart
        // it.
        if (DeviceCanvas.screen == null) {
            DeviceCanvas.getInstance().start(this, this.owner);
        }
    }

    protected void paint(Graphics g) {
        // A screen shake translates the whole frame; each frame starts from the origin again.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        DeviceCanvas.getInstance().paint(g);
    }

    protected void keyPressed(int keyCode) {
        // Both the raw code and the game action go on, so keys with action 0, such as soft keys,
        // still reach the game.
        DeviceCanvas.getInstance().keyDown(keyCode, action(keyCode));
    }

    protected void keyReleased(int keyCode) {
        DeviceCanvas.getInstance().keyUp(keyCode, action(keyCode));
    }

    //软键等没有游戏动作的键码会抛异常，按0处理
    private int action(int keyCode) {
        // getGameAction throws for codes with no game action.
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
