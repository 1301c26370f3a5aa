/*
 * Lazily builds one shared ImageOnlineManager with a fixed cache folder and a 50-bitmap memory
 * cache; contexts passed on later calls are ignored.
 */
package com.selvatro.fullscreencall.download;

import android.content.Context;

public class CacheImageManager {
		
		public static final String CACHE_PATH = "/sdcard/FullScreenCall/.cache/";
		
		private static ImageOnlineManager instance;
		
		public static ImageOnlineManager getImageManager(Context appContext){
			if(instance == null){
				instance = new ImageOnlineManager(appContext, CACHE_PATH, 50);
			}
			
			return instance;
		}
}
