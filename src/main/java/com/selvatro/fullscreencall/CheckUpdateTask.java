/*
 * Runs off the main thread, then reports through a message so that SetActivity's UI is updated
 * only on its handler's thread.
 */
package com.selvatro.fullscreencall;

import com.selvatro.fullscreencall.util.LocalUtil;
import com.selvatro.fullscreencall.util.OnlineUtil;

/**
 * Asks which database the phone has and which the server has newest, and hands the result to
 * SetActivity's UpdateHandler.
 */
class CheckUpdateTask implements Runnable {
	private SetActivity activity;

	CheckUpdateTask(SetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.currentVersion = LocalUtil.getCurrentDbVer();
		String latest = OnlineUtil.getIsUpdated(activity);
		// The server's answer travels as msg.obj; currentVersion is written just before, so the
		// handler sees both.
		activity.updateHandler.sendMessage(activity.updateHandler.obtainMessage(UpdateHandler.CHECKED, latest));
	}
}
