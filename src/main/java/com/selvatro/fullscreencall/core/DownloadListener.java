/*
 * A callback for download progress that receives the item and its byte counts.
 */
package com.selvatro.fullscreencall.core;

/**
 * Hears how far a download has come: size bytes of total.
 */
public interface DownloadListener {
	void onProgress(AppConfig cfg, long size, long total);
}
