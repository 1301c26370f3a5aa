/*
 * One download per run, results only through the handler. init must come before run, because
 * handler is null until then.
 */
package com.selvatro.fullscreencall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.selvatro.fullscreencall.download.Tools;

import java.io.File;

/**
 * Downloads PreviewActivity's picture into storageDir + "preview_temp.tmp", where saveCallPicture
 * finds it, and reports to the handler: what 1 with the decoded picture, or what 0.
 */
class ImageDownloadTask implements Runnable {
	private PreviewActivity activity;
	private Handler handler;
	private String url;

	ImageDownloadTask(PreviewActivity activity) {
		this.activity = activity;
	}

	final void init(Handler handler, String url) {
		this.handler = handler;
		this.url = url;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		// A null url skips the download and reports what 0.
		if (url != null && Tools.downloadFile(activity, url, new File(activity.storageDir), "preview_temp.tmp")) {
			// The decode reads the same folder and file name that downloadFile was given.
			bitmap = BitmapFactory.decodeFile(activity.storageDir + "preview_temp.tmp");
		}
		// A file that downloads but doesn't decode also reports what 0.
		handler.sendMessage(handler.obtainMessage(bitmap != null ? 1 : 0, bitmap));
	}
}
