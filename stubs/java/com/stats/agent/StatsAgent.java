package com.stats.agent;

import android.content.Context;

/** Stand-in for an analytics SDK (see README): records nothing. */
public class StatsAgent {
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
