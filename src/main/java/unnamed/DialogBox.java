/*
 * Draws and drives three kinds of popup for a J2ME game: a message box with a speaker name tab and
 * portrait, a centred option menu, and a timed notice. The flags visible, menuMode and timedMode
 * select the mode. Each show method sets them to that mode's combination, and draw and handleInput
 * act only on those three combinations. The second constructor adds a purchase flow. open reads an
 * offer from a text resource and shows a two-option menu. handle then takes raw key codes and, on
 * confirm, sends a text message through the Wireless Messaging API and reports the outcome to the
 * BattleScene. Other callers poll chosen, result and finished to learn what the player did.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class DialogBox {
    /**
     * Frame position and size of whichever popup was shown last. showMessage takes all four from
     * the caller, showMenu centres the box on screen, and showTimed sets only the size because
     * drawTimed centres the frame itself.
     */
    public int boxX, boxY;
    public int boxWidth, boxHeight;
    /**
     * Font height raised to at least 20 pixels. It spaces the menu rows and offsets the timed
     * notice's text.
     */
    private int rowHeight;
    /**
     * Narrowed to a byte by showMenu and used only for the menu height. The drawing and key loops
     * use options.length instead.
     */
    private byte optionCount;
    private int selectedIndex;
    public Image portrait;
    public ScrollPanel textView;
    /**
     * With visible and timedMode this picks the mode. Any combination other than the three the
     * show methods set makes draw and handleInput do nothing.
     */
    private boolean menuMode;
    public boolean visible;
    public String message;
    public int style;
    public String[] lines;
    public int nameColor;
    private String[] options;
    public String speaker;
    public int lineHeight;
    public int nameWidth;
    private boolean portraitOnRight;
    private String title;
    private int[] optionValues;
    /**
     * Entry of optionValues for the chosen option. It is meaningful only once chosen is true.
     */
    public int result;
    public boolean chosen;
    /**
     * Set by handleInput when the player confirms while the message text is already at its end.
     */
    public boolean finished;
    /**
     * Frames left before the timed notice closes by itself. showTimed sets it to 30 and drawTimed
     * counts it down.
     */
    private int timer;
    public boolean timedMode;
    public ImageTransform drawer;

    private int screenWidth, screenHeight;
    private int upKey, downKey, okKey, backKey;
    private BattleScene scene;
    private String number;   //短信号码
    private String body;     //短信内容
    /**
     * Marks that a send failed, so that the key pressed after the failure notice closes declines
     * the offer.
     */
    private boolean failed;

    public DialogBox() {
        this.drawer = new ImageTransform();
    }

    /**
     * The purchase form: the screen size, the raw key codes that move up and down, confirm and go
     * back, and the scene that is told the outcome.
     */
    public DialogBox(int width, int height, int upKey, int downKey, int okKey, int backKey, BattleScene scene) {
        // Chaining to the no-argument constructor means the purchase form also gets a drawer.
        this();
        this.screenWidth = width;
        this.screenHeight = height;
        this.upKey = upKey;
        this.downKey = downKey;
        this.okKey = okKey;
        this.backKey = backKey;
        this.scene = scene;
    }

    /**
     * Reads the offer for type (a line "type=text,number,body") and shows it with 确定 / 返回.
     */
    public final void open(String path, int type) {
        // The lookup key is the type number as text, so type 3 selects the entry written after
        // "3=". The offer needs at least three values for the indexing below.
        String[] offer = ResourceLoader.getConfigValues(ResourceLoader.readTextResource(path), "" + type);
        this.number = offer[1];
        this.body = offer[2];
        // Cleared so that a failure left over from an earlier offer cannot dismiss this one on its
        // first key.
        this.failed = false;
        // 确定 maps to 1 and 返回 to 0, and handle reads 0 as a decline. The box is 20 pixels narrower
        // than the screen.
        showMenu(new String[] { "确定", "返回" }, 2, new int[] { 1, 0 }, offer[0], this.screenWidth - 20);
    }

    /**
     * One raw key code: up and down move, confirm chooses, back declines. Confirming 确定 sends
     * the SMS: sent grants the offer, refused shows a notice and then declines.
     */
    public final void handle(int keyCode) {
        if (this.menuMode) {
            if (keyCode == this.upKey) {
                // Adding length - 1 before the modulo steps back with wraparound and keeps the
                // remainder non-negative. With two options, index 0 becomes (0 + 2 - 1) % 2 = 1.
                this.selectedIndex = (this.selectedIndex + this.options.length - 1) % this.options.length;
            } else if (keyCode == this.downKey) {
                this.selectedIndex = (this.selectedIndex + 1) % this.options.length;
            } else if (keyCode == this.backKey) {
                // Menu mode is cleared before the scene is notified, so draw stops painting the
                // menu from this frame on.
                this.menuMode = false;
                this.scene.onDismiss();
            } else if (keyCode == this.okKey) {
                this.menuMode = false;
                this.result = this.optionValues[this.selectedIndex];
                this.chosen = true;
                // An option value of 0 declines exactly as the back key does. Any other value
                // attempts the send.
                if (this.result == 0) {
                    this.scene.onDismiss();
                } else if (send()) {
                    this.scene.grantOffer();
                } else {
                    this.failed = true;
                    // The notice is 40 pixels narrower than the screen and a fifth of its height.
                    // Style 1 draws the text as one outlined line without wrapping.
                    showTimed(this.screenWidth - 40, this.screenHeight / 5, "发送失败，请稍后再试", 1);
                }
            }
        } else if (this.timedMode) {
            // Only the confirm key closes the notice early. Otherwise drawTimed closes it after 30
            // frames.
            if (keyCode == this.okKey) {
                this.timedMode = false;
            }
        } else if (this.failed) {
            // Once the failure notice is gone, the next key of any code declines the offer, and
            // only once.
            this.failed = false;
            this.scene.onDismiss();
        }
    }

    private boolean send() {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + this.number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(this.body);
            connection.send(message);
            // The finally block still closes the connection after this return. A failure on close
            // is only logged and does not change the result.
            return true;
        } catch (Exception e) {
            DeviceCanvas.getInstance().log("短信发送失败：" + e);
            return false;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    DeviceCanvas.getInstance().log("短信连接关闭失败：" + e);
                }
            }
        }
    }

    public final void showMessage(int x, int y, int width, int height, String text, int color, int side, String portraitFile, String speakerName) {
        // The text panel is inset 12 pixels on the left and right and 2 pixels on the top and
        // bottom inside the frame.
        this.textView = new ScrollPanel(x + 12, y + 2, width - 24, height - 4);
        this.textView.setText(text);
        this.textView.color = color;
        this.speaker = speakerName;
        this.nameColor = color;
        // The tab that drawMessage puts above the box is sized from this measured name width.
        this.nameWidth = Fonts.font.stringWidth(speakerName);
        this.lineHeight = Fonts.font.getHeight();
        this.boxX = x;
        this.boxY = y;
        this.boxWidth = width;
        this.boxHeight = height;
        this.visible = true;
        this.menuMode = false;
        this.timedMode = false;
        this.finished = false;
        this.message = text;
        // Side 0 puts the portrait on the left. Any other value puts it on the right.
        if (side == 0) {
            this.portraitOnRight = false;
        }
        else {
            this.portraitOnRight = true;
        }
        // Cleared first so that a speaker with no matching image shows no portrait rather than the
        // previous one.
        this.portrait = null;
        try {
            // A speaker name ending in one of these suffixes gets a fixed portrait. For any other
            // name, portraitFile is used only when it is longer than one character.
            if (speaker.endsWith("刑翟")) {
                portrait = ResourceLoader.loadImage("/roleAndMap/touxiang1.ps");
            } else if (speaker.endsWith("女娃")) {
                portrait = ResourceLoader.loadImage("/roleAndMap/touxiang2.ps");
            } else if (speaker.endsWith("采雪")) {
                portrait = ResourceLoader.loadImage("/roleAndMap/touxiang3.ps");
            } else if (speaker.endsWith("毕方")) {
                portrait = ResourceLoader.loadImage("/roleAndMap/touxiang4.ps");
            } else if (speaker.endsWith("苏")) {
                portrait = ResourceLoader.loadImage("/roleAndMap/touxiang5.ps");
            } else if (speaker.endsWith("刑天")) {
                portrait = ResourceLoader.loadImage("/roleAndMap/touxiang6.ps");
            } else if (speaker.endsWith("炎帝")) {
                portrait = ResourceLoader.loadImage("/roleAndMap/touxiang7.ps");
            } else if(portraitFile.length() > 1){

                // Everything from "png" onward is replaced by "ps". For "a1.png", indexOf gives 3,
                // so the file becomes "a1." + "ps" = "a1.ps", looked up under /roleAndMap/.
                int index = portraitFile.indexOf("png");
                if (index != -1) {
                    portraitFile = portraitFile.substring(0, index) + "ps";
                }

                try {
                    portrait = ResourceLoader.loadImage("/roleAndMap/"+portraitFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void drawMessage(Graphics g) {
        // The frame is painted first so that the text panel, portrait and name tab all draw over
        // it.
        this.drawFrame(g, GameData.frameImage, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        this.textView.draw(g, false);
        // With the portrait on the right, the name tab sits at the box's left edge. With it on the
        // left, the tab sits at the screen's right edge.
        if (this.portraitOnRight) {
            if (this.portrait != null) {
                // Anchored at its bottom right, the portrait sits on the box's top edge 5 pixels
                // from the screen's right edge.
                g.drawImage(this.portrait, DeviceCanvas.getWidth() - 5, this.boxY, Graphics.RIGHT | Graphics.BOTTOM);
            }
            g.setColor(this.nameColor);
            // The tab sits directly above the box: it is lineHeight + 10 tall with its bottom at
            // boxY, and nameWidth + 30 wide, leaving 15 pixels on each side of the name.
            this.drawFrame(g, GameData.frameImage, this.boxX, this.boxY - this.lineHeight - 10, this.nameWidth + 30, this.lineHeight + 10);
            // The name's baseline is 8 pixels above the box top, centred in the tab.
            g.drawString(this.speaker, this.boxX + (this.nameWidth + 30) / 2, this.boxY - 8, Graphics.HCENTER | Graphics.BASELINE);
        } else {
            if (this.portrait != null) {
                // Anchored at its bottom left, the portrait sits on the box's top edge 5 pixels
                // from the screen's left edge.
                g.drawImage(this.portrait, 5, this.boxY, Graphics.LEFT | Graphics.BOTTOM);
            }
            g.setColor(this.nameColor);
            this.drawFrame(g, GameData.frameImage, DeviceCanvas.getWidth() - this.nameWidth - 30, this.boxY - this.lineHeight - 10, this.nameWidth + 30, this.lineHeight + 10);
            g.drawString(this.speaker, DeviceCanvas.getWidth() - (this.nameWidth + 30) / 2, this.boxY - 8, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    /**
     * Drops the text panel and portrait. showMessage or showTimed builds a new panel before
     * message or timed drawing needs one.
     */
    public final void release() {
        this.textView = null;
        this.portrait = null;
    }

    public final void showMenu(String[] options, int optionCount, int[] optionValues, String title, int boxWidth) {
        this.options = options;
        this.optionCount = (byte) optionCount;
        this.optionValues = optionValues;
        this.title = title;
        this.rowHeight = Fonts.font.getHeight();
        if (this.rowHeight <= 20) {
            this.rowHeight = 20;
        }
        // One row for the title plus one per option. Two options with 20-pixel rows give a
        // 60-pixel box.
        this.boxHeight = this.rowHeight * (this.optionCount + 1);
        this.boxWidth = boxWidth;
        // One extra row is subtracted before halving, which puts the box half a row above true
        // centre. On a 320-pixel screen with a 60-pixel box and 20-pixel rows, boxY is (320 - 60 -
        // 20) / 2 = 120.
        this.boxY = (DeviceCanvas.getHeight() - this.boxHeight - this.rowHeight) / 2;
        this.boxX = (DeviceCanvas.getWidth() - boxWidth) / 2;
        this.menuMode = true;
        // visible marks message mode, so it must be false for draw and handleInput to treat this
        // as a menu.
        this.visible = false;
        this.timedMode = false;
        this.chosen = false;
        // Every new menu starts on its first option.
        this.selectedIndex = 0;
    }

    private void drawMenu(Graphics g) {
        g.setFont(Fonts.font);
        this.drawFrame(g, GameData.frameImage, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        g.setColor(16777215);
        // The title's top is half a row below the box top. Option n is drawn one row further down
        // per index, at boxY + rowHeight / 2 + rowHeight * (n + 1).
        g.drawString(this.title, DeviceCanvas.getWidth() >> 1, this.boxY + this.rowHeight / 2, Graphics.HCENTER | Graphics.TOP);
        int n = 0;
        while (n < this.options.length) {
            if (this.selectedIndex == n) {
                g.setColor(203, 208, 9);
            } else {
                g.setColor(16777215);
            }
            g.drawString(this.options[n], DeviceCanvas.getWidth() >> 1, this.boxY + this.rowHeight / 2 + this.rowHeight * (n + 1), Graphics.HCENTER | Graphics.TOP);
            ++n;
        }
        g.setColor(203, 208, 9);
        // Two rounded rectangles one pixel apart make a 2-pixel outline around the selected row.
        // The row's width is boxWidth - 10, centred on the screen, and its top matches that
        // option's text top.
        g.drawRoundRect((DeviceCanvas.getWidth() >> 1) - (this.boxWidth - 10) / 2 - 1, this.boxY + this.rowHeight / 2 + this.rowHeight * (this.selectedIndex + 1) - 1, this.boxWidth - 10 + 2, this.rowHeight + 2, 8, 8);
        g.drawRoundRect((DeviceCanvas.getWidth() >> 1) - (this.boxWidth - 10) / 2, this.boxY + this.rowHeight / 2 + this.rowHeight * (this.selectedIndex + 1), this.boxWidth - 10, this.rowHeight, 8, 8);
    }

    public final void showTimed(int width, int height, String text, int style) {
        this.style = style;
        this.visible = false;
        this.menuMode = false;
        this.timedMode = true;
        this.boxWidth = width;
        this.boxHeight = height;
        this.message = text;
        // 30 calls to draw before the notice closes by itself.
        this.timer = 30;
        this.rowHeight = Fonts.font.getHeight();
        if (this.rowHeight <= 20) {
            this.rowHeight = 20;
        }
        if (this.style == 0) {
            this.lines = DialogBox.wrapText(text, width - 5);
        }
        // The panel is centred and inset 3 pixels. drawTimed does not paint it, but handleInput
        // still sets its scroll direction in style 0.
        this.textView = new ScrollPanel(((DeviceCanvas.getWidth() - width) >> 1) + 3, ((DeviceCanvas.getHeight() - height) >> 1) + 3, width - 6, height - 6);
        this.textView.setText(text);
        this.textView.color = 16777215;
    }

    private void drawTimed(Graphics g) {
        // The shift binds looser than the minus, so this is (screen width - boxWidth) / 2. The
        // frame is then raised from centre by a sixth of the screen height.
        this.drawFrame(g, GameData.frameImage, DeviceCanvas.getWidth() - this.boxWidth >> 1, (DeviceCanvas.getHeight() - this.boxHeight >> 1) - DeviceCanvas.getHeight() / 6, this.boxWidth, this.boxHeight);
        if (this.style == 1) {
            // The text is drawn four times in textColor, shifted one pixel right, left, down and
            // up, then once in white on top, which gives an outline. Anchor 17 is HCENTER | TOP.
            g.setColor(GameData.textColor);
            g.drawString(this.message, (DeviceCanvas.getWidth() >> 1) + 1, (DeviceCanvas.getHeight() >> 1) - this.rowHeight / 2 - DeviceCanvas.getHeight() / 6, 17);
            g.drawString(this.message, (DeviceCanvas.getWidth() >> 1) - 1, (DeviceCanvas.getHeight() >> 1) - this.rowHeight / 2 - DeviceCanvas.getHeight() / 6, 17);
            g.drawString(this.message, DeviceCanvas.getWidth() >> 1, (DeviceCanvas.getHeight() >> 1) - this.rowHeight / 2 + 1 - DeviceCanvas.getHeight() / 6, 17);
            g.drawString(this.message, DeviceCanvas.getWidth() >> 1, (DeviceCanvas.getHeight() >> 1) - this.rowHeight / 2 - 1 - DeviceCanvas.getHeight() / 6, 17);
            g.setColor(16777215);
            g.drawString(this.message, DeviceCanvas.getWidth() >> 1, (DeviceCanvas.getHeight() >> 1) - this.rowHeight / 2 - DeviceCanvas.getHeight() / 6, 17);
        } else {
            int i = 0;
            while (i < this.lines.length) {
                g.setColor(GameData.textColor);
                // Line i's top is the centre minus rowHeight / 2, minus (lines / 2) font heights,
                // plus (font height + 1) * i, minus a sixth of the screen. With 3 lines and a
                // 16-pixel font, 3 / 2 = 1 raises the block by 16 pixels and the lines are 17
                // pixels apart.
                g.drawString(this.lines[i], (DeviceCanvas.getWidth() >> 1) + 1, (DeviceCanvas.getHeight() >> 1) - this.rowHeight / 2 - this.lines.length / 2 * Fonts.font.getHeight() + (Fonts.font.getHeight() + 1) * i - DeviceCanvas.getHeight() / 6, 17);
                g.drawString(this.lines[i], (DeviceCanvas.getWidth() >> 1) - 1, (DeviceCanvas.getHeight() >> 1) - this.rowHeight / 2 - this.lines.length / 2 * Fonts.font.getHeight() + (Fonts.font.getHeight() + 1) * i - DeviceCanvas.getHeight() / 6, 17);
                g.drawString(this.lines[i], DeviceCanvas.getWidth() >> 1, (DeviceCanvas.getHeight() >> 1) - this.rowHeight / 2 - this.lines.length / 2 * Fonts.font.getHeight() + (Fonts.font.getHeight() + 1) * i + 1 - DeviceCanvas.getHeight() / 6, 17);
                g.drawString(this.lines[i], DeviceCanvas.getWidth() >> 1, (DeviceCanvas.getHeight() >> 1) - this.rowHeight / 2 - this.lines.length / 2 * Fonts.font.getHeight() + (Fonts.font.getHeight() + 1) * i - 1 - DeviceCanvas.getHeight() / 6, 17);
                g.setColor(16777215);
                g.drawString(this.lines[i], DeviceCanvas.getWidth() >> 1, (DeviceCanvas.getHeight() >> 1) - this.rowHeight / 2 - this.lines.length / 2 * Fonts.font.getHeight() + (Fonts.font.getHeight() + 1) * i - DeviceCanvas.getHeight() / 6, 17);
                ++i;
            }
        }
        // The countdown runs once per drawn frame, so draw frequency sets how long the notice
        // stays up.
        this.timer = this.timer - 1;
        if (this.timer <= 0) {
            this.timedMode = false;
        }
    }

    /**
     * Greedy wrap measured with Fonts.font: characters are added one at a time until the next
     * would exceed maxWidth. If three characters fit, "abcde" becomes "abc" and "de".
     */
    private static String[] wrapText(String text, int maxWidth) {
        if (maxWidth <= 0) {
            // A non-positive width yields null rather than an array.
            return null;
        }
        if (text == null || text.equals("")) {
            // Null or empty text yields a single empty line, so callers always get at least one
            // row.
            return new String[]{""};
        }
        String[] lines = null;
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < text.length(); ++i) {
            sb.append(text.charAt(i));
            if (Fonts.font.stringWidth(sb.toString()) <= maxWidth) continue;
            // line is full: store it without the last char and retry that char on a new line
            sb.deleteCharAt(sb.length() - 1);
            if (lines == null) {
                // The array grows by one per finished line through a copy, so a text of k lines
                // makes k allocations.
                lines = new String[1];
            } else {
                String[] temp = new String[lines.length + 1];
                System.arraycopy(lines, 0, temp, 0, lines.length);
                lines = temp;
            }
            lines[lines.length - 1] = sb.toString();
            sb.delete(0, sb.length());
            --i;
        }
        // Characters still in the buffer after the loop become the last line.
        if (sb.length() > 0) {
            if (lines == null) {
                lines = new String[1];
            } else {
                String[] temp = new String[lines.length + 1];
                System.arraycopy(lines, 0, temp, 0, lines.length);
                lines = temp;
            }
            lines[lines.length - 1] = sb.toString();
        }
        return lines;
    }

    public final void draw(Graphics g) {
        g.setFont(Fonts.font);
        // Exactly one of the three mode combinations is painted. Any other combination draws
        // nothing.
        if (this.visible && !this.menuMode && !this.timedMode) {
            this.drawMessage(g);
        } else if (this.menuMode && !this.visible && !this.timedMode) {
            this.drawMenu(g);
        } else if (!this.menuMode && !this.visible && this.timedMode) {
            this.drawTimed(g);
        }
    }

    public final void handleInput() {
        if (this.visible && !this.menuMode && !this.timedMode) {
            // Two key masks set the panel's scroll direction to -2 and -1.
            if (DeviceCanvas.getInstance().isPressed(8448)) {
                this.textView.scrollDirection = -2;
            } else if (DeviceCanvas.getInstance().isPressed(4100)) {
                this.textView.scrollDirection = -1;
            } else if (DeviceCanvas.getInstance().isPressed(65568)) {
                // The third mask keeps scrolling until the panel reports its end. The press after
                // that closes the message and sets finished.
                if (!this.textView.isAtEnd()) {
                    this.textView.scrollDirection = -2;
                } else {
                    this.finished = true;
                    this.visible = false;
                    this.menuMode = false;
                }
            } else {
                // With no key held, scrolling stops.
                this.textView.scrollDirection = 0;
            }
        } else if (this.menuMode && !this.visible && !this.timedMode) {
            if (DeviceCanvas.getInstance().isPressed(8448)) {
                // The first mask moves to the next option, which is drawn lower, wrapping from the
                // last to 0. The second moves back, wrapping from 0 to the last.
                this.selectedIndex = this.selectedIndex + 1;
                if (this.selectedIndex >= this.options.length) {
                    this.selectedIndex = 0;
                    return;
                }
            } else {
                if (DeviceCanvas.getInstance().isPressed(4100)) {
                    this.selectedIndex = this.selectedIndex - 1;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.options.length - 1;
                        return;
                    }
                    return;
                }
                // Choosing here sets result and chosen and closes the menu, but unlike handle it
                // does not notify a scene.
                if (DeviceCanvas.getInstance().isPressed(65568)) {
                    this.result = this.optionValues[this.selectedIndex];
                    this.chosen = true;
                    this.visible = false;
                    this.menuMode = false;
                }
            }
        } else if (!this.menuMode && !this.visible && this.timedMode) {
            // Style 1 responds only to the confirm mask. Style 0 also scrolls the hidden text
            // panel. Zeroing timer keeps drawTimed's countdown finished as well.
            if (this.style == 1) {
                if (DeviceCanvas.getInstance().isPressed(65568)) {
                    this.timedMode = false;
                    this.timer = 0;
                }
            } else if (DeviceCanvas.getInstance().isPressed(65568)) {
                this.timedMode = false;
                this.timer = 0;
            } else if (DeviceCanvas.getInstance().isPressed(8448)) {
                this.textView.scrollDirection = -2;
            } else if (DeviceCanvas.getInstance().isPressed(4100)) {
                this.textView.scrollDirection = -1;
            }
        }
    }

    private void drawFrame(Graphics g, Image source, int rx, int ry, int rw, int rh) {
        // The clip keeps the tiles and corner images inside the rectangle. It is reset to the
        // whole screen at the end, not to whatever clip was set before.
        g.setClip(rx, ry, rw, rh);
        int i = 0;
        // One extra column and row cover the partial tiles at the far edges. A 100-pixel width
        // with 32-pixel tiles draws 100 / 32 + 1 = 4 columns (128 pixels), and the clip trims the
        // excess.
        while (i < rw / GameData.tileImage.getWidth() + 1) {
            int j = 0;
            while (j < rh / GameData.tileImage.getHeight() + 1) {
                g.drawImage(GameData.tileImage, rx + i * GameData.tileImage.getWidth(), ry + j * GameData.tileImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                ++j;
            }
            ++i;
        }
        g.setColor(398099);
        // Two nested 1-pixel borders: the outer one on the rectangle's edge and the inner one a
        // pixel inside it.
        g.drawRect(rx, ry, rw - 1, rh - 1);
        g.setColor(251, 189, 106);
        g.drawRect(rx + 1, ry + 1, rw - 3, rh - 3);
        // The same corner image is drawn at all four corners, each with a different transform code
        // passed to ImageTransform and anchored to its own corner.
        ImageTransform.drawTransformed(g, source, 0, 0, source.getWidth(), source.getHeight(), 0, rx, ry, Graphics.LEFT | Graphics.TOP);
        ImageTransform.drawTransformed(g, source, 0, 0, source.getWidth(), source.getHeight(), 5, rx + rw, ry, Graphics.RIGHT | Graphics.TOP);
        ImageTransform.drawTransformed(g, source, 0, 0, source.getWidth(), source.getHeight(), 3, rx + rw, ry + rh, Graphics.RIGHT | Graphics.BOTTOM);
        ImageTransform.drawTransformed(g, source, 0, 0, source.getWidth(), source.getHeight(), 6, rx, ry + rh, Graphics.LEFT | Graphics.BOTTOM);
        g.setClip(0, 0, DeviceCanvas.getWidth(), DeviceCanvas.getHeight());
    }
}
