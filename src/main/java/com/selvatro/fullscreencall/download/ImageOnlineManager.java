/*
 * Loads images by URL from an in-memory cache, then from a folder of files named by the URL's MD5,
 * then by a download on a new thread into the app cache directory. Results not already in memory
 * reach the caller later through a Handler on the calling thread. That Handler stores the bitmap
 * in memory and calls the callback kept for the URL in mCallbackMap, with its view from mViewMap.
 * Bitmaps evicted from memory fall into a soft-reference map that is static and shared by every
 * instance.
 */
package com.selvatro.fullscreencall.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageOnlineManager {

	private HashMap<String, ImageDownloaderCallback> mCallbackMap;
	private HashMap<String, View> mViewMap = new HashMap<String, View>();
	private Context appContext;

	private String cacheFileDirs;

	private File tempFile;

	public static final int LOAD_THREAD_OK = 0;

	public static final int LOAD_END = 1;

	/**
	 * Each constructor overwrites this static limit; the soft map was sized from its initial 10
	 * when the class loaded.
	 */
	private static int HARD_CACHE_CAPACITY = 10;
	
	private final HashMap<String, Bitmap> mHardBitmapCache;
	// Soft cache for bitmaps kicked out of hard cache
	private final static ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			HARD_CACHE_CAPACITY / 2);

	public ImageOnlineManager(Context context, String cacheDirs, int cacheCount) {
		super();
		cacheFileDirs = cacheDirs;
		tempFile = context.getCacheDir();
		appContext = context.getApplicationContext();

		mCallbackMap = new HashMap<String, ImageDownloaderCallback>();

		HARD_CACHE_CAPACITY = cacheCount;
		// Access order puts the least recently used entry first, and after each new put that
		// exceeds the limit, this entry moves to the soft map; with a limit of 50, the 51st bitmap
		// pushes out the oldest, leaving 50.
		mHardBitmapCache = new LinkedHashMap<String, Bitmap>(
				HARD_CACHE_CAPACITY / 2, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				if (size() > HARD_CACHE_CAPACITY) {
					// Entries push-out of hard reference cache are transferred to soft reference cache
					mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
					return true;
				} else
					return false;
			}
		};
	}
	
	/**
	 * Returns true when a bitmap was found in memory, or found on disk and delivered later by the
	 * Handler, and false when a download was started or is already pending.
	 */
	public boolean loadImage(View _targetview, 
			String imageUrl, int itemId, ImageDownloaderCallback imageCallback) {
		// 取得缓存的时候判断
		Bitmap cacheBitmap = getBitmapFromCache(imageUrl);
		if (cacheBitmap != null) {
			imageCallback.imageLoaded(_targetview, cacheBitmap, imageUrl, itemId);
			return true;
		}
		
		final String cachePath = cacheFileDirs + Tools.getMD5Str(imageUrl) + ".jpg";

		// The no-argument Handler binds to the calling thread's Looper, so loadImage must run on a
		// thread that has one, usually the UI thread.
		Handler mMainHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_END:
					Bundle data = msg.getData();
					String url = data.getString("imageUrl");
					int itemId = data.getInt("itemId");

					Bitmap bitmap = (Bitmap) msg.obj;

					if (bitmap != null) {
						addBitmapToCache(url, bitmap);
					}

					// Removing the callback and view ends the pending state, so the next request
					// for this URL loads again; itemId comes from the request that started the
					// load.
					ImageDownloaderCallback imageCallback = mCallbackMap
							.remove(url);
					View targetview = mViewMap.remove(url);
					if (imageCallback != null) {
						imageCallback.imageLoaded(targetview, bitmap, url, itemId);
					}

					break;
				}
			}
		};

		// For a pending URL only the callback and its view are swapped, so one download serves
		// repeated requests and only the newest callback is called, with the newest view.
		mViewMap.put(imageUrl, _targetview);
		if (mCallbackMap.containsKey(imageUrl)) {
			mCallbackMap.put(imageUrl, imageCallback);
		} else {
			mCallbackMap.put(imageUrl, imageCallback);

			// A file found on disk is still posted through the Handler, so the callback runs after
			// loadImage returns, not inside it.
			if (checkCacheDirs()) {
				Bitmap cacheFile = tryLoadFromCache(cachePath);
				if (cacheFile != null) {
					Message msg = mMainHandler.obtainMessage(LOAD_END);
					msg.obj = cacheFile;

					Bundle data = new Bundle();
					data.putString("imageUrl", imageUrl);
					data.putInt("itemId", itemId);
					msg.setData(data);

					mMainHandler.sendMessage(msg);
					
					return true;
				}
			}

			DownloadBitmapTask mDownloadBitmapTask = new DownloadBitmapTask();
			mDownloadBitmapTask.init(mMainHandler, tempFile, Tools
					.getMD5Str(imageUrl) + ".jpg", imageUrl, itemId);

			new Thread(mDownloadBitmapTask).start();
		}
		
		return false;
	}
	
	/**
	 * A hard-cache hit is re-inserted as newest, and a live soft reference is promoted to the hard
	 * cache; the soft entry is dropped either way, and null is returned when neither cache holds
	 * the URL.
	 */
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;

		// First try the hard reference cache
		synchronized (mHardBitmapCache) {
			bitmap = mHardBitmapCache.get(url);
			if (bitmap != null) {
				// Bitmap found in hard cache
				// Move element to the most recent position, so that it is removed last
				mHardBitmapCache.remove(url);
				mHardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}

		// Then try the soft reference cache
		SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);
		if (bitmapReference != null) {
			bitmap = bitmapReference.get();
			if (bitmap != null) {
				// Bitmap found in soft cache
				synchronized (mHardBitmapCache) {
					mHardBitmapCache.put(url, bitmap);
				}
			}

			mSoftBitmapCache.remove(url);
		}
		
		return bitmap;		
	}
	
	/**
	 * Removing first makes the put a fresh insertion at the newest position, after which
	 * removeEldestEntry checks the limit.
	 */
	private void addBitmapToCache(String url, Bitmap bitmap) {
		synchronized (mHardBitmapCache) {
			mHardBitmapCache.remove(url);
			mHardBitmapCache.put(url, bitmap);
		}
	}
	
	// 当关闭时 释放资源
	public void release() {
		mCallbackMap.clear();
		mViewMap.clear();
	}

	/**
	 * A file that cannot be decoded is deleted so the next request downloads it again; running out
	 * of memory clears both memory caches before that.
	 */
	private Bitmap tryLoadFromCache(String fileName) {
		Bitmap bitmap = null;

		if (haveCacheFile(fileName)) {
			try {
				FileInputStream fis = new FileInputStream(fileName);
				bitmap = Tools.formBitmap(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				this.mHardBitmapCache.clear();
				mSoftBitmapCache.clear();
				System.gc();
			}

			if (bitmap == null) {
				File tempFile = new File(fileName);
				tempFile.delete();
			}
		}

		return bitmap;
	}

	private boolean checkCacheDirs() {
		File mFile = new File(cacheFileDirs);
		if (!mFile.exists()) {
			return mFile.mkdirs();
		}

		return true;
	}

	private boolean haveCacheFile(String path) {
		File tempFile = new File(path);
		return tempFile.exists();
	}

	public interface ImageDownloaderCallback {
		void imageLoaded(View _targetview, Bitmap _bitmap,
				String _imagePath, int _itemId);
	}

	/**
	 * init must be called before run. Whether the download succeeds, fails or throws an Exception,
	 * one LOAD_END message is sent, carrying null unless a bitmap was decoded.
	 */
	class DownloadBitmapTask implements Runnable {

		private Handler mHandler;
		private File fileDirs;
		private String fileName;
		private String url;
		private int itemId;

		public void init(Handler _mHandler, File _fileDirs, String _fileName,
				String _url, int _itemId) {
			mHandler = _mHandler;
			fileDirs = _fileDirs;
			fileName = _fileName;
			url = _url;
			itemId = _itemId;
		}

		@Override
		public void run() {
			Message msg = mHandler.obtainMessage(LOAD_END);
			Bundle data = new Bundle();
			data.putString("imageUrl", url);
			data.putInt("itemId", itemId);
			msg.setData(data);

			Bitmap bitmap = null;

			try {
				// 取得网络图片
				boolean ret = Tools.downloadFile(appContext, url, fileDirs,
						fileName);

				// 判断是否下载成功
				if (ret) {
					// 将临时文件中的图片变为Bitmap
					try {
						File tempFile = new File(fileDirs, fileName);
						FileInputStream fis = new FileInputStream(tempFile);

						try {
							bitmap = Tools.formBitmap(fis);
						} catch (OutOfMemoryError e) {
							synchronized (mHardBitmapCache) {
								mHardBitmapCache.clear();
							}
							mSoftBitmapCache.clear();
							System.gc();
						}

						// 是否成功
						boolean result = bitmap == null ? false : true;

						// 移动临时文件到缓存目录
						if (result & checkCacheDirs()) {
							File cacheFile = new File(cacheFileDirs, fileName);
							Tools.moveTo(cacheFile, tempFile);
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				mHandler.sendMessage(msg);
				e.printStackTrace();
				return;
			}
			msg.obj = bitmap;
			mHandler.sendMessage(msg);
		}
	}
}
