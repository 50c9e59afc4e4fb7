package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a map of tile layers. Layer 0 is stored as a dense grid and drawn either directly or
 * through a wrapping offscreen buffer. Layers from 1 up to playerLayer are drawn from their
 * triples, after the object overlay.
 */
public final class TileMap {
    private MapData mapData;
    public int mapWidth;
    public int mapHeight;
    private int tileCols;
    private int tileRows;
    private int visibleRows;
    private int visibleCols;
    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    private int tileWidth;
    private int tileHeight;
    private byte[][] tileGrid;
    private int playerLayer;
    public Slot[] spriteSlots;
    public ImageTransform drawer = new ImageTransform();
    public int viewWidth;
    public int viewHeight;
    public int viewX;
    public int viewY;
    private int offsetX;
    private int offsetY;
    private int cachedStartCol;
    private int cachedEndCol;
    private int cachedStartRow;
    private int cachedEndRow;
    private boolean offscreenDirty;
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    private boolean useOffscreen;

    /**
     * loadMap has to run first, because createOffscreen sizes its buffer from the viewport that
     * loadMap sets.
     */
    public TileMap(String mapPath, String imagePath, boolean offscreen) throws Exception {
        this.loadMap(mapPath, imagePath);
        this.useOffscreen = offscreen;
        if (offscreen) {
            this.createOffscreen();
        }
    }

    private void loadMap(String mapPath, String imagePath) throws Exception {
        if (mapPath == null) {
            throw new Exception("init map error");
        }
        // A null path fails here, before anything is loaded.
        this.mapData = MapLoader.load(mapPath);
        this.mapWidth = this.mapData.width;
        this.mapHeight = this.mapData.height;
        this.tileWidth = this.mapData.tileWidth;
        this.tileHeight = this.mapData.tileHeight;
        this.spriteSlots = this.mapData.slots;
        // Uses the first layer of type 2. If there is none, playerLayer stays 0 and render draws
        // no layers after layer 0.
        for (int i = 0; i < this.mapData.layerTypes.length; ++i) {
            if (this.mapData.layerTypes[i] != 2) continue;
            this.playerLayer = i;
            break;
        }
        this.loadTileImages(imagePath);
        this.buildTileGrid();
        // The position arguments are ignored. Only the canvas size matters, clamped to the map
        // size.
        this.setViewport(0, 0, DeviceCanvas.getWidth(), DeviceCanvas.getHeight());
    }

    private void loadTileImages(String imagePath) throws Exception {
        this.mapData.images = new Image[this.mapData.imageNames.length];
        for (int i = 0; i < this.mapData.imageNames.length; ++i) {
            // imagePath is used as a plain prefix, so it must end with its own separator.
            this.mapData.images[i] = ResourceLoader.loadImage(new StringBuffer().append(imagePath).append(this.mapData.imageNames[i]).toString());
        }
    }

    private void buildTileGrid() {
        // The two spare columns and rows keep startCol + visibleCols (and the rows) inside the
        // array at the far map edge before scrollTo clamps them.
        this.tileCols = this.mapWidth / this.tileWidth + 2;
        this.tileRows = this.mapHeight / this.tileHeight + 2;
        this.tileGrid = new byte[this.tileCols][this.tileRows];
        // tileLayers[0] holds (col, row, id) triples. An id of 0 marks an empty cell in the grid.
        for (int i = 0; i < this.mapData.tileLayers[0].length; i += 3) {
            this.tileGrid[this.mapData.tileLayers[0][i]][this.mapData.tileLayers[0][i + 1]] = this.mapData.tileLayers[0][i + 2];
        }
    }

    /**
     * Returns the first object whose rectangle meets the probe's, scanning objectGrid in order, or
     * null when none does.
     */
    public final Slot findTileHit(Slot probe) {
        int i = this.mapData.objectGrid.length;
        for (int j = 0; j < i; ++j) {
            int k = this.mapData.objectGrid[j].length;
            for (int l = 0; l < k; ++l) {
                Slot slot = this.mapData.objectGrid[j][l];
                if (!ResourceLoader.rectsIntersect(probe.x, probe.y, probe.width, probe.height, slot.x, slot.y, slot.width, slot.height)) continue;
                return slot;
            }
        }
        return null;
    }

    /**
     * Every drawing path below changes the clip, so the caller's clip is saved here and restored
     * at the end.
     */
    public final void render(Graphics graphics) {
        int i = graphics.getClipX();
        int j = graphics.getClipY();
        int k = graphics.getClipWidth();
        int l = graphics.getClipHeight();
        if (this.useOffscreen) {
            this.renderOffscreenView(graphics);
        } else {
            short[] tileInfo;
            int i1 = this.offsetX;
            int k1 = this.offsetY;
            // i1 and k1 start at the negative sub-tile offsets, so a partly scrolled first column
            // or row is drawn cut off at the view edge.
            for (int i2 = this.startCol; i2 < this.endCol; ++i2) {
                for (int j2 = this.startRow; j2 < this.endRow; ++j2) {
                    short srcX;
                    byte tileId;
                    if ((tileId = this.tileGrid[i2][j2]) != 0) {
                        srcX = (tileInfo = this.mapData.getTileInfo(tileId))[2];
                        short srcY = tileInfo[3];
                        short srcW = tileInfo[4];
                        short srcH = tileInfo[5];
                        byte transform = ResourceLoader.packQuadrant(tileInfo[6], tileInfo[7]);
                        Image image = this.mapData.getImage(tileInfo[1]);
                        // Grid tiles whose source size differs from the map tile size are skipped.
                        if (srcW == this.tileWidth && srcH == this.tileHeight) {
                            ImageTransform.drawTransformed(graphics, image, srcX, srcY, srcW, srcH, transform, i1, k1, 20);
                        }
                    }
                    k1 += this.tileHeight;
                }
                // Each column starts again from the top offset.
                k1 = this.offsetY;
                i1 += this.tileWidth;
            }
        }
        this.renderObjects(graphics);
        for (int l1 = 1; l1 < this.playerLayer; ++l1) {
            this.renderLayer(graphics, l1);
        }
        graphics.setClip(i, j, k, l);
    }

    /**
     * Layer entries are (col, row, id) triples. Only tiles whose source rectangle, placed at that
     * cell, meets the view are drawn.
     */
    private void renderLayer(Graphics graphics, int layerIndex) {
        if (this.mapData.tileLayers == null)
            return;
        byte[] layer = this.mapData.tileLayers[layerIndex];
        int i = layer.length;
        for (int j = 0; j < i; j += 3) {
            int k = layer[j] * this.tileWidth;
            int l = layer[j + 1] * this.tileHeight;
            byte tileId = layer[j + 2];
            short[] tileInfo = this.mapData.getTileInfo(tileId);
            short srcX = tileInfo[2];
            short srcY = tileInfo[3];
            short srcW = tileInfo[4];
            short srcH = tileInfo[5];
            byte transform = ResourceLoader.packQuadrant(tileInfo[6], tileInfo[7]);
            if (!ResourceLoader.rectsIntersect(k, l, srcW, srcH, this.viewX, this.viewY, this.viewWidth, this.viewHeight))
                continue;
            ImageTransform.drawTransformed(graphics, this.mapData.getImage(tileInfo[1]), srcX, srcY, srcW, srcH, transform, k - this.viewX, l - this.viewY, 20);
        }
    }

    /**
     * Draws the layers above the player layer; Renderer.drawOverlay calls it after the actors.
     */
    public final void renderOverlay(Graphics graphics) {
        for (int l = this.playerLayer + 1; l < this.mapData.tileLayers.length; ++l) {
            this.renderLayer(graphics, l);
        }
    }

    /**
     * Centres the view on (i, j) and clamps it to the map. With viewWidth 240 and mapWidth 480:
     * i=100 gives viewX 0, i=400 gives 240, i=200 gives 80.
     */
    public final void scrollTo(int i, int j) {
        this.viewX = i;
        this.viewY = j;
        int k = this.viewWidth;
        int l = this.viewHeight;
        if (i <= k >> 1) {
            this.viewX = 0;
        } else if (i >= this.mapWidth - (k >> 1)) {
            this.viewX = this.mapWidth - k;
        } else {
            this.viewX -= k >> 1;
        }
        if (j <= l >> 1) {
            this.viewY = 0;
        } else if (j >= this.mapHeight - (l >> 1)) {
            this.viewY = this.mapHeight - l;
        } else {
            this.viewY -= l >> 1;
        }
        // With tileWidth 16 and viewX 90: startCol 5, offsetX -10.
        this.startCol = this.viewX / this.tileWidth;
        this.startRow = this.viewY / this.tileHeight;
        this.endRow = this.startRow + this.visibleRows;
        this.endCol = this.startCol + this.visibleCols;
        if (this.endRow > this.tileRows) {
            this.endRow = this.tileRows;
        }
        if (this.endCol > this.tileCols) {
            this.endCol = this.tileCols;
        }
        this.offsetX = -(this.viewX % this.tileWidth);
        this.offsetY = -(this.viewY % this.tileHeight);
    }

    private void renderObjects(Graphics graphics) {
        int i = graphics.getClipX();
        int j = graphics.getClipY();
        int k = graphics.getClipWidth();
        int l = graphics.getClipHeight();
        short[] overlay;
        if ((overlay = this.mapData.overlayTiles)==null)
            return;
        int i1 = overlay.length;
        for (int j1 = 0; j1 < i1; j1 += 3) {
            int k1 = overlay[j1] * this.tileWidth;
            int l1 = overlay[j1 + 1] * this.tileHeight;
            short tileId = overlay[j1 + 2];
            short[] tileInfo = this.mapData.getTileInfo(tileId);
            short srcX = tileInfo[2];
            short srcY = tileInfo[3];
            short srcW = tileInfo[4];
            short srcH = tileInfo[5];
            byte transform = ResourceLoader.packQuadrant(tileInfo[6], tileInfo[7]);
            if (!ResourceLoader.rectsIntersect(k1, l1, srcW, srcH, this.viewX, this.viewY, this.viewWidth, this.viewHeight))
                continue;
            ImageTransform.drawTransformed(graphics, this.mapData.getImage(tileInfo[1]), srcX, srcY, srcW, srcH, transform, k1 - this.viewX, l1 - this.viewY, 20);
        }
        graphics.setClip(i, j, k, l);
    }

    /**
     * Only the size arguments are used; scrollTo sets the position. The size is clamped to the
     * map, so mapWidth - viewWidth in scrollTo is never negative.
     */
    public final void setViewport(int i, int j, int k, int l) {
        if (this.mapWidth >= k) {
            this.viewWidth = k;
        } else {
            this.viewWidth = this.mapWidth;
        }
        if (this.mapHeight >= l) {
            this.viewHeight = l;
        } else {
            this.viewHeight = this.mapHeight;
        }
        this.visibleCols = this.viewWidth / this.tileWidth;
        this.visibleRows = this.viewHeight / this.tileHeight;
        // A view smaller than the map can straddle one more tile when scrolled. It gets two extra,
        // for example 240/16 = 15 becomes 17 columns.
        if (this.viewWidth != this.mapWidth) {
            this.visibleCols += 2;
        }
        if (this.viewHeight != this.mapHeight) {
            this.visibleRows += 2;
        }
    }

    /**
     * After this the map can no longer be rendered.
     */
    public final void release() {
        this.tileGrid = (byte[][]) null;
        if (this.mapData != null) {
            this.mapData.release();
        }
        this.mapData = null;
    }

    /**
     * The buffer is the view plus two tiles in each direction. It is used as a ring: tiles go to
     * their map position modulo the buffer size. Marking it dirty forces a full fill on the first
     * render.
     */
    private void createOffscreen() {
        this.offscreenImage = null;
        this.offscreenGraphics = null;
        this.offscreenDirty = true;
        this.offscreenImage = Image.createImage((this.viewWidth / this.tileWidth + 2) * this.tileWidth, (this.viewHeight / this.tileHeight + 2) * this.tileHeight);
        this.offscreenGraphics = this.offscreenImage.getGraphics();
    }

    private void renderOffscreenView(Graphics graphics) {
        int i = graphics.getClipX();
        int j = graphics.getClipY();
        int k = graphics.getClipWidth();
        int l = graphics.getClipHeight();
        int i1 = this.viewX / this.tileWidth;
        int j1 = i1 + this.viewWidth / this.tileWidth + 1;
        int k1 = this.viewY / this.tileHeight;
        int l1 = k1 + this.viewHeight / this.tileHeight + 1;
        // First use fills the whole visible range and records it as the cached range.
        if (this.offscreenDirty) {
            this.offscreenDirty = false;
            this.fillOffscreenTiles(this.offscreenGraphics, i1, k1, j1, l1);
            this.cachedStartCol = i1;
            this.cachedStartRow = k1;
            this.cachedEndCol = j1;
            this.cachedEndRow = l1;
        }
        // After a horizontal scroll, only the columns that are now exposed are redrawn into the
        // ring. The rest of the buffer is reused as it stands.
        if (this.cachedStartCol != i1) {
            int i2;
            int j2;
            if (this.cachedStartCol < i1) {
                i2 = this.cachedEndCol + 1;
                j2 = j1;
            } else {
                i2 = i1;
                j2 = Math.min(this.cachedStartCol - 1, j1);
            }
            this.fillOffscreenTiles(this.offscreenGraphics, i2, k1, j2, l1);
            this.cachedStartCol = i1;
            this.cachedStartCol = i1;
            this.cachedEndCol = j1;
        }
        if (this.cachedStartRow != k1) {
            int k2;
            int l2;
            if (this.cachedStartRow < k1) {
                k2 = this.cachedEndRow + 1;
                l2 = l1;
            } else {
                k2 = k1;
                l2 = Math.min(this.cachedStartRow - 1, l1);
            }
            this.fillOffscreenTiles(this.offscreenGraphics, i1, k2, j1, l2);
            this.cachedStartRow = k1;
            this.cachedEndRow = l1;
        }
        // The view's corners are mapped into the ring. If the right edge wraps past the left edge,
        // the view is drawn in two or four pieces. Example: buffer width 272 and viewX 100 give i3
        // 100 and k3 340 % 272 = 68. That draws 172 px from x 100, then 68 px from x 0.
        int i3 = this.viewX % this.offscreenImage.getWidth();
        int j3 = this.viewY % this.offscreenImage.getHeight();
        int k3 = (this.viewX + this.viewWidth) % this.offscreenImage.getWidth();
        int l3 = (this.viewY + this.viewHeight) % this.offscreenImage.getHeight();
        if (k3 > i3) {
            if (l3 > j3) {
                this.drawImageTile(graphics, i3, j3, this.viewWidth, this.viewHeight, 0, 0);
            } else {
                this.drawImageTile(graphics, i3, j3, this.viewWidth, this.viewHeight - l3, 0, 0);
                this.drawImageTile(graphics, i3, 0, this.viewWidth, l3, 0, 0 + this.viewHeight - l3);
            }
        } else if (l3 > j3) {
            this.drawImageTile(graphics, i3, j3, this.viewWidth - k3, this.viewHeight, 0, 0);
            this.drawImageTile(graphics, 0, j3, k3, this.viewHeight, this.viewWidth - k3, 0);
        } else {
            this.drawImageTile(graphics, i3, j3, this.viewWidth - k3, this.viewHeight - l3, 0, 0);
            this.drawImageTile(graphics, i3, 0, this.viewWidth - k3, l3, 0, 0 + this.viewHeight - l3);
            this.drawImageTile(graphics, 0, j3, k3, this.viewHeight - l3, this.viewWidth - k3, 0);
            this.drawImageTile(graphics, 0, 0, k3, l3, this.viewWidth - k3, 0 + this.viewHeight - l3);
        }
        graphics.setClip(i, j, k, l);
    }

    /**
     * Column and row bounds are inclusive. Positions wrap at the buffer size; for example, col 20
     * with tile 16 and width 272 lands at 320 % 272 = 48.
     */
    private void fillOffscreenTiles(Graphics graphics, int startCol, int startRow, int endCol, int endRow) {
        int i = startCol * this.tileWidth % this.offscreenImage.getWidth();
        for (int j = startCol; j <= endCol; ++j) {
            int k = startRow * this.tileHeight % this.offscreenImage.getHeight();
            for (int l = startRow; l <= endRow; ++l) {
                byte tileId;
                if ((tileId = this.tileGrid[j][l]) != 0) {
                    short[] tileInfo = this.mapData.getTileInfo(tileId);
                    short srcX = tileInfo[2];
                    short srcY = tileInfo[3];
                    short srcW = tileInfo[4];
                    short srcH = tileInfo[5];
                    byte transform = ResourceLoader.packQuadrant(tileInfo[6], tileInfo[7]);
                    Image image = this.mapData.getImage(tileInfo[1]);
                    if (srcW == this.tileWidth && srcH == this.tileHeight) {
                        ImageTransform.drawTransformed(graphics, image, srcX, srcY, srcW, srcH, transform, i, k, 20);
                    }
                }
                k = (k += this.tileHeight) % this.offscreenImage.getHeight();
            }
            i = (i += this.tileWidth) % this.offscreenImage.getWidth();
        }
    }

    /**
     * Clips to the destination rectangle, then draws the whole buffer shifted so buffer point (i,
     * j) lands at (i1, j1). Anchor 20 is TOP | LEFT.
     */
    private void drawImageTile(Graphics graphics, int i, int j, int k, int l, int i1, int j1) {
        graphics.setClip(i1, j1, k, l);
        graphics.clipRect(i1, j1, k, l);
        graphics.drawImage(this.offscreenImage, i1 - i, j1 - j, 20);
    }
}
