package com.nono;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the offers/update SDK (see README). No update is ever found, no ad or offer is
 * shown, and binding is off.
 */
public class TheConnect {
	/** The status the update check answers: no new version (case 1 of the caller; binding is off). */
	public static final int NO_UPDATE = 1;
	private static TheConnect instance;

	public static TheConnect getInstance(Context context) {
		if (instance == null) {
			instance = new TheConnect();
		}
		return instance;
	}

	/** The SDK's update record; only the download URL is read. */
	public static class UpdateMsg {
		public String softUrl = "http://client.content.example/apk/fullscreencall.apk";
	}

	public void update(Activity activity, IUpdateListener listener) {
		listener.onUpdateReturned(NO_UPDATE);
	}

	public void showUpdateDialog(Activity activity) {
	}

	public boolean isBindEnable() {
		return false;
	}

	public void showBindDialog(Activity activity) {
	}

	public void getPushAd() {
	}

	public boolean isShowAd() {
		return false;
	}

	public void showAppOffers(Activity activity, boolean flag) {
	}

	public UpdateMsg getUpdateMsg() {
		return new UpdateMsg();
	}
}
