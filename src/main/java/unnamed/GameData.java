/*
 * Holds the game's shared state in statics and builds scenes from it. register makes or restores
 * the hero, reads the scene's text config, fills actors, boss and the tile map, and marks the
 * spawn slot for the scene the hero came from. persist and readSlot keep a record of twelve ints
 * per save slot in one fixed order, and clear turns both records into summaries. The skill tables
 * are filled once in a static block and indexed by skill number.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Shared game state: the hero and the scene's actors, flags, timers, shared images and effect
 * lists, the skill tables, and the two save slots kept through RecordStoreManager.
 */
public final class GameData {
    private static GameData instance;
    /**
     * Both save slots live in this one store, as records slot0 and slot1.
     */
    private static final String STORE = "save";

    public static Actor hero;
    public static Actor boss;
    public static Actor pet;
    public static Actor[] actors;

    public static boolean newGame;
    public static boolean loadSave;
    public static boolean continuing;
    public static boolean exiting;
    public static boolean paused;
    public static boolean frozen;
    public static boolean flashing;
    public static boolean showHero = true;
    public static boolean saveNeeded;
    public static boolean cutsceneSeen;
    public static boolean rewardClaimed;
    public static boolean bossUnlocked;
    public static boolean slot4Unlocked;
    public static boolean[] flags;

    public static int selectedSlot;
    /**
     * register turns requestedScene into sceneId and the name of the config file.
     */
    public static int requestedScene = 1;
    public static int sceneId;   //当前场景
    public static int entryId;   //进入当前场景时来自的场景（0：新游戏）
    public static int exitTarget;
    public static int dialogResult;
    public static int hitCooldown;
    public static int bossHp;
    public static int bossHpMax;
    public static int flashCounter;
    public static int noticeTimer;
    public static String noticeText;
    public static int soundId;
    public static String musicPath;
    public static int textColor;
    private static int playSeconds;
    private static long playStart;

    public static Vector effects = new Vector();
    public static Vector hitEffects = new Vector();
    public static Vector bursts = new Vector();
    public static Vector damageNumbers = new Vector();
    public static Vector floaters = new Vector();
    public static Vector flashes = new Vector();
    public static Vector trails = new Vector();
    public static Vector projectiles = new Vector();

    public static Image lostHpDigits;
    public static Image blastHitDigits;
    public static Image heroLostHpDigits;
    public static Image dodgeImage;
    public static Image heroHpDigits;
    public static Image heroSpDigits;
    public static Image immuneImage;
    public static Image levelUpImage;
    public static Image itemImage;
    public static Image shadowImage;
    public static Image frameImage;
    public static Image hudNumbers;
    public static Image propsImage;
    public static Image skillIconsImage;
    public static Image tileImage;
    public static Image stoneImage;
    public static Image zidanImage2;
    public static Image zidanImage3;
    public static Image zidanImage4;
    public static Image zidanImage5;
    public static Image panxieImage;
    public static Image cacheA;
    public static Image cacheB;
    public static Image cacheC;
    public static Image cacheD;
    public static Image cacheE;

    //技能表：冷却帧数（三个技能槽）与基础伤害，按技能编号索引
    public static int[] slot0Max = new int[40];
    public static int[] slot1Max = new int[40];
    public static int[] slot2Max = new int[40];
    public static int[] baseDamage = new int[40];

    static {
        // Each table grows by one step per skill number, e.g. skill 3 gets cooldowns of 43, 63 and
        // 83 frames and a base damage of 45.
        for (int i = 0; i < 40; i++) {
            slot0Max[i] = 40 + i;
            slot1Max[i] = 60 + i;
            slot2Max[i] = 80 + i;
            baseDamage[i] = 30 + i * 5;
        }
    }

    //存档摘要：存档次数（0为空）、等级、场景、游戏时间
    public int slot1Count, slot1Level, slot1Stage, slot1Hours, slot1Minutes, slot1Seconds;
    public int slot2Count, slot2Level, slot2Stage, slot2Hours, slot2Minutes, slot2Seconds;

    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    /**
     * Resets the play state and reads both save slots' summaries.
     */
    public final void clear() {
        exiting = false;
        paused = false;
        frozen = false;
        flashing = false;
        showHero = true;
        hitCooldown = 0;
        bossHp = 0;
        bossHpMax = 0;
        noticeTimer = 0;
        dialogResult = 0;
        // An empty or unreadable slot reads as zeros, so its count is 0.
        int[] s = readSlot(0);
        slot1Count = s[0];
        slot1Level = s[1];
        slot1Stage = s[2];
        // Seconds are split into hours, minutes and seconds, e.g. 3725 gives 1, 2 and 5.
        slot1Hours = s[3] / 3600;
        slot1Minutes = s[3] / 60 % 60;
        slot1Seconds = s[3] % 60;
        s = readSlot(1);
        slot2Count = s[0];
        slot2Level = s[1];
        slot2Stage = s[2];
        slot2Hours = s[3] / 3600;
        slot2Minutes = s[3] / 60 % 60;
        slot2Seconds = s[3] % 60;
    }

    /**
     * Builds the scene it is given: a new hero, the saved one or the current one, then the scene
     * requestedScene names, with its map, actors and settings.
     */
    public final void register(BattleScene scene) {
        // from starts as the scene being left.
        int from = sceneId;
        if (newGame) {
            // A new game always starts in scene 1 with from 0, which picks the new-game entry.
            hero = newHero();
            requestedScene = 1;
            from = 0;
            playSeconds = 0;
            playStart = System.currentTimeMillis();
        } else if (loadSave) {
            // A load starts from a fresh hero and overwrites its fields in record order, so hp and
            // mp come back as saved rather than full.
            hero = newHero();
            int[] s = readSlot(selectedSlot);
            requestedScene = s[2];
            playSeconds = s[3];
            // The saved entry becomes from, so the hero reappears at the entry he last used.
            from = s[4];
            hero.level = s[1];
            hero.hp = s[5];
            hero.mp = s[6];
            hero.gold = s[7];
            hero.experience = s[8];
            hero.attack = s[9];
            hero.defense = s[10];
            // useSkill equips the saved skill only if its level is above zero.
            hero.useSkill(s[11]);
            playStart = System.currentTimeMillis();
        }
        newGame = false;
        loadSave = false;
        sceneId = requestedScene;
        // Re-entering the current scene keeps the old entryId; otherwise entryId becomes the scene
        // left, e.g. going from 2 to 3 gives 2.
        entryId = from == requestedScene ? entryId : from;

        String text = ResourceLoader.readTextResource("/scene/" + sceneId + ".txt");
        try {
            // If the map fails to load, the error is reported and chunkCamera is not assigned.
            scene.chunkCamera = new TileMap(ResourceLoader.getConfigValue(text, "map"), "/map/", false);
        } catch (Exception e) {
            DeviceCanvas.getInstance().showError("地图读取出错：" + e);
        }
        scene.stage = Integer.parseInt(ResourceLoader.getConfigValue(text, "stage"));
        scene.musicIndex = Integer.parseInt(ResourceLoader.getConfigValue(text, "musicIndex"));
        scene.message = ResourceLoader.getConfigValue(text, "message");
        scene.lines = ResourceLoader.getConfigInts(text, "lines");

        GameMap map = new GameMap(scene);
        Vector list = new Vector();
        // The hero is always actors[0].
        list.addElement(hero);
        boss = null;
        String[] f;
        // Entries are read as actor1, actor2 and so on up to the first missing number; their
        // fields are type, aiMode, x, y, level, attack, defense and sprite path, then name and
        // talk.
        for (int i = 1; (f = ResourceLoader.getConfigValues(text, "actor" + i)) != null; i++) {
            Actor a = new Actor(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                    Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]),
                    Integer.parseInt(f[6]), f[7]);
            // name and talk are taken only when an entry has at least ten fields.
            if (f.length > 9) {
                a.name = f[8];
                a.talk = f[9];
            }
            // With several aiMode 4 actors the last one becomes the boss; with none, boss stays
            // null.
            if (a.aiMode == 4) {
                boss = a;
            }
            list.addElement(a);
        }
        actors = new Actor[list.size()];
        list.copyInto(actors);
        for (int i = 0; i < actors.length; i++) {
            // All actors share the one GameMap built for this scene.
            actors[i].map = map;
        }

        // The hero comes in at the entry of the scene he came from.
        Slot[] slots = scene.chunkCamera.spriteSlots;
        for (int i = 0; i < slots.length; i++) {
            // Only kind-1 slots whose spawnId matches from are marked, e.g. from 0 marks the
            // new-game entry.
            slots[i].occupied = slots[i].kind == 1 && slots[i].spawnId == from;
        }
    }

    /**
     * Writes the hero and the scene to selectedSlot.
     */
    public final void persist() {
        String name = "slot" + selectedSlot;
        try {
            // The save count rises by one with each write, so an empty slot's first save stores 1.
            int count = readSlot(selectedSlot)[0];
            RecordStoreManager store = new RecordStoreManager();
            store.open(STORE);
            DataOutputStream out = store.openRecordWriter(name, false);
            out.writeInt(count + 1);
            out.writeInt(hero.level);
            out.writeInt(sceneId);
            // Play time adds the seconds since playStart, which register sets on a new game or a
            // load.
            out.writeInt(playSeconds + (int) ((System.currentTimeMillis() - playStart) / 1000));
            out.writeInt(entryId);
            out.writeInt(hero.hp);
            out.writeInt(hero.mp);
            out.writeInt(hero.gold);
            out.writeInt(hero.experience);
            out.writeInt(hero.attack);
            out.writeInt(hero.defense);
            out.writeInt(hero.slot0Index);
            out.close();
            // The record is committed only after every field has been written and the stream
            // closed.
            store.commitRecord(name);
        } catch (Exception e) {
            DeviceCanvas.getInstance().showError("存档出错：" + e);
        }
    }

    //请求下一个场景
    public final void advance() {
        BattleScene.requestScene(sceneId + 1);
    }

    //读一个存档：次数、等级、场景、秒数、入口、hp、mp、金钱、经验、攻击、防御、技能；空档全为0
    private static int[] readSlot(int slot) {
        // Any failure, such as no record or too few ints, gives all zeros, which callers read as
        // an empty slot.
        int[] s = new int[12];
        try {
            RecordStoreManager store = new RecordStoreManager();
            store.open(STORE);
            DataInputStream in = store.openRecordReader("slot" + slot);
            for (int i = 0; i < s.length; i++) {
                s[i] = in.readInt();
            }
            in.close();
        } catch (Exception e) {
            return new int[12];
        }
        return s;
    }

    private static Actor newHero() {
        // The hero starts at level 1 with attack 20 and defense 5, and the constructor fills hp to
        // 100 and mp to 50.
        Actor a = new Actor(1, 0, 0, 0, 1, 20, 5, "/roleAndMap/zhujue.ani");
        a.isHero = true;
        a.skills = new Vector();
        // One Skill per entry matches the 40-entry skill tables.
        for (int i = 0; i < 40; i++) {
            a.skills.addElement(new Skill());
        }
        a.skillList = new Vector();
        ((Skill) a.skills.elementAt(0)).level = 1;
        // Skill 0 was made learnt just above, so useSkill(0) equips it.
        a.useSkill(0);
        return a;
    }
}
