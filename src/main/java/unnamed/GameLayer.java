package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen the engine runs: entered and left by the Router, stepped by update then tick each
 * frame, and drawn by render.
 */
public interface GameLayer {
    void enter();

    void exit();

    /**
     * update, tick and render all run under the engine's lock.
     */
    void update();

    void tick();

    void render(Graphics g);
}
