/*
 * Asks the server for its newest database version and downloads that version's file, keeping only
 * it in the database folder.
 */
package com.selvatro.fullscreencall.util;

import android.content.Context;

import com.selvatro.fullscreencall.download.Tools;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * The number-location database on the content server: its newest version and its download.
 */
public class OnlineUtil {
	static final String VERSION_URL = "http://client.content.example/json/callpic/db_version.vm";
	static final String DB_URL = "http://client.content.example/db/";

	/**
	 * The newest database version the server has, e.g. "20130601", or null when it can't be asked.
	 */
	public static String getIsUpdated(Context context) {
		HttpEntity entity = Tools.connectToURL(context, VERSION_URL);
		if (entity != null) {
			try {
				String version = EntityUtils.toString(entity).trim();
				// A blank reply counts as failure, as does a null entity or any exception while
				// reading.
				if (version.length() > 0) {
					return version;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Downloads the given version (the newest when null) into the database folder, where
	 * LocalUtil finds it, and removes the older files there.
	 */
	public static boolean updateData(Context context, String version) {
		if (version == null) {
			// Only then is the server asked; a version passed in is used as given.
			version = getIsUpdated(context);
		}
		if (version == null) {
			return false;
		}
		File dir = new File(Utils.getFilePath(MyConstants.DB_PATH));
		// Both the file name and the download URL come from the version: version "v2" gives
		// "v2.txt" under DB_URL.
		String name = version + ".txt";
		if (!Tools.downloadFile(context, DB_URL + name, dir, name)) {
			return false;
		}
		// Older files are deleted only after a successful download, so a failed one leaves the
		// previous database in place.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!files[i].getName().equals(name)) {
				files[i].delete();
			}
		}
		return true;
	}
}
