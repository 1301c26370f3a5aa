/*
 * Downloads latestVersion through OnlineUtil.updateData and posts the outcome as an UPDATED
 * message whose obj is a Boolean, which UpdateHandler unboxes.
 */
package com.selvatro.fullscreencall;

import com.selvatro.fullscreencall.util.OnlineUtil;

/**
 * Downloads the server's newest database and reports to SetActivity's UpdateHandler.
 */
class UpdateTask implements Runnable {
	private SetActivity activity;

	UpdateTask(SetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		boolean succeeded = OnlineUtil.updateData(activity, activity.latestVersion);
		activity.updateHandler.sendMessage(activity.updateHandler.obtainMessage(UpdateHandler.UPDATED, succeeded));
	}
}
