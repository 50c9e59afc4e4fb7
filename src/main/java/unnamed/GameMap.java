/*
 * Puts the hero at entry slots and sends him on through door slots, reading the slots each time
 * from the given scene's chunkCamera.spriteSlots. spawnAt looks up a kind-1 slot by id and moves
 * the hero there. update is run with a scene and requests the target scene of the first kind-2
 * slot that touches the point one pixel above the hero's position.
 */
package unnamed;

/**
 * The hero's hold on the scene's map slots: entries he is put at and doors that lead on.
 */
public final class GameMap {
    public boolean locked;
    public BattleScene scene;

    public GameMap(BattleScene scene) {
        this.scene = scene;
    }

    //把主角放到编号为id的入口
    public final void spawnAt(int id) {
        Slot slot = find(1, id);
        if (slot != null) {
            // The hero's x,y becomes the slot's bottom centre: a 16x32 slot at 40,80 gives 48,112.
            // No matching slot leaves him where he was.
            GameData.hero.x = slot.x + slot.width / 2;
            GameData.hero.y = slot.y + slot.height;
        }
    }

    //主角踩到门就请求门后的场景
    public final void update(BattleScene scene) {
        Slot[] slots = scene.chunkCamera.spriteSlots;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].kind == 2 && ResourceLoader.rectsIntersectAt(GameData.hero.x, GameData.hero.y - 1,
                    slots[i].x, slots[i].y, slots[i].width, slots[i].height)) {
                BattleScene.requestScene(slots[i].spawnId);
                // Stops at the first door found, so one call makes at most one scene request.
                return;
            }
        }
    }

    private Slot find(int kind, int id) {
        Slot[] slots = scene.chunkCamera.spriteSlots;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].kind == kind && slots[i].spawnId == id) {
                return slots[i];
            }
        }
        return null;
    }

    public final void clear() {
        this.scene = null;
    }
}
