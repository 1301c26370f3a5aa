/*
 * Finishes ChooseActivity without ever calling submitSelected, so nothing chosen is sent.
 */
package com.selvatro.fullscreencall;

import android.view.View;

/** The title bar goes back: closes ChooseActivity without submitting. */
class TitleClickListener implements View.OnClickListener {
	private ChooseActivity activity;

	TitleClickListener(ChooseActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
