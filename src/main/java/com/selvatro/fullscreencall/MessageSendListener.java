/*
 * Sends the text as typed; an empty box is passed on as an empty string, since nothing checks it
 * here.
 */
package com.selvatro.fullscreencall;

import android.view.View;
import android.widget.EditText;

import com.feedback.FeedbackService;

/**
 * Hands the typed message to the feedback service and closes the dialog.
 */
class MessageSendListener implements View.OnClickListener {
	private SetActivity activity;
	private EditText input;

	MessageSendListener(SetActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(View v) {
		FeedbackService.send(activity, input.getText().toString());
		activity.dialog.dismiss();
	}
}
