/*
 * Reads Utils.getFilePath once at class load, which also creates the folder when it is missing.
 */
package com.selvatro.fullscreencall.util;

/**
 * The other versions' picture folder: the main version's download folder, so the pictures of
 * every version live in one place.
 */
public class StorageConfig {
	public static final String pictureDir = Utils.getFilePath(MyConstants.DOWNLOAD_PATH);
}
