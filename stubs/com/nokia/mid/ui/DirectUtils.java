// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectUtils), which MicroEmulator lacks.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
