/*
 * Runs the title flow as a three-step state machine kept in the static state field. State 0 asks
 * whether to turn music on. State 1 scrolls the prologue text. State 2 shows the rotating main
 * menu and its sub-pages. enter loads the menu text, panels, images and animations, and must run
 * before update, tick or render, which use them without null checks; exit drops them. update reads
 * key presses and moves between states, tick drives the time-based scrolling and the corner
 * animation, and render draws whatever the current state shows. In state 2, activeIndex picks the
 * sub-page by comparing menuItems[activeIndex] with fixed labels, while selectedIndex is the item
 * highlighted on the wheel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主菜单 - 包含封面、存档选择、设置、帮助、关于等子页面
 */
public final class MainMenuScreen implements GameLayer {
	/**
	 * Static, so it outlives this object; enter does not reset it, so a new menu screen resumes at
	 * whatever step was last reached.
	 */
	public static byte state = 0;
	private String menuLink;
	private String[] menuItems;
	private ScrollPanel helpPanel;
	/**
	 * Static copy of the same help section that is given to helpPanel, refreshed on every enter.
	 */
	public static String helpText;
	private ScrollPanel aboutPanel;
	/**
	 * Index into menuItems highlighted on the wheel; handleInput wraps it at both ends so it
	 * always stays inside the array.
	 */
	private int selectedIndex;

	// 当前激活的子菜单索引
	private int activeIndex;
	/**
	 * Single-element array whose text, not soundOn, decides which way the settings toggle flips;
	 * settingsIndex cycles over its length.
	 */
	public static String[] soundLabel = { "音乐：开" };
	public static boolean soundOn = false; // 默认关闭
	/**
	 * Row of the settings page; with the one label declared here it wraps back to 0 on every move.
	 */
	private int settingsIndex;
	/**
	 * Save slot highlighted on the load page, only ever 0 or 1.
	 */
	private int saveSlot;
	private Image coverImage;
	private Image coverImageBack;
	private Image coverImageSide;
	private Image coverImageTop;
	private Image menuSprites;
	private Image itemImage;
	private Animation cornerAnim;
	private String[] wrappedNotice;
	/**
	 * Row played by the wheel after a move: row 0 after stepping back, row 1 after stepping
	 * forward.
	 */
	private Animation wheelAnim;
	private int animDirection;
	/**
	 * True from a wheel move until that row reaches its last frame; while it is set, no item
	 * sprite is drawn.
	 */
	private boolean animating;
	private String[] storyLines;
	private Image storyImage;
	/**
	 * Vertical pixel offset of the prologue text, lowered by one per tick in state 1.
	 */
	private int scrollOffset;
	public ImageTransform drawer;
	/**
	 * Ticks since the corner animation last finished; the animation is drawn only while this is
	 * above 20.
	 */
	public int idleFrames;

	public MainMenuScreen() {
		this.menuLink = "www.baidu.com";
		this.animating = false;
		this.settingsIndex = 0;
		this.saveSlot = 0;
		// Starting at 20 means the first state-2 tick raises it to 21, so the corner animation
		// shows right away instead of waiting out a pause.
		this.idleFrames = 20;
	}

	public final void enter() {
		// Reads every resource the screen needs and builds the item list; a failed image load is
		// only printed and leaves that field null.
		this.drawer = new ImageTransform();
		GameData.getInstance().clear();
		this.selectedIndex = 0;
		this.activeIndex = 0;

		// 加载主菜单
		String menuText = ResourceLoader.readTextResource("/menu/menu.ps");
		// Lines between the menuItem: and menuItemEnd markers become the wheel items, in file
		// order.
		this.menuItems = ResourceLoader.getSectionLines(menuText, "menuItem:",
				"menuItemEnd");

		// 加载帮助面板
		String section = ResourceLoader.getSection(menuText, "help:", "helpEnd");
		// Panel placed at (25, 25), with width screen minus 50 and height screen minus 80; on a
		// 176-pixel-wide screen the width is 126.
		this.helpPanel = new ScrollPanel(25, 25,
				DeviceCanvas.getWidth() - 10 - 40,
				DeviceCanvas.getHeight() - 60 - 20);
		this.helpPanel.setText(section);
		MainMenuScreen.helpText = section;
		this.helpPanel.scrollY = 0;

		// 加载关于面板
		final String sysText = ResourceLoader.readTextResource("/sys/m.ps");
		section = ResourceLoader.getSection(sysText, "aboutus", "aboutusend");
		this.aboutPanel = new ScrollPanel(25, 25,
				DeviceCanvas.getWidth() - 10 - 40,
				DeviceCanvas.getHeight() - 60 - 20);
		this.aboutPanel.setText(section);
		this.aboutPanel.scrollY = 0;

		// 加载额外菜单项
		this.menuLink = ResourceLoader.getConfigValue(sysText, "addMenuLink");
		final String[] itemList;
		// Each configured extra entry is appended after the built-in items; these entries have no
		// band in menuSprites, so renderSubmenu draws itemImage for them.
		if ((itemList = ResourceLoader.getConfigValues(sysText, "addMenu")) != null) {
			for (int i = 0; i < itemList.length; ++i) {
				this.menuItems = ResourceLoader.appendString(this.menuItems,
						itemList[i]);
				try {
					this.itemImage = ResourceLoader
							.loadImage("/sys/otherMenu.ps");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 换行提示文字
		// Wrapped at 150 pixels so the notice fits under the cover on screen 0.
		this.wrappedNotice = ResourceLoader.wrapText("(关闭游戏音乐，可以提高游戏速度)", 150);

		// 有存档时预选第二项
		if (GameData.getInstance().slot1Count <= 0
				&& GameData.getInstance().slot2Count <= 0) {
			// With both slot counts at zero, the entry at index 1 is dropped and selection stays
			// on index 0.
			this.menuItems = ResourceLoader.removeAt(this.menuItems, 1);
		} else {
			// With at least one save present, the wheel opens on index 1.
			this.selectedIndex = 1;
		}

		// 加载图片和动画
		try {
			this.coverImage = ResourceLoader.loadImage("/menu/fengmian.ps");
			this.coverImageBack = ResourceLoader.loadImage("/menu/fengmian2.ps");
			this.coverImageSide = ResourceLoader.loadImage("/menu/fengmian3.ps");
			this.coverImageTop = ResourceLoader.loadImage("/menu/fengmian4.ps");
			this.menuSprites = ResourceLoader.loadImage("/menu/fengmian5.ps");
			this.cornerAnim = new Animation("/menu/jian.ani", "/menu/");
			this.wheelAnim = new Animation("/menu/zhuanpan.ani", "/menu/");
			this.animating = false;
			this.storyImage = ResourceLoader.loadImage("/menu/cg2.ps");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 开场剧情文字
		this.storyLines = ResourceLoader
				.wrapText(
						"上古时代，帝城的帝王和周围的四个国家结成盟国，击败了带领着四大异兽的魔族统帅蚩尤。上古帝王把蚩尤的魂魄封印在帝城祭祀大殿的地下迷宫尽头，并制作了了水，土，火，风四颗元素宝珠，分别交付四个盟国，用来镇守住蚩尤所统帅的四方异兽。从此，天下太平，人民安泰幸福。却也不知岁月几何，春秋几许，帝城的统治者传位到了炎帝… ",
						DeviceCanvas.getWidth() - 20);
	}

	/**
	 * Drops references so the images can be collected. Both animations are released explicitly, so
	 * enter must have run before this is called.
	 */
	public final void exit() {
		// Only drops references; state and the static music flags keep their values for the next
		// enter.
		this.menuItems = null;
		this.helpPanel = null;
		this.aboutPanel = null;
		this.coverImage = null;
		this.coverImageBack = null;
		this.coverImageSide = null;
		this.coverImageTop = null;
		this.menuSprites = null;
		this.itemImage = null;
		this.cornerAnim.release();
		this.wrappedNotice = null;
		this.wheelAnim.release();
		this.storyImage = null;
		this.storyLines = null;
	}

	@Override
	public final void update() {
		// Only key handling happens here; timing lives in tick and drawing in render.
		switch (MainMenuScreen.state) {
		case 0: {
			// 音乐确认页面：选“是”开音乐，选“否”关音乐
			if (DeviceCanvas.getInstance().wasPressed(131072)) {
				// Advancing to state 1 starts the prologue scroll from offset 0, because every
				// state-0 update resets it.
				MainMenuScreen.state = 1;
				DeviceCanvas.getInstance().playSound(GameData.soundId, -1);
				MainMenuScreen.soundLabel[0] = "音乐：开";
				MainMenuScreen.soundOn = true;
			} else if (DeviceCanvas.getInstance().wasPressed(262144)) {
				// Turns music off without calling stopSound; nothing has been started at this
				// point.
				MainMenuScreen.state = 1;
				MainMenuScreen.soundLabel[0] = "音乐：关";
				MainMenuScreen.soundOn = false;
			} else if (DeviceCanvas.getInstance().wasPressed(0x20 | 0x10000)) {
				// 默认是音乐：开
				MainMenuScreen.state = 1;
				DeviceCanvas.getInstance().playSound(GameData.soundId, -1);
				MainMenuScreen.soundLabel[0] = "音乐：开";
				MainMenuScreen.soundOn = true;
			}
			// Reset on every state-0 update, so the scroll always starts from the bottom position.
			this.scrollOffset = 0;
			break;
		}
		case 1: {
			// 故事滚动动画
			if (DeviceCanvas.getInstance().isReady()) {
				// Leaves the prologue early; resetInput clears pending presses so the same key
				// does not also act on the menu.
				MainMenuScreen.state = 2;
				DeviceCanvas.resetInput();
			}
			break;
		}
		case 2: {
			// 主菜单
			this.handleInput();
			break;
		}
		}
	}

	@Override
	public final void tick() {
		// In state 2, when the corner animation ends, idleFrames drops to 0 and the animation is
		// pinned to frame 0 until the count climbs back to 20. For example, at the last frame
		// idleFrames becomes 1 and the frame stays at 0 for about 19 ticks, during which render
		// hides it.
		if (MainMenuScreen.state == 2) {
			if (this.cornerAnim.isLastFrame(0)) {
				this.idleFrames = 0;
			}
			this.cornerAnim.advance(0);
			++this.idleFrames;
			if (this.idleFrames < 20) {
				this.cornerAnim.setFrame(0, 0);
				return;
			}
		} else if (MainMenuScreen.state == 1) {
			// One pixel per tick, so the prologue ends by itself after 320 ticks, even if no key
			// is pressed.
			--this.scrollOffset;
			if (this.scrollOffset <= -320) {
				MainMenuScreen.state = 2;
			}
		}
	}

	@Override
	public final void render(final Graphics g) {
		g.setFont(Fonts.font);
		// Background first, then the drawing for the current state on top.
		DeviceCanvas.drawBackground(g, 0);
		switch (MainMenuScreen.state) {
		case 0: {
			// 音乐确认
			ImageTransform.drawTransformed(g, this.coverImageBack, 0, 0,
					this.coverImageBack.getWidth(),
					this.coverImageBack.getHeight(), 3,
					DeviceCanvas.getWidth() >> 1, DeviceCanvas.getHeight(), 33);
			// Anchor 17 is TOP|HCENTER, so the cover hangs from the top centre.
			g.drawImage(this.coverImage, DeviceCanvas.getWidth() >> 1, 0, 17);
			for (int i = 0; i < this.wrappedNotice.length; ++i) {
				// Each notice line is drawn four times in orange, shifted one pixel left, right,
				// up and down, and then in white on top, which gives the text an outline; line i
				// sits i font heights below mid-screen.
				g.setColor(214, 104, 14);
				g.drawString(this.wrappedNotice[i],
						(DeviceCanvas.getWidth() >> 1) + 1,
						(DeviceCanvas.getHeight() >> 1) + i
								* Fonts.font.getHeight(), 17);
				g.drawString(this.wrappedNotice[i],
						(DeviceCanvas.getWidth() >> 1) - 1,
						(DeviceCanvas.getHeight() >> 1) + i
								* Fonts.font.getHeight(), 17);
				g.drawString(this.wrappedNotice[i],
						DeviceCanvas.getWidth() >> 1, (DeviceCanvas
								.getHeight() >> 1)
								+ i * Fonts.font.getHeight() + 1, 17);
				g.drawString(this.wrappedNotice[i],
						DeviceCanvas.getWidth() >> 1, (DeviceCanvas
								.getHeight() >> 1)
								+ i * Fonts.font.getHeight() - 1, 17);
				g.setColor(16777215);
				g.drawString(this.wrappedNotice[i],
						DeviceCanvas.getWidth() >> 1, (DeviceCanvas
								.getHeight() >> 1)
								+ i * Fonts.font.getHeight(), 17);
			}
			g.setColor(143, 37, 29);
			// Anchor 65 is BASELINE|HCENTER; the question sits 10 pixels above mid-screen, above
			// the notice lines, and uses the same four-offset outline.
			g.drawString("是否开启音乐", (DeviceCanvas.getWidth() >> 1) + 1,
					(DeviceCanvas.getHeight() >> 1) - 10, 65);
			g.drawString("是否开启音乐", (DeviceCanvas.getWidth() >> 1) - 1,
					(DeviceCanvas.getHeight() >> 1) - 10, 65);
			g.drawString("是否开启音乐", DeviceCanvas.getWidth() >> 1, (DeviceCanvas
					.getHeight() >> 1) + 1 - 10, 65);
			g.drawString("是否开启音乐", DeviceCanvas.getWidth() >> 1, (DeviceCanvas
					.getHeight() >> 1) - 1 - 10, 65);
			// Anchor 68 is BASELINE|LEFT and 72 is BASELINE|RIGHT, which puts the two answers in
			// the lower-left and lower-right corners, 25 pixels in from each edge.
			g.drawString("是", 26, DeviceCanvas.getHeight() - 5 - 20, 68);
			g.drawString("是", 24, DeviceCanvas.getHeight() - 5 - 20, 68);
			g.drawString("是", 25, DeviceCanvas.getHeight() - 5 - 20 + 1, 68);
			g.drawString("是", 25, DeviceCanvas.getHeight() - 5 - 20 - 1, 68);
			g.drawString("否", DeviceCanvas.getWidth() - 5 - 20 + 1,
					DeviceCanvas.getHeight() - 5 - 20, 72);
			g.drawString("否", DeviceCanvas.getWidth() - 5 - 20 - 1,
					DeviceCanvas.getHeight() - 5 - 20, 72);
			g.drawString("否", DeviceCanvas.getWidth() - 5 - 20, DeviceCanvas
					.getHeight() - 5 - 20 + 1, 72);
			g.drawString("否", DeviceCanvas.getWidth() - 5 - 20, DeviceCanvas
					.getHeight() - 5 - 20 - 1, 72);
			g.setColor(255, 241, 242);
			g.drawString("是否开启音乐", DeviceCanvas.getWidth() >> 1, (DeviceCanvas
					.getHeight() >> 1) - 10, 65);
			g.drawString("是", 25, DeviceCanvas.getHeight() - 5 - 20, 68);
			g.drawString("否", DeviceCanvas.getWidth() - 5 - 20, DeviceCanvas
					.getHeight() - 5 - 20, 72);
			break;
		}
		case 1: {
			// 滚动故事
			g.setClip(0, this.storyImage.getHeight(), DeviceCanvas.getWidth(),
					DeviceCanvas.getHeight() - this.storyImage.getHeight()
							- 40);
			// The clip set just above shows only the band between the bottom of storyImage and 40
			// pixels above the screen's bottom edge, so the text scrolls out of sight under the
			// picture.
			g.setColor(11352839);
			// Line i sits at height minus 50, plus scrollOffset, plus i font heights; at offset
			// -100 the first line is 150 pixels above the bottom edge.
			for (int i = 0; i < this.storyLines.length; ++i) {
				g.drawString(this.storyLines[i], DeviceCanvas.getWidth() >> 1,
						DeviceCanvas.getHeight()
								- 50
								+ this.scrollOffset
								+ i
								* Fonts.font.getHeight(), 65);
			}
			// The full clip must be restored before the picture and footer are drawn, or they
			// would be cut off by the text band.
			g.setClip(0, 0, DeviceCanvas.getWidth(), DeviceCanvas.getHeight());
			g.drawImage(this.storyImage, DeviceCanvas.getWidth() >> 1, 0, 17);
			g.setColor(16777215);
			g.drawString("portal.example激活", DeviceCanvas.getWidth() >> 1,
					DeviceCanvas.getHeight() - 3, 65);
			break;
		}
		case 2: {
			this.renderSubmenu(g);
			break;
		}
		}
	}

	// 执行选项
	private void activateSelected() {
		// Dispatch is by the item's text, so it is not affected by where an item ends up after
		// removeAt or the extra entries.
		if (this.menuItems[this.selectedIndex].equals("开始游戏")) {
			GameData.newGame = true;
			GameData.loadSave = false;
			Router.instance.navigate((byte) 3, true);
			return;
		} else if (this.menuItems[this.selectedIndex].equals("读取游戏")) {
			// Opening a sub-page only stores the index; handleInput and renderSubmenu then switch
			// on menuItems[activeIndex].
			this.activeIndex = this.selectedIndex;
			return;
		} else if (this.menuItems[this.selectedIndex].equals("游戏设置")) {
			this.activeIndex = this.selectedIndex;
			return;
		} else if (this.menuItems[this.selectedIndex].equals("游戏帮助")) {
			this.activeIndex = this.selectedIndex;
			return;
		} else if (this.menuItems[this.selectedIndex].equals("游戏关于")) {
			this.activeIndex = this.selectedIndex;
			return;
		} else if (this.menuItems[this.selectedIndex].equals("退出游戏")) {
			DeviceCanvas.getInstance().exit();
			return;
		} else if (this.menuItems[this.selectedIndex].equals("更多精彩")) {
		}
		// Any item that matches none of the fixed labels, the extra entries included, ends up
		// here, and the game exits after the request.
		openPlatformUrl(this.menuLink);
	}

	// 渲染子菜单
	private void renderSubmenu(final Graphics g) {
		// The wheel view is shown only while menuItems[activeIndex] is the start item; returning
		// from a sub-page sets activeIndex to 0, so the wheel comes back only while that item is
		// at index 0.
		ImageTransform.drawTransformed(g, this.coverImageBack, 0, 0,
				this.coverImageBack.getWidth(),
				this.coverImageBack.getHeight(), 3, DeviceCanvas.getWidth() >> 1,
				DeviceCanvas.getHeight(), 33);
		g.drawImage(this.coverImage, DeviceCanvas.getWidth() >> 1, 0, 17);
		g.setFont(Fonts.font);
		//主菜单
		if (this.menuItems[this.activeIndex].equals("开始游戏")) {
			// The wheel is drawn on every frame; the item sprite is drawn only after the move
			// animation finishes.
			this.wheelAnim.draw(g, this.animDirection,
					DeviceCanvas.getWidth() >> 1, DeviceCanvas.getHeight() + 10,
					false);
			// A frame is advanced from inside render, so the wheel's speed depends on the draw
			// rate, not on tick.
			if (this.animating) {
				if (this.wheelAnim.isLastFrame(this.animDirection)) {
					this.animating = false;
				} else {
					this.wheelAnim.advance(this.animDirection);
				}
			} else if (this.menuItems[this.selectedIndex].equals("开始游戏")) {
				// menuSprites is a vertical strip of six bands of equal height, one per built-in
				// item; band k starts at k times height/6, so a 240-pixel strip gives band 2 the
				// rows from 80 to 120.
				ImageTransform.drawTransformed(
						g,
						this.menuSprites,
						0,
						this.menuSprites.getHeight() / 6 * 0,
						this.menuSprites.getWidth(),
						this.menuSprites.getHeight() / 6,
						0,
						DeviceCanvas.getWidth() >> 1,
						DeviceCanvas.getHeight() - 10,
						33);
			} else if (this.menuItems[this.selectedIndex].equals("读取游戏")) {
				ImageTransform.drawTransformed(
						g,
						this.menuSprites,
						0,
						this.menuSprites.getHeight() / 6 * 1,
						this.menuSprites.getWidth(),
						this.menuSprites.getHeight() / 6,
						0,
						DeviceCanvas.getWidth() >> 1,
						DeviceCanvas.getHeight() - 10,
						33);
			} else if (this.menuItems[this.selectedIndex].equals("游戏设置")) {
				ImageTransform.drawTransformed(
						g,
						this.menuSprites,
						0,
						this.menuSprites.getHeight() / 6 * 2,
						this.menuSprites.getWidth(),
						this.menuSprites.getHeight() / 6,
						0,
						DeviceCanvas.getWidth() >> 1,
						DeviceCanvas.getHeight() - 10,
						33);
			} else if (this.menuItems[this.selectedIndex].equals("游戏帮助")) {
				ImageTransform.drawTransformed(
						g,
						this.menuSprites,
						0,
						this.menuSprites.getHeight() / 6 * 3,
						this.menuSprites.getWidth(),
						this.menuSprites.getHeight() / 6,
						0,
						DeviceCanvas.getWidth() >> 1,
						DeviceCanvas.getHeight() - 10,
						33);
			} else if (this.menuItems[this.selectedIndex].equals("游戏关于")) {
				ImageTransform.drawTransformed(
						g,
						this.menuSprites,
						0,
						this.menuSprites.getHeight() / 6 * 4,
						this.menuSprites.getWidth(),
						this.menuSprites.getHeight() / 6,
						0,
						DeviceCanvas.getWidth() >> 1,
						DeviceCanvas.getHeight() - 10,
						33);
			} else if (this.menuItems[this.selectedIndex].equals("退出游戏")) {
				ImageTransform.drawTransformed(
						g,
						this.menuSprites,
						0,
						this.menuSprites.getHeight() / 6 * 5,
						this.menuSprites.getWidth(),
						this.menuSprites.getHeight() / 6,
						0,
						DeviceCanvas.getWidth() >> 1,
						DeviceCanvas.getHeight() - 10,
						33);
			} else {
				// Extra entries added in enter share this one image.
				g.drawImage(this.itemImage, DeviceCanvas.getWidth() >> 1,
						DeviceCanvas.getHeight() - 10, 33);
			}
			g.drawImage(this.coverImageTop, DeviceCanvas.getWidth() >> 1, 0, 17);
			g.drawImage(this.coverImageSide, DeviceCanvas.getWidth() >> 1,
					DeviceCanvas.getHeight() >> 1, 17);
			// Hidden during the pause that tick sets up after each run; see idleFrames.
			if (this.idleFrames > 20) {
				this.cornerAnim.draw(g, 0, DeviceCanvas.getWidth() >> 1,
						this.coverImageTop.getHeight(), false);
			}
		}
			// 读取游戏
			else  if (this.menuItems[this.activeIndex].equals("读取游戏")) {

				// 存档1
				g.setColor(110, 78, 71);

				// (W-176)/2 centres a 176-pixel-wide area, and the 136-wide box sits 20 pixels in,
				// which is centred within it; (H-204)/2 centres a 204-pixel-tall area vertically.
				g.fillRoundRect((DeviceCanvas.getWidth() - 176) / 2 + 20, (DeviceCanvas
						.getHeight() - 204) / 2 + 29, 136, 72, 8, 8);
				g.drawRoundRect((DeviceCanvas.getWidth() - 176) / 2 + 20, (DeviceCanvas
						.getHeight() - 204) / 2 + 29, 136, 72, 8, 8);
				
				// 存档2
				g.fillRoundRect((DeviceCanvas.getWidth() - 176) / 2 + 20, (DeviceCanvas
						.getHeight() - 204) / 2 + 109, 136, 72, 8, 8);
				g.drawRoundRect((DeviceCanvas.getWidth() - 176) / 2 + 20, (DeviceCanvas
						.getHeight() - 204) / 2 + 109, 136, 72, 8, 8);

				// The inner box is one pixel inset and 2 pixels smaller, so the brown outer box
				// shows as a border; the selected slot is filled yellow and the other tan.
				if (this.saveSlot == 0) {
					g.setColor(250, 241, 9);
				} else {
					g.setColor(196, 164, 118);
				}
				g.fillRoundRect((DeviceCanvas.getWidth() - 176) / 2 + 21, (DeviceCanvas
						.getHeight() - 204) / 2 + 30, 134, 70, 8, 8);
				g.drawRoundRect((DeviceCanvas.getWidth() - 176) / 2 + 21, (DeviceCanvas
						.getHeight() - 204) / 2 + 30, 134, 70, 8, 8);
				if (this.saveSlot == 1) {
					g.setColor(250, 241, 9);
				} else {
					g.setColor(196, 164, 118);
				}
				g.fillRoundRect((DeviceCanvas.getWidth() - 176) / 2 + 21, (DeviceCanvas
						.getHeight() - 204) / 2 + 110, 134, 70, 8, 8);
				g.drawRoundRect((DeviceCanvas.getWidth() - 176) / 2 + 21, (DeviceCanvas
						.getHeight() - 204) / 2 + 110, 134, 70, 8, 8);
				
				g.setColor(0);
				// A count of zero or less is treated as an empty slot.
				if (GameData.getInstance().slot1Count <= 0) {
					g.drawString("无记录", DeviceCanvas.getWidth() >> 1, (DeviceCanvas
							.getHeight() - 204) / 2 + 60, 17);
				} else {
					// Count/level/stage uses a baseline anchor and the time uses a top anchor at
					// the same y, so the two lines stack on either side of it.
					g.drawString(GameData.getInstance().slot1Count + "/"
							+ GameData.getInstance().slot1Level + "/"
							+ GameData.getInstance().slot1Stage,
							DeviceCanvas.getWidth() >> 1, (DeviceCanvas.getHeight() - 204) / 2 + 60, 65);
					g.drawString(GameData.getInstance().slot1Hours + ":"
							+ GameData.getInstance().slot1Minutes + ":"
							+ GameData.getInstance().slot1Seconds,
							DeviceCanvas.getWidth() >> 1, (DeviceCanvas.getHeight() - 204) / 2 + 60, 17);
				}
				if (GameData.getInstance().slot2Count <= 0) {
					g.drawString("无记录", DeviceCanvas.getWidth() >> 1, (DeviceCanvas
							.getHeight() - 204) / 2 + 140, 17);
				} else {
					g.drawString(GameData.getInstance().slot2Count + "/"
							+ GameData.getInstance().slot2Level + "/"
							+ GameData.getInstance().slot2Stage,
							DeviceCanvas.getWidth() >> 1, (DeviceCanvas.getHeight() - 204) / 2 + 140, 65);
					g.drawString(GameData.getInstance().slot2Hours + ":"
							+ GameData.getInstance().slot2Minutes + ":"
							+ GameData.getInstance().slot2Seconds,
							DeviceCanvas.getWidth() >> 1, (DeviceCanvas.getHeight() - 204) / 2 + 140, 17);
				}
				g.setColor(16777215);
				// Labels for the two corner keys, pinned 2 pixels in from the bottom corners.
				g.drawString("确定", 2, DeviceCanvas.getHeight() - 2, 68);
				g.drawString("返回",
						DeviceCanvas.getWidth() - 2, DeviceCanvas.getHeight() - 2,
						72);
			} else if (this.menuItems[this.activeIndex].equals("游戏设置")) {
				g.setColor(0);
				// Shows the current music label, which the toggle below rewrites in place.
				g.drawString(MainMenuScreen.soundLabel[0],
						DeviceCanvas.getWidth() >> 1, DeviceCanvas.getHeight() >> 1,
						65);
				g.drawString("开/关", 26, DeviceCanvas.getHeight() - 22,
						68);
				g.drawString("返回",
						DeviceCanvas.getWidth() - 26, DeviceCanvas
								.getHeight() - 22, 72);
			} else if (this.menuItems[this.activeIndex].equals("游戏帮助")) {
				g.setColor(0);
				// Colour is set before drawing, so the help text comes out black; the about panel
				// below uses white.
				this.helpPanel.draw(g, false);
				g.drawString("返回",
						DeviceCanvas.getWidth() - 26, DeviceCanvas
								.getHeight() - 22, 72);
			} else if (this.menuItems[this.activeIndex].equals("游戏关于")) {
				g.setColor(16777215);
				this.aboutPanel.draw(g, false);
				g.drawString("返回",
						DeviceCanvas.getWidth() - 26, DeviceCanvas
								.getHeight() - 22, 72);
			} else if (this.menuItems[this.activeIndex].equals("退出游戏")) {
			}
		
	}

	// 处理输入
	private void handleInput() {
		if (this.menuItems[this.activeIndex].equals("开始游戏")) {
			// 左右切换菜单项，确认执行
			if (DeviceCanvas.getInstance().wasPressed(20500)) {
				this.selectedIndex--;
				if (this.selectedIndex < 0) {
					this.selectedIndex = this.menuItems.length - 1;
				}
				this.animating = true;
				this.animDirection = 0;
				this.wheelAnim.setFrame(this.animDirection, 0);
			} else if (DeviceCanvas.getInstance().wasPressed(
					0x2140 | 0x8000)) {
				this.selectedIndex++;
				if (this.selectedIndex >= this.menuItems.length) {
					this.selectedIndex = 0;
				}
				this.animating = true;
				this.animDirection = 1;
				this.wheelAnim.setFrame(this.animDirection, 0);
			} else if (DeviceCanvas.getInstance().wasPressed(
					0x10000 | 0x20 | 0x20000)) {
				this.activateSelected();
			}
		} else if (this.menuItems[this.activeIndex].equals("读取游戏")) {
			// 读取游戏，选存档
			if (DeviceCanvas.getInstance().wasPressed(4100)) {
				--this.saveSlot;
				if (this.saveSlot < 0) {
					this.saveSlot = 1;
					return;
				}
			} else if (DeviceCanvas.getInstance().wasPressed(8208)) {
				++this.saveSlot;
				if (this.saveSlot > 1) {
					this.saveSlot = 0;
					return;
				}
			} else if (DeviceCanvas.getInstance().wasPressed(
					0x10000 | 0x20)) {
				//存档1
				if (this.saveSlot == 0) {
					if (GameData.getInstance().slot1Count > 0) {
						GameData.newGame = false;
						GameData.loadSave = true;
						GameData.selectedSlot = this.saveSlot;
						Router.instance.navigate((byte) 3, true);
					}
				}
				//存档2
				else if (this.saveSlot == 1) {
					if (GameData.getInstance().slot2Count > 0) {
						GameData.newGame = false;
						GameData.loadSave = true;
						GameData.selectedSlot = this.saveSlot;
						Router.instance.navigate((byte) 3, true);
					}
				}
			} 
			//确定
			else if (DeviceCanvas.getInstance().wasPressed(131072)) {
				if (this.saveSlot == 0) {
					if (GameData.getInstance().slot1Count > 0) {
						GameData.newGame = false;
						GameData.loadSave = true;
						GameData.selectedSlot = this.saveSlot;
						Router.instance.navigate((byte) 3, true);
					}
				}
				//存档2
				else if (this.saveSlot == 1) {
					if (GameData.getInstance().slot2Count > 0) {
						GameData.newGame = false;
						GameData.loadSave = true;
						GameData.selectedSlot = this.saveSlot;
						Router.instance.navigate((byte) 3, true);
					}
				}
			} 
			//返回
			else if (DeviceCanvas.getInstance().wasPressed(262144)) {
				// Back goes to the wheel and resets the highlight to the first slot for the next
				// visit.
				this.activeIndex = 0;
				this.saveSlot = 0;
			}
		} else if (this.menuItems[this.activeIndex].equals("游戏设置")) {
			// 游戏设置
			if (DeviceCanvas.getInstance().wasPressed(131072)) {
				// Only row 0 exists, so this toggles music. The choice follows the label text:
				// after "开" it stops the sound and writes "关", and the reverse starts playback
				// again.
				switch (this.settingsIndex) {
				case 0: {
					if (MainMenuScreen.soundLabel[0].equals("音乐：开")) {
						MainMenuScreen.soundLabel[0] = "音乐：关";
						DeviceCanvas.getInstance().stopSound();
						MainMenuScreen.soundOn = false;
					} else {
						MainMenuScreen.soundLabel[0] = "音乐：开";
						DeviceCanvas.getInstance().playSound(GameData.soundId, -1);
						MainMenuScreen.soundOn = true;
					}
					break;
				}
				}
			} else if (DeviceCanvas.getInstance()
					.wasPressed(262144)) {
				this.activeIndex = 0;
			} else if (DeviceCanvas.getInstance().wasPressed(
					0x10000 | 0x20)) {
				switch (this.settingsIndex) {
				case 0: {
					if (MainMenuScreen.soundLabel[0].equals("音乐：开")) {
						MainMenuScreen.soundLabel[0] = "音乐：关";
						DeviceCanvas.getInstance().stopSound();
						MainMenuScreen.soundOn = false;
					} else {
						MainMenuScreen.soundLabel[0] = "音乐：开";
						DeviceCanvas.getInstance().playSound(GameData.soundId, -1);
						MainMenuScreen.soundOn = true;
					}
					break;
				}
				}
			} else if (DeviceCanvas.getInstance().wasPressed(8448)) {
				// Wraps over soundLabel.length, which here is 1, so settingsIndex stays 0.
				this.settingsIndex++;
				if (this.settingsIndex >= MainMenuScreen.soundLabel.length) {
					this.settingsIndex = 0;
				}
			} else if (DeviceCanvas.getInstance().wasPressed(4100)) {
				--this.settingsIndex;
				if (this.settingsIndex < 0) {
					this.settingsIndex = MainMenuScreen.soundLabel.length - 1;
				}
			}
		} else if (this.menuItems[this.activeIndex].equals("游戏帮助")) {// 游戏帮助
			if (DeviceCanvas.getInstance().wasPressed(262144)) {
				this.activeIndex = 0;
			} else if (DeviceCanvas.getInstance().wasPressed(4100)) {
				// Only sets a value for ScrollPanel to act on; this screen scrolls nothing itself.
				this.helpPanel.scrollDirection = -1;
			} else if (DeviceCanvas.getInstance().wasPressed(8448)) {
				this.helpPanel.scrollDirection = -2;
			} else if (this.helpPanel != null) {
				this.helpPanel.scrollDirection = 0;
			}
		} else if (this.menuItems[this.activeIndex].equals("游戏关于")) {
			// 游戏关于
			if (DeviceCanvas.getInstance().wasPressed(262144)) {
				this.activeIndex = 0;
			} else if (DeviceCanvas.getInstance().wasPressed(4100)) {
				this.aboutPanel.scrollDirection = -1;
			} else if (DeviceCanvas.getInstance().wasPressed(8448)) {
				this.aboutPanel.scrollDirection = -2;
			} else if (this.aboutPanel != null) {
				this.aboutPanel.scrollDirection = 0;
			}
		} else if (this.menuItems[this.activeIndex].equals("退出游戏")) {
		}
	}

	/**
	 * Hands the link to the MIDlet's platformRequest and prints any failure instead of passing it
	 * up.
	 */
	private static void openPlatformUrl(final String url) {
		try {
			main.Main.getInstance().platformRequest(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Exits whether or not the request threw.
		DeviceCanvas.getInstance().exit();
	}
}
