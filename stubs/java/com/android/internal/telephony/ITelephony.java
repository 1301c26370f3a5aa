package com.android.internal.telephony;

/**
 * Stand-in for the platform's hidden telephony interface (see README), with the two calls the app
 * makes. The host's device (stubs/host) implements it.
 */
public interface ITelephony {
	boolean endCall();

	void answerRingingCall();
}
