/*
 * Acts only on a lost connection while UpdateErrorService.running is set; a regained connection or
 * an idle service is ignored. Stopping sets a shared flag rather than halting anything directly,
 * and a notification asks the user to continue.
 */
package com.selvatro.fullscreencall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvatro.fullscreencall.download.Tools;

/**
 * Registered by UpdateErrorService for connectivity changes: when the network goes during a run,
 * the run stops where it is, and the notification's tap (Continue1Activity) continues it.
 */
class ConnectivityReceiver extends BroadcastReceiver {
	private UpdateErrorService service;

	ConnectivityReceiver(UpdateErrorService service, byte unused) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (UpdateErrorService.running && !Tools.isConnect(context)) {
			// A request only: the submitting loop must read this flag to stop.
			UpdateErrorService.stopRequested = true;
			service.showNotification("网络已断开，提交已暂停", "连接网络后点击这里继续提交", true);
		}
	}
}
