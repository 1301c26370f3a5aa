/*
 * Sends the message numbers to the activity's handler as a THIRD_LOADED message whose obj is the
 * list.
 */
package com.selvatro.fullscreencall;

import com.selvatro.fullscreencall.util.LocalUtil;

/** Reads the numbers of the messages page off the main thread and hands them to ChooseHandler. */
class ThirdListLoader implements Runnable {
	private ChooseActivity activity;

	ThirdListLoader(ChooseActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// sendToTarget queues the message, so ChooseHandler handles it on its own looper's thread,
		// not on this one.
		activity.handler.obtainMessage(ChooseHandler.THIRD_LOADED, LocalUtil.getNumbersFromMessage(activity)).sendToTarget();
	}
}
