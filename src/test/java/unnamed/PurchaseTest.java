/*
 * Kills the hero of a new game and checks each outcome of the revive dialog that follows: the
 * offer, an unpaid confirm, backing out, and a paid confirm. Paying is a static flag on the SMS
 * Connection, whose send records the text and throws unless that flag is set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class PurchaseTest {
    private BattleScene scene;
    private Actor hero;

    @Before
    public void deadHero() throws Exception {
        scene = SceneTest.newGame();
        hero = scene.hero;
        hero.hp = 0;
        // Steps at most 20 frames; if the dialog never opens, the loop just ends and the inDialog
        // asserts fail.
        for (int i = 0; i < 20 && !scene.inDialog; i++) {
            Emulator.frames(1);
        }
    }

    @After
    public void unpaid() {
        // The paid flag is static, so without this reset a paid test would leak into the tests
        // after it.
        Connection.setPaid(false);
    }

    @Test
    public void aDeadHeroIsOfferedARevive() {
        assertTrue(scene.inDialog);
        assertEquals(8, scene.dialogType);
        assertTrue(hero.state >= hero.dieUp && hero.state <= hero.dieRight);
    }

    @Test
    public void confirmingUnpaidShowsTheFailureAndEndsOnTheMenu() throws Exception {
        // Cleared first so that the assert sees only the text sent by this confirm.
        Connection.lastText = null;
        Emulator.key(-6);
        Emulator.frames(1);
        assertEquals("GAME08", Connection.lastText);
        assertTrue(scene.dialog.timedMode);
        for (int i = 0; i < 40 && Router.instance.current == scene; i++) {
            Emulator.frames(1);
        }
        assertTrue(Router.instance.current instanceof MainMenuScreen);
        assertTrue(hero.hp <= 0);
    }

    @Test
    public void goingBackEndsOnTheMenu() throws Exception {
        Emulator.key(-2);
        Emulator.key(-7);
        Emulator.frames(2);
        assertTrue(Router.instance.current instanceof MainMenuScreen);
        assertTrue(hero.hp <= 0);
    }

    @Test
    public void aPaidReviveRefillsTheHero() throws Exception {
        Connection.setPaid(true);
        Emulator.key(-6);
        Emulator.frames(1);
        assertTrue(!scene.inDialog);
        assertEquals(4, hero.level);
        assertEquals(hero.maxHp(), hero.hp);
        assertEquals(20, GameData.hitCooldown);
        assertEquals(hero.walkDown, hero.state);
    }
}
