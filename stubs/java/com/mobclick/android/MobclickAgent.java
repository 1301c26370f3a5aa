package com.mobclick.android;

import android.content.Context;

/** Stand-in for an analytics SDK (see README): records nothing. */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
