package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something shown for a few frames at a world point; it ends by clearing alive.
 */
public abstract class Effect {
    public boolean alive = true;
    protected int x;
    protected int y;
    /**
     * Frames drawn so far; subclasses advance it and clear alive from it.
     */
    protected int timer;

    protected Effect(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public abstract void draw(Graphics g, BattleScene scene);
}
