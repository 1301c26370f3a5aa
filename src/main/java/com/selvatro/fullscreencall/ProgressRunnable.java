/*
 * Carries one progress snapshot to the main thread, where it updates the listener, the
 * notification text and the foreground notification.
 */
package com.selvatro.fullscreencall;

import com.selvatro.fullscreencall.core.AppConfig;
import com.selvatro.fullscreencall.core.DownloadListener;

/**
 * On the main thread: tells the listener how far cfg's download has come and shows it in the
 * notification.
 */
class ProgressRunnable implements Runnable {
	private ImageService service;
	private DownloadListener listener;
	private AppConfig cfg;
	private long length;
	private long received;

	ProgressRunnable(ImageService service, DownloadListener listener, AppConfig cfg, long length, long received) {
		this.service = service;
		this.listener = listener;
		this.cfg = cfg;
		this.length = length;
		this.received = received;
	}

	@Override
	public void run() {
		listener.onProgress(cfg, received, length);
		// Multiplying before dividing keeps the percentage: 512 of 2048 bytes gives 51200 / 2048 =
		// 25, while 512 / 2048 first would give 0.
		service.notification.setLatestEventInfo(service, "正在下载:" + cfg.title,
				"已下载：" + 100 * received / length + "%", service.contentIntent);
		service.showForeground();
	}
}
