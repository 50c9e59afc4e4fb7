package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fills each tile cell with a block that grows by one pixel per paint call, or shrinks when
 * shrink is true, until finished.
 */
public final class Radar {
		public int tileWidth, tileHeight, offsetX, offsetY, areaWidth, areaHeight, step = 1;
		public boolean finished = false;

		public Radar(int tileWidth, int tileHeight, int areaWidth, int areaHeight, boolean shrink) {
				this.tileWidth = tileWidth;
				this.tileHeight = tileHeight;
				if(shrink) {
  				offsetX = this.tileWidth;
  				offsetY = this.tileHeight;
					step = -1;
        }
				this.areaWidth = areaWidth;
				this.areaHeight = areaHeight;
		}

		public final void paint(Graphics g, int color) {
				g.setColor(color);

				// The + 1 covers a partial tile at the right and bottom edges.
				for(int y = 0; y < areaHeight / tileHeight + 1; y++)
						for(int x = 0; x < areaWidth / tileWidth + 1; x++)
							g.fillRect(x * tileWidth, y * tileHeight, offsetX, offsetY);

				offsetX += step;
				offsetY += step;

				// Only offsetX ends the run. With tileWidth 8 growing, this takes 8 calls (widths
				// 0 to 7).
				if ((offsetX > tileWidth - 1) || (offsetX < 0)) {
					finished = true;
				}
		}
}
