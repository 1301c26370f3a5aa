/*
 * Fixes PagePanel's index to 2, which DownActivity.loadMore reads as hottest.
 */
package com.selvatro.fullscreencall;

import android.content.Context;

/**
 * The most downloaded pictures (WallpaperApp.typeDefault).
 */
class HottestPagePanel extends PagePanel {
	HottestPagePanel(Context context, DownActivity activity) {
		super(context, activity, 2);
	}
}
