/*
 * Shares loaded AnimationData and Images across callers through static hashtables keyed by path.
 * acquireSprite loads an animation once and counts each acquisition. releaseSprite counts down and
 * drops the entry at zero. Every release also empties the image cache, so later getImage calls
 * reload from resources.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class AnimationLoader {
    private static Hashtable spriteCache = new Hashtable();
    private static Hashtable refCounts = new Hashtable();
    private static Hashtable imageCache = new Hashtable();

    /**
     * Returns the cached data when present, otherwise loads and caches it. The count rises by one
     * either way, so each call needs a matching releaseSprite. For example, two acquires of one
     * path leave a count of 2.
     */
    public static AnimationData acquireSprite(String animPath, String imageBasePath) {
        AnimationData animData;
        if (spriteCache.containsKey(animPath)) {
            animData = (AnimationData) spriteCache.get(animPath);
        } else {
            animData = AnimationData.load(animPath, imageBasePath);
            spriteCache.put(animPath, animData);
        }
        Integer refCount = (Integer) refCounts.get(animPath);
        if (refCount == null) {
            refCount = new Integer(1);
        } else {
            refCount = new Integer(refCount.intValue() + 1);
        }
        refCounts.put(animPath, refCount);
        return animData;
    }

    /**
     * Null paths and paths never acquired are ignored. A count of 2 becomes 1 and the data stays;
     * a count of 1 becomes 0 and both entries are removed.
     */
    public static void releaseSprite(String animPath) {
        if (animPath == null) {
            return;
        }
        Integer refCount = (Integer) refCounts.get(animPath);
        if (refCount == null) {
            return;
        }
        refCount = new Integer(refCount.intValue() - 1);
        if (refCount.intValue() == 0) {
            refCounts.remove(animPath);
            spriteCache.remove(animPath);
        } else {
            refCounts.put(animPath, refCount);
        }
        // This runs on every release, even when the count did not reach zero.
        imageCache.clear();
        imageCache = new Hashtable();
    }

    /**
     * On a load failure the trace and path are printed and null is returned. Null is not cached,
     * so the next call tries the load again.
     */
    public static Image getImage(String imagePath) {
        Image cachedImage = null;
        if (imageCache.containsKey(imagePath)) {
            cachedImage = (Image) imageCache.get(imagePath);
        } else {
            try {
                cachedImage = ResourceLoader.loadImage(imagePath);
            } catch (Exception exception) {
                exception.printStackTrace();
                System.out.println(new StringBuffer().append("path=").append(imagePath).toString());
            }
            if (cachedImage != null) {
                imageCache.put(imagePath, cachedImage);
            }
        }
        return cachedImage;
    }
}
