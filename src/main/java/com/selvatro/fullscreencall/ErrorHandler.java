/*
 * Posts each message's text as a short toast on the handler's thread.
 */
package com.selvatro.fullscreencall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * UpdateErrorService's handler on the main thread: shows the texts its submitting thread sends
 * (msg.obj).
 */
class ErrorHandler extends Handler {
	private Context context;

	ErrorHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		// String.valueOf turns a null obj into the text "null" instead of throwing.
		Toast.makeText(context, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
	}
}
