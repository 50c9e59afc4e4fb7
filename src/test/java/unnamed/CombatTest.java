/*
 * JUnit tests of the fight rules, each run on a fresh first scene through the emulator. They cover
 * movement stopped by a wall and by the map edge, the hero's melee damage, crits and knockback,
 * and the damage from a thrower's burst and from each of the boss's shot kinds, including the hit
 * cooldown blocking them. Shots are put straight into GameData's lists and frames are stepped
 * until hp changes, retrying when a dodge leaves hp unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;

public class CombatTest {
    private BattleScene scene;
    private Actor hero;

    @Before
    public void firstScene() throws Exception {
        scene = SceneTest.newGame();
        hero = scene.hero;
    }

    /**
     * Returns the first enemy (type 2) with the given aiMode; a scene without one fails the test.
     */
    private Actor enemy(int aiMode) {
        for (int i = 0; i < scene.actors.length; i++) {
            if (scene.actors[i].type == 2 && scene.actors[i].aiMode == aiMode) {
                return scene.actors[i];
            }
        }
        throw new AssertionError("no enemy of aiMode " + aiMode);
    }

    @Test
    public void theHeroStopsAtAMapObjectAndAtTheMapEdge() {
        hero.x = 100;                            // below the wall 64,160,128,16
        hero.y = 190;
        // Holding the up arrow for six frames ends at y 182, short of the wall's bottom edge at
        // 160 + 16 = 176.
        Emulator.hold(-1, 6);
        assertEquals(182, hero.y);
        hero.x = 10;
        hero.y = 300;
        // Keypad 4 moves left, but at x 10 the map edge keeps the hero in place.
        Emulator.hold('4', 3);
        assertEquals(10, hero.x);
        // The right arrow for two frames gives 18, so the hero moves 4 pixels a frame here.
        Emulator.hold(-4, 2);
        assertEquals(18, hero.x);
    }

    @Test
    public void aMeleeHitCostsTheEnemyHpShowsTheLossAndKnocksItBack() throws Exception {
        Actor enemy = enemy(2);
        hero.level = 45;                         // crit rate 500 of 1000: both kinds of hit turn up
        boolean crit = false, plain = false;
        // Up to 60 swings, stopping once both a crit and a plain hit have been seen. Each swing
        // first resets both positions and the enemy's hp.
        for (int swing = 0; swing < 60 && !(crit && plain); swing++) {
            hero.x = 100;
            hero.y = 280;
            hero.facing = 4;
            // The enemy stands 24 px to the right on the hero's row.
            enemy.x = 124;
            enemy.y = 280;
            enemy.hp = 1000;
            GameData.damageNumbers.removeAllElements();
            Emulator.key('5');
            // Waits at most ten frames for the hp to drop.
            for (int f = 0; f < 10 && enemy.hp == 1000; f++) {
                Emulator.frames(1);
            }
            DamageNumber shown = null;
            for (int i = 0; i < GameData.damageNumbers.size(); i++) {
                DamageNumber n = (DamageNumber) GameData.damageNumbers.elementAt(i);
                // Only kinds 2 (crit, per the range below) and 3 (plain) are hits on an enemy; the
                // last one in the list is kept.
                if (n.kind == 2 || n.kind == 3) {
                    shown = n;
                }
            }
            assertTrue("no hit on swing " + swing, shown != null);
            assertEquals(1000 - enemy.hp, shown.value);
            assertEquals(140, enemy.x);          // knocked back 16 px, away from the hero
            if (shown.kind == 2) {
                crit = true;
                // A crit is the plain range times 3/2: 16..24 becomes 24..36.
                assertTrue(shown.value >= 16 * 3 / 2 && shown.value <= 24 * 3 / 2);
            } else {
                plain = true;
                assertTrue(shown.value >= 16 && shown.value <= 24);
            }
            Emulator.frames(6);                  // the swing ends
        }
        assertTrue(crit && plain);
    }

    /** Puts a shot on the hero until one is not dodged; returns the hp it cost. */
    private int land(Supplier<Object> shot, Vector list) {
        for (int attempt = 0; attempt < 40; attempt++) {
            // hp is reset to 500 so any change in it shows a landed shot.
            hero.hp = 500;
            list.removeAllElements();
            list.addElement(shot.get());
            // An hp still at 500 after six frames counts as a dodge, and a new shot follows, up to
            // 40 attempts.
            for (int f = 0; f < 6 && hero.hp == 500; f++) {
                Emulator.frames(1);
            }
            if (hero.hp != 500) {
                return 500 - hero.hp;
            }
        }
        fail("the shot never landed");
        return 0;
    }

    /**
     * Parks every enemy at 20,20 with aiMode 0, moves the hero to 190,300 and clears the cooldown
     * and all shot lists, so only the shot a test adds can reach him.
     */
    private void quiet() {
        for (int i = 0; i < scene.actors.length; i++) {
            if (scene.actors[i].type == 2) {
                scene.actors[i].aiMode = 0;
                scene.actors[i].x = 20;
                scene.actors[i].y = 20;
            }
        }
        hero.x = 190;
        hero.y = 300;
        GameData.hitCooldown = 0;
        GameData.floaters.removeAllElements();
        GameData.trails.removeAllElements();
        GameData.projectiles.removeAllElements();
        GameData.bursts.removeAllElements();
    }

    /**
     * Returns the first element that is an instance of type and has the given kind; a negative
     * kind accepts any. The kind is read from Floater or Trail, so a kind of 0 or more suits only
     * those two types.
     */
    private Object first(Vector list, Class type, int kind) {
        for (int i = 0; i < list.size(); i++) {
            Object shot = list.elementAt(i);
            if (type.isInstance(shot) && (kind < 0 || (shot instanceof Floater ? ((Floater) shot).kind
                    : ((Trail) shot).kind) == kind)) {
                return shot;
            }
        }
        return null;
    }

    @Test
    public void aThrowingEnemysBurstCostsTheHeroDamageLessDefence() {
        Actor thrower = enemy(3);
        hero.x = thrower.x;                      // straight below: the stone flies along one axis
        hero.y = thrower.y + 100;
        GameData.bursts.removeAllElements();
        // Waits up to 45 frames for the thrower to produce a burst.
        for (int f = 0; f < 45 && GameData.bursts.isEmpty(); f++) {
            Emulator.frames(1);
        }
        assertTrue(!GameData.bursts.isEmpty());
        quiet();
        // A landed hit costs attack less defence, so attack 30 against defence 8 would cost 22.
        final int damage = thrower.attack;
        assertEquals(damage - hero.getDefense(), land(new Supplier<Object>() {
            public Object get() {
                return new Burst(hero.x - 5, hero.y - 20, hero.x, hero.y - 100, "/roleAndMap/xiaoguai_2.ani", damage);
            }
        }, GameData.bursts));
    }

    @Test
    public void theBossFiresEveryKindOfShotAndEachCostsDamageLessDefenceOutsideTheCooldown() {
        // Loads the boss scene and gives it 23 frames before reading the current layer.
        BattleScene.requestScene(2);
        Emulator.frames(23);
        scene = (BattleScene) Router.instance.current;
        hero = scene.hero;
        Actor boss = GameData.boss;
        Object floater0 = null, floater1 = null, floater2 = null, bubble = null, dropper = null, strike = null;
        for (int f = 0; f < 330; f++) {
            // Before every frame the cooldown of 1000 keeps the hero unhurt while the boss fires,
            // and his hp and his place 50 right of and 120 below the boss are reset.
            GameData.hitCooldown = 1000;
            hero.hp = 500;
            hero.x = boss.x + 50;
            hero.y = boss.y + 120;
            Emulator.frames(1);
            // Each kind is recorded the first time it appears within the 330 frames.
            floater0 = floater0 != null ? floater0 : first(GameData.floaters, Floater.class, 0);
            floater1 = floater1 != null ? floater1 : first(GameData.floaters, Floater.class, 1);
            floater2 = floater2 != null ? floater2 : first(GameData.floaters, Floater.class, 2);
            bubble = bubble != null ? bubble : first(GameData.trails, Trail.class, 1);
            dropper = dropper != null ? dropper : first(GameData.trails, Trail.class, 2);
            strike = strike != null ? strike : first(GameData.projectiles, Projectile.class, -1);
        }
        assertTrue(floater0 != null && floater1 != null && floater2 != null);
        assertTrue(bubble != null && dropper != null && strike != null);
        // GameData's boss hp fields must mirror the boss actor.
        assertTrue(GameData.bossHpMax == boss.maxHp() && GameData.bossHp == boss.hp);

        quiet();
        final int damage = boss.attack;
        final int expected = damage - hero.getDefense();
        Supplier<Object> aimed = new Supplier<Object>() {
            public Object get() {                // aimed along a row
                return new Floater(hero.x - 10, hero.y - 15, 2, 0, hero.x + 60, hero.y - 15, damage);
            }
        };
        Supplier<Object> bubbles = new Supplier<Object>() {
            public Object get() {
                return new Trail(hero.x - 15, hero.y - 25, 1, 0, damage);
            }
        };
        Supplier<Object> strikes = new Supplier<Object>() {
            public Object get() {
                return new Projectile(hero.x, hero.y - 15, damage, 0);
            }
        };
        // Every shot kind costs the same attack less defence.
        assertEquals(expected, land(aimed, GameData.floaters));
        assertEquals(expected, land(bubbles, GameData.trails));
        assertEquals(expected, land(strikes, GameData.projectiles));

        Supplier[] shots = { aimed, bubbles, strikes };
        Vector[] lists = { GameData.floaters, GameData.trails, GameData.projectiles };
        for (int i = 0; i < shots.length; i++) {
            // With a cooldown of 30 set just before each shot, six frames must leave the hp
            // untouched.
            GameData.hitCooldown = 30;
            hero.hp = 500;
            lists[i].addElement(shots[i].get());
            Emulator.frames(6);
            assertEquals(500, hero.hp);
        }
    }
}
