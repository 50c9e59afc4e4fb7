package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Word-wrapped, centred text in a box, scrolling by whole lines when it is too tall.
 */
public final class ScrollPanel {

    private int left;
    private int top;
    private int width;
    private int height;

    private Vector lines = new Vector(); //由字切割得到所有的行文本

    public int color = 0xFFFFFF;    //文本颜色

    public Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

    public int scrollY; //如果文本高度超过了默认文本高度，则会启用这几个行号
    private int lastLine;

    public int scrollDirection; //待执行的滚动：-1向上，-2向下，0不动

    public ScrollPanel(int left,int top,int width,int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public final synchronized void setText(String s) {
        if (lines != null) {
            lines.removeAllElements();
        }
        // Short text leaves scrollY and lastLine as they were; paint and isAtEnd then do not use
        // them.
        lines = wrap(s,width,font); //wrap强制切割成行文本
    }

    public final void paint(Graphics g) {
        g.setColor(color);
        g.setFont(font);
        
        //把缓存数据转成行字符串数组
        String[] words;
        int first;
        int last;
        // Lines and the scroll range are copied under the lock so a setText running at the same
        // time cannot change them mid-paint.
        synchronized (this) {
            words = new String[lines.size()]; //求有多少行
            for (int i = 0; i < lines.size(); i++) {
                words[i] = ((String) lines.elementAt(i)); //取每一行
            }
            first = scrollY;
            last = lastLine;
        }
        
        // Scroll mode is chosen by the same test as in wrap, which set scrollY and lastLine.
        if (words.length * font.getHeight() >= height) { //超出指定高度就只画scrollY到lastLine之间的行
            // In scroll mode the lines are drawn from the top of the box, not centred.
            for (int i = first; i < last; i++) {
                g.drawString(words[i],left + (width >> 1),top + (i - first) * font.getHeight(), Graphics.HCENTER | Graphics.TOP);
            }

            int px = left + (width >> 1);
            g.setColor(0xFFFFFF);
            if (first > 0) {    //上箭头：还可以往上滚动
                // Up arrow 12 px wide and 6 tall, inside the top edge of the box.
                g.fillTriangle(px,top + 1,
                        px - 6,
                        top + 7,px + 6,top + 7);
            }
            if (last != words.length) { //下箭头：还可以往下滚动
                // Down arrow sits just below the bottom edge of the box.
                g.fillTriangle(px - 6,
                        top + height + 1,px + 6,
                        top + height + 1,px,top + height + 7);
            }
        } else {
            for (int i = 0; i < words.length; i++) {
                g.drawString(words[i], left + (width >> 1), //文字水平居中
                        top + (height - words.length * font.getHeight()) / 2 + font.getHeight() * i, Graphics.HCENTER | Graphics.TOP);
            }
        }
        // Resets the clip to a fixed 240 by 320 area, not to the caller's clip.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Applies the pending scroll (-1 up, -2 down, 0 none), then paints. The flag is not used.
     */
    public final void draw(Graphics g,boolean b) {
        // The direction is not cleared here: left at -2 it scrolls one line on every draw.
        if (scrollDirection == -1) {
            scrollUp();
        } else if (scrollDirection == -2) {
            scrollDown();
        }
        paint(g);
    }

    //文本是否已经滚动到底（或者不需要滚动）
    public final boolean isAtEnd() {
        // Also true for text that fits, so a caller can end on it without checking whether
        // scrolling is on.
        return lines.size() * font.getHeight() < height || lastLine >= lines.size();
    }

    public final void scrollUp() {
        // The window keeps its size; it stops at the first line.
        if (scrollY > 0) {
            scrollY--;
            lastLine--;
        }
    }

    public final void scrollDown() {
        // Can move until lastLine equals the line count; that hides the down arrow.
        if (lastLine < lines.size()) {
            scrollY++;
            lastLine++;
        }
    }

    private Vector wrap(String string,int width,Font font) {
        Vector v = new Vector();
        char[] chars = string.toCharArray();
        StringBuffer buffer = new StringBuffer(10);
        int w = 0;
        boolean lineDone = false;
        for (int i = 0,length = chars.length; i < length; i++) {
            char c = chars[i];
            // The newline is not kept; "\n\n" gives two empty lines.
            if (c == '\n') {
                lineDone = true;
            } else {
                buffer.append(c);
                w = font.stringWidth(buffer.toString());
                // The character that overflows is removed and i is stepped back so it begins the
                // next line; a character too wide for any line stands alone on its own.
                if (w >= width && buffer.length() > 1) {
                    lineDone = true;
                    buffer.deleteCharAt(buffer.length() - 1);
                    i--;
                }
                // The last character ends the line, so trailing text is not lost; an empty string
                // gives no lines.
                if (i == length - 1) {
                    lineDone = true;
                }
            }
            if (lineDone) {
                v.addElement(buffer.toString());
                buffer = new StringBuffer(10);
                lineDone = false;
            }
        }
        // Same >= test as paint: 7 lines of 16 px in a 100 px box scroll, 6 lines (96 px) are
        // centred.
        if ((v.size()) * font.getHeight() >= height) { //得出一屏能显示的行范围
            scrollY = 0;
            // Visible lines = height / font height, e.g. 100 / 16 = 6 lines.
            lastLine = height / (font.getHeight());
        }
        return v;
    }
}
