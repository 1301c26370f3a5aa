/*
 * Parses one JSON object of a list page into fields; title, size and down are public, while id and
 * url sit behind getters.
 */
package com.selvatro.fullscreencall.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picture of the wallpaper lists, as the content server describes it.
 */
public class AppConfig {
	private int id;
	private String url;
	public String title;
	/** Size in KB and download count, as the server sends them. */
	public String size;
	public String down;

	/**
	 * Reads one object of a list page: id, name, picture (the full image's URL), size and down.
	 */
	public static AppConfig from(JSONObject json) throws JSONException {
		AppConfig cfg = new AppConfig();
		// getInt and getString throw JSONException on a missing key, so one absent field rejects
		// the whole object.
		cfg.id = json.getInt("id");
		cfg.title = json.getString("name");
		cfg.url = json.getString("picture");
		cfg.size = json.getString("size");
		cfg.down = json.getString("down");
		return cfg;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
