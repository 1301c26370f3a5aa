/*
 * Only dismisses SetActivity's current dialog; the typed text is dropped.
 */
package com.selvatro.fullscreencall;

import android.view.View;

/**
 * Closes the message dialog without sending.
 */
class MessageDialogCloseListener implements View.OnClickListener {
	private SetActivity activity;

	MessageDialogCloseListener(SetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}
