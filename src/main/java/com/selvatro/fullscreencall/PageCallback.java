/*
 * LoadPageTask calls this from onPostExecute, so on the main thread, once per request whether it
 * succeeded or not.
 */
package com.selvatro.fullscreencall;

/**
 * Hears that page currentPage of list type (WallpaperApp.typeAlt newest, typeDefault hottest)
 * was loaded; pair is its MemoryCache.
 */
public interface PageCallback {
	void onPageLoaded(Object pair, int type, int currentPage, boolean success);
}
