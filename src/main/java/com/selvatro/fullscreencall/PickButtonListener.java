/*
 * Forwards the tap to DownActivity.pickImage, which does the picking and cropping.
 */
package com.selvatro.fullscreencall;

import android.view.View;

/**
 * Picks and crops an own picture.
 */
class PickButtonListener implements View.OnClickListener {
	private DownActivity activity;

	PickButtonListener(DownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pickImage();
	}
}
