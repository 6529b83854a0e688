/*
 * Wraps a caller-supplied String-to-Bitmap LruCache, keyed by image URL, whose lookups return null
 * when no cache was given.
 */
package com.alvolor.plexiword.imagemanager;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class MemoryCacheManager {
    private LruCache<String, Bitmap> cache;

    public MemoryCacheManager(LruCache<String, Bitmap> aCache) {
        this.cache = aCache;
    }

    public void addBitmap(String aImageUrl, Bitmap anImage) {
        // An existing entry is kept, so a second bitmap for the same URL is dropped.
        if (this.getBitmap(aImageUrl) == null) {
            cache.put(aImageUrl, anImage);
        }
    }

    public Bitmap getBitmap(String aImageUrl) {
        if (cache != null) {
            return cache.get(aImageUrl);
        }

        return null;
    }

    public boolean isImageAvailable(String imageUrl) {
        return cache.get(imageUrl) != null;
    }
}
