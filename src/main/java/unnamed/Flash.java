package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The level-up mark, rising over the hero for a moment.
 */
public final class Flash extends Effect {

    public Flash(int x, int y) {
        super(x, y);
    }

    public final void draw(Graphics g, BattleScene scene) {
        g.drawImage(GameData.levelUpImage, x - scene.chunkCamera.viewX, y - scene.chunkCamera.viewY - timer,
                Graphics.BOTTOM | Graphics.HCENTER);
        // Rises 1 px per frame and ends after 20 frames, about 1.2 s.
        alive = ++timer < 20;
    }
}
