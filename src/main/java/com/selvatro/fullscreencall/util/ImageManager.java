/*
 * Caches decoded bitmaps in memory, keyed by file name, in front of JPEG files in two download
 * directories. Recent bitmaps sit in an access-ordered map capped at HARD_CACHE_CAPACITY, and
 * overflow moves the least recently used one into a concurrent map as a SoftReference the
 * collector may clear. A lookup tries the hard map, then the soft map (promoting a surviving hit),
 * and last decodes the file and caches it. Both lookup methods share the same two static maps and
 * keys.
 */
package com.selvatro.fullscreencall.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageManager {

    /**
     * Entry limit enforced in removeEldestEntry; half of it (5) is only the starting table size of
     * both maps, not a limit.
     */
    private static int HARD_CACHE_CAPACITY = 10;

    // 硬引用缓存，10张, 存放最近被搜索到的图片
    private static final HashMap mHardBitmapCache = new HardBitmapCache(
            HARD_CACHE_CAPACITY / 2, 0.75f, true);

    // 软引用缓存,可能被垃圾回收的缓存
    private static final ConcurrentHashMap mSoftBitmapCache = new ConcurrentHashMap(
            HARD_CACHE_CAPACITY / 2);

    /**
     * Suffix put after the file name, so name "a" is read from the directory string plus "a.jpg".
     */
    static final String EX = ".jpg";

    public static void clearCache() {
        if (mHardBitmapCache != null) {
            mHardBitmapCache.clear();
        }
        if (mSoftBitmapCache != null) {
            mSoftBitmapCache.clear();
        }
    }

    public static void removeHeadImage(String fileName) {
        if (mHardBitmapCache != null) {
            mHardBitmapCache.remove(fileName);
        }
        if (mSoftBitmapCache != null) {
            mSoftBitmapCache.remove(fileName);
        }
    }

    /**
     * Lookup order is hard cache, then soft cache, then disk. A bitmap decoded from disk is put in
     * the hard cache.
     */
    public static Bitmap getHeadImageBitmap(String fileName) {
        // 先从硬引用缓存中获取
        Bitmap bmp = (Bitmap) mHardBitmapCache.get(fileName);
        if (bmp == null) {
            // 硬引用缓存中没有从软引用缓存中获取
            SoftReference sbmp = (SoftReference) mSoftBitmapCache.get(fileName);
            if (sbmp != null) {
                // The soft entry is removed whether or not its bitmap survived, so a cleared
                // reference does not linger in the map.
                mSoftBitmapCache.remove(fileName);
                bmp = (Bitmap) sbmp.get();
                if (bmp != null) {
                    // 将从软引用缓存中获取的图片放入到硬引用缓存中
                    mHardBitmapCache.put(fileName, bmp);
                    return bmp;
                }
            }

            // 图片缓存中没有需要打开
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 4 keeps every fourth pixel per dimension: a 400x400 JPEG decodes to
            // 100x100, about 1/16 of the memory.
            opts.inSampleSize = 4;
            // The path is the download directory plus fileName plus ".jpg". If decoding fails,
            // decodeFile yields null, and that null is returned without being cached.
            bmp = BitmapFactory.decodeFile(Utils.getFilePath(MyConstants.DOWNLOAD_PATH)
                    + fileName + EX, opts);
            if (bmp != null) {
                mHardBitmapCache.put(fileName, bmp);
            }
        } else {
            // 从硬引用缓存中获取,放入到缓存的第一个位置
            mHardBitmapCache.remove(fileName);
            // The access-ordered get above already moved this entry to the newest end; remove and
            // put keep it there, and with the size unchanged no eviction follows.
            mHardBitmapCache.put(fileName, bmp);
        }
        return bmp;
    }
    
    /**
     * Same lookup and promotion as getHeadImageBitmap, but a miss decodes from DOWNLOAD_FACE_PATH,
     * into the same maps under the same file-name key.
     */
    public static Bitmap getHeadImageBitmap_Face(String fileName) {
        // 先从硬引用缓存中获取
        Bitmap bmp = (Bitmap) mHardBitmapCache.get(fileName);
        if (bmp == null) {
            // 硬引用缓存中没有从软引用缓存中获取
            SoftReference sbmp = (SoftReference) mSoftBitmapCache.get(fileName);
            if (sbmp != null) {
                mSoftBitmapCache.remove(fileName);
                bmp = (Bitmap) sbmp.get();
                if (bmp != null) {
                    // 将从软引用缓存中获取的图片放入到硬引用缓存中
                    mHardBitmapCache.put(fileName, bmp);
                    return bmp;
                }
            }

            // 图片缓存中没有需要打开
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 4;
            bmp = BitmapFactory.decodeFile(Utils.getFilePath(MyConstants.DOWNLOAD_FACE_PATH)
                    + fileName + EX, opts);
            if (bmp != null) {
                mHardBitmapCache.put(fileName, bmp);
            }
        } else {
            // 从硬引用缓存中获取,放入到缓存的第一个位置
            mHardBitmapCache.remove(fileName);
            mHardBitmapCache.put(fileName, bmp);
        }
        return bmp;
    }

    // 创建硬引用缓存，存放10张，现在最近被搜索到的图片
    static class HardBitmapCache extends LinkedHashMap {

        public HardBitmapCache(int initialCapacity, float loadFactor,
                boolean accessOrder) {
            super(initialCapacity, loadFactor, accessOrder);
        }

        /**
         * LinkedHashMap calls this after every put; with a cap of 10, the put that makes size 11
         * moves the least recently accessed bitmap to the soft map.
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
                // 限定当缓存大于10张的时候，将最久没有访问的放入软引用缓存中
                mSoftBitmapCache.put((String) eldest.getKey(),
                        new SoftReference<Bitmap>((Bitmap) eldest.getValue()));
                // The soft copy is stored before returning true, so the evicted bitmap stays
                // reachable until the collector clears the SoftReference.
                return true;
            } else {
                return false;
            }
        }
    }
}
