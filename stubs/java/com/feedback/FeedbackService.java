package com.feedback;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for a feedback SDK (see README): no feedback server; opening it says so, and a message
 * sent to it is only kept here (the last one) and answered the same way.
 */
public class FeedbackService {
	public static final String UNAVAILABLE = "意见反馈服务暂不可用";
	/** The last message sent. */
	public static String lastMessage;

	public static void open(Context context) {
		Toast.makeText(context, UNAVAILABLE, Toast.LENGTH_SHORT).show();
	}

	public static void send(Context context, String message) {
		lastMessage = message;
		open(context);
	}
}
