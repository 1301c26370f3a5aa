/*
 * A tap finishes DownActivity, returning to the menu beneath it.
 */
package com.selvatro.fullscreencall;

import android.view.View;

/**
 * Back to the menu.
 */
class HomeButtonListener implements View.OnClickListener {
	private DownActivity activity;

	HomeButtonListener(DownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
