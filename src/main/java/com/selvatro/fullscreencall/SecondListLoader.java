/*
 * Sends the call log numbers to the activity's handler as a SECOND_LOADED message whose obj is the
 * list.
 */
package com.selvatro.fullscreencall;

import com.selvatro.fullscreencall.util.LocalUtil;

/** Reads the numbers of the call log page off the main thread and hands them to ChooseHandler. */
class SecondListLoader implements Runnable {
	private ChooseActivity activity;

	SecondListLoader(ChooseActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// sendToTarget queues the message, so ChooseHandler handles it on its own looper's thread,
		// not on this one.
		activity.handler.obtainMessage(ChooseHandler.SECOND_LOADED, LocalUtil.getNumbersFromCalllog(activity)).sendToTarget();
	}
}
