package com.feedback;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for a feedback SDK (see README): no feedback server; opening it says so. */
public class FeedbackService {
	public static final String UNAVAILABLE = "意见反馈服务暂不可用";

	public static void open(Context context) {
		Toast.makeText(context, UNAVAILABLE, Toast.LENGTH_SHORT).show();
	}
}
