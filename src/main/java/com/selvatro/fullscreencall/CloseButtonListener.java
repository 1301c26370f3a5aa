/*
 * A tap finishes SetActivity, returning to the screen below it in the back stack.
 */
package com.selvatro.fullscreencall;

import android.view.View;

/**
 * Closes the settings.
 */
class CloseButtonListener implements View.OnClickListener {
	private SetActivity activity;

	CloseButtonListener(SetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
