/*
 * Runs the finish steps on the main thread for one AppConfig. The file on disk, not a return
 * value, decides the result. Leaving listCache is what makes ItemAdapter stop showing a percent
 * for that row.
 */
package com.selvatro.fullscreencall;

import com.selvatro.fullscreencall.core.AppConfig;
import com.selvatro.fullscreencall.core.StoragePaths;

import java.io.File;

/**
 * On the main thread: cfg's download ended. It leaves the queue, the notification tells the result
 * (whether the file landed) and so does the listener.
 */
class DownloadFinishRunnable implements Runnable {
	private ImageService service;
	private AppConfig cfg;

	DownloadFinishRunnable(ImageService service, AppConfig cfg) {
		this.service = service;
		this.cfg = cfg;
	}

	@Override
	public void run() {
		// A download that wrote no file counts as failed, whatever the download code reported.
		boolean landed = new File(StoragePaths.getFilePath(cfg)).exists();
		WallpaperApp.getInstance().listCache.remove(cfg.getId());
		// Clears every flag the in-progress notification carried before the finished state is
		// shown.
		service.notification.flags = 0;
		service.notification.icon = android.R.drawable.stat_sys_download_done;
		service.notification.setLatestEventInfo(service, cfg.title, landed ? "下载完成" : "下载失败",
				service.contentIntent);
		service.showForeground();
		if (service.listener != null) {
			// Called with the same landed value the notification shows.
			service.listener.onLoadFinished(landed);
		}
	}
}
