/*
 * An AdListener that does nothing: the constructor keeps no reference, and onAdResult ignores both
 * outcomes.
 */
package com.selvatro.fullscreencall;

import android.ad.AdListener;

/**
 * Hears the ad SDK start on the menu. The menu works the same whether an ad was shown or not.
 */
class MainAdCallback implements AdListener {
	MainAdCallback(MainActivity activity) {
	}

	@Override
	public void onAdResult(boolean shown) {
	}
}
