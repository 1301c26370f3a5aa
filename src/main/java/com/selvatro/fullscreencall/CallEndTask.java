/*
 * Holds only the receiver's context, taken when the task is built, and touches CallScreen through
 * getInstance, so it hides whichever window is showing when the wait ends.
 */
package com.selvatro.fullscreencall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Run on its own thread after a call ends: waits a short while, then hides the call screen again on
 * the main thread, so a screen whose show came after the end does not stay.
 */
class CallEndTask implements Runnable {
	static final long WAIT_MILLIS = 1500;
	private Context context;

	CallEndTask(OutCallReceiver receiver) {
		context = receiver.context;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(WAIT_MILLIS);
		} catch (InterruptedException e) {
			// An interrupt skips the hide entirely; the window then stays until the next show or
			// hide.
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				CallScreen.getInstance(context).hide();
			}
		});
	}
}
