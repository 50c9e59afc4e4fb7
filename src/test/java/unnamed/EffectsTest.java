/*
 * Tests of damage numbers, leaving transitions and effect lifetimes on a fresh first scene. Each
 * damage-number kind is drawn onto a 240x320 image and its middle pixel compared with a sample of
 * its own art. Each soft key must pass through the scene's transition to its next screen, and
 * effects added to either list must be gone after six frames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class EffectsTest {
    private BattleScene scene;

    @Before
    public void firstScene() throws Exception {
        scene = SceneTest.newGame();
    }

    @Test
    public void eachDamageNumberKindDrawsFromItsOwnImage() {
        Image[] art = { GameData.immuneImage, GameData.dodgeImage, GameData.blastHitDigits,
                GameData.lostHpDigits, GameData.heroLostHpDigits };
        int[] expected = new int[art.length];
        for (int kind = 0; kind < art.length; kind++) {
            // marks are drawn whole; digit strips give the cell of the digit 5
            int cell = kind < 2 ? art[kind].getWidth() : art[kind].getWidth() / 10;
            expected[kind] = SceneTest.pixel(art[kind], (kind < 2 ? 0 : 5 * cell) + cell / 2, art[kind].getHeight() / 2);
            for (int other = 0; other < kind; other++) {
                // The samples must all differ, or the check below could not tell the images apart.
                assertTrue(expected[other] != expected[kind]);
            }
        }
        // The view's top-left plus 120,100 lands at 120,100 on the screen image.
        int x = scene.chunkCamera.viewX + 120;
        int y = scene.chunkCamera.viewY + 100;
        for (int kind = 0; kind < art.length; kind++) {
            Image screen = Image.createImage(240, 320);
            DamageNumber number = new DamageNumber(x, y, 5, kind);
            number.draw(screen.getGraphics(), scene);
            assertEquals("kind " + kind, expected[kind], SceneTest.pixel(screen, 120, 100 + art[kind].getHeight() / 2));
        }
    }

    private void leaveBy(int softKey, Class next) throws Exception {
        Emulator.key(softKey);
        boolean covered = false;
        // Steps frames while the scene is still current, up to 20, and records whether a
        // transition was ever set.
        for (int i = 0; i < 20 && Router.instance.current == scene; i++) {
            Emulator.frames(1);
            covered |= scene.transition != null;
        }
        assertTrue(covered);
        assertTrue(next.isInstance(Router.instance.current));
    }

    @Test
    public void theLeftSoftKeyLeavesForTheMenuAndTheRightOneForANewScene() throws Exception {
        leaveBy(-6, MainMenuScreen.class);
        // exitTarget follows Router.navigate's codes: 1 leads to the menu, 3 to a new battle
        // scene.
        assertEquals(1, GameData.exitTarget);
        scene = SceneTest.newGame();
        leaveBy(-7, BattleScene.class);
        assertEquals(3, GameData.exitTarget);
        assertNotSame(scene, Router.instance.current);
    }

    @Test
    public void aFinishedEffectLeavesItsList() {
        HitEffect spark = new HitEffect(scene.hero.x, scene.hero.y, 2);
        HitEffect other = new HitEffect(scene.hero.x, scene.hero.y, 1);
        GameData.hitEffects.addElement(spark);
        scene.effects.effects.addElement(other);
        Emulator.frames(4);
        // After four frames the spark is still alive, and after six it is gone, since a HitEffect
        // lives while its timer is under 5.
        assertTrue(GameData.hitEffects.contains(spark));
        Emulator.frames(2);
        assertFalse(GameData.hitEffects.contains(spark));
        assertFalse(scene.effects.effects.contains(other));
    }
}
