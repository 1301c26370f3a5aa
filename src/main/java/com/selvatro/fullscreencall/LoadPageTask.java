/*
 * Runs one page request on a background thread and applies the result on the main thread. Each
 * page holds 10 entries. A success goes into the per-type page map and onto the app-wide list for
 * that type. The callback runs on every finish, with an empty MemoryCache and false on failure.
 */
package com.selvatro.fullscreencall;

import android.os.AsyncTask;

import com.selvatro.fullscreencall.core.AppConfig;
import com.selvatro.fullscreencall.core.MemoryCache;
import com.selvatro.fullscreencall.download.Tools;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Fetches page p of list type t from the content server, keeps it in the map it is given under
 * its page number and calls back. A page that fails is not kept, so asking again fetches it again.
 */
class LoadPageTask extends AsyncTask<Void, Void, MemoryCache> {
	static final String url = "http://client.content.example/json/callpic/callpic_list.vm";

	private WallpaperApp app;
	/**
	 * Keyed by page number; the caller decides which map belongs to which list type.
	 */
	private ConcurrentHashMap cache;
	private int type;
	private int page;
	private PageCallback callback;

	LoadPageTask(WallpaperApp app, ConcurrentHashMap cache, int type, int page, PageCallback callback) {
		this.app = app;
		this.cache = cache;
		this.type = type;
		this.page = page;
		this.callback = callback;
	}

	/**
	 * Null when no answer came or it was not a JSON array of pictures.
	 */
	@Override
	protected MemoryCache doInBackground(Void... params) {
		// The page size is fixed at 10 here.
		HttpEntity entity = Tools.connectToURL(app, url + "?type=" + type + "&p=" + page + "&size=10");
		if (entity == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(EntityUtils.toString(entity, "UTF-8"));
			MemoryCache result = new MemoryCache();
			for (int i = 0; i < array.length(); i++) {
				result.add(AppConfig.from(array.getJSONObject(i)));
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(MemoryCache result) {
		if (result != null) {
			cache.put(page, result);
			// the whole list so far, which DownActivity shows again when it is opened again
			(type == WallpaperApp.typeAlt ? app.diskCache : app.memoryCache).addAll(result);
		}
		// Never passes null, so callbacks can read pair without a check.
		callback.onPageLoaded(result != null ? result : new MemoryCache(), type, page, result != null);
	}
}
