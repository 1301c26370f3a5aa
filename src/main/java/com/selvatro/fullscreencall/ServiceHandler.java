/*
 * Handles ImageService's messages on the looper it is built on, so downloads run one at a time in
 * queue order.
 */
package com.selvatro.fullscreencall;

import android.os.Handler;
import android.os.Message;

import com.selvatro.fullscreencall.core.AppConfig;

/**
 * Runs ImageService's queue on its worker thread, one download after another: what -1 ends the
 * foreground state, any other message downloads its AppConfig.
 */
final class ServiceHandler extends Handler {
	private ImageService service;

	/**
	 * The byte tells this constructor apart; its value is not used.
	 */
	ServiceHandler(ImageService service, byte unused) {
		// Binding to the service's looper makes handleMessage run on that looper's thread, not on
		// the thread that sent the message.
		super(ImageService.getLooper(service));
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == -1) {
			service.stopForegroundService();
		} else {
			service.startDownload((AppConfig) msg.obj);
		}
	}
}
