/*
 * Holds a rectangle and its text, with count starting at 0.
 */
package unnamed;

public final class Label {
		public int x;
		public int y;
		public int width;
		public int height;
		public String label;
		public int count;

		public Label(int x, int y, int width, int height, String label) {
				count = 0;
				this.x = x;
				this.y = y;
				this.width = width;
				this.height = height;
				this.label = label;
		}
}
