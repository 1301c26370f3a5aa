/*
 * Guards the submit button on selectedCount, which the item listeners keep; only a positive count
 * reaches submitSelected.
 */
package com.selvatro.fullscreencall;

import android.view.View;

/** Submit hands the chosen numbers to UpdateErrorService; with none chosen it asks for some. */
class SubmitClickListener implements View.OnClickListener {
	private ChooseActivity activity;

	SubmitClickListener(ChooseActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.selectedCount <= 0) {
			ChooseActivity.toast(activity, "请先选择归属地有误的号码");
		} else {
			ChooseActivity.submitSelected(activity);
		}
	}
}
