/*
 * Holds app-wide state: a static instance set in onCreate, two MemoryCache objects, the current
 * tab and page, and page caches keyed by page and type. loadPage serves a cached page through the
 * callback or starts a LoadPageTask with the inner map to fill, and clearCaches empties the
 * caches.
 */
package com.selvatro.fullscreencall;

import android.app.Application;
import android.widget.Toast;

import com.selvatro.fullscreencall.core.AppConfig;
import com.selvatro.fullscreencall.core.MemoryCache;

import java.util.concurrent.ConcurrentHashMap;

public class WallpaperApp extends Application {

    /**
     * Maps a "page_type" key to an inner map from page number to MemoryCache.
     */
    ConcurrentHashMap pageMap;
    public ConcurrentHashMap listCache;
    public MemoryCache memoryCache;
    public MemoryCache diskCache;
    public int currentTab;
    public int currentPage;
    private static WallpaperApp instance;
    public AppConfig appConfig = null;
    public static int typeDefault = 2;
    public static int typeAlt = 1;

    /**
     * Returns null until onCreate has run.
     */
    public static WallpaperApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pageMap = new ConcurrentHashMap<String, ConcurrentHashMap>(4);
        listCache = new ConcurrentHashMap<>(4);
        instance = this;
        memoryCache = new MemoryCache();
        diskCache = new MemoryCache();
        currentTab = 1;
        currentPage = 1;
    }

    public final void showToast(int id) {
        Toast.makeText(getApplicationContext(), this.getString(id),
                Toast.LENGTH_SHORT).show();
    }

    public final void loadPage(final int t, final int p, final PageCallback c) {
        ConcurrentHashMap cache = null;

        getApplicationContext();

        // For page 3 and type 2 the key is "3_2"; the inner map is then looked up by page number.
        String key = p + "_" + t;
        cache = (ConcurrentHashMap) pageMap.get(key);
        if (cache != null) {
            MemoryCache page = (MemoryCache) cache.get(p);
            if (page != null) {
                c.onPageLoaded(page, t, p, true);
                return;
            }
        } else {
            // On a miss the empty inner map is stored first so the task fills the same map later
            // lookups see.
            cache = new ConcurrentHashMap<Integer, MemoryCache>();
            pageMap.put(key, cache);
        }
        new LoadPageTask(this, cache, t, p, c).execute(new Void[0]);
    }

    public final void clearCaches() {
        // listCache is not cleared here.
        pageMap.clear();
        diskCache.clear();
        memoryCache.clear();
    }

}
