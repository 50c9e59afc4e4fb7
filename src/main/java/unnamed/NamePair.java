package unnamed;

/**
 * Holds a title together with a path; both are null until set.
 */
public final class NamePair {
    public String title;
    public String path;
}
