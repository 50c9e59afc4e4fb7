package unnamed;

/**
 * A rectangle on the map. As a map slot, kind 1 is an entry (spawnId = the scene the hero comes
 * from) and kind 2 a door (spawnId = the scene it leads to); as a map object it blocks movement.
 */
public final class Slot {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean occupied;
    /**
     * kind and spawnId stay 0 unless set later; 0 matches neither an entry nor a door.
     */
    public int kind;
    public int spawnId;

    public Slot(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
