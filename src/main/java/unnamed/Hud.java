/*
 * Draws the hero's hp and mp numbers, and runs the talk box in their place. talk opens a DialogBox
 * with the speaker's text and name and sets hidden. While hidden, update passes input to the box
 * and, once it reports finished, releases it and shows the numbers again; draw paints only the
 * box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The hero's hp and sp numbers beside the bars, and the talk box; hidden while a talk is open.
 */
public final class Hud {
    public boolean hidden;
    private DialogBox talk = new DialogBox();

    //打开一段对话
    public final void talk(Actor speaker) {
        talk.showMessage(10, DeviceCanvas.getHeight() - 90, DeviceCanvas.getWidth() - 20, 64, speaker.talk,
                0xFFFFFF, 0, "", speaker.name);
        hidden = true;
    }

    public final void update() {
        if (hidden) {
            talk.handleInput();
            if (talk.finished) {
                hidden = false;
                talk.release();
            }
        }
    }

    public final void draw(Graphics g) {
        if (hidden) {
            talk.draw(g);
            return;
        }
        Actor hero = GameData.hero;
        // The numbers are skipped while the hero's y is 60 or less, or while the letterbox is on.
        if (hero.y > 60 && !Renderer.letterbox) {
            // Digit strips hold ten equal cells, so each cell is a tenth of the strip's width.
            ResourceLoader.drawNumber(g, hero.hp, 142, 1, GameData.heroHpDigits,
                    GameData.heroHpDigits.getWidth() / 10, GameData.heroHpDigits.getHeight(), 4);
            ResourceLoader.drawNumber(g, hero.mp, 142, 9, GameData.heroSpDigits,
                    GameData.heroSpDigits.getWidth() / 10, GameData.heroSpDigits.getHeight(), 4);
        }
    }
}
