package com.bugtags.library.network;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader.ImageCache;
import android.util.LruCache;

/**
 * In-memory bitmap cache keyed by the loader's cache key, backed by an LruCache of 20 entries.
 */
class BitmapCache implements ImageCache {
    final CachedHttp cachedHttp;
    private final LruCache<String, Bitmap> cache;

    BitmapCache(CachedHttp cachedHttp) {
        this.cachedHttp = cachedHttp;
        this.cache = new LruCache<String, Bitmap>(20);
    }
    
    @Override
    public Bitmap getBitmap(String url) {
        // Returns null on a miss, which makes the loader fetch the image.
        return (Bitmap) this.cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        this.cache.put(url, bitmap);
    }
}
