package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Word-wrapped, centred text in a box, scrolling by whole lines when it is too tall.
 */
public final class TextPanel {

    private int left;
    private int top;
    private int width;
    private int height;

    private Vector lines = new Vector(); //由字切割得到所有的行文本

    private int color = 0xFFFFFF;    //文本颜色

    public Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

    private int firstLine; //如果文本高度超过了默认文本高度，则会启用这几个行号
    private int lastLine;

    public TextPanel(int left,int top,int width,int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.font = this.font;
    }

    public final synchronized void setText(String s) {
        if (lines != null) {
            lines.removeAllElements();
        }
        lines = null;
        // The wrap width is width minus left, not the box width.
        lines = wrap(s,width - left,font); //wrap强制切割成行文本
    }

    public final void paint(Graphics g) {
        g.setColor(color);
        g.setFont(font);
        
        //把缓存数据转成行字符串数组
        String[] words;
        // Lines are copied under the lock so a setText running at the same time cannot change the
        // list mid-paint.
        synchronized (this) {
            words = new String[lines.size()]; //求有多少行
            for (int i = 0; i < lines.size(); i++) {
                words[i] = ((String) lines.elementAt(i)); //取每一行
            }
        }
        
        // Scroll mode is chosen by the same test as in wrap, which set firstLine and lastLine.
        if (words.length * font.getHeight() >= height) { //超出指定高度就只画firstLine到lastLine之间的行
            for (int i = firstLine; i < lastLine; i++) {
                // Shift is applied after the add, so x is (left + width) / 2.
                g.drawString(words[i],left + width >> 1,top + (i - firstLine) * font.getHeight(), Graphics.HCENTER | Graphics.TOP);
            }

            int px = width >> 1;
            g.setColor(0xFFFFFF);
            if (firstLine > 0) {    //上箭头：还可以往上滚动
                g.fillTriangle(px,1,
                        px - 6,
                        7,px + 6,7);
            }
            if (lastLine != words.length) { //下箭头：还可以往下滚动
                g.fillTriangle(px - 6,
                        height + 1,px + 6,
                        height + 1,px,height + 7);
            }
        } else {
            for (int i = 0; i < words.length; i++) {
                g.drawString(words[i], left + width >> 1, //文字水平居中
                        top + (height - words.length * font.getHeight()) / 2 + font.getHeight() * i, Graphics.HCENTER | Graphics.TOP);
            }
        }
        // Resets the clip to a fixed 240 by 320 area, not to the caller's clip.
        g.setClip(0, 0, 240, 320);
    }

    public final void scrollUp() {
        if (firstLine > 0) {
            firstLine--;
            lastLine--;
        }
    }

    public final void scrollDown() {
        if (lastLine < lines.size()) {
            firstLine++;
            lastLine++;
        }
    }

    private Vector wrap(String string,int width,Font font) {
        Vector v = new Vector();
        char[] chars = string.toCharArray();
        StringBuffer buffer = new StringBuffer(10);
        int w = 0;
        boolean b = false;
        for (int i = 0,length = chars.length; i < length; i++) {
            char c = chars[i];
            // 110 is the char 'n', so every letter n also breaks a line and is dropped.
            if ((c == '\n') || (c == 110)) {
                b = true;
            } else {
                buffer.append(c);
                w = font.stringWidth(buffer.toString());
                // The character that overflows is removed and i is stepped back so it begins the
                // next line.
                if (w >= width) {
                    b = true;
                    buffer.deleteCharAt(buffer.length() - 1);
                    i--;
                }
                if (i == length - 1) {
                    b = true;
                }
            }
            if (b) {
                v.addElement(buffer.toString());
                buffer = new StringBuffer(10);
                b = false;
            }
        }
        if ((v.size()) * font.getHeight() >= height) { //得出一屏能显示的行范围
            firstLine = 0;
            // Visible lines = height / font height, e.g. 100 / 16 = 6 lines.
            lastLine = height / (font.getHeight());
        }
        return v;
    }
}
