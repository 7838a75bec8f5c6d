/*
 * Keeps a single Volley ImageLoader, built on the first getInstance call over the app's shared
 * request queue, with an in-memory bitmap cache keyed by URL.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/** One image loader for the whole process, on the app's request queue, with its bitmaps kept in memory. */
public class ServerImageFetcher {
    private static ServerImageFetcher instance;
    private final ImageLoader imageLoader;

    private ServerImageFetcher(Context context) {
        RequestQueue requestQueue = ApplicationSettings.requestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries here, not bytes, so at most 20 bitmaps are kept and the
            // least recently used one is dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two threads calling at once cannot build two loaders. The context from
     * the first call is the one that is used.
     */
    public static synchronized ServerImageFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new ServerImageFetcher(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
