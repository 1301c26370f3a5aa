/*
 * Returned from ImageService's bind; getService hands callers in the same process the service
 * object itself.
 */
package com.selvatro.fullscreencall;

import android.os.Binder;

/**
 * What binding to ImageService gives: the service itself (same process).
 */
class LocalBinder extends Binder {
	private ImageService service;

	LocalBinder(ImageService service) {
		this.service = service;
	}

	ImageService getService() {
		return service;
	}
}
