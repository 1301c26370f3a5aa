/*
 * Plain holder filled by PictureScanTask or ManagerActivity; its fields are set directly.
 */
package com.selvatro.fullscreencall;

import android.graphics.Bitmap;

/**
 * An entry of ManagerActivity's list: a picture of the folder (name without ".jpg", size such as
 * "50k"), or the built-in default.jpg (isDefault).
 */
class PictureItem {
	String name;
	String size;
	boolean isDefault;
	/** The picture made small for its row; loaded when first needed. */
	Bitmap thumb;

	/**
	 * The activity argument is not kept.
	 */
	PictureItem(ManagerActivity activity) {
	}

	/** The name the preferences and the preview use: the file name, "" for the built-in picture. */
	final String getFileName() {
		// For example, name "sunset" gives "sunset.jpg". The built-in entry gives "", which is
		// also what the preferences hold for no choice.
		return isDefault ? "" : name + ".jpg";
	}
}
