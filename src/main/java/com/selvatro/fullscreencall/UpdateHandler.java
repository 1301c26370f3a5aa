/*
 * Handles two kinds of result message and always clears the progress dialog first, so no result
 * leaves it showing.
 */
package com.selvatro.fullscreencall;

import android.os.Handler;
import android.os.Message;

/**
 * SetActivity's handler on the main thread: closes the progress dialog, then offers a newer
 * database (what CHECKED, obj the server's version or null) or reports the update (what UPDATED,
 * obj whether it succeeded).
 */
class UpdateHandler extends Handler {
	static final int CHECKED = 0;
	static final int UPDATED = 1;
	private SetActivity activity;

	UpdateHandler(SetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		SetActivity.clearProgressDialog(activity);
		if (msg.what == CHECKED) {
			String latest = (String) msg.obj;
			if (latest == null) {
				activity.showToast("检测失败，请检查网络");
			} else if (latest.compareTo(activity.currentVersion) > 0) {
				// latest sorts after currentVersion when the two are compared as text; it is kept
				// here for UpdateTask, which downloads it.
				activity.latestVersion = latest;
				SetActivity.showUpdateDialog(activity);
			} else {
				activity.showToast("已是最新版本");
			}
		} else if ((Boolean) msg.obj) {
			// Set only on success, so a failed update keeps the old version for the next check.
			activity.currentVersion = activity.latestVersion;
			activity.showToast("数据已更新到最新版本");
		} else {
			activity.showToast("更新失败");
		}
	}
}
