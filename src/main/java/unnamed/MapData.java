package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A loaded map: its size, tile images and tile kinds, the tile layers as (col, row, id) triples,
 * the object tiles, the objects that block movement and the entry and door slots.
 */
public final class MapData {
    public int width;
    public int height;
    public int tileWidth;
    public int tileHeight;
    public int[] layerTypes;
    public String[] imageNames;
    public Image[] images;
    public byte[][] tileLayers;
    public short[] overlayTiles;
    public Slot[][] objectGrid;
    public Slot[] slots;
    //按图块编号：编号、图片、源x、源y、宽、高、水平翻转、垂直翻转
    public short[][] tiles;

    public final short[] getTileInfo(int id) {
        // Indexed by tile id; entry 0 is null, the empty cell.
        return tiles[id];
    }

    public final Image getImage(int i) {
        return images[i];
    }

    /**
     * Tile info, slots and objects outlive release; only images and tile layers are dropped.
     */
    public final void release() {
        images = null;
        tileLayers = null;
        overlayTiles = null;
    }
}
