// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics): flips and rotations are
// drawn for real with MIDP 2.0 Graphics.drawRegion. Nokia turns counter-clockwise, MIDP clockwise.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), spriteTransform(manipulation), x, y,
                anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    // Nokia manipulation (FLIP_HORIZONTAL 0x2000, FLIP_VERTICAL 0x4000, ROTATE_90/180/270) -> Sprite.TRANS_*.
    static int spriteTransform(int manipulation) {
        switch (manipulation) {
            case 0: return Sprite.TRANS_NONE;
            case 0x4000: return Sprite.TRANS_MIRROR_ROT180;
            case 0x2000: return Sprite.TRANS_MIRROR;
            case 180: return Sprite.TRANS_ROT180;
            case 0x2000 + 270: return Sprite.TRANS_MIRROR_ROT270;
            case 270: return Sprite.TRANS_ROT90;
            case 90: return Sprite.TRANS_ROT270;
            case 0x2000 + 90: return Sprite.TRANS_MIRROR_ROT90;
            default: throw new IllegalArgumentException("manipulation " + manipulation);
        }
    }
}
