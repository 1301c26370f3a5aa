/*
 * The positive button of ManagerActivity's delete dialog, bound to one list position when the
 * dialog is built.
 */
package com.selvatro.fullscreencall;

import android.content.DialogInterface;

import com.selvatro.fullscreencall.util.StorageConfig;

import java.io.File;

/**
 * Deletes the picture at position, takes it off the list and resets a choice that named it.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private ManagerActivity activity;
	private int position;

	DeleteConfirmListener(ManagerActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PictureItem item = activity.adapter.getItem(position);
		ManagerActivity.deletePicture(activity, item.name);
		// The file still being there means the delete failed; the list and the choices are then
		// left as they were.
		if (new File(StorageConfig.pictureDir + item.getFileName()).exists()) {
			return;
		}
		// 1 is the incoming choice and 2 the outgoing; a picture chosen for both clears both.
		if (item.getFileName().equals(activity.incomePicturePath)) {
			activity.clearPicture(1);
		}
		if (item.getFileName().equals(activity.outgoPicturePath)) {
			activity.clearPicture(2);
		}
		// Removed last, after the choices are checked, so the checks still use the item's name.
		activity.adapter.remove(item);
	}
}
