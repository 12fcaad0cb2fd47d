/*
 * One process-wide Application instance, reachable through getInstance once its onCreate has run,
 * lazily builds a single Volley queue that every request and the image loader share. Screens queue
 * requests under a tag naming the endpoint and fetch images through getImageLoader, whose bitmaps
 * stay in a small in-memory cache.
 */
package com.example.admin.pe.Utilities;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.example.admin.pe.R;

/**
 * The application: holds the one Volley request queue and image loader that every screen uses, and
 * stores the backend's base address (the base_url setting) under "URL" in "MyPrefs", where the
 * screens read it.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Written on every start, so the base_url resource always overwrites whatever "URL" held
        // before.
        getSharedPreferences("MyPrefs", MODE_PRIVATE).edit().putString("URL", getString(R.string.base_url)).apply();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built from the application context, so the queue holds on to no activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache counts entries here, not bytes, because sizeOf is not overridden: the
                // 21st distinct URL evicts the least recently used bitmap.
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
        return mImageLoader;
    }
}
