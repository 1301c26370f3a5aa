/*
 * Builds picture file paths from one folder that is computed when the class loads.
 */
package com.selvatro.fullscreencall.core;

import com.selvatro.fullscreencall.util.StorageConfig;

import java.io.File;

/**
 * Where this version keeps its pictures: the main version's download folder, so the pictures of
 * every version live in one place.
 */
public class StoragePaths {
	public static final String imageDir = StorageConfig.pictureDir;

	/**
	 * A downloaded picture is kept as its name plus ".jpg", as the main version keeps it.
	 */
	public static String getFilePath(AppConfig cfg) {
		// imageDir ends with a separator, so a title "sunset" yields imageDir + "sunset.jpg".
		return imageDir + cfg.title + ".jpg";
	}

	/**
	 * Deletes what PreviewActivity downloaded and was never set as a call picture.
	 */
	public static void cleanUp() {
		// A missing file only makes delete return false, which is ignored.
		new File(imageDir, "preview_temp.tmp").delete();
	}
}
