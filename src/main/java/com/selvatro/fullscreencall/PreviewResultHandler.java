/*
 * Turns a download result message into preview state: it stores the bitmap and posts the refresh,
 * or it shows the retry layout.
 */
package com.selvatro.fullscreencall;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Hears ImageDownloadTask: on success the picture becomes the preview's (refreshTask shows it),
 * else the retry layout shows.
 */
class PreviewResultHandler extends Handler {
	private PreviewActivity activity;

	PreviewResultHandler(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Both layouts hide on either outcome, so only the picture or the retry layout is left
		// showing.
		activity.loadProgress.setVisibility(View.GONE);
		activity.downloadLayout.setVisibility(View.GONE);
		if (msg.what == 1) {
			// The drawable is set before the post, so refreshTask reads the new picture.
			activity.drawable = new BitmapDrawable(activity.getResources(), (Bitmap) msg.obj);
			activity.handler.post(activity.refreshTask);
		} else {
			activity.retryLayout.setVisibility(View.VISIBLE);
			PreviewActivity.displayMessage(activity, "图片下载失败");
		}
	}
}
