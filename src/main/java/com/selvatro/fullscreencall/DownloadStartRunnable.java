/*
 * Only a signal: the listener redraws, and ItemAdapter then finds the id in listCache and shows a
 * percent on that row.
 */
package com.selvatro.fullscreencall;

import com.selvatro.fullscreencall.core.AppConfig;

/**
 * On the main thread: tells the listener that cfg's download started.
 */
class DownloadStartRunnable implements Runnable {
	private ImageService service;

	/**
	 * The listener refreshes all rows, so cfg itself is not needed.
	 */
	DownloadStartRunnable(ImageService service, AppConfig cfg) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.listener != null) {
			service.listener.onUpdate();
		}
	}
}
