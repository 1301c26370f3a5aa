/*
 * Puts the downloaded picture behind the preview and reveals its buttons; PreviewResultHandler
 * posts it once the drawable field has been filled.
 */
package com.selvatro.fullscreencall;

import android.view.View;

/**
 * Shows PreviewActivity's picture and the buttons that set it.
 */
class PreviewRefreshTask implements Runnable {
	private PreviewActivity activity;

	PreviewRefreshTask(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.imageLayout.setBackgroundDrawable(activity.drawable);
		activity.buttonLayout.setVisibility(View.VISIBLE);
	}
}
