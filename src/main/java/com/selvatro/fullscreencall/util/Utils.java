/*
 * Holds static storage and toast helpers; every path goes through getFilePath, which roots it on
 * external storage and creates it.
 */
package com.selvatro.fullscreencall.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

	/**
	 * The folder on external storage, created when missing, with a trailing separator so a file
	 * name can be appended directly.
	 */
	public static String getFilePath(String path) {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// File drops a trailing slash, so it is added back: "/FullScreenCall/db/" yields the
		// storage root plus "/FullScreenCall/db/".
		return dir.getPath() + MyConstants.separator;
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Names, without ".jpg", of the pictures in the download folder, sorted.
	 */
	public static List<String> getLocImageNames() {
		List<String> names = new ArrayList<String>();
		String[] files = new File(getFilePath(MyConstants.DOWNLOAD_PATH)).list();
		if (files != null) {
			// Sorting happens before filtering, so the names keep file-name order.
			Arrays.sort(files);
			for (String file : files) {
				// The match is case-sensitive: "a.JPG" is skipped, while "a.jpg" yields "a".
				if (file.endsWith(".jpg")) {
					names.add(file.substring(0, file.length() - 4));
				}
			}
		}
		return names;
	}

	/**
	 * Whether the picture of this name is in the download folder.
	 */
	public static boolean IsFileExists(String name) {
		// Null or empty names return false without touching storage.
		return name != null && name.length() > 0
				&& new File(getFilePath(MyConstants.DOWNLOAD_PATH) + name + ".jpg").exists();
	}
}
