/*
 * Receives download progress for a PicMarket as a progress value against max.
 */
package com.selvatro.fullscreencall.download;

import com.selvatro.fullscreencall.entity.PicMarket;

public interface IDownloading {
	void onDownloading(PicMarket _picMarket, long progress, long max);
}
