/*
 * Opens games through Emulator and Router and checks the scenes they build: the first scene's hero
 * and actors, saving and loading through GameData's slot summary, the door into scene 2, and
 * parsed map and animation files. GameData's static flags choose between a new game and a load and
 * must be set before a scene opens, and each test opens its own game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SceneTest {

    /**
     * Sets the static new-game flag and slot before opening route 3, then casts whatever layer is
     * current, so a ClassCastException means no BattleScene opened.
     */
    static BattleScene newGame() throws Exception {
        GameData.newGame = true;
        GameData.selectedSlot = 0;
        Emulator.open(3);
        Emulator.frames(22);                    // the entry message pauses play for 20 frames
        return (BattleScene) Router.instance.current;
    }

    @Test
    public void aNewGameBuildsTheFirstSceneWithTheHeroAtItsEntry() throws Exception {
        BattleScene scene = newGame();
        // The hero stands at the bottom centre of the entry slot: x = 32 + 32/2 = 48 and y = 320 +
        // 16 = 336.
        assertEquals(48, scene.hero.x);          // entry slot 32,320,32,16 of /map/1.map
        assertEquals(336, scene.hero.y);
        assertEquals(1, GameData.sceneId);
        assertEquals("帝城郊外", scene.message);
        assertEquals(384, scene.chunkCamera.mapWidth);
        assertEquals(4, scene.actors.length);
        // The roles exclude each other, so each actor counts at most once, and exactly three of
        // the four actors must match; the fourth is not checked.
        int chasers = 0, throwers = 0, talkers = 0;
        for (int i = 0; i < scene.actors.length; i++) {
            Actor a = scene.actors[i];
            chasers += a.type == 2 && a.aiMode == 2 && a.sprite != null ? 1 : 0;
            throwers += a.type == 2 && a.aiMode == 3 && a.x == 120 && a.y == 110 ? 1 : 0; // too far to chase
            talkers += a.type == 6 && a.stageImage != null ? 1 : 0;
            assertTrue(a.map == scene.hero.map);
        }
        assertEquals(3, chasers + throwers + talkers);
        assertNull(GameData.boss);
    }

    @Test
    public void aSavedGameReadsBackInTheSummaryAndLoadsTheHero() throws Exception {
        BattleScene scene = newGame();
        GameData data = GameData.getInstance();
        // The summary fields are read only after a clear, and saved > 0 shows that slot 1 already
        // holds a save at this point.
        data.clear();
        int saved = data.slot1Count;
        assertTrue(saved > 0);
        scene.hero.progress();
        scene.hero.gold = 77;
        data.persist();
        data.clear();
        assertEquals(saved + 1, data.slot1Count);
        assertEquals(2, data.slot1Level);
        assertEquals(1, data.slot1Stage);

        Actor before = scene.hero;
        GameData.loadSave = true;
        GameData.selectedSlot = 0;
        // With loadSave set, route 3 builds its hero from slot 0 instead of starting fresh, and
        // assertNotSame proves that a new Actor was made.
        Router.instance.navigate((byte) 3, true);
        Emulator.frames(1);
        Actor loaded = ((BattleScene) Router.instance.current).hero;
        assertNotSame(before, loaded);
        assertEquals(2, loaded.level);
        assertEquals(77, loaded.gold);
        assertEquals(48, loaded.x);              // back at the entry it came in by
    }

    /**
     * Presses a key and waits up to 40 frames for the current layer to change, going on even if it
     * doesn't, then waits 22 more frames to get past the entry message.
     */
    private static void press(int softKey) throws Exception {
        GameLayer before = Router.instance.current;
        Emulator.key(softKey);
        for (int i = 0; i < 40 && Router.instance.current == before; i++) {
            Emulator.frames(1);
        }
        Emulator.frames(22);
    }

    @Test
    public void aGameSavedWhenTheSceneOpensAnewLoadsAtTheEntry() throws Exception {
        newGame();
        MainMenuScreen.state = 2;                // the menu past its music question and story
        Emulator.hold(-4, 10);
        press(-7);                               // 商城 opens scene 1 anew and saves slot 1
        press(-6);                               // 菜单
        press(-5);                               // 读取游戏
        press(-5);                               // slot 1
        Actor loaded = ((BattleScene) Router.instance.current).hero;
        assertEquals(48, loaded.x);
        assertEquals(336, loaded.y);
    }

    @Test
    public void walkingOntoTheDoorOpensTheNextScene() throws Exception {
        BattleScene scene = newGame();
        // x 336 lies inside the door's span of 320 to 352, and y 40 is 8 below its bottom edge at
        // 32, so five frames of key -1 are expected to walk the hero in.
        scene.hero.x = 336;                      // just below the door 320,0,32,32
        scene.hero.y = 40;
        Emulator.hold(-1, 5);
        BattleScene next = (BattleScene) Router.instance.current;
        assertNotSame(scene, next);
        assertEquals(2, GameData.sceneId);
        assertEquals(192, next.hero.x);          // entry from scene 1: 176,304,32,16
        assertEquals(320, next.hero.y);
        assertTrue(GameData.boss != null && GameData.boss.aiMode == 4);
    }

    @Test
    public void aMapFileParsesIntoTheGridTheMapDraws() throws Exception {
        Emulator.start("main.Main");
        MapData map = MapLoader.load("/map/1.map");
        assertEquals(384, map.height);
        assertEquals(5, map.tiles.length);
        // The wall at 64,160 starts at column 64/16 = 4 of row 160/16 = 10 and, being 128 wide,
        // spans columns 4 to 11, so column 5 of row 10 is wall.
        Slot wall = map.objectGrid[0][0];
        assertEquals(64, wall.x);
        assertEquals(160, wall.y);
        assertEquals(128, wall.width);
        assertEquals(2, map.slots[0].kind);
        assertEquals(2, map.slots[0].spawnId);

        TileMap tiles = new TileMap("/map/1.map", "/map/", false);
        tiles.scrollTo(0, 0);
        Image screen = Image.createImage(240, 320);
        tiles.render(screen.getGraphics());
        // Each check samples the centre of a 16-pixel cell: screen column 12 gives x = 12*16 + 8 =
        // 200, which is compared with art x 24, the second tile.
        Image art = ResourceLoader.loadImage("/map/tile.ps");
        // column 12 is the path (tile 2), column 0 grass (tile 1), row 10 from column 4 a wall
        assertEquals(pixel(art, 16 + 8, 8), pixel(screen, 12 * 16 + 8, 8));
        assertEquals(pixel(art, 8, 8), pixel(screen, 8, 8));
        assertEquals(pixel(art, 32 + 8, 8), pixel(screen, 5 * 16 + 8, 10 * 16 + 8));
        assertTrue(pixel(art, 8, 8) != pixel(art, 16 + 8, 8));
    }

    @Test
    public void anAnimationReadsAlikeWhereverItsImageBlockStands() throws Exception {
        Emulator.start("main.Main");
        AnimationData last = AnimationData.load("/menu/jian.ani", "/menu/");
        // Both files take their images from /menu/, so the parsed frame arrays must match
        // whichever position the image block has.
        AnimationData first = AnimationData.load("/anim/jian-images-first.ani", "/menu/");
        assertTrue(first.images[0] != null);
        assertTrue(java.util.Arrays.equals(last.frameParts, first.frameParts));
        assertTrue(java.util.Arrays.equals(last.partOffsets, first.partOffsets));
        assertTrue(java.util.Arrays.equals(last.frameSequence, first.frameSequence));
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }
}
