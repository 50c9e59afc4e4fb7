/*
 * Drives the main menu by keys and frames through the emulator, starting each test with the save
 * store deleted and the menu at state 2. The tests cover the first-start music question and story,
 * starting a new game, loading saves, switching music in settings, scrolling and layout of the
 * help and about pages, and the exit and extra items, both of which end the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MenuTest {
    // With no save the items are 开始游戏 游戏设置 更多精彩 游戏帮助 游戏关于 退出游戏, and 开始游戏 is chosen.
    private static final int LEFT = -3, RIGHT = -4, FIRE = -5, UP = -1, DOWN = -2;

    @Before
    public void menuWithoutSaves() throws Exception {
        Emulator.start("main.Main");
        // Deleting a store that does not exist throws, and that is ignored.
        try {
            RecordStore.deleteRecordStore("save");
        } catch (Exception noSaveYet) {
            // nothing saved in this run yet
        }
        // State 2 is the menu itself, so the first-start question (0) and story (1) are skipped.
        MainMenuScreen.state = 2;
        Emulator.open(1);
    }

    /**
     * Each key gets its own frame, so every press is seen by the menu one at a time.
     */
    private static void keys(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            Emulator.key(codes[i]);
            Emulator.frames(1);
        }
    }

    @Test
    public void aFirstStartAsksAboutMusicThenTellsTheStoryThenShowsTheMenu() throws Exception {
        // A loader with no parent and only these two code sources loads MainMenuScreen afresh, so
        // its state shows the starting value whatever earlier tests set.
        URL[] classes = { MainMenuScreen.class.getProtectionDomain().getCodeSource().getLocation(),
                Graphics.class.getProtectionDomain().getCodeSource().getLocation() };
        Class fresh = new URLClassLoader(classes, null).loadClass("unnamed.MainMenuScreen");
        assertEquals((byte) 0, fresh.getField("state").get(null));

        MainMenuScreen.state = 0;
        // The right soft key answers no: music stays off and no player exists.
        keys(-7);                                // 否
        assertEquals(1, MainMenuScreen.state);
        assertFalse(MainMenuScreen.soundOn);
        assertNull(DeviceCanvas.getInstance().player);
        keys('1');                               // any key ends the story
        assertEquals(2, MainMenuScreen.state);

        MainMenuScreen.state = 0;
        keys(-6);                                // 是
        assertTrue(MainMenuScreen.soundOn);
        assertEquals("音乐：开", MainMenuScreen.soundLabel[0]);
        assertNotNull(DeviceCanvas.getInstance().player);
        // Without any key, 320 frames are enough for the story to end.
        Emulator.frames(320);                    // the story also ends by itself
        assertEquals(2, MainMenuScreen.state);
        DeviceCanvas.getInstance().stopMusic();
    }

    @Test
    public void turningTheWheelBackToStartBeginsANewGame() throws Exception {
        // Right and then left return to the start item, and fire begins a new game; the extra
        // frame lets the Router switch.
        keys(RIGHT, LEFT, FIRE);
        Emulator.frames(1);
        assertTrue(Router.instance.current instanceof BattleScene);
        assertEquals(1, GameData.sceneId);
        assertEquals(1, GameData.hero.level);
    }

    @Test
    public void theLoadPageRefusesAnEmptySlotAndLoadsASavedOne() throws Exception {
        // The saved gold of 5 makes it possible to tell that the load really read this save.
        SceneTest.newGame();                     // saves slot 1 on entering the scene
        GameData.hero.gold = 5;
        GameData.getInstance().persist();
        MainMenuScreen.state = 2;
        Router.instance.navigate((byte) 1, true);
        Emulator.frames(1);
        assertEquals(0, GameData.getInstance().slot2Count);
        keys(FIRE, DOWN, FIRE);                  // 读取游戏 is chosen when a save exists; slot 2 is empty
        // Choosing the empty slot 2 keeps the menu on screen.
        Emulator.frames(2);
        assertTrue(Router.instance.current instanceof MainMenuScreen);
        // Going up to slot 1 loads it, and the gold shows the saved value.
        keys(UP, FIRE);
        Emulator.frames(1);
        assertTrue(Router.instance.current instanceof BattleScene);
        assertEquals(5, GameData.hero.gold);
    }

    @Test
    public void settingsTurnTheMusicOffAndOn() throws Exception {
        keys(RIGHT, FIRE);
        // Two rounds test both directions, whichever state the music starts in.
        for (int i = 0; i < 2; i++) {
            boolean wasOn = MainMenuScreen.soundLabel[0].equals("音乐：开");
            keys(-6);
            assertEquals(wasOn ? "音乐：关" : "音乐：开", MainMenuScreen.soundLabel[0]);
            assertEquals(!wasOn, MainMenuScreen.soundOn);
            assertEquals(!wasOn, DeviceCanvas.getInstance().player != null);
        }
        DeviceCanvas.getInstance().stopMusic();
    }

    /**
     * Renders the current layer onto 240x320 and returns its pixels row by row, 240 per row.
     */
    private static int[] screen() {
        Image image = Image.createImage(240, 320);
        Router.instance.current.render(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    @Test
    public void helpScrollsDownAndBackUp() throws Exception {
        keys(RIGHT, RIGHT, RIGHT, FIRE);
        Emulator.frames(1);
        int[] top = screen();
        keys(DOWN);
        Emulator.frames(1);
        int[] down = screen();
        // Scrolling down must change the picture, and scrolling back up must restore it exactly.
        assertFalse(java.util.Arrays.equals(top, down));
        keys(UP);
        Emulator.frames(1);
        assertTrue(java.util.Arrays.equals(top, screen()));
    }

    /** The leftmost and rightmost light pixel of the panel's rows, 33 to 259, beside its arrows. */
    private static int[] textSpan() {
        int[] rgb = screen();
        int[] span = { 240, -1 };
        for (int y = 33; y < 260; y++) {
            for (int x = 0; x < 240; x++) {
                // A pixel is light when every channel has its top two bits set: 0xC8D0E0 passes,
                // but 0xB0FFFF fails because 0xB0 & 0xC0 is 0x80.
                if ((rgb[y * 240 + x] & 0xC0C0C0) == 0xC0C0C0) {
                    span[0] = Math.min(span[0], x);
                    span[1] = Math.max(span[1], x);
                }
            }
        }
        return span;
    }

    @Test
    public void helpAndAboutWrapToTheirPanelAndStandInItsMiddle() throws Exception {
        keys(RIGHT, RIGHT, RIGHT, FIRE);         // help scrolls, about fits its panel of 25..215
        for (int page = 0; page < 2; page++) {
            Emulator.frames(1);
            int[] span = textSpan();
            // The edges must sum to 240 within 3, which centres the text on x 120. The span must
            // be wider than 165 and start no further left than 25.
            assertTrue(span[0] + " " + span[1], Math.abs(span[0] + span[1] - 240) <= 3);
            assertTrue(span[0] + " " + span[1], span[1] - span[0] > 165 && span[0] >= 25);
            // The right soft key leaves help, right moves on to about, and fire opens it.
            keys(-7, RIGHT, FIRE);
        }
    }

    @Test
    public void theExitItemEndsTheMidlet() throws Exception {
        // Left from the start item wraps round to the exit item.
        keys(LEFT, FIRE);
        assertTrue(Emulator.midletEnded());
    }

    @Test
    public void theExtraItemRequestsItsLinkThenEnds() throws Exception {
        final Vector said = new Vector();
        // The extra item's request appears as an emulator message. The listener collects these,
        // and the loop waits up to 500 × 20 ms = 10 s for one naming the expected link.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                said.addElement(title + " " + text);
            }
        });
        keys(RIGHT, RIGHT, FIRE);
        for (int i = 0; i < 500 && said.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(said.toString(), said.toString().contains("http://localhost:8080/"));
        assertTrue(Emulator.midletEnded());
    }
}
