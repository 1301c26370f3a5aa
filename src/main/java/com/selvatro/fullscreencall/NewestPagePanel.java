/*
 * Fixes PagePanel's index to 1, the newest list.
 */
package com.selvatro.fullscreencall;

import android.content.Context;

/**
 * The newest pictures (WallpaperApp.typeAlt).
 */
class NewestPagePanel extends PagePanel {
	NewestPagePanel(Context context, DownActivity activity) {
		super(context, activity, 1);
	}
}
