/*
 * Runs one battle map. enter() pulls the hero, pet, boss, actor array and map from GameData, loads
 * and caches images, and picks the music and box colors; exit() drops those references and, unless
 * GameData.continuing is set, empties the shared effect lists. Each frame, tick() reads input and
 * checks for death, update() advances the message countdown, camera, actors, combat, map and
 * effects, and render() draws the layers back to front, then the HUD and pop-ups. While inDialog
 * is set, all three hand control to the DialogBox, whose outcome arrives through grantOffer() or
 * closeDialog()/onDismiss().
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor only prepares the drawer, HUD flag and cache. enter() must run before tick(),
 * update() or render(), because those dereference hero, hud, actors and activeMap, which enter()
 * assigns.
 */
public final class BattleScene implements GameLayer {

    public ImageTransform drawer;
    /**
     * Set true in the constructor and not changed here. It gates creation of the black minimap
     * square in enter() and the minimap and bars in render().
     */
    private boolean showHud;
    public GameMap activeMap;
    public Actor hero;

    /**
     * Camera over the tile map. enter() calls scrollTo on it with no null check, so it must be
     * assigned before enter(). Its viewX/viewY offset every actor draw, and its mapWidth/mapHeight
     * scale the minimap.
     */
    public TileMap chunkCamera;

    /**
     * black square used as minimap background
     */
    public Image blankImage;

    /**
     * Path-to-Image table used by loadImage() so a repeated path is served from memory; exit()
     * clears it and drops it when the scene is not continued.
     */
    public Hashtable imageCache;
    /**
     * Pop-up text for entry. enter() treats a string of length 0 or 1 as no message; anything
     * longer pauses play for the messageTimer countdown.
     */
    public String message;

    public Actor[] actors;

    public Actor boss;
    public Actor pet;
    /**
     * Chooses, in enter(), the tile image behind boxes and the outline text color. Values outside
     * 0 to 4 keep whatever GameData held before.
     */
    public int stage;
    /**
     * Countdown for the entry message: 20 when a message is shown, 0 when none is, and -1 once
     * finished. tick() ignores input while it is 0 or more, and the exit transition runs only
     * after it drops below 0.
     */
    public int messageTimer;

    /**
     * Selects the music path in enter() for values 1 to 6; any other value leaves
     * GameData.musicPath unchanged.
     */
    public int musicIndex;
    /**
     * Flat array read four ints at a time as x1, y1, x2, y2 in map coordinates and drawn as
     * blinking segments on the minimap.
     */
    public int[] lines;

    public EffectList effects;
    public Hud hud;
    public Radar radar;
    public Transition transition;

    public Image hpBar;
    public Image hpMpBorder;
    public Image idBadge;

    /**
     * True from enter() until exit().
     */
    public static boolean active = false;

    /**
     * Named dialog types; the other types that grantOffer() handles are plain integers.
     */
    private static final int DIALOG_CUT = 1;
    private static final int DIALOG_REVIVE = 8;

    /**
     * The open dialog and the flag that routes tick(), update() and render() to it. openDialog()
     * sets both; grantOffer() and closeDialog() clear the flag.
     */
    public DialogBox dialog;
    public boolean inDialog;

    /** Last opened dialog; closeDialog and grantOffer switch on this. */
    public int dialogType = 0;

	/**
	 * Only the drawer, HUD flag and cache are built here; everything else waits for enter().
	 */
	public BattleScene() {
		drawer = new ImageTransform();
		showHud = true;
		imageCache = new Hashtable();
	}

    /**
     * Per-frame input step, in a fixed order. An open dialog returns first, so nothing else
     * reacts. A running entry message then blocks all input. Next, either the exit transition
     * advances, or hero control, the HUD and the exit keys are processed. The death check comes
     * last.
     */
    public final void tick() {
        if (inDialog) {
            if (dialog != null) {
                // The stored dialog result is passed on and then reset to 0 every frame, so one
                // result reaches handle() only once.
                dialog.handle(GameData.dialogResult);
            }
            GameData.dialogResult = 0;
            return;
        }

        // messageTimer stays at 0 or above while the entry message counts down. Returning here
        // also skips the death check below.
        if (messageTimer >= 0) {
            return;
        }
        // Once an exit key has set exiting and paused, the transition takes over; render() creates
        // it lazily. The messageTimer test already holds after the return above.
        if (GameData.exiting && messageTimer < 0 && GameData.paused) {
            if (transition != null) {
                transition.update(this);
            }
        } else {
            if (!GameData.paused) {
                // The hero acts only when the camera is not parked on a target point and the map
                // is not locked.
                if (hero != null && !Renderer.followingTarget && !activeMap.locked) {
                    hero.act();
                }
                if (hud != null) {
                    hud.update();
                }
            }
            // Exit keys are read only while the HUD is visible. The first key sets exitTarget 3
            // and the second sets exitTarget 1. Both are ignored on a locked map, stop the music
            // when sound is on, and pause play, so update() stops advancing the world.
            if (!hud.hidden) {
                if (DeviceCanvas.getInstance().isPressed(262144)) {
                    if (!activeMap.locked) {
                        if (MainMenuScreen.soundOn) {
                            DeviceCanvas.getInstance().stopMusic();
                        }
                        GameData.exiting = true;
                        GameData.paused = true;
                        GameData.exitTarget = 3;
                    }
                } else if (DeviceCanvas.getInstance().isPressed(131072) && !activeMap.locked) {
                    if (MainMenuScreen.soundOn) {
                        DeviceCanvas.getInstance().stopMusic();
                    }
                    GameData.exiting = true;
                    GameData.paused = true;
                    GameData.exitTarget = 1;
                }
            }
        }

        // hero has died: offer the revive dialog
        if (hero != null && hero.hp <= 0 && (
                hero.state == hero.dieUp
                        || hero.state == hero.dieDown
                        || hero.state == hero.dieLeft
                        || hero.state == hero.dieRight)) {
            // openDialog() sets inDialog, so on the next tick the early return at the top keeps
            // this from reopening the dialog every frame.
            openDialog(DIALOG_REVIVE);
        }
    }

    /**
     * Builds the scene from GameData; chunkCamera and message must already be set. Actors are read
     * before their resources are bound and before the sort. The camera scroll uses the hero
     * position. checkExit() runs last, after the camera is placed.
     */
    @Override
    public final void enter() {
        active = true;
        hud = new Hud();
        GameData.getInstance().register(this);
        hero = GameData.hero;
        pet = GameData.pet;
        boss = GameData.boss;
        // The active map is taken from the hero, so GameData.hero must be set before entry.
        activeMap = GameData.hero.map;
        actors = GameData.actors;

        // bind resources
        int i = 0;
        // Animated actors get their sprite plus a shared emote animation. The others get a still
        // image through loadImage(); if that throws, the exception is printed and the loop moves
        // on to the next actor.
        while (i < actors.length) {
            if (actors[i].animated) {
                actors[i].sprite = new Animation(actors[i].spritePath, actors[i].spriteBase);
                actors[i].emote = new Animation("/roleAndMap/biaoqingpaopao.ani", "/roleAndMap/");
            } else {
                try {
                    actors[i].stageImage = loadImage(actors[i].spritePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            i++;
        }

        // The radar is built with the screen size; render() paints it each frame until its
        // finished flag is set.
        radar = new Radar(10, 10, DeviceCanvas.getWidth(), DeviceCanvas.getHeight(), true);

        // init extra assets
        GameData.lostHpDigits = loadImage("/roleAndMap/numLostHp.ps");
        GameData.blastHitDigits = loadImage("/roleAndMap/numBlastHit.ps");
        GameData.heroLostHpDigits = loadImage("/roleAndMap/myselfLostHp.ps");
        GameData.dodgeImage = loadImage("/roleAndMap/shangbi.ps");
        GameData.heroHpDigits = loadImage("/roleAndMap/myselfHp.ps");
        GameData.heroSpDigits = loadImage("/roleAndMap/myselfSp.ps");
        GameData.immuneImage = loadImage("/roleAndMap/wuxiao.ps");
        GameData.levelUpImage = loadImage("/roleAndMap/levelUp.ps");
        GameData.itemImage = loadImage("/roleAndMap/item.ps");
        GameData.shadowImage = loadImage("/roleAndMap/yingzi.ps");
        GameData.frameImage = loadImage("/ui/kuang.ps");
        GameData.hudNumbers = loadImage("/ui/ui4.ps");
        hpBar = loadImage("/ui/zhangdoujiemian.ps");
        hpMpBorder = loadImage("/ui/ui26.ps");
        idBadge = loadImage("/ui/ui33.ps");
        GameData.propsImage = loadImage("/ui/props.ps");
        GameData.skillIconsImage = loadImage("/ui/jinengtupiao.ps");

        // Each stage has its own box tile and outline color. The int colors are packed RGB values
        // as taken by Graphics.setColor(int).
        switch (stage) {
            case 0:
                GameData.tileImage = loadImage("/ui/bk5.ps");
                GameData.textColor = 8612369;
                break;
            case 1:
                GameData.tileImage = loadImage("/ui/bk2.ps");
                GameData.textColor = 1868302;
                break;
            case 2:
                GameData.tileImage = loadImage("/ui/bk4.ps");
                GameData.textColor = 3043553;
                break;
            case 3:
                GameData.tileImage = loadImage("/ui/bk3.ps");
                GameData.textColor = 13906996;
                break;
            case 4:
                GameData.tileImage = loadImage("/ui/bk1.ps");
                GameData.textColor = 499349;
                break;
            default:
                break;
        }

        if (showHud) {
            // A 30x30 black square that serves as the minimap background. It is interned through
            // ImageCache and is also handed to the exit Transition in render().
            blankImage = Image.createImage(30, 30);

            Graphics gb = blankImage.getGraphics();
            gb.setColor(0x000000);
            gb.fillRect(0, 0, 30, 30);

            blankImage = ImageCache.getInstance().intern(blankImage);
        }

        // When resuming, the music, effect list and flags are kept. Otherwise the music restarts
        // from musicIndex and the effect list and flags are rebuilt.
        if (GameData.continuing == false) {
            switch (musicIndex) {
                case 1:
                    GameData.musicPath = "/music/sea.mid";
                    break;
                case 2:
                    GameData.musicPath = "/music/sky.mid";
                    break;
                case 3:
                    GameData.musicPath = "/music/glass.mid";
                    break;
                case 4:
                    GameData.musicPath = "/music/hole.mid";
                    break;
                case 5:
                    GameData.musicPath = "/music/city.mid";
                    break;
                case 6:
                    GameData.musicPath = "/music/boss.mid";
                    break;
                default:
                    break;
            }
            // Stopping first lets the new track replace any playing one; the new track starts only
            // when sound is enabled.
            DeviceCanvas.getInstance().stopMusic();
            if (MainMenuScreen.soundOn) {
                DeviceCanvas.getInstance().playMusic(GameData.musicPath, -1);
            }
            effects = new EffectList();
            GameData.flags = new boolean[1];
        }
		// bossHp is reset so the boss band stays hidden until something sets it. continuing is
		// consumed here, so the next entry starts fresh unless it is set again.
		GameData.bossHp = 0;
		
        GameData.continuing = false;

        // pop-ups
        if (message.length() <= 1) {
            messageTimer = 0;
            GameData.paused = false;
        } else {
            messageTimer = 20;
            GameData.paused = true;
        }

        // Progress is persisted on every entry, after the pause state is decided.
        GameData.getInstance().persist();

        // setup renderer
        sortActors(actors);
        // The sort runs first so draw order matches y and, on a locked map, Renderer.followIndex
        // is set; the camera then starts on the hero.
        chunkCamera.scrollTo(hero.x, hero.y);

        // entry-door evaluation
        checkExit();
    }

    /**
     * Per-frame world step. An open dialog freezes everything. The message countdown and camera
     * follow still run while paused, but actors, combat, map and effects do not.
     */
    public final void update() {
        if (inDialog) {
            return;
        }

        // Worked count: from 20 the timer drops by one each update, and play is unpaused in the
        // update that sees 0. After that it becomes -1 and stops counting, so the pop-up lasts 21
        // updates.
        if (messageTimer >= 0) {
            if (messageTimer == 0) {
                GameData.paused = false;
            }
            messageTimer--;
        }

        // chunkCamera follow target
        if (chunkCamera != null && hero != null) {
            // Camera priority: first an indexed actor (set by sortActors on locked maps), then a
            // fixed target point, and otherwise the hero.
            if (Renderer.followingIndexed) {
                chunkCamera.scrollTo(actors[Renderer.followIndex].x,
                        actors[Renderer.followIndex].y);
            } else if (Renderer.followingTarget) {
                chunkCamera.scrollTo(Renderer.targetX,
                        Renderer.targetY);
            } else {
                chunkCamera.scrollTo(hero.x,
                        hero.y);
            }
        }

        if (GameData.paused) {
            return;
        }

        // actor logic
        if (actors != null) {
            // Every actor updates before the re-sort, so the array is reordered by the new y
            // values before checkHits() and the next render().
            int i = 0;
            while (i < actors.length) {
                actors[i].update(this);
                i++;
            }
            sortActors(actors);
        }
        // Combat runs after movement, so overlaps are tested at this frame's positions.
        checkHits();

        // map logic
        if (hero != null) {
            hero.map.update(this);
        }

        // effects logic
        if (effects != null) {
            effects.update();
        }
    }

    /**
     * Draws back to front: background layer, tiles, type 2 actors in aiMode 1, effects, a
     * projectile pass, scene actors, boss-plane actors, layer 1, the hero, the overlay, the
     * short-lived effect lists, the screen flash, the letterbox, the HUD and text. With
     * GameData.frozen set, tiles, effects, the boss plane and the overlay are skipped, and drawing
     * stops after the effect lists.
     */
    public final void render(Graphics g) {
        if (inDialog) {
            // While a dialog is open, only a full-screen frame and the dialog are drawn.
            drawFrame(g, GameData.frameImage, 0, 0, DeviceCanvas.getWidth(), DeviceCanvas.getHeight());
            if (dialog != null) {
                dialog.draw(g);
            }
            return;
        }

        // bg plane
        Renderer.drawLayer(g, 0);
        if (chunkCamera != null) {
            if (!GameData.frozen) {
                chunkCamera.render(g);
            }
        }

        if (actors != null) {
            int i = 0;
            while (i < actors.length) {
                // These actors are drawn first, under everything else; the scene loop below skips
                // them.
                if (actors[i].type == 2 && actors[i].aiMode == 1) {
                    actors[i].draw(g, chunkCamera.viewX, chunkCamera.viewY);
                }
                i++;
            }
        }

        if (!GameData.frozen) {
            // current effects
            if (effects != null) {
                effects.draw(g, this);
            }

            // Lists are walked from the end so that removeElementAt(i) only shifts entries already
            // visited. A forward walk would skip the entry after each removal.
            int i = GameData.effects.size() - 1;
            while (i >= 0) {
                ((Effect) GameData.effects.elementAt(i)).draw(g, this);
                if (!((Effect) GameData.effects.elementAt(i)).alive) {
                    GameData.effects.removeElementAt(i);
                }
                i--;
            }
        }

        // bullets behind characters
        int i = GameData.projectiles.size() - 1;
        // This pass draws projectiles without removing any; dead ones are removed in the second
        // projectile pass, after the hero.
        while (i >= 0) {
            ((Projectile) GameData.projectiles.elementAt(i)).drawHidden(g, this);
            i--;
        }

        // scene objs behind characters
        if (actors != null) {
            i = 0;
            while (i < actors.length) {
                // Scene filter: types 5 and 9 are left to the boss-plane loop; type 1 is skipped
                // when the hero is drawn separately; type 2 in aiMode 1 was already drawn.
                // Normally only live, interactive actors draw. While frozen, only live types 1 and
                // 2 draw.
                if (actors[i].type != 5 && actors[i].type != 9) {
                    if (!(GameData.showHero && (actors[i].type == 1))) {
                        if (actors[i].type != 2 || actors[i].aiMode != 1) {
                            if (!GameData.frozen) {
                                if (!actors[i].dead && actors[i].interactive) {
                                    actors[i].draw(g, chunkCamera.viewX, chunkCamera.viewY);
                                }
                            } else if (actors[i].type == 2 || actors[i].type == 1) {
                                if (!actors[i].dead) {
                                    actors[i].draw(g, chunkCamera.viewX, chunkCamera.viewY);
                                }
                            }
                        }
                    }
                }
                i++;
            }
        }

        // boss plane
        if (!GameData.frozen && actors != null) {
            i = 0;
            while (i < actors.length) {
                // Types 5 and 9 draw above the other scene actors and beneath layer 1.
                if (actors[i].type == 5 || actors[i].type == 9) {
                    actors[i].draw(g, chunkCamera.viewX, chunkCamera.viewY);
                }
                i++;
            }
        }

        Renderer.drawLayer(g, 1);

        // hero draw
        if (GameData.showHero) {
            // The hero draws over layer 1. When showHero is false, type 1 actors are drawn in the
            // scene loop instead.
            hero.draw(g, chunkCamera.viewX, chunkCamera.viewY);
        }

        if (!GameData.frozen) {
            Renderer.drawOverlay(g, this);
        }

        // Each list below is drawn and then pruned by its own alive or active flag, using the same
        // reverse walk.
        i = GameData.hitEffects.size() - 1;
        while (i >= 0) {
            ((HitEffect) GameData.hitEffects.elementAt(i)).draw(g, this);
            if (!((HitEffect) GameData.hitEffects.elementAt(i)).alive) {
                GameData.hitEffects.removeElementAt(i);
            }
            i--;
        }

        i = GameData.bursts.size() - 1;
        while (i >= 0) {
            ((Burst) GameData.bursts.elementAt(i)).draw(g, this);
            if (!((Burst) GameData.bursts.elementAt(i)).active) {
                GameData.bursts.removeElementAt(i);
            }
            i--;
        }

        i = GameData.floaters.size() - 1;
        while (i >= 0) {
            ((Floater) GameData.floaters.elementAt(i)).draw(g, this);
            if (!((Floater) GameData.floaters.elementAt(i)).alive) {
                GameData.floaters.removeElementAt(i);
            }
            i--;
        }

        i = GameData.flashes.size() - 1;
        while (i >= 0) {
            ((Flash) GameData.flashes.elementAt(i)).draw(g, this);
            if (!((Flash) GameData.flashes.elementAt(i)).alive) {
                GameData.flashes.removeElementAt(i);
            }
            i--;
        }

        i = GameData.trails.size() - 1;
        while (i >= 0) {
            ((Trail) GameData.trails.elementAt(i)).draw(g, this);
            if (!((Trail) GameData.trails.elementAt(i)).active) {
                GameData.trails.removeElementAt(i);
            }
            i--;
        }

        i = GameData.projectiles.size() - 1;
        while (i >= 0) {
            ((Projectile) GameData.projectiles.elementAt(i)).draw(g, this);
            if (!((Projectile) GameData.projectiles.elementAt(i)).alive) {
                GameData.projectiles.removeElementAt(i);
            }
            i--;
        }

        i = GameData.damageNumbers.size() - 1;
        while (i >= 0) {
            ((DamageNumber) GameData.damageNumbers.elementAt(i)).draw(g, this);
            if (!((DamageNumber) GameData.damageNumbers.elementAt(i)).alive) {
                GameData.damageNumbers.removeElementAt(i);
            }
            i--;
        }

        // Frozen frames end here, with no flash, HUD or text.
        if (GameData.frozen) {
            return;
        }

        // red / black screen flashing
        if (GameData.flashing) {
            // The frame color follows flashCounter: remainder 0 gives red, 1 gives black, and 2
            // gives red and stops the flash. The counter is not reset, so a leftover count of 4
            // starts on black, then shows red at 5 and clears flashing.
            if (GameData.flashCounter % 3 == 0) {
                g.setColor(0xFF0000);
                g.fillRect(0, 0, 240, 320);
            } else if (GameData.flashCounter % 3 == 1) {
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
            } else if (GameData.flashCounter % 3 == 2) {
                g.setColor(0xFF0000);
                g.fillRect(0, 0, 240, 320);
                GameData.flashing = false;
            }
            GameData.flashCounter++;
        }

        // cutscene letterbox bars
        if (Renderer.letterbox) {
            // Two black bars of letterboxHeight, one at the top edge and one at the bottom.
            g.setColor(0);
            g.fillRect(0, 0, DeviceCanvas.getWidth(), Renderer.letterboxHeight);
            g.fillRect(0, DeviceCanvas.getHeight() - Renderer.letterboxHeight, DeviceCanvas.getWidth(),
                    Renderer.letterboxHeight);
        }

        // HUD
        if (!hero.map.locked) {

            // The HUD is skipped entirely on a locked map. The top block shows only while hero.y >
            // 60, and the bottom block only while hero.y < mapHeight - 40.
            if (hero.y > 60) {
                if (showHud && !Renderer.letterbox) {
                    drawMinimap(g);

                    // bar backgrounds
                    g.setColor(0x3E0411);
                    g.fillRect(49, 3, 91, 3);
                    g.fillRect(49, 11, 91, 3);
                    g.fillRect(49, 20, 80, 3);

                    // red hp
                    g.setColor(0xCB1500);
                    // Bars scale by integer division: hp 50 of maxHp 200 fills 91 * 50 / 200 = 22
                    // of 91 pixels. Sp uses the same 91-pixel track, and rage uses an 80-pixel
                    // one.
                    g.fillRect(49, 3, 91 * hero.hp / hero.maxHp(), 3);

                    // blue sp
                    g.setColor(0x00AD9E);
                    g.fillRect(49, 11, 91 * hero.mp / hero.maxMp(), 3);

                    // orange rage
                    g.setColor(0xFF8400);
                    g.fillRect(49, 20, 80 * hero.rage / hero.maxRage, 3);

                    g.drawImage(hpBar, 0, 0, 20);

                    // hero level number
                    ResourceLoader.drawNumber(g, hero.level, 55, 29, GameData.hudNumbers, GameData.hudNumbers.getWidth() / 10,
                            GameData.hudNumbers.getHeight(), 17);
                }

                // boss hp band
                if (GameData.bossHp > 0 && GameData.bossHpMax != 0) {
                    // The boss band appears only when both bossHp and bossHpMax are nonzero;
                    // bossHp 30 of 120 fills 100 * 30 / 120 = 25 pixels.
                    g.setColor(0x3E0411);
                    g.fillRect(DeviceCanvas.getWidth() - 103, 36, 100, 4);

                    g.setColor(0xCB1500);
                    g.fillRect(DeviceCanvas.getWidth() - 103, 36, 100 * GameData.bossHp / GameData.bossHpMax, 4);
                    g.drawImage(idBadge, DeviceCanvas.getWidth(), 32, Graphics.TOP | Graphics.RIGHT);
                }
            }

            if (hero.y < chunkCamera.mapHeight - 40) {
                // The border image goes at both bottom corners, drawn with transform code 0 on the
                // left and 2 on the right.
                ImageTransform.drawTransformed(g, hpMpBorder, 0, 0, hpMpBorder.getWidth(), hpMpBorder.getHeight(), 0, 5,
                        DeviceCanvas.getHeight() - 25, Graphics.BOTTOM | Graphics.LEFT);
                ImageTransform.drawTransformed(g, hpMpBorder, 0, 0, hpMpBorder.getWidth(), hpMpBorder.getHeight(), 2,
                        DeviceCanvas.getWidth() - 5, DeviceCanvas.getHeight() - 25, Graphics.BOTTOM | Graphics.RIGHT);

                // skillIndexA and skillIndexB each pick a cell of the props sheet, which is split
                // into 12 equal cells. The count of that skillList entry is drawn beside the icon,
                // and a negative index hides the slot.
                if (hero.skillIndexA >= 0) {
                    ImageTransform.drawTransformed(g, GameData.propsImage,
                            hero.skillIndexA * GameData.propsImage.getWidth() / 12, 0, GameData.propsImage.getWidth() / 12,
                            GameData.propsImage.getHeight(), 0, 9, DeviceCanvas.getHeight() - 29,
                            Graphics.BOTTOM | Graphics.LEFT);
                    ResourceLoader.drawNumber(g, ((Label) hero.skillList.elementAt(hero.skillIndexA)).count, 25,
                            DeviceCanvas.getHeight() - 39, GameData.hudNumbers, GameData.hudNumbers.getWidth() / 10,
                            GameData.hudNumbers.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                if (hero.skillIndexB >= 0) {
                    ImageTransform.drawTransformed(g, GameData.propsImage,
                            hero.skillIndexB * GameData.propsImage.getWidth() / 12, 0, GameData.propsImage.getWidth() / 12,
                            GameData.propsImage.getHeight(), 0, DeviceCanvas.getWidth() - 9, DeviceCanvas.getHeight() - 29,
                            Graphics.BOTTOM | Graphics.RIGHT);
                    ResourceLoader.drawNumber(g, ((Label) hero.skillList.elementAt(hero.skillIndexB)).count,
                            DeviceCanvas.getWidth() - 25, DeviceCanvas.getHeight() - 39, GameData.hudNumbers,
                            GameData.hudNumbers.getWidth() / 10, GameData.hudNumbers.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                }

                // skill slots at the bottom
                ImageTransform.drawTransformed(g, hpMpBorder, 0, 0, 21, 23, 0, DeviceCanvas.getWidth() >> 1,
                        DeviceCanvas.getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
                // Five 21x23 frames from the border sheet sit at the center and at 23 and 46
                // pixels to either side.
                ImageTransform.drawTransformed(g, hpMpBorder, 0, 0, 21, 23, 0,
                        (DeviceCanvas.getWidth() >> 1) - 23, DeviceCanvas.getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
                ImageTransform.drawTransformed(g, hpMpBorder, 0, 0, 21, 23, 0,
                        (DeviceCanvas.getWidth() >> 1) + 23, DeviceCanvas.getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
                ImageTransform.drawTransformed(g, hpMpBorder, 0, 0, 21, 23, 0,
                        (DeviceCanvas.getWidth() >> 1) - 23 - 23, DeviceCanvas.getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
                ImageTransform.drawTransformed(g, hpMpBorder, 0, 0, 21, 23, 0,
                        (DeviceCanvas.getWidth() >> 1) + 23 + 23, DeviceCanvas.getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
                // Each slot with a positive timer overlays one cell of the icon sheet, which is
                // split into 11 cells: slot0 uses cell 2, slot1 cell 1, slot2 cell 3, slot3 cell
                // 0, slot4 cell 4. Slots 0 to 2 crop the cell width by the bonus. With a 220-pixel
                // sheet, max 100 and bonus 25, the width is 20 * 75 / 100 = 15 pixels. A bonus of
                // 0 or below shows the full cell.
                if (hero.slot0Timer > 0) {
                    ImageTransform.drawTransformed(g, GameData.skillIconsImage, 2 *
                                    GameData.skillIconsImage.getWidth() / 11,
                            0,
                            GameData.skillIconsImage.getWidth() / 11
                                    * (hero.slot0Bonus > 0 ? (GameData.slot0Max[hero.slot0Index]
                                    - Math.abs(hero.slot0Bonus)) : GameData.slot0Max[hero.slot0Index])
                                    / (GameData.slot0Max[hero.slot0Index]),
                            GameData.skillIconsImage.getHeight(),
                            0, ((DeviceCanvas.getWidth() >> 1)) + 1,
                            DeviceCanvas.getHeight() - 7,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
                if (hero.slot1Timer > 0) {
                    ImageTransform.drawTransformed(g, GameData.skillIconsImage,
                            GameData.skillIconsImage.getWidth() / 11,
                            0,
                            GameData.skillIconsImage.getWidth() / 11
                                    * (hero.slot1Bonus > 0 ? (GameData.slot1Max[hero.slot1Index]
                                    - Math.abs(hero.slot1Bonus)) : GameData.slot1Max[hero.slot1Index])
                                    / (GameData.slot1Max[hero.slot1Index]),
                            GameData.skillIconsImage.getHeight(),
                            0, ((DeviceCanvas.getWidth() >> 1)) - 24 + 2,
                            DeviceCanvas.getHeight() - 7,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
                if (hero.slot2Timer > 0) {
                    ImageTransform.drawTransformed(g, GameData.skillIconsImage,
                            3 * GameData.skillIconsImage.getWidth() / 11,
                            0,
                            GameData.skillIconsImage.getWidth() / 11
                                    * (hero.slot2Bonus > 0 ? (GameData.slot2Max[hero.slot2Index]
                                    - Math.abs(hero.slot2Bonus)) : GameData.slot2Max[hero.slot2Index])
                                    / (GameData.slot2Max[hero.slot2Index]),
                            GameData.skillIconsImage.getHeight(),
                            0, ((DeviceCanvas.getWidth() >> 1)) + 26 - 2,
                            DeviceCanvas.getHeight() - 7,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
                if (hero.slot3Timer > 0) {
                    ImageTransform.drawTransformed(g, GameData.skillIconsImage,
                            0,
                            0,
                            GameData.skillIconsImage.getWidth() / 11,
                            GameData.skillIconsImage.getHeight(),
                            0, ((DeviceCanvas.getWidth() >> 1)) - 49 + 4,
                            DeviceCanvas.getHeight() - 7,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
                // Slot 4 also requires GameData.slot4Unlocked.
                if (hero.slot4Timer > 0 && GameData.slot4Unlocked) {
                    ImageTransform.drawTransformed(g, GameData.skillIconsImage,
                            4 * GameData.skillIconsImage.getWidth() / 11,
                            0,
                            GameData.skillIconsImage.getWidth() / 11,
                            GameData.skillIconsImage.getHeight(),
                            0, ((DeviceCanvas.getWidth() >> 1)) + 51 - 4,
                            DeviceCanvas.getHeight() - 7,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
                // The fixed digits 1, 3, 7, 9 and 0 are drawn right-aligned beside the five slots,
                // 25 pixels apart.
                ResourceLoader.drawNumber(g, 1, ((DeviceCanvas.getWidth() >> 1)) - 50,
                        DeviceCanvas.getHeight() - 25, GameData.hudNumbers, GameData.hudNumbers.getWidth() / 10,
                        GameData.hudNumbers.getHeight(), Graphics.TOP | Graphics.RIGHT);
                ResourceLoader.drawNumber(g, 3, ((DeviceCanvas.getWidth() >> 1)) - 25,
                        DeviceCanvas.getHeight() - 25, GameData.hudNumbers, GameData.hudNumbers.getWidth() / 10,
                        GameData.hudNumbers.getHeight(), Graphics.TOP | Graphics.RIGHT);
                ResourceLoader.drawNumber(g, 7, ((DeviceCanvas.getWidth() >> 1)) - 0,
                        DeviceCanvas.getHeight() - 25, GameData.hudNumbers, GameData.hudNumbers.getWidth() / 10,
                        GameData.hudNumbers.getHeight(), Graphics.TOP | Graphics.RIGHT);
                ResourceLoader.drawNumber(g, 9, ((DeviceCanvas.getWidth() >> 1)) + 25,
                        DeviceCanvas.getHeight() - 25, GameData.hudNumbers, GameData.hudNumbers.getWidth() / 10,
                        GameData.hudNumbers.getHeight(), Graphics.TOP | Graphics.RIGHT);
                ResourceLoader
                        .drawNumber(g, 0, ((DeviceCanvas.getWidth() >> 1)) + 50,
                                DeviceCanvas.getHeight() - 25, GameData.hudNumbers, GameData.hudNumbers.getWidth() / 10,
                                GameData.hudNumbers.getHeight(), Graphics.TOP | Graphics.RIGHT);
            }
        }
        // The exit transition is created on the first frame that meets this condition and drawn
        // from the next; tick() advances it. While it runs, the notice, message, hud and corner
        // labels are not drawn.
        if (GameData.exiting && messageTimer < 0 && GameData.paused) {
            if (transition != null) {
                transition.draw(g, this);
            } else {
                transition = new Transition(blankImage);
            }
        } else {
            // notice text
            if (GameData.noticeTimer > 0) {
                // The notice box is the text width plus 40 pixels, centered, then raised by a
                // sixth of the screen. A height of 320 and font height 16 give y = (320 - 16 - 10)
                // / 2 - 53 = 94.
                GameData.noticeTimer--;
                drawLabelBox(g, GameData.frameImage,
                        (DeviceCanvas.getWidth() - Fonts.font.stringWidth(GameData.noticeText)
                                - 40) >> 1,
                        (((DeviceCanvas.getHeight() - Fonts.font.getHeight() - 10) >> 1))
                                - (DeviceCanvas.getHeight() / 6),
                        Fonts.font.stringWidth(GameData.noticeText) + 40,
                        Fonts.font.getHeight() + 10,
                        GameData.noticeText);
            }
            if (messageTimer >= 0) {
                // The entry message uses a box 20 pixels narrower than the screen, so x = 10, at
                // the same height as the notice.
                drawLabelBox(g, GameData.frameImage,
                        (DeviceCanvas.getWidth() - (DeviceCanvas.getWidth() - 20)) >> 1,
                        (((DeviceCanvas.getHeight() - Fonts.font.getHeight() - 10) >> 1))
                                - (DeviceCanvas.getHeight() / 6),
                        (DeviceCanvas.getWidth() - 20),
                        Fonts.font.getHeight() + 10,
                        message);
            }

            // hud draw
            if (hud != null) {
                hud.draw(g);
            }

            if (!hero.map.locked) {
                g.setColor(GameData.textColor);

                int cx = 2;

                // Each label is drawn four times, offset by one pixel, in the stage text color,
                // then once in white on top, which gives an outline.
                g.drawString("菜单", cx + 1, DeviceCanvas.getHeight() - 2, Graphics.BASELINE | Graphics.LEFT);
                g.drawString("菜单", cx - 1, DeviceCanvas.getHeight() - 2, Graphics.BASELINE | Graphics.LEFT);
                g.drawString("菜单", cx, DeviceCanvas.getHeight() - 2 + 1, Graphics.BASELINE | Graphics.LEFT);
                g.drawString("菜单", cx, DeviceCanvas.getHeight() - 2 - 1, Graphics.BASELINE | Graphics.LEFT);

                g.setColor(0xFFFFFF);

                g.drawString("菜单", cx, DeviceCanvas.getHeight() - 2, Graphics.BASELINE | Graphics.LEFT);

                g.setColor(GameData.textColor);

                int cxr = 2;
                // The right label is right-aligned 2 pixels from the edge, with the same outline.
                g.drawString("商城", DeviceCanvas.getWidth() - cxr + 1, DeviceCanvas.getHeight() - 2, Graphics.BASELINE | Graphics.RIGHT);
                g.drawString("商城", DeviceCanvas.getWidth() - cxr - 1, DeviceCanvas.getHeight() - 2, Graphics.BASELINE | Graphics.RIGHT);
                g.drawString("商城", DeviceCanvas.getWidth() - cxr, DeviceCanvas.getHeight() - 2 + 1, Graphics.BASELINE | Graphics.RIGHT);
                g.drawString("商城", DeviceCanvas.getWidth() - cxr, DeviceCanvas.getHeight() - 2 - 1, Graphics.BASELINE | Graphics.RIGHT);

                g.setColor(0xFFFFFF);

                g.drawString("商城", DeviceCanvas.getWidth() - cxr, DeviceCanvas.getHeight() - 2, Graphics.BASELINE | Graphics.RIGHT);
            }

        }

        // The radar draws last, above everything, until it reports finished.
        if (radar != null && !radar.finished) {
            radar.paint(g, 0);
        }
    }

    /**
     * Tears the scene down. The map, camera and actor resources are released, and the image
     * references are dropped in every case. The shared effect lists, image cache, flash and
     * EffectList, and GameData.actors, are cleared only when GameData.continuing is false, so a
     * continued entry reads them again.
     */
    public final void exit() {
        Renderer.blocked = false;

        // clear boss hp
        GameData.bossHpMax = 0;

        active = false;
        blankImage = null;
        hpBar = null;

        // The map is cleared through the hero before the hero reference is dropped.
        hero.map.clear();
        hero = null;
        int i = 0;
        while (i < actors.length) {
            actors[i].release();
            i++;
        }
        actors = null;

        if (!GameData.continuing) {
            GameData.actors = null;
        }

        if (chunkCamera != null) {
            chunkCamera.release();
        }

        hud = null;
        message = null;

        // clear effects
        if (!GameData.continuing) {
            GameData.hitEffects.removeAllElements();
            // Each list is emptied and then replaced with a new Vector.
            GameData.hitEffects = new Vector();

            GameData.bursts.removeAllElements();
            GameData.bursts = new Vector();

            GameData.damageNumbers.removeAllElements();
            GameData.damageNumbers = new Vector();

            GameData.effects.removeAllElements();
            GameData.effects = new Vector();

            GameData.floaters.removeAllElements();
            GameData.floaters = new Vector();

            GameData.flashes.removeAllElements();
            GameData.flashes = new Vector();

            GameData.trails.removeAllElements();
            GameData.trails = new Vector();

            GameData.projectiles.removeAllElements();
            GameData.projectiles = new Vector();

            imageCache.clear();
            imageCache = null;

            GameData.flashing = false;
            if (effects != null) {
                effects.running = false;
                effects = null;
            }
        }

        // The five GameData caches and the shared sheets are cleared whether or not the scene
        // continues; enter() loads the sheets again.
        GameData.cacheA = null;
        GameData.cacheB = null;
        GameData.cacheC = null;
        GameData.cacheD = null;
        GameData.cacheE = null;

        // clear images
        GameData.frameImage = null;
        GameData.tileImage = null;
        GameData.lostHpDigits = null;
        GameData.blastHitDigits = null;
        GameData.heroLostHpDigits = null;
        GameData.dodgeImage = null;
        GameData.heroHpDigits = null;
        GameData.heroSpDigits = null;
        GameData.immuneImage = null;
        GameData.levelUpImage = null;
        GameData.hudNumbers = null;
        GameData.skillIconsImage = null;
        hpMpBorder = null;
        idBadge = null;
        GameData.propsImage = null;
        lines = null;
        transition = null;
        // A collection hint after the large images are dropped; the VM may ignore it.
        System.gc();
    }

    /**
     * Shell-sorts actors by y (ascending) so they are drawn back to front.
     */
    private void sortActors(Actor[] list) {
        if (list == null) {
            return;
        }
        // The sort uses 1-based positions: n is length + 1, and elements are read as list[j - 1]
        // and list[j + gap - 1]. The last pass has gap 1 and acts as an insertion sort. For i = 3,
        // j = 2 compares list[1] with list[2] and swaps them if the first has the larger y; then j
        // = 1 compares list[0] with list[1]. Equal y values are not swapped.
        int n = list.length + 1;
        int gap = n / 2;
        while (gap > 0) {
            int i = gap;
            while (i < n) {
                int j = i - gap;
                while (j >= gap) {
                    if (compareByY(list[j - 1], list[j + gap - 1]) > 0) {
                        Actor tmp = list[j - 1];
                        list[j - 1] = list[j + gap - 1];
                        list[j + gap - 1] = tmp;
                        j -= gap;
                        continue;
                    }
                    // Setting j to 0 ends the inner walk once a pair is in order.
                    j = 0;
                }
                i += 1;
            }
            gap /= 2;
        }

        // on a locked map the camera follows the marked actor
        if (hero.map.locked) {
            int i = 0;
            while (i < actors.length) {
                if (actors[i].isHero) {
                    Renderer.followIndex = i;
                    return;
                }
                i++;
            }
        }
    }

    /**
     * Compare two actors by y coordinate. Returns <0 / 0 / >0 like a Comparator
     */
    private static int compareByY(Actor p, Actor q) {
        if (p.y < q.y) {
            return -1;
        }
        if (p.y > q.y) {
            return 1;
        }
        return 0;
    }

    /**
     * Spawns the hero at the first occupied exit slot of the map.
     */
    private void checkExit() {
        // Skipped on locked maps. Only the first slot that is both occupied and of kind 1 is used:
        // its spawnId goes to spawnAt and a redraw is forced. With no such slot, nothing changes.
        if (activeMap.locked) {
            return;
        }
        int i = 0;
        int length = chunkCamera.spriteSlots.length;
        while (i < length) {
            Slot slot = chunkCamera.spriteSlots[i];
            if (slot.occupied && slot.kind == 1) {
                activeMap.spawnAt(slot.spawnId);
                DeviceCanvas.getInstance().needsRedraw = true;
                DeviceCanvas.repaint();
                return;
            }
            i++;
        }
    }

    /**
     * Stores the requested scene and switches to screen 3.
     */
    public static void requestScene(int token) {
        GameData.requestedScene = token;
        Router.instance.navigate((byte) 3, true);
    }

    /**
     * Tiles GameData.tileImage across the box, frames it with two borders and four corner pieces,
     * and draws the string centered with a one-pixel outline. Tiles per row are width / tileWidth
     * + 1: a 200-pixel box with 32-pixel tiles gets 7 tiles (224 pixels), and the clip trims the
     * excess.
     */
    private void drawLabelBox(Graphics g1, Image image, int tartgTx, int tartgTy, int targetTw, int targetTh, String string) {
        g1.setClip(tartgTx, tartgTy, targetTw, targetTh);
        for (int i = 0; i < targetTw / GameData.tileImage.getWidth() + 1; i++) {
            for (int j = 0; j < targetTh / GameData.tileImage.getHeight() + 1; j++) {
                g1.drawImage(GameData.tileImage, tartgTx + (i * GameData.tileImage.getWidth()),
                        tartgTy + (j * GameData.tileImage.getHeight()),
                        Graphics.TOP | Graphics.LEFT);
            }
        }

        g1.setColor(0x061313);
        // A dark outer rectangle on the edge and a light inner one a pixel inside. drawRect covers
        // width + 1 pixels, hence the - 1 and - 3.
        g1.drawRect(tartgTx, tartgTy, targetTw - 1, targetTh - 1);
        g1.setColor(251, 189, 106);
        g1.drawRect(tartgTx + 1, tartgTy + 1, targetTw - 3, targetTh - 3);

        // corners
        ImageTransform.drawTransformed(g1, image, 0, 0, image.getWidth(), image.getHeight(), 0, tartgTx, tartgTy, Graphics.TOP | Graphics.LEFT);
        // The same corner image is placed at each corner with transform codes 0, 5, 3 and 6,
        // anchored to that corner.
        ImageTransform.drawTransformed(g1, image, 0, 0, image.getWidth(), image.getHeight(), 5, tartgTx + targetTw,
                tartgTy, Graphics.TOP | Graphics.RIGHT);
        ImageTransform.drawTransformed(g1, image, 0, 0, image.getWidth(), image.getHeight(), 3,
                tartgTx + targetTw, tartgTy + targetTh, Graphics.BOTTOM | Graphics.RIGHT);
        ImageTransform.drawTransformed(g1, image, 0, 0, image.getWidth(), image.getHeight(), 6, tartgTx,
                tartgTy + targetTh, Graphics.BOTTOM | Graphics.LEFT);

        g1.setColor(GameData.textColor);
        // Vertical centering is y + (boxHeight - fontHeight) / 2; a 26-pixel box and a 16-pixel
        // font put the text top 5 pixels down.
        g1.drawString(string, tartgTx + (targetTw >> 1) + 1,
                (tartgTy + ((targetTh - Fonts.font.getHeight()) >> 1)),
                Graphics.TOP | Graphics.HCENTER);
        g1.drawString(string, tartgTx + (targetTw >> 1) - 1,
                (tartgTy + ((targetTh - Fonts.font.getHeight()) >> 1)),
                Graphics.TOP | Graphics.HCENTER);
        g1.drawString(string, tartgTx + (targetTw >> 1),
                (tartgTy + ((targetTh - Fonts.font.getHeight()) >> 1)) + 1,
                Graphics.TOP | Graphics.HCENTER);
        g1.drawString(string, tartgTx + (targetTw >> 1),
                (tartgTy + ((targetTh - Fonts.font.getHeight()) >> 1)) - 1,
                Graphics.TOP | Graphics.HCENTER);

        g1.setColor(0xFFFFFF);

        g1.drawString(string, tartgTx + (targetTw >> 1),
                (tartgTy + ((targetTh - Fonts.font.getHeight()) >> 1)),
                Graphics.TOP | Graphics.HCENTER);

        // The clip is restored to the full screen so later drawing in render() is not cut to this
        // box.
        g1.setClip(0, 0, DeviceCanvas.getWidth(), DeviceCanvas.getHeight());

    }

    /**
     * Same background, borders and corners as drawLabelBox(), without text; render() uses it to
     * fill the screen behind the dialog.
     */
    private void drawFrame(Graphics g1, Image image, int tartgTx, int tartgTy, int targetTw, int targetTh) {
        g1.setClip(tartgTx, tartgTy, targetTw, targetTh);
        for (int i = 0; i < targetTw / GameData.tileImage.getWidth() + 1; i++) {
            for (int j = 0; j < targetTh / GameData.tileImage.getHeight() + 1; j++) {
                g1.drawImage(GameData.tileImage, tartgTx + (i * GameData.tileImage.getWidth()),
                        tartgTy + (j * GameData.tileImage.getHeight()),
                        Graphics.TOP | Graphics.LEFT);
            }
        }

        g1.setColor(0x061313);
        g1.drawRect(tartgTx, tartgTy, targetTw - 1, targetTh - 1);
        g1.setColor(251, 189, 106);
        g1.drawRect(tartgTx + 1, tartgTy + 1, targetTw - 3, targetTh - 3);

        // corners
        ImageTransform.drawTransformed(g1, image, 0, 0, image.getWidth(), image.getHeight(), 0, tartgTx, tartgTy, Graphics.TOP | Graphics.LEFT);
        ImageTransform.drawTransformed(g1, image, 0, 0, image.getWidth(), image.getHeight(), 5, tartgTx + targetTw,
                tartgTy, Graphics.TOP | Graphics.RIGHT);
        ImageTransform.drawTransformed(g1, image, 0, 0, image.getWidth(), image.getHeight(), 3,
                tartgTx + targetTw, tartgTy + targetTh, Graphics.BOTTOM | Graphics.RIGHT);
        ImageTransform.drawTransformed(g1, image, 0, 0, image.getWidth(), image.getHeight(), 6, tartgTx,
                tartgTy + targetTh, Graphics.BOTTOM | Graphics.LEFT);

        g1.setClip(0, 0, DeviceCanvas.getWidth(), DeviceCanvas.getHeight());

    }

    /**
     * draw minimap
     */
    private void drawMinimap(Graphics g1) {
        // The 30x30 square sits 33 pixels in from the right edge and 2 down, and actor dots are
        // scaled by 29 to land inside it. Example: screen width 240, mapWidth 960 and x 480 give
        // 480 * 29 / 960 + 207 = 221.
        g1.drawImage(blankImage, DeviceCanvas.getWidth() - 31 - 2, 2, 0);

        for (int k = 0; k < actors.length; k++) {
            // Type 1 actors show red. Green dots mark active actors of these kinds: live, hittable
            // type 2 outside aiMode 1; any type 4; and interactive types 6 and 7.
            if (actors[k].type == 1) {
                g1.setColor(0xFF0000);
                g1.fillRect(actors[k].x * 29 / chunkCamera.mapWidth + (DeviceCanvas.getWidth() - 31 - 2),
                        actors[k].y * 29 / chunkCamera.mapHeight + 2, 2, 2);
            } else if ((actors[k].type == 2
                    && actors[k].aiMode != 1
                    && !actors[k].dead && actors[k].canHit)
                    || actors[k].type == 4
                    || (actors[k].type == 6 && actors[k].interactive)
                    || (actors[k].type == 7 && actors[k].interactive)) {
                if (actors[k].active) {
                    g1.setColor(0x00FF00);
                    g1.fillRect(actors[k].x * 29 / chunkCamera.mapWidth + (DeviceCanvas.getWidth() - 31 - 2),
                            actors[k].y * 29 / chunkCamera.mapHeight + 2, 2, 2);
                }
            }
        }

        // Segments use a scale of 30 and blink on frameCount: remainders 0 to 4 of every 10 frames
        // draw black, and 5 to 9 draw the light color.
        for (int k = 0; k < lines.length; k += 4) {
            if (DeviceCanvas.getInstance().frameCount % 10 <= 4) {
                g1.setColor(0x000000);
            } else {
                g1.setColor(128, 255, 255);
            }
            g1.drawLine(lines[0 + k] * 30 / chunkCamera.mapWidth + (DeviceCanvas.getWidth() - 31 - 2), lines[1 + k] * 30 / chunkCamera.mapHeight + 2,
                    lines[2 + k] * 30 / chunkCamera.mapWidth + (DeviceCanvas.getWidth() - 31 - 2), lines[3 + k] * 30 / chunkCamera.mapHeight + 2);
        }
    }

    /**
     * Per-actor combat: hero melee hits, hero skill hits, then enemy hits on the hero.
     */
    private void checkHits() {
        // hitCooldown drops by one per update. While it is above 0, the enemy-on-hero pass below
        // returns at once, so the revive grant of 20 gives 20 updates without damage to the hero.
        if (GameData.hitCooldown > 0) {
            GameData.hitCooldown--;
        }

        // Pass 1, hero melee: the hero's box 1 is tested against box 2 of each active, living,
        // hittable type 2 actor. Boxes are x, y, width, height, as the hit-effect centers at x +
        // width / 2 show.
        short[] atkBox = hero.hitBox(1);
        short[] defBox = null;
        if (atkBox != null) {
            int i = 0;
            while (i < actors.length) {
                if (actors[i].active && actors[i].hp >= 0 && (actors[i].type == 2) && !actors[i].dead
                        && actors[i].canHit) {
                    defBox = actors[i].hitBox(2);
                    if (defBox != null
                            && ResourceLoader.rectsOverlap(
                            atkBox[0], atkBox[1], atkBox[2], atkBox[3],
                            defBox[0], defBox[1], defBox[2], defBox[3])) {
                        // Damage is attack varied by up to 20 percent: attack 100 and a roll of 10
                        // give 100 + 100 * 10 / 100 = 110. The crit test compares a draw modulo
                        // 1000 with critRate capped at 900. A crit deals 110 * 3 / 2 = 165 and
                        // uses number style 2 instead of 3.
                        int dmg = hero.attack
                                + hero.attack * ResourceLoader.randomRange(-20, 20) / 100;
                        if (ResourceLoader.randomRange(0, 10000)
                                % 1000 <= (hero.critRate() >= 900 ? 900 : hero.critRate())) {
                            actors[i].hp -= dmg * 3 / 2;
                            GameData.damageNumbers.addElement(new DamageNumber(
                                    actors[i].x, actors[i].y - 40, dmg * 3 / 2, 2));
                        } else {
                            actors[i].hp -= dmg;
                            GameData.damageNumbers.addElement(new DamageNumber(
                                    actors[i].x, actors[i].y - 40, dmg, 3));
                        }

                        // The hit-effect style follows the hero's state: 12-13 gives style 2,
                        // 14-15 style 1, 20-23 style 3, 16-19 style 5, and anything else 0.
                        int kind = 0;
                        if (hero.state == 12
                                || hero.state == 13) {
                            kind = 2;
                        } else if (hero.state == 14
                                || hero.state == 15) {
                            kind = 1;
                        } else if (hero.state == 21
                                || hero.state == 20
                                || hero.state == 22
                                || hero.state == 23) {
                            kind = 3;
                        } else if (hero.state == 17
                                || hero.state == 16
                                || hero.state == 18
                                || hero.state == 19) {
                            kind = 5;
                        }
                        GameData.hitEffects.addElement(new HitEffect(
                                defBox[0] + defBox[2] / 2,
                                defBox[1] + defBox[3] / 2, kind));

                        // knock the enemy back
                        if (actors[i].hp >= 0 && (actors[i].aiMode == 2
                                || actors[i].aiMode == 3)) {
                            // Knockback of 16 pixels for aiMode 2 or 3 actors whose hp is still 0
                            // or more: facing 1 moves +y, 2 moves -y, 3 moves +x, 4 moves -x. The
                            // step happens only when tryMove allows it.
                            switch (actors[i].facing) {
                                case 1:
                                    if (actors[i].tryMove(0, 16)) {
                                        actors[i].y += 16;
                                    }
                                    break;
                                case 2:
                                    if (actors[i].tryMove(0, -16)) {
                                        actors[i].y -= 16;
                                    }
                                    break;
                                case 3:
                                    if (actors[i].tryMove(16, 0)) {
                                        actors[i].x += 16;
                                    }
                                    break;
                                case 4:
                                    if (actors[i].tryMove(-16, 0)) {
                                        actors[i].x -= 16;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // aiMode 9 actors also have a box 3. A hit there shows a zero damage number
                    // and a hit effect but removes no hp; it is tested whether or not box 2 was
                    // hit.
                    if (actors[i].aiMode == 9) {
                        defBox = actors[i].hitBox(3);
                        if (defBox != null
                                && ResourceLoader.rectsOverlap(
                                atkBox[0], atkBox[1], atkBox[2], atkBox[3],
                                defBox[0], defBox[1], defBox[2], defBox[3])) {
                            GameData.damageNumbers.addElement(new DamageNumber(
                                    actors[i].x, actors[i].y - 40, 0, 0));
                            int kind = 0;
                            if (hero.state == 12
                                    || hero.state == 13) {
                                kind = 2;
                            } else if (hero.state == 14
                                    || hero.state == 15) {
                                kind = 1;
                            } else if (hero.state == 21
                                    || hero.state == 20
                                    || hero.state == 22
                                    || hero.state == 23) {
                                kind = 3;
                            } else if (hero.state == 17
                                    || hero.state == 16
                                    || hero.state == 18
                                    || hero.state == 19) {
                                kind = 5;
                            }
                            GameData.hitEffects.addElement(new HitEffect(
                                    defBox[0] + defBox[2] / 2,
                                    defBox[1] + defBox[3] / 2, kind));
                        }
                    }
                }
                i++;
            }
        }

        // Pass 2, skill hits: the hero's attackBox 1 uses GameData.baseDamage at slot0Index
        // instead of attack. It has the same 20 percent spread and crit rule, and both hit effects
        // in this pass use style 4.
        if ((atkBox = hero.attackBox(1)) != null) {
            int i = 0;
            while (i < actors.length) {
                if (actors[i].active && actors[i].hp >= 0 && (actors[i].type == 2) && !actors[i].dead
                        && actors[i].canHit) {
                    defBox = actors[i].hitBox(2);
                    if (defBox != null
                            && ResourceLoader.rectsOverlap(
                            atkBox[0], atkBox[1], atkBox[2], atkBox[3],
                            defBox[0], defBox[1], defBox[2], defBox[3])) {
                        int dmg = GameData.baseDamage[hero.slot0Index]
                                + GameData.baseDamage[hero.slot0Index]
                                * ResourceLoader.randomRange(-20, 20) / 100;
                        if (ResourceLoader.randomRange(0, 10000)
                                % 1000 <= (hero.critRate() >= 900 ? 900 : hero.critRate())) {
                            actors[i].hp -= dmg * 3 / 2;
                            GameData.damageNumbers.addElement(new DamageNumber(
                                    actors[i].x, actors[i].y - 40, dmg * 3 / 2, 2));
                        } else {
                            actors[i].hp -= dmg;
                            GameData.damageNumbers.addElement(new DamageNumber(
                                    actors[i].x, actors[i].y - 40, dmg, 3));
                        }
                        GameData.hitEffects.addElement(new HitEffect(
                                defBox[0] + defBox[2] / 2,
                                defBox[1] + defBox[3] / 2, 4));
                    }

                    if (actors[i].aiMode == 9) {
                        defBox = actors[i].hitBox(3);
                        if (defBox != null
                                && ResourceLoader.rectsOverlap(
                                atkBox[0], atkBox[1], atkBox[2], atkBox[3],
                                defBox[0], defBox[1], defBox[2], defBox[3])) {
                            GameData.damageNumbers.addElement(new DamageNumber(
                                    actors[i].x, actors[i].y - 40, 0, 0));
                            GameData.hitEffects.addElement(new HitEffect(
                                    defBox[0] + defBox[2] / 2,
                                    defBox[1] + defBox[3] / 2, 4));
                        }
                    }
                }
                i++;
            }
        }

        // Pass 3, enemies on the hero: hero box 2 is tested against each type 2 actor's box 1.
        // Actors with hp of 0 or less are skipped unless they are in aiMode 1.
        if ((atkBox = hero.hitBox(2)) != null) {
            int i = 0;
            while (i < actors.length) {
                if (GameData.hitCooldown > 0) {
                    return;
                }
                if (!actors[i].active || (actors[i].hp <= 0 && actors[i].aiMode != 1)) {
                    i++;
                    continue;
                }
                if ((actors[i].type == 2) && !actors[i].dead && actors[i].canHit) {
                    defBox = actors[i].hitBox(1);
                    if (defBox != null
                            && ResourceLoader.rectsOverlap(
                            atkBox[0], atkBox[1], atkBox[2], atkBox[3],
                            defBox[0], defBox[1], defBox[2], defBox[3])) {
                        GameData.hitEffects.addElement(new HitEffect(
                                atkBox[0] + atkBox[2] / 2,
                                atkBox[1] + atkBox[3] / 2, 0));
                        // A block roll against blockRate, capped at 900, shows a zero in style 1.
                        // Otherwise damage is the actor's defense minus hero.getDefense(), floored
                        // at 0. Defense 30 against 45 gives 0 and the same zero display; 60
                        // against 45 takes 15 hp, shown in style 4.
                        if (ResourceLoader.randomRange(0, 10000)
                                % 1000 <= (hero.blockRate() >= 900 ? 900 : hero.blockRate())) {
                            GameData.damageNumbers.addElement(new DamageNumber(
                                    hero.x, hero.y - 40, 0, 1));
                        } else {
                            int dmg = actors[i].defense - hero.getDefense() >= 0
                                    ? actors[i].defense - hero.getDefense() : 0;
                            if (dmg > 0) {
                                hero.hp -= dmg;
                                GameData.damageNumbers.addElement(new DamageNumber(
                                        hero.x, hero.y - 40, dmg, 4));
                            } else {
                                GameData.damageNumbers.addElement(new DamageNumber(
                                        hero.x, hero.y - 40, 0, 1));
                            }
                        }
                    }
                }
                i++;
            }
        }
    }

    /**
     * Loads an image once and keeps it in the cache.
     */
    private Image loadImage(String resPath) {
        Image img = null;
        // A cached path returns the stored Image without calling ResourceLoader.
        if (imageCache.containsKey(resPath)) {
            img = (Image) imageCache.get(resPath);
        } else {
            try {
                img = ResourceLoader.loadImage(resPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageCache.put(resPath, img);
        }
        return img;
    }

    /**
     * Opens the SMS dialog of the given type.
     */
    public final void openDialog(int type) {
        // The result and save flags are reset before the dialog is built, so values left by an
        // earlier dialog are not handled. If construction or open() throws, the exception is
        // printed and inDialog is not set.
        try {
            DeviceCanvas.repaint();
            GameData.dialogResult = 0;
            GameData.saveNeeded = false;
            dialog = new DialogBox(DeviceCanvas.getWidth(), DeviceCanvas.getHeight(),
                    -1, -2, -6, -7, this);
            dialog.open("/sys/1.sms", type);
            // dialogType decides what grantOffer() and closeDialog() do later.
            dialogType = type;
            inDialog = true;
            if (MainMenuScreen.soundOn) {
                DeviceCanvas.getInstance().stopMusic();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void closeDialog() {
        // The declined path. The cut dialog marks the cutscene unseen and asks for a save; the
        // revive dialog clears rewardClaimed and routes to screen 8. Other types only get the
        // shared reset below.
        switch (dialogType) {
            case DIALOG_CUT: {
                GameData.cutsceneSeen = false;
                GameData.saveNeeded = true;
                break;
            }
            case DIALOG_REVIVE: {
                GameData.rewardClaimed = false;
                Router.instance.navigate((byte) 8, true);
                break;
            }
            default:
                break;
        }

        // Same reset as at the end of grantOffer(): dialog mode ends, play unpauses, and clearing
        // exiting and transition cancels any exit that was in progress.
        inDialog = false;
        DeviceCanvas.repaint();
        GameData.exiting = false;
        GameData.paused = false;
        transition = null;
        DeviceCanvas.getInstance().needsRedraw = false;
    }

    /**
     * Grants what the confirmed dialog of the current type offers.
     */
    public final void grantOffer() {
        // The confirmed path. The cut dialog sets skill 15 to level 1 and advances the game data.
        // Types 2 to 5 each set one of skills 36 to 39 to level 1 and use it, and type 6 does this
        // for all four. Types 9 to 12 give gold, experience, the boss unlock, or slot timers.
        switch (dialogType) {
            case DIALOG_CUT: {
                GameData.cutsceneSeen = true;
                GameData.saveNeeded = true;
                ((Skill) hero.skills.elementAt(15)).level = 1;
                GameData.getInstance().advance();
                break;
            }
            case 2: {
                ((Skill) hero.skills.elementAt(36)).level = 1;
                hero.useSkill(36);
                break;
            }
            case 3: {
                ((Skill) hero.skills.elementAt(37)).level = 1;
                hero.useSkill(37);
                break;
            }
            case 4: {
                ((Skill) hero.skills.elementAt(38)).level = 1;
                hero.useSkill(38);
                break;
            }
            case 5: {
                ((Skill) hero.skills.elementAt(39)).level = 1;
                hero.useSkill(39);
                break;
            }
            case 6: {
                ((Skill) hero.skills.elementAt(36)).level = 1;
                ((Skill) hero.skills.elementAt(37)).level = 1;
                ((Skill) hero.skills.elementAt(38)).level = 1;
                ((Skill) hero.skills.elementAt(39)).level = 1;
                hero.useSkill(36);
                hero.useSkill(37);
                hero.useSkill(38);
                hero.useSkill(39);
                break;
            }
            case 7: {
                // Ten progress() calls plus 1000 gold.
                for (int k = 0; k < 10; k++) {
                    hero.progress();
                }
                hero.gold += 1000;
                break;
            }
            case DIALOG_REVIVE: {
                // revive the hero facing the same way
                for (int k = 0; k < 3; k++) {
                    // Three progress() calls and a refill. The state then moves from a die state
                    // to the walk state for the current facing, so the death check in tick() no
                    // longer matches.
                    hero.progress();
                }
                hero.refill();
                switch (hero.facing) {
                    case 1:
                        hero.state = hero.walkUp;
                        break;
                    case 2:
                        hero.state = hero.walkDown;
                        break;
                    case 3:
                        hero.state = hero.walkLeft;
                        break;
                    case 4:
                        hero.state = hero.walkRight;
                        break;
                    default:
                        break;
                }
                // Gives 20 updates of immunity, as counted in checkHits().
                GameData.hitCooldown = 20;
                break;
            }
            case 9: {
                hero.gold += 50000;
                break;
            }
            case 10: {
                hero.experience += 50000;
                break;
            }
            case 11: {
                GameData.bossUnlocked = true;
                break;
            }
            case 12: {
                // Each slot timer is set to 1, so its icon shows in render(), which draws a slot
                // while its timer is above 0.
                hero.slot3Timer = 1;
                hero.slot1Timer = 1;
                hero.slot0Timer = 1;
                hero.slot2Timer = 1;
                hero.slot4Timer = 1;
                hero.experience += 300;
                break;
            }
            default:
                break;
        }
        // Same reset as closeDialog(), so either outcome returns the scene to normal play.
        inDialog = false;
        DeviceCanvas.repaint();
        GameData.exiting = false;
        GameData.paused = false;
        transition = null;
        DeviceCanvas.getInstance().needsRedraw = false;
    }

    public final void onDismiss() {
        // A dismissal is handled exactly like a decline.
        closeDialog();
    }
}
