/*
 * Draws a spark at a world point, moved into screen space by the camera view, as a plus and an x
 * whose arm length is 3 + 3*timer pixels. The colour is COLOURS[kind mod 6], so kind 7 gives
 * yellow. Each draw advances timer, and alive turns false on the draw that raises it to 5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A short spark where a blow lands; the kind picks its colour.
 */
public final class HitEffect extends Effect {
    private static final int[] COLOURS = { 0xFFFFFF, 0xFFFF00, 0xFF8000, 0x00FFFF, 0xFF00FF, 0xFF4040 };
    private int kind;

    public HitEffect(int x, int y, int kind) {
        super(x, y);
        this.kind = kind;
    }

    public final void draw(Graphics g, BattleScene scene) {
        int sx = x - scene.chunkCamera.viewX;
        int sy = y - scene.chunkCamera.viewY;
        int r = 3 + timer * 3;
        g.setColor(COLOURS[kind % COLOURS.length]);
        g.drawLine(sx - r, sy, sx + r, sy);
        g.drawLine(sx, sy - r, sx, sy + r);
        g.drawLine(sx - r / 2, sy - r / 2, sx + r / 2, sy + r / 2);
        g.drawLine(sx - r / 2, sy + r / 2, sx + r / 2, sy - r / 2);
        alive = ++timer < 5;
    }
}
