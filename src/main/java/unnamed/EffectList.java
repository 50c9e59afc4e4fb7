package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The scene's own running effects; finished ones leave the list, and nothing runs once running
 * is cleared.
 */
public final class EffectList {
    public boolean running = true;
    public Vector effects = new Vector();

    public final void update() {
        // Walks backwards so removing an element skips none; running is checked on each step.
        for (int i = effects.size() - 1; running && i >= 0; i--) {
            if (!((Effect) effects.elementAt(i)).alive) {
                effects.removeElementAt(i);
            }
        }
    }

    public final void draw(Graphics g, BattleScene scene) {
        // Effects clear their own alive while drawing, and update removes them next.
        for (int i = 0; running && i < effects.size(); i++) {
            ((Effect) effects.elementAt(i)).draw(g, scene);
        }
    }
}
