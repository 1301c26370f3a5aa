/*
 * Ties ImageService to DownActivity for the life of the binding. The cast to LocalBinder works
 * only because the service runs in the same process.
 */
package com.selvatro.fullscreencall;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound ImageService to DownActivity, which then hears its downloads.
 */
class ImageServiceConnection implements ServiceConnection {
	private DownActivity activity;

	ImageServiceConnection(DownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.imageService = ((LocalBinder) binder).getService();
		activity.imageService.setListener(activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Back to null, so callers such as ItemAdapter.onClick stop queuing downloads.
		activity.imageService = null;
	}
}
