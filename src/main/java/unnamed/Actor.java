/*
 * Runs each figure of a scene frame by frame. act turns the hero's keys into walking, talking,
 * attacking or casting. update plays dying, counts down the hero's skill cooldown and drives
 * enemies through fight and, for the boss, fire. Both share state, facing and the sprite, and any
 * sequence of 12 or above locks out new moves until update sees its last frame finish and returns
 * to standing. Movement is checked by tryMove against the scene's tile map, hit boxes come from
 * the current sprite or skill frame, and the level feeds maxHp, maxMp and the per-mille rates.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hero and every other figure of a scene. Position is the feet centre, facing is 1 up, 2 down,
 * 3 left, 4 right, and state is the sprite sequence: 0-3 stand, 4-7 walk, 8-11 die, 12-15
 * attack, 16-19 second attack, 20-23 cast, each in facing order. Type 1 is the hero, 2 an enemy
 * (aiMode 2 chases, 3 also throws, 4 is the boss), 6 and 7 talk.
 */
public final class Actor {
    /**
     * Each mask joins an arrow's bit and a keypad digit's bit from DeviceCanvas's layout: UP is
     * bit 12 with bit 2, DOWN bit 13 with bit 8, LEFT bit 14 with bit 4, RIGHT bit 15 with bit 6
     * and FIRE bit 16 with bit 5, so either key of a pair counts.
     */
    private static final int UP = 4100;
    private static final int DOWN = 8448;
    private static final int LEFT = 0x4010;
    private static final int RIGHT = 0x8040;
    private static final int FIRE = 0x10020;
    private static final int KEY7 = 0x80;

    public int x, y;
    public int hp, mp, rage, maxRage = 100;
    public int level, gold, experience, attack, defense;
    public int facing = 2;
    public int state = 1;
    public final int walkUp = 4, walkDown = 5, walkLeft = 6, walkRight = 7;
    public final int dieUp = 8, dieDown = 9, dieLeft = 10, dieRight = 11;
    public int type, aiMode;
    public boolean active = true;
    public boolean dead;
    public boolean canHit = true;
    public boolean interactive = true;
    public boolean animated;
    public boolean isHero;
    public Animation sprite, emote;
    public String spritePath;
    public String spriteBase = "/roleAndMap/";
    public Image stageImage;
    public GameMap map;
    public Vector skills, skillList;
    public int skillIndexA = -1, skillIndexB = -1;
    public int slot0Index, slot1Index, slot2Index;
    /**
     * slot0Timer above zero marks skill slot 0 as filled; useSkill sets it to 1 and act checks it
     * before casting.
     */
    public int slot0Timer, slot1Timer, slot2Timer, slot3Timer, slot4Timer;
    /**
     * slot0Bonus is slot 0's remaining cooldown in frames: act sets it from GameData.slot0Max and
     * update lowers it by one each hero frame until it reaches zero.
     */
    public int slot0Bonus, slot1Bonus, slot2Bonus;
    public String name, talk;   //会说话的角色：名字与台词
    private Animation skillEffect; //正在施放的技能
    /**
     * timer counts only the frames in which fight pursues the hero, so the 20, 40 and 50 frame
     * rhythms pause while the hero is out of range.
     */
    private int timer;
    /**
     * turn picks the boss's next move in fire and grows by one per move.
     */
    private int turn;

    public Actor(int type, int aiMode, int x, int y, int level, int attack, int defense, String spritePath) {
        this.type = type;
        this.aiMode = aiMode;
        this.x = x;
        this.y = y;
        this.level = level;
        this.attack = attack;
        this.defense = defense;
        this.spritePath = spritePath;
        // Only .ani paths get sprite sequences; any other figure is drawn from stageImage, and
        // update returns early for it.
        this.animated = spritePath.endsWith(".ani");
        // hp and mp start full for the given level, e.g. level 3 gives 140 hp and 70 mp.
        refill();
    }

    /**
     * The hero's turn: arrows or 2/4/6/8 walk, FIRE/5 talks to a figure beside him or attacks, 7
     * casts the slot-0 skill once its slot is open and its cooldown is over.
     */
    public final void act() {
        // Nothing is read while dead, during an attack or cast (states 12 and up), or while the
        // HUD is hidden.
        if (hp <= 0 || state >= 12 || map.scene.hud.hidden) {
            return;
        }
        DeviceCanvas in = DeviceCanvas.getInstance();
        // Talking wins over attacking when a talking figure stands within 32 pixels.
        if (in.wasPressed(FIRE)) {
            Actor other = talker();
            if (other != null) {
                map.scene.hud.talk(other);
                // Clearing the keys keeps this FIRE press from being read again in the same frame.
                DeviceCanvas.resetInput();
            } else {
                // 11 + facing is the attack sequence for the facing, e.g. facing 3 (left) gives
                // 14.
                begin(11 + facing);
            }
            return;
        }
        // A cast needs a filled slot 0 and a finished cooldown, and it starts the cooldown at
        // once, e.g. 40 frames for skill 0.
        if (in.wasPressed(KEY7) && slot0Timer > 0 && slot0Bonus <= 0) {
            slot0Bonus = GameData.slot0Max[slot0Index];
            skillEffect = new Animation("/roleAndMap/jineng.ani", spriteBase);
            // 19 + facing gives the cast sequence, 20 to 23.
            begin(19 + facing);
            return;
        }
        int dx = 0, dy = 0;
        // Only one direction is taken per frame, tried in the order up, down, left, right, so the
        // hero never moves diagonally.
        if (in.isPressed(UP)) {
            facing = 1;
            dy = -4;
        } else if (in.isPressed(DOWN)) {
            facing = 2;
            dy = 4;
        } else if (in.isPressed(LEFT)) {
            facing = 3;
            dx = -4;
        } else if (in.isPressed(RIGHT)) {
            facing = 4;
            dx = 4;
        }
        if (dx == 0 && dy == 0) {
            // With no direction the hero stands in his facing, e.g. facing 2 gives state 1.
            state = facing - 1;
        } else {
            // 3 + facing is the walk sequence, so a blocked walk still animates in place.
            state = 3 + facing;
            if (tryMove(dx, dy)) {
                x += dx;
                y += dy;
            }
        }
    }

    /**
     * One frame of the figure's own life: dying, cooldowns and the skill effect for the hero,
     * the fighting rules of enemies, and the sprite's next frame.
     */
    public final void update(BattleScene scene) {
        // The boss's numbers are copied before any early return, so GameData still gets them once
        // it is dead or has no sprite.
        if (this == GameData.boss) {
            GameData.bossHp = hp;
            GameData.bossHpMax = maxHp();
        }
        if (!animated || sprite == null || dead) {
            return;
        }
        if (hp <= 0) {
            // The first frame at zero hp starts the die sequence for the facing; later frames play
            // it until its last frame is done.
            if (state < dieUp || state > dieRight) {
                begin(dieUp + facing - 1);
            } else if (sprite.isLastFrame(state) && sprite.frameDone[state]) {
                // The die sequence stops on its last frame; other figures then leave the scene.
                dead = !isHero;
                // The hero is not marked dead and stays on that last frame, because each later
                // frame returns here without advancing.
                return;
            }
            sprite.advance(state);
            return;
        }
        if (isHero) {
            if (slot0Bonus > 0) {
                slot0Bonus--;
            }
            if (skillEffect != null) {
                if (skillEffect.isLastFrame(0) && skillEffect.frameDone[0]) {
                    skillEffect.release();
                    skillEffect = null;
                } else {
                    skillEffect.advance(0);
                }
            }
        } else if (type == 2 && aiMode >= 2) {
            // Only enemies with aiMode 2 or more fight; other figures just animate.
            fight(GameData.hero);
        }
        // A finished attack, second attack or cast falls back to standing, which lets act read
        // keys again.
        if (state >= 12 && sprite.isLastFrame(state) && sprite.frameDone[state]) {
            state = facing - 1;
        }
        sprite.advance(state);
        if (emote != null) {
            emote.advance(0);
        }
    }

    //敌人：靠近主角就追上去打，3号还会扔石头，boss轮流放各种招式
    private void fight(Actor hero) {
        // Enemies react only while the hero is alive, within 160 pixels on both axes and they are
        // not mid-attack; otherwise they stand and let any running attack finish.
        int dx = hero.x - x;
        int dy = hero.y - y;
        if (state >= 12 || hero.hp <= 0 || Math.abs(dx) > 160 || Math.abs(dy) > 160) {
            if (state < 12) {
                state = facing - 1;
            }
            return;
        }
        timer++;
        // A thrower waits 40 counted frames between stones and throws only from beyond 48 pixels
        // of walking distance, e.g. dx 30 and dy -25 give 55.
        if (aiMode == 3 && timer % 40 == 0 && Math.abs(dx) + Math.abs(dy) > 48) {
            GameData.bursts.addElement(new Burst(x, y - 16, hero.x, hero.y - 16, spritePath, attack));
        } else if (aiMode == 4 && timer % 50 == 0) {
            fire(hero);
        }
        // The enemy faces along the longer axis; on a tie such as dx 10 and dy -10 it faces up or
        // down.
        if (Math.abs(dx) > Math.abs(dy)) {
            facing = dx < 0 ? 3 : 4;
        } else {
            facing = dy < 0 ? 1 : 2;
        }
        // Within 28 pixels on both axes the enemy stops and strikes on each 20th counted frame.
        if (Math.abs(dx) < 28 && Math.abs(dy) < 28) {
            if (timer % 20 == 0) {
                begin(11 + facing);
            } else {
                state = facing - 1;
            }
            return;
        }
        state = 3 + facing;
        // Enemy steps are 2 pixels, half the hero's 4, along the facing only.
        int sx = facing == 3 ? -2 : facing == 4 ? 2 : 0;
        int sy = facing == 1 ? -2 : facing == 2 ? 2 : 0;
        if (tryMove(sx, sy)) {
            x += sx;
            y += sy;
        }
    }

    //boss的招式，每次轮到下一种
    private void fire(Actor hero) {
        // The boss cycles through six moves, one each 50 counted frames of fight.
        switch (turn++ % 6) {
            case 0:
                for (int k = 0; k < 3; k++) {
                    GameData.floaters.addElement(new Floater(x, y - 24, 0, 0, 0, 0, attack));
                }
                break;
            case 1:
                for (int d = 1; d <= 16; d++) {
                    GameData.floaters.addElement(new Floater(x, y - 24, 1, d, 0, 0, attack));
                }
                break;
            case 2:
                GameData.floaters.addElement(new Floater(x, y - 24, 2, 0, hero.x, hero.y - 16, attack));
                break;
            case 3:
                GameData.trails.addElement(new Trail(x - 40, y - 60, 1, 0, attack));
                GameData.trails.addElement(new Trail(x + 10, y - 70, 1, 0, attack));
                break;
            case 4:
                // turn has already grown, so the fifth move sees turn 5, 11 and 17, giving
                // variants 0, 1 and 2, and then repeats.
                GameData.trails.addElement(new Trail(x - 15, y - 60, 2, turn / 6 % 3, attack));
                break;
            default:
                GameData.projectiles.addElement(new Projectile(hero.x, hero.y - 16, attack, 0));
                break;
        }
    }

    private void begin(int sequence) {
        state = sequence;
        // Restarting at frame 0 makes a repeated attack play from its start rather than end at
        // once.
        sprite.setFrame(sequence, 0);
    }

    //主角身边会说话的角色
    private Actor talker() {
        // The first talking figure in actor order within 32 pixels on both axes is returned.
        Actor[] all = map.scene.actors;
        for (int i = 0; i < all.length; i++) {
            if ((all[i].type == 6 || all[i].type == 7) && all[i].interactive
                    && Math.abs(all[i].x - x) < 32 && Math.abs(all[i].y - y) < 32) {
                return all[i];
            }
        }
        return null;
    }

    public final void draw(Graphics g, int viewX, int viewY) {
        if (!animated) {
            if (stageImage != null) {
                // Figures without sprite sequences are anchored with their feet at bottom centre.
                g.drawImage(stageImage, x - viewX, y - viewY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            return;
        }
        if (sprite == null) {
            return;
        }
        sprite.draw(g, state, x - viewX, y - viewY, false);
        if (skillEffect != null) {
            skillEffect.draw(g, 0, x - viewX, y - viewY, false);
        }
        // The bubble over the hero shows that FIRE will talk.
        if (isHero && emote != null && talker() != null) {
            emote.draw(g, 0, x - viewX, y - viewY, false);
        }
    }

    //当前帧里第一个type类型的碰撞块，已移到角色位置
    public final short[] hitBox(int type) {
        // Returns null for figures without sprite sequences or with a released sprite.
        return animated && sprite != null ? findBox(sprite, state, type) : null;
    }

    //正在施放的技能当前帧里第一个type类型的碰撞块
    public final short[] attackBox(int type) {
        return skillEffect != null ? findBox(skillEffect, 0, type) : null;
    }

    private short[] findBox(Animation animation, int sequence, int type) {
        // Only the frame's first three boxes are searched, and box[4] holds the box type.
        for (int k = 0; k < 3; k++) {
            short[] box = animation.getBox(sequence, k, x, y);
            if (box != null && box[4] == type) {
                return box;
            }
        }
        return null;
    }

    /**
     * True when the feet, moved by (dx, dy), stay on the map and off every map object.
     */
    public final boolean tryMove(int dx, int dy) {
        TileMap tiles = map.scene.chunkCamera;
        int nx = x + dx;
        int ny = y + dy;
        // The feet box spans 8 pixels on each side of x and 6 pixels above y; e.g. x 10 moving
        // left by 4 gives 6 - 8 < 0, so the move fails at the left edge.
        if (nx - 8 < 0 || ny - 6 < 0 || nx + 8 > tiles.mapWidth || ny > tiles.mapHeight) {
            return false;
        }
        // Any map object that overlaps the 16 by 6 feet box blocks the move.
        return tiles.findTileHit(new Slot(nx - 8, ny - 6, 16, 6)) == null;
    }

    //以下几率都是千分比
    public final int critRate() {
        // Level 1 gives 60, that is 6%, and each level adds 1%.
        return 50 + level * 10;
    }

    public final int getDodgeRate() {
        // Level 1 gives 35, that is 3.5%.
        return 30 + level * 5;
    }

    public final int blockRate() {
        return 20 + level * 5;
    }

    public final int getDefense() {
        return defense + level;
    }

    public final int maxHp() {
        return 80 + level * 20;
    }

    public final int maxMp() {
        return 40 + level * 10;
    }

    //装备已学会的技能n到技能槽0
    public final void useSkill(int n) {
        // A skill at level 0 is not learnt and leaves the slot as it was.
        if (((Skill) skills.elementAt(n)).level > 0) {
            slot0Index = n;
            // The slot is marked filled and its cooldown cleared, so the new skill can be cast at
            // once.
            slot0Timer = 1;
            slot0Bonus = 0;
        }
    }

    //升一级
    public final void progress() {
        level++;
        attack += 5;
        defense += 2;
        // Refilling after the level rise brings hp and mp to the new maxima, e.g. rising from
        // level 2 to 3 gives 140 hp and 70 mp.
        refill();
        GameData.flashes.addElement(new Flash(x, y - 40));
        GameData.noticeText = "等级提升到" + level + "级";
        GameData.noticeTimer = 20;
    }

    public final void refill() {
        hp = maxHp();
        mp = maxMp();
    }

    public final void release() {
        if (sprite != null) {
            sprite.release();
        }
        if (emote != null) {
            emote.release();
        }
        if (skillEffect != null) {
            skillEffect.release();
        }
        // With these fields null, update and draw skip the figure.
        sprite = null;
        emote = null;
        skillEffect = null;
    }
}
