package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Leaving a scene: its image covers the screen from the top down, then the game goes on to
 * GameData.exitTarget.
 */
public final class Transition {
    private static final int STEPS = 10;
    private Image image;
    private int step;

    public Transition(Image image) {
        this.image = image;
    }

    public final void update(BattleScene scene) {
        // Navigates only on the tenth update; later updates run step past STEPS without a second
        // request.
        if (++step == STEPS) {
            Router.instance.navigate((byte) GameData.exitTarget, true);
        }
    }

    public final void draw(Graphics g, BattleScene scene) {
        // A tenth more each step: on a 320 px high screen step 3 covers 96 px.
        int covered = DeviceCanvas.getHeight() * step / STEPS;
        // Whole images are drawn, so the last row may reach up to one image height past covered.
        for (int y = 0; y < covered; y += image.getHeight()) {
            for (int x = 0; x < DeviceCanvas.getWidth(); x += image.getWidth()) {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
