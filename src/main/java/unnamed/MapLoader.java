/*
 * Builds a MapData from a key=value text resource through ResourceLoader's config readers.
 * Numbered keys are read upward (tileN, objectN and slotN from 1, rowN from 0) until the first
 * missing number, so a gap ends the list. Layer 0 comes from the row grid, turned into the same
 * col,row,id triples that the other layers list directly, and every layer is stored as bytes.
 */
package unnamed;

import java.util.Vector;

/**
 * Reads a map file: plain text of key=value lines (width, height, tileWidth, tileHeight, images,
 * layerTypes; tileN = image,x,y,w,h,flipX,flipY; rowN = layer 0's tile ids of row N; layerN =
 * col,row,id triples; overlay = triples; objectN = x,y,w,h; slotN = x,y,w,h,kind,spawnId).
 */
public final class MapLoader {

    public static MapData load(String path) {
        String text = ResourceLoader.readTextResource(path);
        MapData map = new MapData();
        map.width = Integer.parseInt(ResourceLoader.getConfigValue(text, "width"));
        map.height = Integer.parseInt(ResourceLoader.getConfigValue(text, "height"));
        map.tileWidth = Integer.parseInt(ResourceLoader.getConfigValue(text, "tileWidth"));
        map.tileHeight = Integer.parseInt(ResourceLoader.getConfigValue(text, "tileHeight"));
        map.imageNames = ResourceLoader.getConfigValues(text, "images");
        map.layerTypes = ResourceLoader.getConfigInts(text, "layerTypes");

        Vector tiles = new Vector();
        // The empty entry makes tiles[id] match the id used in the file: tile3 lands at index 3.
        tiles.addElement(null); //编号0是空格子
        int[] t;
        for (int id = 1; (t = ResourceLoader.getConfigInts(text, "tile" + id)) != null; id++) {
            // info[0] repeats the id and info[1..7] take the seven listed values; a tile line with
            // fewer than seven numbers throws.
            short[] info = new short[8];
            info[0] = (short) id;
            for (int i = 0; i < 7; i++) {
                info[i + 1] = (short) t[i];
            }
            tiles.addElement(info);
        }
        map.tiles = new short[tiles.size()][];
        tiles.copyInto(map.tiles);

        map.tileLayers = new byte[map.layerTypes.length][];
        int[] triples = null;
        int[] row;
        for (int r = 0; (row = ResourceLoader.getConfigInts(text, "row" + r)) != null; r++) {
            for (int c = 0; c < row.length; c++) {
                // Zero cells are skipped, so row2 = 0,5 adds only the triple 1,2,5.
                if (row[c] != 0) {
                    triples = ResourceLoader.appendInt(ResourceLoader.appendInt(ResourceLoader.appendInt(triples, c), r), row[c]);
                }
            }
        }
        // Each value is cast to a byte, so ids and positions must fit in -128..127; 200 would be
        // stored as -56. No rows at all gives an empty layer.
        map.tileLayers[0] = toBytes(triples);
        for (int l = 1; l < map.tileLayers.length; l++) {
            // The number of layers comes from layerTypes; a missing layerN key leaves that layer
            // empty.
            map.tileLayers[l] = toBytes(ResourceLoader.getConfigInts(text, "layer" + l));
        }
        int[] overlay = ResourceLoader.getConfigInts(text, "overlay");
        if (overlay != null) {
            map.overlayTiles = new short[overlay.length];
            for (int i = 0; i < overlay.length; i++) {
                map.overlayTiles[i] = (short) overlay[i];
            }
        }
        // The objects go in a grid with a single row.
        map.objectGrid = new Slot[][] { readSlots(text, "object") };
        map.slots = readSlots(text, "slot");
        return map;
    }

    private static byte[] toBytes(int[] values) {
        byte[] bytes = new byte[values == null ? 0 : values.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static Slot[] readSlots(String text, String key) {
        Vector list = new Vector();
        int[] v;
        for (int i = 1; (v = ResourceLoader.getConfigInts(text, key + i)) != null; i++) {
            Slot slot = new Slot(v[0], v[1], v[2], v[3]);
            // Only lines with at least six numbers set kind and spawnId. Shorter ones keep kind 0,
            // which GameMap treats as neither an entry (1) nor a door (2).
            if (v.length > 5) {
                slot.kind = v[4];
                slot.spawnId = v[5];
            }
            list.addElement(slot);
        }
        Slot[] slots = new Slot[list.size()];
        list.copyInto(slots);
        return slots;
    }
}
