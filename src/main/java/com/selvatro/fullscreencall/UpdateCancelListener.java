/*
 * Cancels the dialog and nothing else; the activity argument is accepted but not kept.
 */
package com.selvatro.fullscreencall;

import android.content.DialogInterface;

/**
 * Declines the offered database update: closes the dialog.
 */
class UpdateCancelListener implements DialogInterface.OnClickListener {
	UpdateCancelListener(SetActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
