/*
 * Bridges the ad SDK's result back to SetActivity, so only an empty offer wall gets a reply,
 * through the activity's showToast.
 */
package com.selvatro.fullscreencall;

import android.ad.AdListener;

/**
 * Hears the offer wall opened from the settings; says so when there was nothing to show.
 */
class AdPrefCallback implements AdListener {
	private SetActivity activity;

	AdPrefCallback(SetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdResult(boolean shown) {
		if (!shown) {
			activity.showToast("暂无精品推荐");
		}
	}
}
