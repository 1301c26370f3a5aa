/*
 * The negative button of ManagerActivity's delete dialog. The activity argument is not kept, and
 * the picture file is left untouched.
 */
package com.selvatro.fullscreencall;

import android.content.DialogInterface;

/**
 * Keeps the picture: closes the delete dialog.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
	DeleteCancelListener(ManagerActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
