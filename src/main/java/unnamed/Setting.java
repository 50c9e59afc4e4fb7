/*
 * Holds an index with a name and string value, stored as given.
 */
package unnamed;

public final class Setting {
    public int index;
    public String name;
    public String value;
    
    public Setting(int index,String name,String value) {
        this.index = index;
        this.name = name;
        this.value = value;
    }
}
