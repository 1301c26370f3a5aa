package android.ad;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad SDK's manager (see README): no ads, no offers, and ad removal is never
 * paid for, so a purchase buys nothing.
 */
public class AdManager {
	private static AdManager instance;

	public static AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public boolean shouldShowAd() {
		return false;
	}

	public void showAd(Activity activity) {
	}

	public void showOffers(Activity activity, AdListener listener) {
		listener.onAdResult(false);
	}

	public boolean isAdRemoved() {
		return false;
	}

	public static void startPurchase(Context context) {
	}
}
