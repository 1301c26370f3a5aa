package com.feedback;

import android.content.Context;

/** Stand-in for a feedback SDK (see README): opening it only says that it is not available. */
public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
		FeedbackService.open(context);
	}
}
