package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scene's drawing planes and camera flags: plane 0 clears the screen and applies the screen
 * shake, plane 1 draws the figures' ground shadows, and the overlay draws the map above them.
 */
public final class Renderer {
    public static boolean letterbox;
    public static int letterboxHeight;
    public static boolean followingTarget;
    public static boolean followingIndexed;
    public static int followIndex;
    public static int targetX;
    public static int targetY;
    public static boolean shaking;
    public static int shakeTimer;
    public static boolean blocked;

    public static void drawLayer(Graphics g, int n) {
        if (n == 0) {
            DeviceCanvas.drawBackground(g, 0);
            if (shaking) {
                // Alternates +3 and -3 px by frame; the shift holds for the rest of the frame
                // until StartScreen.paint resets it.
                g.translate(shakeTimer % 2 == 0 ? 3 : -3, 0);
                // shakeTimer 4 gives four shaken frames; shaking ends as the timer reaches 0.
                shaking = --shakeTimer > 0;
            }
        } else if (n == 1 && GameData.actors != null) {
            // The camera comes from the hero's map scene, not from a parameter.
            TileMap view = GameData.hero.map.scene.chunkCamera;
            for (int i = 0; i < GameData.actors.length; i++) {
                Actor a = GameData.actors[i];
                // Only live, active, animated actors of type 1 or 2 get a shadow, centred on their
                // x,y.
                if (a.animated && a.active && !a.dead && (a.type == 1 || a.type == 2)) {
                    g.drawImage(GameData.shadowImage, a.x - view.viewX, a.y - view.viewY,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
    }

    public static void drawOverlay(Graphics g, BattleScene scene) {
        scene.chunkCamera.renderOverlay(g);
    }
}
