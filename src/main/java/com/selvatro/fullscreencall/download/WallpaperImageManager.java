package com.selvatro.fullscreencall.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selvatro.fullscreencall.entity.PicMarket;
import com.selvatro.fullscreencall.util.MyConstants;
import com.selvatro.fullscreencall.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads and caches wallpaper bitmaps.
 */
public class WallpaperImageManager { 
    /**
     * Maximum entries in the hard cache. The initial capacities of both maps are 10 / 2 = 5.
     */
    private static int HARD_CACHE_CAPACITY = 10;

    public static final String IMAGE_DIR = Utils.getFilePath(MyConstants.DOWNLOAD_PATH);
    public static final String EX = ".jpg";

    // LRU hard cache; evicted bitmaps move to the soft cache
    private static final LinkedHashMap<String, Bitmap> mHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) { 
    	// The map is access-ordered (third constructor argument), so the eldest entry is the least
    	// recently used. After a put pushes the size past 10, it moves to the soft cache, where
    	// the GC may clear it.
    	@Override
    	protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
    		if (size() > HARD_CACHE_CAPACITY) {
    			mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(
    					eldest.getValue()));
    			return true;
    		} else
    			return false;
    	}
    };
 
    /**
     * Declared after the hard cache, but only used from removeEldestEntry at put time, after class
     * initialization has set it.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
    		HARD_CACHE_CAPACITY / 2);

    /**
     * Returns a wallpaper thumbnail, from the caches or decoded from disk.
     * @param imageName
     * @return
     */
    public static Bitmap getWallpaperThumbBitmap(String imageName) {
        Bitmap bitmap = null;     
        // first: the hard cache
        synchronized (mHardBitmapCache) {
            bitmap = mHardBitmapCache.get(imageName);
            if (bitmap != null) {
                // re-insert to mark it as most recently used
            	mHardBitmapCache.remove(imageName);
            	mHardBitmapCache.put(imageName, bitmap);
                return bitmap;
            }
        }     
        // second: the soft cache, moving a hit back into the hard cache
        SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(imageName);
        if (bitmapReference != null) {
        	// Removed even when the reference was cleared, so dead entries do not pile up.
        	mSoftBitmapCache.remove(imageName);
            bitmap = bitmapReference.get();
            if (bitmap != null) {
            	synchronized (mHardBitmapCache) {
            		mHardBitmapCache.put(imageName, bitmap);
            	}
                return bitmap;
            }
        }

        // third: decode from disk at reduced size
        BitmapFactory.Options opts=new BitmapFactory.Options();
        // Thumbnails are decoded with a sample size of 10, far smaller than the file. A result is
        // cached only when the decode succeeds.
        opts.inSampleSize=10;
        bitmap = null;
        try {
        	// IMAGE_DIR is joined with no separator added here. This must match getImageFilePath,
        	// so the thumbnail and the full image read the same file.
        	bitmap = BitmapFactory.decodeFile(IMAGE_DIR + imageName + EX,opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
        if (bitmap != null) {
        	synchronized (mHardBitmapCache) {
        		mHardBitmapCache.put(imageName, bitmap);
			}
        }
        return bitmap;

    }
    /**
     * Drops one key from both levels, so the next lookup decodes from disk again.
     */
    public static void removeHeadImage(String userName) {  
        if (mHardBitmapCache != null) {
        	synchronized (mHardBitmapCache) {
        		mHardBitmapCache.remove(userName);
        	}
        }   
        if (mSoftBitmapCache != null) {
        	mSoftBitmapCache.remove(userName);
        }    
    }
    
    /**
     * Empties both levels. Bitmaps are only dereferenced here, not recycled.
     */
    public static void clearCache() {  
        if (mHardBitmapCache != null) {
        	synchronized (mHardBitmapCache) {
        		mHardBitmapCache.clear();
        	}
        }   
        if (mSoftBitmapCache != null) {
        	mSoftBitmapCache.clear();
        }    
    }
    
    /**
	 * Returns a half-size preview of the wallpaper.
	 * 
	 * @param image
	 * @return
	 */
	public static Bitmap getPreviewBitmap(PicMarket image) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Halves each side, unlike getWallpaperBitmap, which decodes at full size.
		opts.inSampleSize = 2;
		try {
			FileInputStream fis = new FileInputStream(getImageFilePath(image));
			bitmap = BitmapFactory.decodeStream(fis,null,opts);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Returns the full wallpaper bitmap.
	 * 
	 * @param image
	 * @return
	 */
	public static Bitmap getWallpaperBitmap(PicMarket image) {
		Bitmap bitmap = null;
		try {
			bitmap = formBitmap(new FileInputStream(getImageFilePath(image)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Decodes a bitmap and closes the stream.
	 * 
	 * @param inputStream
	 * @return
	 * @throws OutOfMemoryError
	 */
	public static Bitmap formBitmap(InputStream inputStream)
			throws OutOfMemoryError {
		Bitmap bitmap = null;
		try {
			// No options are set, so the image decodes at full resolution. Compare
			// Tools.formBitmap, which halves each side.
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
    
    /**
     * Checks whether the wallpaper file exists locally.
     * @param image
     * @return
     */
    public static boolean isDownloaded(PicMarket image)
    {
    	// As a side effect, this creates the download folder when it is missing. The existence
    	// check below is on the ".jpg" path.
    	File file = new File(IMAGE_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		String filePath = getImageFilePath(image);
		file = new File(filePath);
		return file.exists();
    }
    /**
     * Returns the local file path of the wallpaper.
     * @param image
     * @return
     */
    public static String getImageFilePath(PicMarket image){
    	// For example, name "abc" maps to IMAGE_DIR + "abc.jpg".
    	return IMAGE_DIR + image.getName() + EX;
    }
    
}
