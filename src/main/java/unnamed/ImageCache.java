package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Keeps one off-screen image per size: a later image of the same size is dropped for the one kept.
 */
public final class ImageCache {
    private static ImageCache instance;
    private Hashtable images = new Hashtable();

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Keyed on "WxH" alone: once a 16x16 image is kept, every later 16x16 image gets that one back
     * and is not stored.
     */
    public final Image intern(Image image) {
        String key = image.getWidth() + "x" + image.getHeight();
        Image kept = (Image) images.get(key);
        if (kept == null) {
            images.put(key, image);
            kept = image;
        }
        return kept;
    }
}
