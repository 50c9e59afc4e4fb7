/*
 * Moves one projectile that can hurt the hero; draw renders it each frame, then calls update to
 * test a hit, move it and advance its animation. The constructor sets animation index, speed and
 * motion from kind. Kind 0 takes its direction from randomRange(1, 8), kind 1 moves by the
 * direction it was given, and kind 2 steps toward a target by a per-frame step computed once. A
 * hit rolls against the hero's dodge rate, then subtracts damage minus defense from hp and queues
 * a HitEffect and a DamageNumber in GameData. The projectile dies on leaving the map; kinds 1 and
 * 2 also die on a hit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Floater {
    /**
     * Each instance constructs its own Animation from the projectile file.
     */
    public Animation animation;
    public int posX;
    public int posY;
    /**
     * Kinds 0, 1 and 2 choose the constructor setup and the branch in update. Any other value gets
     * no hit test and no movement.
     */
    public int kind;
    public int animIndex;
    public int targetX;
    public int targetY;
    /**
     * Gates the hit test. Kind 1 starts false, so it cannot hit on its first updated frame; update
     * sets it true at the end of every unpaused frame.
     */
    public boolean active;
    /**
     * Once false, draw returns at once, so the projectile is neither drawn nor moved.
     */
    public boolean alive;
    public int direction;
    /**
     * Pixels per axis per frame for kind 0. Kind 1 scales it by 2, 3/2 or 1/2 in update.
     */
    public int speed = 4;
    /**
     * Per-frame movement used only by kind 2, set once in the constructor.
     */
    public int stepX;
    public int stepY;
    /**
     * Raw damage, before the hero's defense is subtracted.
     */
    public int damage;
    /**
     * Refreshed on each update from the hero through hitBox(2). targetBox is this projectile's own
     * box of type 1.
     */
    public short[] hitBox;
    public short[] targetBox;

    public Floater(int x, int y, int kind, int direction, int targetX, int targetY, int damage) {
        this.damage = damage;
        this.animation = new Animation("/roleAndMap/jingweizidan.ani", "/roleAndMap/");
        this.kind = kind;
        this.posX = x;
        this.posY = y;
        this.alive = true;
        switch (kind) {
            case 0:{
                this.animIndex = 0;
                this.speed = 4;
                this.active = true;
                break;
            }
            case 1:{
                // Any direction outside 1–16 keeps animIndex 0.
                switch (direction) {
                    case 1:{
                        this.animIndex = 1;
                        break;
                    }
                    case 2:{
                        this.animIndex = 2;
                        break;
                    }
                    case 3:{
                        this.animIndex = 3;
                        break;
                    }
                    case 4:{
                        this.animIndex = 4;
                        break;
                    }
                    case 5:{
                        this.animIndex = 11;
                        break;
                    }
                    case 6:{
                        this.animIndex = 12;
                        break;
                    }
                    case 7:{
                        this.animIndex = 9;
                        break;
                    }
                    case 8:{
                        this.animIndex = 10;
                        break;
                    }
                    case 9:{
                        this.animIndex = 5;
                        break;
                    }
                    case 10:{
                        this.animIndex = 8;
                        break;
                    }
                    case 11:{
                        this.animIndex = 6;
                        break;
                    }
                    case 12:{
                        this.animIndex = 7;
                        break;
                    }
                    case 13:{
                        this.animIndex = 16;
                        break;
                    }
                    case 14:{
                        this.animIndex = 15;
                        break;
                    }
                    case 15:{
                        this.animIndex = 14;
                        break;
                    }
                    case 16:{
                        this.animIndex = 17;
                        break;
                    }
                    default:
                        break;
                }
                this.speed = 8;
                this.active = false;
                break;
            }
            case 2:{
                this.animIndex = 13;
                this.targetX = targetX;
                this.targetY = targetY;
                // The 20-pixel step is split between the axes by each axis's share of the
                // Manhattan distance, then given that axis's sign. For example, start (0,0) and
                // target (30,10) give distance 40, stepX = 20*75/100 = 15 and stepY = 20*25/100 =
                // 5. Integer division can make the sum fall below 20: dx 10 and dy 20 give 6 and
                // 13.
                if (Math.abs(this.targetX - this.posX) + Math.abs(this.targetY - this.posY) != 0) {
                    this.stepX = 20 * (Math.abs(this.targetX - this.posX) * 100 / (Math.abs(this.targetX - this.posX) + Math.abs(this.targetY - this.posY))) / 100 * (this.targetX - this.posX > 0 ? 1 : (this.targetX - this.posX < 0 ? -1 : 0));
                } else {
                    // A target equal to the start leaves both steps at 0 and marks the projectile
                    // dead at once.
                    this.alive = false;
                }
                if (Math.abs(this.targetX - this.posX) + Math.abs(this.targetY - this.posY) != 0) {
                    this.stepY = 20 * (Math.abs(this.targetY - this.posY) * 100 / (Math.abs(this.targetX - this.posX) + Math.abs(this.targetY - this.posY))) / 100 * (this.targetY - this.posY > 0 ? 1 : (this.targetY - this.posY < 0 ? -1 : 0));
                    this.active = true;
                    break;
                }
                this.alive = false;
                this.active = true;
                break;
            }
            default:
                break;
        }
        // Kind 0 picks its own direction. For kind 1 the direction also selects the movement case
        // in update.
        if (kind == 0) {
            this.direction = ResourceLoader.randomRange(1, 8);
        } else {
            this.direction = direction;
        }
    }

    public final void draw(Graphics g, BattleScene b) {
        if (!this.alive) {
            return;
        }
        // Drawn at its map position minus the camera view. Movement happens afterwards in update,
        // so each frame shows the position from before that frame's step.
        this.animation.draw(g, this.animIndex, this.posX - b.chunkCamera.viewX, this.posY - b.chunkCamera.viewY, false);
        update(b);
    }

    private void update(BattleScene b) {
        // While paused, nothing moves, the animation does not advance and active is left
        // unchanged.
        if (GameData.paused) {
            return;
        }
        this.hitBox = b.hero.hitBox(2);
        this.targetBox = findBox(1);
        switch (this.kind) {
            case 0: {
                // Kind 0 stays alive after a hit, so it can hurt the hero again on later frames
                // while the boxes overlap and hitCooldown is at or below zero.
                if (this.active && this.hitBox != null && this.targetBox != null && !GameData.frozen && GameData.hitCooldown <= 0) {
                    if (ResourceLoader.rectsOverlap(this.hitBox[0], this.hitBox[1], this.hitBox[2], this.hitBox[3], this.targetBox[0], this.targetBox[1], this.targetBox[2], this.targetBox[3])) {
                        GameData.effects.addElement(new HitEffect(this.hitBox[0] + this.hitBox[2]/2, this.hitBox[1] + this.hitBox[3]/2, 0));
                        // The roll is randomRange(0, 10000) taken modulo 1000. The dodge rate is
                        // capped at 900, and a roll at or below it is a miss, shown as a zero
                        // DamageNumber with last argument 1. For example, a dodge rate of 1200 is
                        // treated as 900.
                        int roll = ResourceLoader.randomRange(0, 10000) % 1000;
                        int miss = b.hero.getDodgeRate() >= 900 ? 900 : b.hero.getDodgeRate();//[miss dodge_rate]
                        if (roll <= miss) {
                            GameData.damageNumbers.addElement(new DamageNumber(b.hero.x, b.hero.y - 40, 0, 1));
                        } else {
                            // A negative difference is clamped to zero. For example, damage 30
                            // against defense 12 removes 18 hp and shows 18 with last argument 4.
                            // Defense of 30 or more shows 0 with argument 1, the same as a miss.
                            int dealt = this.damage - b.hero.getDefense() >= 0 ? this.damage - b.hero.getDefense() : 0;//[def]
                            if (dealt > 0) {
                                b.hero.hp -= dealt;
                                GameData.damageNumbers.addElement(new DamageNumber(b.hero.x, b.hero.y - 40, dealt, 4));
                            } else {
                                GameData.damageNumbers.addElement(new DamageNumber(b.hero.x, b.hero.y - 40, 0, 1));
                            }
                        }
                    }
                }
                // Directions 1–4 move speed pixels on one axis. Directions 5–8 move speed pixels
                // on both axes, so diagonals cover more distance per frame.
                switch (this.direction) {
                    case 1: {
                        this.posY -= this.speed;
                        break;
                    }
                    case 2: {
                        this.posY += this.speed;
                        break;
                    }
                    case 3: {
                        this.posX -= this.speed;
                        break;
                    }
                    case 4: {
                        this.posX += this.speed;
                        break;
                    }
                    case 5: {
                        this.posX += this.speed;
                        this.posY -= this.speed;
                        break;
                    }
                    case 6: {
                        this.posX -= this.speed;
                        this.posY -= this.speed;
                        break;
                    }
                    case 7: {
                        this.posX -= this.speed;
                        this.posY += this.speed;
                        break;
                    }
                    case 8: {
                        this.posX += this.speed;
                        this.posY += this.speed;
                    }
                }
                break;
            }
            case 1: {
                // Kind 1 uses kind 0's hit rules but dies on its first hit.
                if (this.active && this.hitBox != null && this.targetBox != null && !GameData.frozen && GameData.hitCooldown <= 0) {
                    if (ResourceLoader.rectsOverlap(this.hitBox[0], this.hitBox[1], this.hitBox[2], this.hitBox[3], this.targetBox[0], this.targetBox[1], this.targetBox[2], this.targetBox[3])) {
                        GameData.effects.addElement(new HitEffect(this.hitBox[0] + this.hitBox[2]/2, this.hitBox[1] + this.hitBox[3]/2, 0));
                        this.alive = false;
                        int roll = ResourceLoader.randomRange(0, 10000) % 1000;
                        int miss = b.hero.getDodgeRate() >= 900 ? 900 : b.hero.getDodgeRate();//[miss dodge_rate]
                        if (roll <= miss) {
                            GameData.damageNumbers.addElement(new DamageNumber(b.hero.x, b.hero.y - 40, 0, 1));
                        } else {
                            int dealt = this.damage - b.hero.getDefense() >= 0 ? this.damage - b.hero.getDefense() : 0;//[def]
                            if (dealt > 0) {
                                b.hero.hp -= dealt;
                                GameData.damageNumbers.addElement(new DamageNumber(b.hero.x, b.hero.y - 40, dealt, 4));
                            } else {
                                GameData.damageNumbers.addElement(new DamageNumber(b.hero.x, b.hero.y - 40, 0, 1));
                            }
                        }
                    }
                }
                // With speed 8, directions 1–4 move 16 px on one axis. Directions 5–12 move 12 px
                // on the main axis and 4 px on the other. Directions 13–16 move 12 px on both
                // axes.
                switch (this.direction) {
                    case 1: {
                        this.posY -= this.speed * 2;
                        break;
                    }
                    case 2: {
                        this.posY += this.speed * 2;
                        break;
                    }
                    case 3: {
                        this.posX -= this.speed * 2;
                        break;
                    }
                    case 4: {
                        this.posX += this.speed * 2;
                        break;
                    }
                    case 5: {
                        this.posY -= this.speed * 3/2;
                        this.posX += this.speed/2;
                        break;
                    }
                    case 6: {
                        this.posY -= this.speed * 3/2;
                        this.posX -= this.speed/2;
                        break;
                    }
                    case 7: {
                        this.posY += this.speed * 3/2;
                        this.posX -= this.speed/2;
                        break;
                    }
                    case 8: {
                        this.posY += this.speed * 3/2;
                        this.posX += this.speed/2;
                        break;
                    }
                    case 9: {
                        this.posX -= this.speed * 3/2;
                        this.posY += this.speed/2;
                        break;
                    }
                    case 10: {
                        this.posX -= this.speed * 3/2;
                        this.posY -= this.speed/2;
                        break;
                    }
                    case 11: {
                        this.posX += this.speed * 3/2;
                        this.posY += this.speed/2;
                        break;
                    }
                    case 12: {
                        this.posX += this.speed * 3/2;
                        this.posY -= this.speed/2;
                        break;
                    }
                    case 13: {
                        this.posX += this.speed * 3/2;
                        this.posY -= this.speed * 3/2;
                        break;
                    }
                    case 14: {
                        this.posX += this.speed * 3/2;
                        this.posY += this.speed * 3/2;
                        break;
                    }
                    case 15: {
                        this.posX -= this.speed * 3/2;
                        this.posY += this.speed * 3/2;
                        break;
                    }
                    case 16: {
                        this.posX -= this.speed * 3/2;
                        this.posY -= this.speed * 3/2;
                    }
                }
                break;
            }
            case 2: {
                if (this.active && this.hitBox != null && this.targetBox != null && !GameData.frozen && GameData.hitCooldown <= 0) {
                    if (ResourceLoader.rectsOverlap(this.hitBox[0], this.hitBox[1], this.hitBox[2], this.hitBox[3], this.targetBox[0], this.targetBox[1], this.targetBox[2], this.targetBox[3])) {
                        GameData.effects.addElement(new HitEffect(this.hitBox[0] + this.hitBox[2]/2, this.hitBox[1] + this.hitBox[3]/2, 0));
                        this.alive = false;
                        int roll = ResourceLoader.randomRange(0, 10000) % 1000;
                        int miss = b.hero.getDodgeRate() >= 900 ? 900 : b.hero.getDodgeRate();//[miss dodge_rate]
                        if (roll <= miss) {
                            GameData.damageNumbers.addElement(new DamageNumber(b.hero.x, b.hero.y - 40, 0, 1));
                        } else {
                            int dealt = this.damage - b.hero.getDefense() >= 0 ? this.damage - b.hero.getDefense() : 0;//[def]
                            if (dealt > 0) {
                                b.hero.hp -= dealt;
                                GameData.damageNumbers.addElement(new DamageNumber(b.hero.x, b.hero.y - 40, dealt, 4));
                            } else {
                                GameData.damageNumbers.addElement(new DamageNumber(b.hero.x, b.hero.y - 40, 0, 1));
                            }
                        }
                    }
                }
                // No distance is tracked, so kind 2 keeps stepping past its target until it hits
                // or leaves the map.
                this.posX += this.stepX;
                this.posY += this.stepY;
            }
        }
        // A position equal to mapWidth or mapHeight still counts as inside. Only a position beyond
        // those bounds or below zero kills the projectile.
        if (this.posX > b.chunkCamera.mapWidth || this.posX < 0 || this.posY > b.chunkCamera.mapHeight || this.posY < 0) {
            this.alive = false;
        }
        this.animation.advance(this.animIndex);
        this.active = true;
    }

    /**
     * Checks box slots 0, 1 and 2 in that order. Returns the first one whose type field [4] equals
     * type, or null when none does.
     */
    private short[] findBox(int type) {
        short[] box = this.animation.getBox(this.animIndex, 0, this.posX, this.posY);
        if (box != null && box[4] == type) {
            return box;
        }
        box = this.animation.getBox(this.animIndex, 1, this.posX, this.posY);
        if (box != null && box[4] == type) {
            return box;
        }
        box = this.animation.getBox(this.animIndex, 2, this.posX, this.posY);
        if (box != null && box[4] == type) {
            return box;
        }
        return null;
    }
}
