package android.ad;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point (see README): no banner, no exit ad, nothing shown.
 */
public class e {
	private static e instance;

	public static e a(Context context) {
		if (instance == null) {
			instance = new e();
		}
		return instance;
	}

	/** Starts the SDK; the listener hears that no ad was shown. */
	public void a(Activity activity, AdListener listener) {
		listener.onAdResult(false);
	}

	/** Loads the ads. */
	public void c() {
	}

	/** Whether an exit or banner ad is ready: never. */
	public boolean i() {
		return false;
	}

	/** Shows the exit ad. */
	public void c(Activity activity) {
	}

	/** Shows the banner. */
	public void b(Activity activity) {
	}
}
