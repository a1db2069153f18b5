package app.util;

import android.graphics.Bitmap;

import androidx.collection.LruCache;
import com.android.volley.toolbox.ImageLoader;

/**
 * LRUCache implementation to cache images/bitmaps locally for faster access.
 *
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements
        ImageLoader.ImageCache {
    /**
     * Calls with {@link BitmapLruCache#defaultCacheSize} as a default cache size.
     */
    public BitmapLruCache() {
        // The default size is counted in kilobytes, matching the per-entry size below.
        this(defaultCacheSize());
    }

    public BitmapLruCache(int cacheSize) {
        super(cacheSize);
    }

    /**
     * Takes 1/8 of the maximum heap memory (in kilobytes) for this Lru Cache.
     *
     * @return the default cache size as described.
     */
    public static int defaultCacheSize() {
        // Example: with a 64 MB maximum heap, 65536 KB / 8 gives 8192 KB.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    @Override
    public void putBitmap(String key, Bitmap b) {
        put(key, b);
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    // размер записи в килобайтах
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Integer division truncates, so a bitmap under 1 KB counts as 0. This must stay in
        // kilobytes to match the cache capacity.
        return (value.getRowBytes() * value.getHeight()) / 1024;
    }

}
