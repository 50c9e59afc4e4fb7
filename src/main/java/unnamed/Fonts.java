/*
 * Holds the one small plain system font for game text.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
    //游戏统一使用的小号系统字体
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
