package android.ad;

/** Stand-in for the ad SDK (see README): told whether an ad or offer wall was shown. */
public interface AdListener {
	void onAdResult(boolean shown);
}
