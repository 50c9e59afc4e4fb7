package unnamed;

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

        int count = 1;
        while (ResourceLoader.getConfigValue(text, "tile" + count) != null) {
            count++;
        }
        map.tiles = new short[count][];
        for (int id = 1; id < count; id++) {
            int[] t = ResourceLoader.getConfigInts(text, "tile" + id);
            map.tiles[id] = new short[8];
            map.tiles[id][0] = (short) id;
            for (int i = 0; i < 7; i++) {
                map.tiles[id][i + 1] = (short) t[i];
            }
        }

        map.tileLayers = new byte[map.layerTypes.length][];
        int[] triples = null;
        int[] row;
        for (int r = 0; (row = ResourceLoader.getConfigInts(text, "row" + r)) != null; r++) {
            for (int c = 0; c < row.length; c++) {
                if (row[c] != 0) {
                    triples = ResourceLoader.appendInt(ResourceLoader.appendInt(ResourceLoader.appendInt(triples, c), r), row[c]);
                }
            }
        }
        map.tileLayers[0] = toBytes(triples);
        for (int l = 1; l < map.tileLayers.length; l++) {
            map.tileLayers[l] = toBytes(ResourceLoader.getConfigInts(text, "layer" + l));
        }
        int[] overlay = ResourceLoader.getConfigInts(text, "overlay");
        if (overlay != null) {
            map.overlayTiles = new short[overlay.length];
            for (int i = 0; i < overlay.length; i++) {
                map.overlayTiles[i] = (short) overlay[i];
            }
        }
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
        int count = 0;
        while (ResourceLoader.getConfigValue(text, key + (count + 1)) != null) {
            count++;
        }
        Slot[] slots = new Slot[count];
        for (int i = 0; i < count; i++) {
            int[] v = ResourceLoader.getConfigInts(text, key + (i + 1));
            slots[i] = new Slot(v[0], v[1], v[2], v[3]);
            if (v.length > 5) {
                slots[i].kind = v[4];
                slots[i].spawnId = v[5];
            }
        }
        return slots;
    }
}
