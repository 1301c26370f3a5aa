/*
 * Confirming the update dialog hands the saved activity to SetActivity.startUpdate, which starts
 * the download.
 */
package com.selvatro.fullscreencall;

import android.content.DialogInterface;

/**
 * Starts the offered database update.
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {
	private SetActivity activity;

	UpdateConfirmListener(SetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SetActivity.startUpdate(activity);
	}
}
