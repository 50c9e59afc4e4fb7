/*
 * Holds an ordering number and a label; the constructor's middle argument is ignored.
 */
package unnamed;

public final class MenuEntry {
    public int order;
    public String label;

    public MenuEntry(final int order, final String s, final String label) {
        this.order = order;
        this.label = label;
    }
}
