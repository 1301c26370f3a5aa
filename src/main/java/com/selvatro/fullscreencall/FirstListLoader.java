/*
 * The contacts read happens on the thread that runs this task; sendToTarget delivers the result to
 * ChooseHandler on its own looper.
 */
package com.selvatro.fullscreencall;

import com.selvatro.fullscreencall.util.LocalUtil;

/** Reads the numbers of the contacts page off the main thread and hands them to ChooseHandler. */
class FirstListLoader implements Runnable {
	private ChooseActivity activity;

	FirstListLoader(ChooseActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.handler.obtainMessage(ChooseHandler.FIRST_LOADED, LocalUtil.getNumbersFromContactor(activity)).sendToTarget();
	}
}
