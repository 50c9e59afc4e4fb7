package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A number rising over a figure. Kind 0 shows the immune mark, 1 the dodge mark, 2 crit digits,
 * 3 an enemy's loss and 4 the hero's loss.
 */
public final class DamageNumber extends Effect {
    public int value;
    public int kind;

    public DamageNumber(int x, int y, int value, int kind) {
        super(x, y);
        this.value = value;
        this.kind = kind;
    }

    public final void draw(Graphics g, BattleScene scene) {
        int sx = x - scene.chunkCamera.viewX;
        // Rises 2 px per frame, so the last of its 12 frames is 22 px up.
        int sy = y - scene.chunkCamera.viewY - timer * 2;
        if (kind == 0) {
            g.drawImage(GameData.immuneImage, sx, sy, Graphics.TOP | Graphics.HCENTER);
        } else if (kind == 1) {
            g.drawImage(GameData.dodgeImage, sx, sy, Graphics.TOP | Graphics.HCENTER);
        } else {
            Image digits = kind == 2 ? GameData.blastHitDigits
                    : kind == 3 ? GameData.lostHpDigits : GameData.heroLostHpDigits;
            // The digit image holds ten glyphs of equal width.
            ResourceLoader.drawNumber(g, value, sx, sy, digits, digits.getWidth() / 10, digits.getHeight(), 1);
        }
        // The timer advances only when the number is drawn.
        alive = ++timer < 12;
    }
}
