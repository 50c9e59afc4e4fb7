// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics): flips and rotations are
// drawn for real with MIDP 2.0 Graphics.drawRegion. Nokia turns counter-clockwise, MIDP clockwise.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), spriteTransform(manipulation), x, y,
                anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    // Nokia manipulation -> Sprite.TRANS_*.
    static int spriteTransform(int manipulation) {
        switch (manipulation) {
            case 0: return Sprite.TRANS_NONE;
            case FLIP_VERTICAL: return Sprite.TRANS_MIRROR_ROT180;
            case FLIP_HORIZONTAL: return Sprite.TRANS_MIRROR;
            case ROTATE_180: return Sprite.TRANS_ROT180;
            case FLIP_HORIZONTAL | ROTATE_270: return Sprite.TRANS_MIRROR_ROT270;
            case ROTATE_270: return Sprite.TRANS_ROT90;
            case ROTATE_90: return Sprite.TRANS_ROT270;
            case FLIP_HORIZONTAL | ROTATE_90: return Sprite.TRANS_MIRROR_ROT90;
            // Combinations not listed here, such as both flips together or a vertical flip with a
            // rotation, throw in this stub, while the Nokia API accepts any mix of flips and
            // rotations.
            default: throw new IllegalArgumentException("manipulation " + manipulation);
        }
    }
}
