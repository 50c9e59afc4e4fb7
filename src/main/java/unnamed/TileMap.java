/*
 * Draws a tile map scrolled to a view, using MapData loaded through MapLoader. Layer 0 is a base
 * grid, drawn either tile by tile or through an offscreen ring buffer that redraws only newly
 * exposed columns and rows. In render, overlay tiles and the layers below the player layer follow
 * the base; renderOverlay draws the layers above it. scrollTo must run before render, since it
 * sets viewX, viewY and the visible tile range that both drawing paths read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
    /**
     * Indexed [col][row]; a value of 0 means no tile.
     */
    private byte[][] tileGrid;
    /**
     * Index of the first layer whose type is 2. It stays 0 when no layer has that type, so render
     * then draws no extra layers and renderOverlay draws layers 1 onward.
     */
    private int playerLayer;
    public Slot[] spriteSlots;
    public ImageTransform drawer = new ImageTransform();
    public int viewWidth;
    public int viewHeight;
    public int viewX;
    public int viewY;
    /**
     * Zero or negative pixel shift of the first visible tile, set by scrollTo.
     */
    private int offsetX;
    private int offsetY;
    /**
     * The tile range currently held in offscreenImage, inclusive at both ends.
     */
    private int cachedStartCol;
    private int cachedEndCol;
    private int cachedStartRow;
    private int cachedEndRow;
    /**
     * True until the first offscreen render fills the whole buffer.
     */
    private boolean offscreenDirty;
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    private boolean useOffscreen;

    public TileMap(String mapPath, String imagePath, boolean offscreen) throws Exception {
        this.loadMap(mapPath, imagePath);
        this.useOffscreen = offscreen;
        if (offscreen) {
            // This runs after loadMap because the buffer size comes from the viewport that loadMap
            // sets.
            this.createOffscreen();
        }
    }

    private void loadMap(String mapPath, String imagePath) throws Exception {
        if (mapPath == null) {
            throw new Exception("init map error");
        }
        this.mapData = MapLoader.load(mapPath);
        this.mapWidth = this.mapData.width;
        this.mapHeight = this.mapData.height;
        this.tileWidth = this.mapData.tileWidth;
        this.tileHeight = this.mapData.tileHeight;
        this.spriteSlots = this.mapData.slots;
        for (int i = 0; i < this.mapData.layerTypes.length; ++i) {
            if (this.mapData.layerTypes[i] != 2) continue;
            this.playerLayer = i;
            break;
        }
        this.loadTileImages(imagePath);
        this.buildTileGrid();
        // The viewport starts at the full screen size, clamped to the map.
        this.setViewport(0, 0, DeviceCanvas.getWidth(), DeviceCanvas.getHeight());
    }

    private void loadTileImages(String imagePath) throws Exception {
        this.mapData.images = new Image[this.mapData.imageNames.length];
        for (int i = 0; i < this.mapData.imageNames.length; ++i) {
            this.mapData.images[i] = ResourceLoader.loadImage(new StringBuffer().append(imagePath).append(this.mapData.imageNames[i]).toString());
        }
    }

    private void buildTileGrid() {
        // Leaves two spare columns and rows beyond the map. For example, mapWidth 480 with
        // tileWidth 16 gives 32 columns.
        this.tileCols = this.mapWidth / this.tileWidth + 2;
        this.tileRows = this.mapHeight / this.tileHeight + 2;
        this.tileGrid = new byte[this.tileCols][this.tileRows];
        // Layer 0 is read as (col, row, tileId) triples; cells not listed stay 0.
        for (int i = 0; i < this.mapData.tileLayers[0].length; i += 3) {
            this.tileGrid[this.mapData.tileLayers[0][i]][this.mapData.tileLayers[0][i + 1]] = this.mapData.tileLayers[0][i + 2];
        }
    }

    /**
     * Scans objectGrid row by row and returns the first slot whose rectangle intersects probe, or
     * null when none does.
     */
    public final Slot findTileHit(Slot probe) {
        int rows = this.mapData.objectGrid.length;
        for (int row = 0; row < rows; ++row) {
            int cols = this.mapData.objectGrid[row].length;
            for (int col = 0; col < cols; ++col) {
                Slot slot = this.mapData.objectGrid[row][col];
                if (!ResourceLoader.rectsIntersect(probe.x, probe.y, probe.width, probe.height, slot.x, slot.y, slot.width, slot.height)) continue;
                return slot;
            }
        }
        return null;
    }

    public final void render(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if (this.useOffscreen) {
            this.renderOffscreenView(graphics);
        } else {
            // Until scrollTo runs, startCol and endCol are both 0 and this loop draws nothing.
            short[] tileInfo;
            int drawX = this.offsetX;
            int drawY = this.offsetY;
            // drawX and drawY start at the negative sub-tile offsets, so a partly scrolled first
            // column or row is drawn cut off at the view edge.
            for (int col = this.startCol; col < this.endCol; ++col) {
                for (int row = this.startRow; row < this.endRow; ++row) {
                    short srcX;
                    byte tileId;
                    // Tile id 0 is skipped, and only tiles whose source size equals the tile size
                    // are drawn.
                    if ((tileId = this.tileGrid[col][row]) != 0) {
                        srcX = (tileInfo = this.mapData.getTileInfo(tileId))[2];
                        short srcY = tileInfo[3];
                        short srcW = tileInfo[4];
                        short srcH = tileInfo[5];
                        byte transform = ResourceLoader.packQuadrant(tileInfo[6], tileInfo[7]);
                        Image image = this.mapData.getImage(tileInfo[1]);
                        if (srcW == this.tileWidth && srcH == this.tileHeight) {
                            ImageTransform.drawTransformed(graphics, image, srcX, srcY, srcW, srcH, transform, drawX, drawY, 20);
                        }
                    }
                    drawY += this.tileHeight;
                }
                drawY = this.offsetY;
                drawX += this.tileWidth;
            }
        }
        // Overlay tiles, then layers 1 up to but not including playerLayer, are drawn over the
        // base in that order. The caller's clip is restored last.
        this.renderObjects(graphics);
        for (int layer = 1; layer < this.playerLayer; ++layer) {
            this.renderLayer(graphics, layer);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Each layer holds (col, row, tileId) triples. Tiles outside the view are culled and the rest
     * are drawn at map position minus view. Unlike layer 0, tiles of any source size are drawn.
     */
    private void renderLayer(Graphics graphics, int layerIndex) {
        if (this.mapData.tileLayers == null)
            return;
        byte[] layer = this.mapData.tileLayers[layerIndex];
        int count = layer.length;
        for (int t = 0; t < count; t += 3) {
            int px = layer[t] * this.tileWidth;
            int py = layer[t + 1] * this.tileHeight;
            byte tileId = layer[t + 2];
            short[] tileInfo = this.mapData.getTileInfo(tileId);
            short srcX = tileInfo[2];
            short srcY = tileInfo[3];
            short srcW = tileInfo[4];
            short srcH = tileInfo[5];
            byte transform = ResourceLoader.packQuadrant(tileInfo[6], tileInfo[7]);
            if (!ResourceLoader.rectsIntersect(px, py, srcW, srcH, this.viewX, this.viewY, this.viewWidth, this.viewHeight))
                continue;
            ImageTransform.drawTransformed(graphics, this.mapData.getImage(tileInfo[1]), srcX, srcY, srcW, srcH, transform, px - this.viewX, py - this.viewY, 20);
        }
    }

    /**
     * Draws the layers above the player layer; Renderer.drawOverlay calls it after the actors.
     */
    public final void renderOverlay(Graphics graphics) {
        for (int layer = this.playerLayer + 1; layer < this.mapData.tileLayers.length; ++layer) {
            this.renderLayer(graphics, layer);
        }
    }

    /**
     * Centres the view on (x, y) and clamps it to the map. With viewWidth 240 and mapWidth 480:
     * x=100 gives viewX 0, x=400 gives 240, x=200 gives 80.
     */
    public final void scrollTo(int x, int y) {
        this.viewX = x;
        this.viewY = y;
        int w = this.viewWidth;
        int h = this.viewHeight;
        if (x <= w >> 1) {
            this.viewX = 0;
        } else if (x >= this.mapWidth - (w >> 1)) {
            this.viewX = this.mapWidth - w;
        } else {
            this.viewX -= w >> 1;
        }
        if (y <= h >> 1) {
            this.viewY = 0;
        } else if (y >= this.mapHeight - (h >> 1)) {
            this.viewY = this.mapHeight - h;
        } else {
            this.viewY -= h >> 1;
        }
        // For example, viewX 85 with tileWidth 16 gives startCol 5 and offsetX -5. The end indexes
        // are clamped to the grid size.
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

    /**
     * Draws overlayTiles the same way renderLayer draws a layer, and returns at once when the map
     * has none.
     */
    private void renderObjects(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        short[] overlay;
        if ((overlay = this.mapData.overlayTiles)==null)
            return;
        int count = overlay.length;
        for (int t = 0; t < count; t += 3) {
            int px = overlay[t] * this.tileWidth;
            int py = overlay[t + 1] * this.tileHeight;
            short tileId = overlay[t + 2];
            short[] tileInfo = this.mapData.getTileInfo(tileId);
            short srcX = tileInfo[2];
            short srcY = tileInfo[3];
            short srcW = tileInfo[4];
            short srcH = tileInfo[5];
            byte transform = ResourceLoader.packQuadrant(tileInfo[6], tileInfo[7]);
            if (!ResourceLoader.rectsIntersect(px, py, srcW, srcH, this.viewX, this.viewY, this.viewWidth, this.viewHeight))
                continue;
            ImageTransform.drawTransformed(graphics, this.mapData.getImage(tileInfo[1]), srcX, srcY, srcW, srcH, transform, px - this.viewX, py - this.viewY, 20);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Clamps the view to the map size and counts the tiles that can show. A view smaller than the
     * map gets 2 extra columns or rows for partly visible tiles at the edges. For example, width
     * 240, tileWidth 16 and mapWidth 480 give 17 columns.
     */
    public final void setViewport(int x, int y, int width, int height) {
        if (this.mapWidth >= width) {
            this.viewWidth = width;
        } else {
            this.viewWidth = this.mapWidth;
        }
        if (this.mapHeight >= height) {
            this.viewHeight = height;
        } else {
            this.viewHeight = this.mapHeight;
        }
        this.visibleCols = this.viewWidth / this.tileWidth;
        this.visibleRows = this.viewHeight / this.tileHeight;
        if (this.viewWidth != this.mapWidth) {
            this.visibleCols += 2;
        }
        if (this.viewHeight != this.mapHeight) {
            this.visibleRows += 2;
        }
    }

    /**
     * After release, render must not run, since it reads mapData and tileGrid.
     */
    public final void release() {
        this.tileGrid = null;
        if (this.mapData != null) {
            this.mapData.release();
        }
        this.mapData = null;
    }

    private void createOffscreen() {
        this.offscreenImage = null;
        this.offscreenGraphics = null;
        this.offscreenDirty = true;
        // The buffer is two tiles wider and taller than the whole tiles that fit in the view. For
        // example, viewWidth 240 and tileWidth 16 give 17 × 16 = 272 px.
        this.offscreenImage = Image.createImage((this.viewWidth / this.tileWidth + 2) * this.tileWidth, (this.viewHeight / this.tileHeight + 2) * this.tileHeight);
        this.offscreenGraphics = this.offscreenImage.getGraphics();
    }

    private void renderOffscreenView(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The visible range is inclusive. firstCol 5 with 15 whole tiles per view gives lastCol
        // 21: 17 columns, exactly the buffer width.
        int firstCol = this.viewX / this.tileWidth;
        int lastCol = firstCol + this.viewWidth / this.tileWidth + 1;
        int firstRow = this.viewY / this.tileHeight;
        int lastRow = firstRow + this.viewHeight / this.tileHeight + 1;
        // The first call fills the whole visible range.
        if (this.offscreenDirty) {
            this.offscreenDirty = false;
            this.fillOffscreenTiles(this.offscreenGraphics, firstCol, firstRow, lastCol, lastRow);
            this.cachedStartCol = firstCol;
            this.cachedStartRow = firstRow;
            this.cachedEndCol = lastCol;
            this.cachedEndRow = lastRow;
        }
        if (this.cachedStartCol != firstCol) {
            int fromCol;
            int toCol;
            // Scrolling right fills only the columns past cachedEndCol; scrolling left fills from
            // firstCol up to the old start. For example, with cached columns 5–21 and a new range
            // of 6–22, column 22 lands at 352 % 272 = 80, the slot column 5 used.
            if (this.cachedStartCol < firstCol) {
                fromCol = this.cachedEndCol + 1;
                toCol = lastCol;
            } else {
                fromCol = firstCol;
                toCol = Math.min(this.cachedStartCol - 1, lastCol);
            }
            this.fillOffscreenTiles(this.offscreenGraphics, fromCol, firstRow, toCol, lastRow);
            this.cachedStartCol = firstCol;
            this.cachedEndCol = lastCol;
        }
        // Rows are refilled the same way, over the new column range, after the columns are
        // updated.
        if (this.cachedStartRow != firstRow) {
            int fromRow;
            int toRow;
            if (this.cachedStartRow < firstRow) {
                fromRow = this.cachedEndRow + 1;
                toRow = lastRow;
            } else {
                fromRow = firstRow;
                toRow = Math.min(this.cachedStartRow - 1, lastRow);
            }
            this.fillOffscreenTiles(this.offscreenGraphics, firstCol, fromRow, lastCol, toRow);
            this.cachedStartRow = firstRow;
            this.cachedEndRow = lastRow;
        }
        // The view's corners are mapped into the ring. If the right edge wraps past the left edge,
        // the view is drawn in two or four pieces. Example: buffer width 272 and viewX 100 give left
        // 100 and right 340 % 272 = 68. That draws 172 px from x 100, then 68 px from x 0.
        int left = this.viewX % this.offscreenImage.getWidth();
        int top = this.viewY % this.offscreenImage.getHeight();
        int right = (this.viewX + this.viewWidth) % this.offscreenImage.getWidth();
        int bottom = (this.viewY + this.viewHeight) % this.offscreenImage.getHeight();
        if (right > left) {
            if (bottom > top) {
                this.drawImageTile(graphics, left, top, this.viewWidth, this.viewHeight, 0, 0);
            } else {
                this.drawImageTile(graphics, left, top, this.viewWidth, this.viewHeight - bottom, 0, 0);
                this.drawImageTile(graphics, left, 0, this.viewWidth, bottom, 0, 0 + this.viewHeight - bottom);
            }
        } else if (bottom > top) {
            this.drawImageTile(graphics, left, top, this.viewWidth - right, this.viewHeight, 0, 0);
            this.drawImageTile(graphics, 0, top, right, this.viewHeight, this.viewWidth - right, 0);
        } else {
            this.drawImageTile(graphics, left, top, this.viewWidth - right, this.viewHeight - bottom, 0, 0);
            this.drawImageTile(graphics, left, 0, this.viewWidth - right, bottom, 0, 0 + this.viewHeight - bottom);
            this.drawImageTile(graphics, 0, top, right, this.viewHeight - bottom, this.viewWidth - right, 0);
            this.drawImageTile(graphics, 0, 0, right, bottom, this.viewWidth - right, 0 + this.viewHeight - bottom);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Ring positions wrap modulo the buffer size, so a given tile always goes to the same slot.
     * Tile id 0, and tiles whose source size differs from the tile size, are not drawn.
     */
    private void fillOffscreenTiles(Graphics graphics, int startCol, int startRow, int endCol, int endRow) {
        int px = startCol * this.tileWidth % this.offscreenImage.getWidth();
        for (int col = startCol; col <= endCol; ++col) {
            int py = startRow * this.tileHeight % this.offscreenImage.getHeight();
            for (int row = startRow; row <= endRow; ++row) {
                byte tileId;
                if ((tileId = this.tileGrid[col][row]) != 0) {
                    short[] tileInfo = this.mapData.getTileInfo(tileId);
                    short srcX = tileInfo[2];
                    short srcY = tileInfo[3];
                    short srcW = tileInfo[4];
                    short srcH = tileInfo[5];
                    byte transform = ResourceLoader.packQuadrant(tileInfo[6], tileInfo[7]);
                    Image image = this.mapData.getImage(tileInfo[1]);
                    if (srcW == this.tileWidth && srcH == this.tileHeight) {
                        ImageTransform.drawTransformed(graphics, image, srcX, srcY, srcW, srcH, transform, px, py, 20);
                    }
                }
                py = (py += this.tileHeight) % this.offscreenImage.getHeight();
            }
            px = (px += this.tileWidth) % this.offscreenImage.getWidth();
        }
    }

    /**
     * Clips to the destination rectangle, then draws the whole buffer shifted so buffer point
     * (srcX, srcY) lands at (destX, destY). Anchor 20 is TOP | LEFT.
     */
    private void drawImageTile(Graphics graphics, int srcX, int srcY, int width, int height, int destX, int destY) {
        graphics.setClip(destX, destY, width, height);
        graphics.clipRect(destX, destY, width, height);
        graphics.drawImage(this.offscreenImage, destX - srcX, destY - srcY, 20);
    }
}
