package com.selvatro.fullscreencall.core;

/**
 * What ImageService tells the screen bound to it, on the main thread.
 */
public interface TransferListener extends DownloadListener {
	/** A download started. */
	void onUpdate();

	/** A download ended; result tells whether the file landed. */
	void onLoadFinished(boolean result);
}
