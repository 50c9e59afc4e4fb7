/*
 * Drives the game from one thread: about every 60 ms the loop snapshots keys, steps the Router's
 * current GameLayer with update and then tick, and repaints the StartScreen synchronously. Key
 * handlers, the frame step and paint all lock this one object, so a key lands either before or
 * after a frame's snapshot, and painting never overlaps an update. The loop runs while loop names
 * the running thread; pause and exit clear it and resume starts a new thread. The music path
 * survives pause so that resume can restart the track.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The engine: one loop thread steps the current layer (update, then tick), repaints the
 * StartScreen and counts frames. Keys are kept as bit masks: bit k for keypad key k, 10 '*',
 * 11 '#', 12 up, 13 down, 14 left, 15 right, 16 fire, 17 left soft key, 18 right soft key.
 */
public final class DeviceCanvas implements Runnable {
    /**
     * getInstance creates this on first use, and every caller shares it.
     */
    private static DeviceCanvas instance;
    //菜单音乐，按GameData.soundId取
    private static final String[] SOUNDS = { "/music/menu.mid" };

    public static StartScreen screen;
    private MIDlet midlet;
    private Thread loop;
    public int frameCount;
    public boolean needsRedraw;

    private int held;     //按住的键
    private int pending;  //上一帧以来按下的键
    private int pressed;  //本帧看到的按下的键

    Player player;
    private String musicPath;
    private int musicLoops;

    public static DeviceCanvas getInstance() {
        if (instance == null) {
            instance = new DeviceCanvas();
        }
        return instance;
    }

    /**
     * Shows a full-screen StartScreen; once shown it starts the game on itself.
     */
    public final void init(MIDlet midlet) {
        Display.getDisplay(midlet).setCurrent(new StartScreen(midlet));
    }

    //由StartScreen在第一次显示时调用：打开菜单并启动循环
    final void start(StartScreen s, MIDlet owner) {
        screen = s;
        this.midlet = owner;
        // The switch to screen 1 is requested before the loop starts.
        Router.instance.navigate((byte) 1, false);
        resume();
    }

    public final synchronized void resume() {
        // A second resume while a loop runs, and any resume before start or after exit, does
        // nothing.
        if (this.loop == null && screen != null) {
            this.loop = new Thread(this);
            this.loop.start();
            if (this.musicPath != null) {
                playMusic(this.musicPath, this.musicLoops);
            }
        }
    }

    public final synchronized void pause() {
        // Clearing loop lets run end after its current frame.
        this.loop = null;
        // stopMusic clears musicPath, so the path is saved here and put back for resume.
        String path = this.musicPath;
        stopMusic();
        this.musicPath = path;
    }

    public final void exit() {
        synchronized (this) {
            this.loop = null;
            // The game is over: a StartScreen shown later starts a new one.
            screen = null;
        }
        stopMusic();
        if (this.midlet instanceof main.Main) {
            ((main.Main) this.midlet).exit();
        } else if (this.midlet != null) {
            this.midlet.notifyDestroyed();
        }
    }

    public final void run() {
        while (this.loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            frame();
            // Frames aim at 60 ms: a 45 ms frame sleeps 15 ms, and a 70 ms frame still sleeps 1
            // ms.
            long rest = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop thread.
                return;
            }
        }
    }

    /**
     * One frame: the keys pressed since the last one, a pending screen switch, the layer's update
     * and tick, then the repaint.
     */
    final void frame() {
        // screen is read once here, so an exit during the frame can be detected below.
        StartScreen surface = screen;
        synchronized (this) {
            // Keys pressed since the last frame become this frame's pressed set, and pending
            // starts empty for the next frame.
            this.pressed = this.pending;
            this.pending = 0;
            GameLayer layer = Router.instance.step();
            if (layer != null) {
                layer.update();
                layer.tick();
            }
        }
        if (screen != surface) {
            return; // the game ended during this frame: its screen is no longer shown
        }
        // serviceRepaints waits for paint to finish, so frameCount counts painted frames.
        surface.repaint();
        surface.serviceRepaints();
        this.frameCount++;
    }

    //由StartScreen.paint调用
    final synchronized void paint(Graphics g) {
        if (Router.instance.current != null) {
            Router.instance.current.render(g);
        }
    }

    final synchronized void keyDown(int keyCode, int gameAction) {
        // The raw code of the latest key press is kept for dialogs.
        GameData.dialogResult = keyCode;
        int bit = keyBit(keyCode, gameAction);
        // held tracks keys that are down, while pending also keeps a press that was released
        // before the next frame.
        this.held |= bit;
        this.pending |= bit;
    }

    final synchronized void keyUp(int keyCode, int gameAction) {
        this.held &= ~keyBit(keyCode, gameAction);
    }

    private static int keyBit(int keyCode, int gameAction) {
        // Digits are matched first, so keypad 2 gives bit 2 and never the up bit; Actor's masks
        // therefore list both bits.
        if (keyCode >= '0' && keyCode <= '9') {
            return 1 << (keyCode - '0');
        }
        switch (keyCode) {
            case '*':
                return 1 << 10;
            case '#':
                return 1 << 11;
            // -6 and -7 are taken as the left and right soft keys.
            case -6:
                return 1 << 17;
            case -7:
                return 1 << 18;
            default:
                break;
        }
        switch (gameAction) {
            case javax.microedition.lcdui.Canvas.UP:
                return 1 << 12;
            case javax.microedition.lcdui.Canvas.DOWN:
                return 1 << 13;
            case javax.microedition.lcdui.Canvas.LEFT:
                return 1 << 14;
            case javax.microedition.lcdui.Canvas.RIGHT:
                return 1 << 15;
            case javax.microedition.lcdui.Canvas.FIRE:
                return 1 << 16;
            default:
                // Keys outside the layout give 0 and change nothing.
                return 0;
        }
    }

    //按住（本帧按下的也算）
    public final boolean isPressed(int mask) {
        // held | pressed still counts a key tapped and released between two frames.
        return ((this.held | this.pressed) & mask) != 0;
    }

    //上一帧以来按下过
    public final boolean wasPressed(int mask) {
        return (this.pressed & mask) != 0;
    }

    //有任意键按下
    public final boolean isReady() {
        return this.pressed != 0;
    }

    /**
     * Clearing all three sets hides every key until a new press.
     */
    public static void resetInput() {
        DeviceCanvas engine = getInstance();
        synchronized (engine) {
            engine.held = 0;
            engine.pending = 0;
            engine.pressed = 0;
        }
    }

    public static int getWidth() {
        // screen is null before start and after exit.
        return screen.getWidth();
    }

    public static int getHeight() {
        return screen.getHeight();
    }

    public static void repaint() {
        if (screen != null) {
            screen.repaint();
        }
    }

    public static void drawBackground(Graphics g, int colour) {
        g.setColor(colour);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public final void playSound(int id, int loops) {
        // SOUNDS has only id 0.
        playMusic(SOUNDS[id], loops);
    }

    public final void stopSound() {
        stopMusic();
    }

    /**
     * Plays one track at a time; -1 loops for ever. A missing or unplayable file is logged.
     */
    public final void playMusic(String path, int loops) {
        // Any playing track is closed first.
        stopMusic();
        this.musicPath = path;
        this.musicLoops = loops;
        try {
            InputStream in = getClass().getResourceAsStream(path);
            // After a missing file musicPath stays set, so resume tries the track again.
            if (in == null) {
                log("找不到音乐：" + path);
                return;
            }
            this.player = Manager.createPlayer(in, "audio/midi");
            this.player.setLoopCount(loops);
            this.player.start();
        } catch (Exception e) {
            log("无法播放音乐：" + path + " " + e);
        }
    }

    public final void stopMusic() {
        this.musicPath = null;
        if (this.player != null) {
            try {
                this.player.close();
            } catch (Exception e) {
                log("无法停止音乐：" + e);
            }
            this.player = null;
        }
    }

    public final void showError(String s) {
        System.err.println(s);
    }

    public final void showMessage(String s) {
        System.out.println(s);
    }

    public final void log(String s) {
        System.out.println(s);
    }
}
