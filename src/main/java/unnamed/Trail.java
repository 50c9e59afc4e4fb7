/*
 * Each Trail is one entry in the shared GameData.trails vector. draw paints it offset by the
 * battle camera and then calls update, so movement and damage advance once per drawn frame unless
 * GameData.paused is set. Overlapping bubbles add twelve shards to that same vector, and a flying
 * bubble adds a column when its burst animation ends. Every hit on the hero uses the same
 * sequence: a dodge roll against the hero's dodge rate capped at 900, otherwise power minus
 * defense floored at zero. A spent trail only clears active; it does not remove itself from the
 * vector.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A boss projectile whose behaviour depends on kind. Kind 1 is a bouncing bubble. Kind 2 flies to
 * one of three fixed targets and then drops. Kind 3 is one of the shards from two kind-1 bubbles colliding. Kind 4 is a column spawned
 * when a kind-2 bubble finishes.
 */
public final class Trail {
    /**
     * Map coordinates. draw subtracts the camera's view origin to get screen positions.
     */
    public int posX, posY;
    public int velX, velY;
    public int kind;
    /**
     * Paired with shardVelY, these are 12 fixed shard velocities, indexed by slot 0..11 for kind 3.
     */
    public int[] shardVelX = new int[]{0, 0, 6, -6, -5, -3, -3, -5, 5, 3, 3, 5};
    /**
     * Slots 0 to 3 move along an axis at 6 pixels per frame. Slots 4 to 11 move diagonally with
     * components of 5 and 3.
     */
    public int[] shardVelY = new int[]{-6, 6, 0, 0, -3, -5, 5, 3, 3, 5, -5, -3};
    public Animation animation;
    public int frame;
    public Image image;
    public boolean active;
    /**
     * Target for a kind-2 trail, one per slot 0 to 2, all at y 145. Kind 4 also uses targetYs[0]
     * as the top of its column.
     */
    public int[] targetXs = new int[]{55, 195, 340};
    public int[] targetYs = new int[]{145, 145, 145};
    public boolean arrived;
    /**
     * Frames a kind-2 trail keeps falling after reaching its target, before it switches to its
     * burst frame.
     */
    public int waitTimer;
    /**
     * Index of the target for kind 2 and of the velocity pair for kind 3.
     */
    public int slot;
    /**
     * Raw damage before the hero's defense. Shards receive an eighth of the bubble's power.
     */
    public int power;
    /**
     * The hero's boxes are fetched each update: hitBox(2) is tested for damage and hitBoxB, from
     * hitBox(4), for deflecting a bubble.
     */
    public short[] hitBox, hitBoxB;

    public Trail(int posX, int posY, int kind, int slot, int power) {
        this.power = power;
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        switch (kind) {
            case 1: {
                this.animation = new Animation("/roleAndMap/boss5bubble1.ani", "/roleAndMap/");
                this.frame = 0;
                // The sign comes from a roll compared with 5 and the speed from a roll between 3
                // and 5. velY is always positive, so a new bubble starts moving down.
                this.velX = (ResourceLoader.randomRange(0, 10) > 5 ? 1 : -1) * ResourceLoader.randomRange(3, 5);
                this.velY = ResourceLoader.randomRange(3, 5);
                break;
            }
            case 2: {
                this.animation = new Animation("/roleAndMap/boss5bubble2.ani", "/roleAndMap/");
                this.frame = 0;
                this.slot = slot;
                int tx2 = this.targetXs[slot];
                int ty2 = this.targetYs[slot];
                // A total speed of 10 is split between the axes in proportion to distance, in
                // hundredths. From (155, 45) to slot 0 at (55, 145), dx and dy are both 100, so
                // each share is 100 * 100 / 200 = 50, giving velX = 10 * 50 / 100 * -1 = -5 and
                // velY = 5.
                this.velX = 10 * (Math.abs(tx2 - posX) * 100 / (Math.abs(tx2 - posX) + Math.abs(ty2 - posY))) / 100 * (tx2 - posX > 0 ? 1 : tx2 - posX < 0 ? -1 : 0);
                this.velY = 10 * (Math.abs(ty2 - posY) * 100 / (Math.abs(tx2 - posX) + Math.abs(ty2 - posY))) / 100 * (ty2 - posY > 0 ? 1 : ty2 - posY < 0 ? -1 : 0);
                this.arrived = false;
                break;
            }
            case 3: {
                // The shard image is loaded once into GameData.panxieImage and shared by every
                // shard. A failed load leaves it null.
                if (GameData.panxieImage == null) {
                    try {
                        GameData.panxieImage = ResourceLoader.loadImage("/roleAndMap/panxie3.ps");
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                this.image = GameData.panxieImage;
                this.velX = this.shardVelX[slot];
                this.velY = this.shardVelY[slot];
                break;
            }
            case 4: {
                // A column has no velocity and stays where its bubble burst.
                this.animation = new Animation("/roleAndMap/xianjing_bing.ani", "/roleAndMap/");
                this.frame = 0;
            }
        }
        this.active = true;
    }

    public final void draw(Graphics g, BattleScene battleScene) {
        // Inactive trails neither draw nor update, so a spent trail stays frozen in the vector.
        if (!this.active) {
            return;
        }
        switch (this.kind) {
            case 1: {
                if (this.animation != null) {
                    this.animation.draw(g, this.frame, this.posX - battleScene.chunkCamera.viewX, this.posY - battleScene.chunkCamera.viewY, false);
                }
                break;
            }
            case 2: {
                if (this.animation != null) {
                    this.animation.draw(g, this.frame, this.posX - battleScene.chunkCamera.viewX, this.posY - battleScene.chunkCamera.viewY, false);
                }
                break;
            }
            case 3: {
                // Anchor 20 is TOP | LEFT, so posX and posY are the shard's top-left corner.
                g.drawImage(this.image, this.posX - battleScene.chunkCamera.viewX, this.posY - battleScene.chunkCamera.viewY, 20);
                break;
            }
            case 4: {
                if (this.animation != null) {
                    // The column image repeats every 50 pixels from 50 below targetYs[0] to the
                    // map bottom: y 195, 245 and so on.
                    for (int rowY = this.targetYs[0] + 50; rowY < battleScene.chunkCamera.mapHeight; rowY += 50) {
                        this.animation.draw(g, this.frame, this.posX - battleScene.chunkCamera.viewX, rowY - battleScene.chunkCamera.viewY, false);
                    }
                    break;
                }
            }
        }
        // Simulation runs after painting, so each frame shows the position from before this step.
        this.update(battleScene);
    }

    private void update(BattleScene battleScene) {
        // While paused, nothing moves, animates or deals damage.
        if (GameData.paused) {
            return;
        }
        // A null box from the hero skips every damage test this frame.
        this.hitBox = battleScene.hero.hitBox(2);
        switch (this.kind) {
            case 1: {
                // two bubbles that touch burst into 12 shards
                int other = 0;
                while (other < GameData.trails.size()) {
                    // Requiring both coordinates to differ keeps a bubble from matching itself. A
                    // bubble that shares either coordinate with this one is also passed over.
                    if (((Trail) GameData.trails.elementAt(other)).kind == 1 && ((Trail) GameData.trails.elementAt(other)).active && ((Trail) GameData.trails.elementAt(other)).posX != this.posX && ((Trail) GameData.trails.elementAt(other)).posY != this.posY && ResourceLoader.rectsOverlap(this.posX, this.posY, 30, 30, ((Trail) GameData.trails.elementAt(other)).posX, ((Trail) GameData.trails.elementAt(other)).posY, 30, 30)) {
                        this.active = false;
                        ((Trail) GameData.trails.elementAt(other)).active = false;
                        int shard = 0;
                        while (shard < 12) {
                            // All twelve shards start at the midpoint of the two bubbles, with an
                            // eighth of this bubble's power, so power 80 gives shards power 10.
                            GameData.trails.addElement(new Trail((((Trail) GameData.trails.elementAt(other)).posX + this.posX) / 2, (((Trail) GameData.trails.elementAt(other)).posY + this.posY) / 2, 3, shard, this.power / 8));
                            ++shard;
                        }
                        // Only the first overlapping bubble is handled, and the shards just
                        // appended are not scanned.
                        break;
                    }
                    ++other;
                }
                // No damage while frozen or during the hit cooldown; the bubble counts as 30x30.
                if (this.hitBox != null && this.active && !GameData.frozen && GameData.hitCooldown <= 0 && ResourceLoader.rectsOverlap(this.hitBox[0], this.hitBox[1], this.hitBox[2], this.hitBox[3], this.posX, this.posY, 30, 30)) {
                    GameData.hitEffects.addElement(new HitEffect(this.hitBox[0] + this.hitBox[2] / 2, this.hitBox[1] + this.hitBox[3] / 2, 0));
                    // A roll modulo 1000 at or below the dodge rate, capped at 900, counts as a
                    // dodge and shows a zero number. With dodge rate 250, rolls up to 250 dodge.
                    if (ResourceLoader.randomRange(0, 10000) % 1000 <= (battleScene.hero.getDodgeRate() >= 900 ? 900 : battleScene.hero.getDodgeRate())) {
                        GameData.damageNumbers.addElement(new DamageNumber(battleScene.hero.x, battleScene.hero.y - 40, 0, 1));
                    }
                    else {
                        // Damage is power minus defense, floored at zero. Power 30 against defense
                        // 12 removes 18 hp and shows style 4. A result of 0 shows the same style-1
                        // zero as a dodge.
                        int dealt = this.power - battleScene.hero.getDefense() >= 0 ? this.power - battleScene.hero.getDefense() : 0;
                        if (dealt > 0) {
                            battleScene.hero.hp -= dealt;
                            GameData.damageNumbers.addElement(new DamageNumber(battleScene.hero.x, battleScene.hero.y - 40, dealt, 4));
                        }
                        else {
                            GameData.damageNumbers.addElement(new DamageNumber(battleScene.hero.x, battleScene.hero.y - 40, 0, 1));
                        }
                    }
                    // The bubble is spent after touching the hero whether the hit was dodged or
                    // not.
                    this.active = false;
                }
                this.hitBoxB = battleScene.hero.hitBox(4);
                if (this.hitBoxB != null && this.active && ResourceLoader.rectsOverlap(this.hitBoxB[0], this.hitBoxB[1], this.hitBoxB[2], this.hitBoxB[3], this.posX, this.posY, 30, 30)) {
                    // Facing 1 forces velY negative and facing 2 forces it positive, each also
                    // reversing velX. Facing 3 forces velX negative and facing 4 forces it
                    // positive, each also reversing velY.
                    switch (battleScene.hero.facing) {
                        case 1: {
                            this.velY = -Math.abs(this.velY);
                            this.velX = -this.velX;
                            break;
                        }
                        case 2: {
                            this.velY = Math.abs(this.velY);
                            this.velX = -this.velX;
                            break;
                        }
                        case 3: {
                            this.velX = -Math.abs(this.velX);
                            this.velY = -this.velY;
                            break;
                        }
                        case 4: {
                            this.velX = Math.abs(this.velX);
                            this.velY = -this.velY;
                        }
                    }
                }
                // The next position of the 30-pixel bubble is tested against the map edges.
                // Because of the else-if chain, at most one axis bounces per frame. At posX 5 with
                // velX -6 the step would reach -1, so velX becomes 6.
                if (this.posX + this.velX <= 0) {
                    this.velX = -this.velX;
                }
                else if (this.posX + 30 + this.velX >= battleScene.chunkCamera.mapWidth) {
                    this.velX = -this.velX;
                }
                else if (this.posY + this.velY <= 0) {
                    this.velY = -this.velY;
                }
                else if (this.posY + 30 + this.velY >= battleScene.chunkCamera.mapHeight) {
                    this.velY = -this.velY;
                }
                this.posX += this.velX;
                this.posY += this.velY;
                // The animation advances only on even frame counts, at half the frame rate.
                if (this.animation != null && DeviceCanvas.getInstance().frameCount % 2 == 0) {
                    this.animation.advance(this.frame);
                }
                // The boxes are cleared so that no hero box carries over to the next update.
                this.hitBoxB = null;
                this.hitBox = null;
                break;
            }
            case 2: {
                if (!this.arrived) {
                    if (this.posX != this.targetXs[this.slot] || this.posY != this.targetYs[this.slot]) {
                        if (this.posX != this.targetXs[this.slot]) {
                            this.posX += this.velX;
                            // Past the target the axis snaps onto it. A zero velocity snaps at
                            // once, so an axis whose share rounded to 0, such as a target straight
                            // below, still arrives.
                            if (this.velX > 0 ? this.posX >= this.targetXs[this.slot] : this.velX >= 0 || this.posX <= this.targetXs[this.slot]) {
                                this.posX = this.targetXs[this.slot];
                            }
                        }
                        if (this.posY != this.targetYs[this.slot]) {
                            this.posY += this.velY;
                            if (this.velY > 0 ? this.posY >= this.targetYs[this.slot] : this.velY >= 0 || this.posY <= this.targetYs[this.slot]) {
                                this.posY = this.targetYs[this.slot];
                            }
                        }
                        // On arrival the trail starts falling at 4 pixels per frame for a random
                        // 20 to 40 frames.
                        if (this.posY == this.targetYs[this.slot] && this.posX == this.targetXs[this.slot]) {
                            this.velX = 0;
                            this.velY = 4;
                            this.arrived = true;
                            this.waitTimer = ResourceLoader.randomRange(20, 40);
                        }
                    }
                }
                else {
                    // The test is >= 0, so the fall lasts waitTimer + 1 frames before frame 1, the
                    // burst, is selected.
                    if (this.waitTimer >= 0) {
                        this.posY += this.velY;
                        --this.waitTimer;
                    }
                    else if (this.frame != 1) {
                        this.frame = 1;
                        this.animation.setFrame(this.frame, 0);
                    }
                }
                if (this.animation == null) break;
                // When the burst animation reaches its last frame, this trail ends and a kind-4
                // column starts at its current position, with a 10-frame screen shake.
                if (this.frame == 1 && this.animation.isLastFrame(this.frame)) {
                    this.active = false;
                    GameData.trails.addElement(new Trail(this.posX, this.posY, 4, 0, this.power));
                    Renderer.shaking = true;
                    Renderer.shakeTimer = 10;
                }
                this.animation.advance(this.frame);
                break;
            }
            case 3: {
                // Shards fly in a straight line. Their hit test uses the image's size instead of a
                // fixed 30 by 30.
                this.posX += this.velX;
                this.posY += this.velY;
                if (this.hitBox != null && !GameData.frozen && GameData.hitCooldown <= 0 && ResourceLoader.rectsOverlap(this.hitBox[0], this.hitBox[1], this.hitBox[2], this.hitBox[3], this.posX, this.posY, this.image.getWidth(), this.image.getHeight())) {
                    GameData.hitEffects.addElement(new HitEffect(this.hitBox[0] + this.hitBox[2] / 2, this.hitBox[1] + this.hitBox[3] / 2, 0));
                    if (ResourceLoader.randomRange(0, 10000) % 1000 <= (battleScene.hero.getDodgeRate() >= 900 ? 900 : battleScene.hero.getDodgeRate())) {
                        GameData.damageNumbers.addElement(new DamageNumber(battleScene.hero.x, battleScene.hero.y - 40, 0, 1));
                    }
                    else {
                        int dealt = this.power - battleScene.hero.getDefense() >= 0 ? this.power - battleScene.hero.getDefense() : 0;
                        if (dealt > 0) {
                            battleScene.hero.hp -= dealt;
                            GameData.damageNumbers.addElement(new DamageNumber(battleScene.hero.x, battleScene.hero.y - 40, dealt, 4));
                        }
                        else {
                            GameData.damageNumbers.addElement(new DamageNumber(battleScene.hero.x, battleScene.hero.y - 40, 0, 1));
                        }
                    }
                    this.active = false;
                }
                // A shard stays active while its top-left corner is within the map bounds. Leaving
                // them ends it.
                if (this.posX >= 0 && this.posX <= battleScene.chunkCamera.mapWidth && this.posY >= 0 && this.posY <= battleScene.chunkCamera.mapHeight) break;
                this.active = false;
                break;
            }
            case 4: {
                if (this.hitBox != null && this.active && !GameData.frozen && GameData.hitCooldown <= 0) {
                    // Rows are tested every 50 pixels from targetYs[0] to the map bottom. Each row
                    // box is 40 wide, centred on posX, and 60 tall, ending at rowY. Every
                    // overlapping row rolls and applies damage separately within the same frame.
                    int rowY = this.targetYs[0];
                    while (rowY < battleScene.chunkCamera.mapHeight) {
                        if (ResourceLoader.rectsOverlap(this.hitBox[0], this.hitBox[1], this.hitBox[2], this.hitBox[3], this.posX - 20, rowY - 60, 40, 60)) {
                            GameData.hitEffects.addElement(new HitEffect(this.hitBox[0] + this.hitBox[2] / 2, this.hitBox[1] + this.hitBox[3] / 2, 0));
                            if (ResourceLoader.randomRange(0, 10000) % 1000 <= (battleScene.hero.getDodgeRate() >= 900 ? 900 : battleScene.hero.getDodgeRate())) {
                                GameData.damageNumbers.addElement(new DamageNumber(battleScene.hero.x, battleScene.hero.y - 40, 0, 1));
                            }
                            else {
                                int dealt = this.power - battleScene.hero.getDefense() >= 0 ? this.power - battleScene.hero.getDefense() : 0;
                                if (dealt > 0) {
                                    battleScene.hero.hp -= dealt;
                                    GameData.damageNumbers.addElement(new DamageNumber(battleScene.hero.x, battleScene.hero.y - 40, dealt, 4));
                                }
                                else {
                                    GameData.damageNumbers.addElement(new DamageNumber(battleScene.hero.x, battleScene.hero.y - 40, 0, 1));
                                }
                            }
                        }
                        rowY += 50;
                    }
                }
                // A column lasts a single pass of its animation and ends on the last frame.
                if (this.animation.isLastFrame(this.frame)) {
                    this.active = false;
                }
                this.animation.advance(this.frame);
            }
        }
    }
}
