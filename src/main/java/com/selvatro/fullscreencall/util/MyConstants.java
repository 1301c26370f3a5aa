/*
 * Each folder starts with the separator, so Utils.getFilePath can append it directly to the
 * storage root path.
 */
package com.selvatro.fullscreencall.util;

/**
 * Folders under external storage; Utils.getFilePath turns them into absolute paths.
 */
public class MyConstants {
	/**
	 * Utils.getFilePath appends this after a folder's path.
	 */
	public static final String separator = "/";
	/** Downloaded, cropped and built-in call pictures (name + ".jpg"). */
	public static final String DOWNLOAD_PATH = "/FullScreenCall/download/";
	public static final String DOWNLOAD_FACE_PATH = "/FullScreenCall/face/";
	/** The downloaded number-location database, one file named version + ".txt". */
	public static final String DB_PATH = "/FullScreenCall/db/";
}
