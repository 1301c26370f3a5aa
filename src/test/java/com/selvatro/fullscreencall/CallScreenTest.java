/*
 * Drives the call screen through simulated phone states. Each test sets the ringing state or sends
 * an outgoing-call broadcast, lets the app react, and builds OnCallActivity from whatever start
 * intent the app issued. The checks cover the contact's name, number and location, the background
 * picture (judged by one sampled pixel), answering or rejecting with the slide lock, and the cases
 * where no screen may appear. Every test ends by forcing the idle state, so a call never carries
 * over into the next test.
 */
package com.selvatro.fullscreencall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selvatro.fullscreencall.ui.OnCallActivity;
import com.selvatro.fullscreencall.util.MyConstants;
import com.selvatro.fullscreencall.util.MySpData;
import com.selvatro.fullscreencall.util.Utils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.host.Device;
import stub.host.DeviceRunner;

/** The call screen. */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallScreenTest {
	/**
	 * Used both as the ringing number and as the outgoing extra. The contact row in the first test
	 * stores the same digits with spaces.
	 */
	static final String NUMBER = "13800131234";
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Device.install();
	}

	@After
	public void hangUp() {
		// Idling right after the change delivers it, so any screen still open reacts before the
		// next test starts.
		Device.callState(TelephonyManager.CALL_STATE_IDLE, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rings (or, with a null number, dials out) and opens the screen the app starts, if any. */
	private OnCallActivity call(String incoming) throws Exception {
		if (incoming != null) {
			Device.callState(TelephonyManager.CALL_STATE_RINGING, incoming);
		} else {
			app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
		}
		// Idling delivers the broadcast or state change on the main thread. The 800 ms sleep gives
		// the app's own threads time to start the activity before the started-intent queue is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(800);
		Intent started = shadowOf(app).getNextStartedActivity();
		// A null result means the app started no activity; the airplane-mode test relies on this.
		return started == null ? null : Robolectric.buildActivity(OnCallActivity.class, started).setup().get();
	}

	/** A pixel of the picture behind the call. */
	private static int color(View view) {
		// Samples pixel (1,1) of the background bitmap. This throws ClassCastException if the
		// background is not a BitmapDrawable.
		return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(1, 1);
	}

	private static void slide(View lock, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// All three events use the lock's vertical middle, so only the horizontal from and to
		// values differ.
		float y = lock.getHeight() / 2f;
		// DOWN at from, then MOVE and UP at to, 50 ms apart: one quick drag.
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
	}

	private static String text(OnCallActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void anIncomingCallShowsTheContactsPictureNameAndLocationUntilIdle() throws Exception {
		// Puts a red picture named mine in the download folder and assigns it to NUMBER for
		// incoming calls. A red channel above 200 later shows that this per-number choice was
		// used.
		AppHost.picture(new File(Utils.getFilePath(MyConstants.DOWNLOAD_PATH), "mine.jpg"));
		MySpData.setInOutCustomImg(app, NUMBER, "mine", "in");
		// A header row plus one contact, whose data1 holds the number with spaces.
		FakeProviders.install(new Object[][] { { "contact_id", "display_name", "photo_id", "sort_key", "data1" },
				{ 7, "张三", 0L, "zhangsan", "138 0013 1234" } }, null, null);

		OnCallActivity screen = call(NUMBER);
		// The name arrives asynchronously, so the test waits for it before reading the other
		// fields.
		AppHost.waitFor(() -> "张三".equals(text(screen, R.id.oncall_name)));
		assertEquals(NUMBER, text(screen, R.id.oncall_number));
		assertEquals("广东 深圳", text(screen, R.id.oncall_location));
		assertTrue(Color.red(color(screen.findViewById(R.id.oncall_bg))) > 200);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lockview).getVisibility());

		// Going idle must finish the screen without any other action.
		Device.callState(TelephonyManager.CALL_STATE_IDLE, null);
		AppHost.waitFor(screen::isFinishing);
	}

	@Test
	public void slideRightAnswersTheEndButtonAndSlideLeftHangUp() throws Exception {
		OnCallActivity first = call(NUMBER);
		View lock = first.findViewById(R.id.lockview);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// a press in the middle drags neither button
		slide(lock, lock.getWidth() / 2, lock.getWidth() - 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TelephonyManager.CALL_STATE_RINGING, phone.getCallState());
		// A drag from 5 px in on the left to 5 px from the right edge answers the call. The state
		// becomes off-hook and the end-call bar appears.
		slide(lock, 5, lock.getWidth() - 5);
		AppHost.waitFor(() -> first.findViewById(R.id.end_call_rel).getVisibility() == View.VISIBLE);
		assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, phone.getCallState());
		// The end button hangs up at once; the state is read right after the click, without
		// idling.
		first.findViewById(R.id.end_call_img).performClick();
		assertEquals(TelephonyManager.CALL_STATE_IDLE, phone.getCallState());
		assertTrue(first.isFinishing());

		OnCallActivity second = call(NUMBER);
		View lock2 = second.findViewById(R.id.lockview);
		// A drag from right to left rejects the call. After two such drags the test waits for the
		// screen to finish and the phone to be idle.
		slide(lock2, lock2.getWidth() - 5, 5);
		slide(lock2, lock2.getWidth() - 5, 5);
		AppHost.waitFor(second::isFinishing);
		assertEquals(TelephonyManager.CALL_STATE_IDLE, phone.getCallState());
	}

	@Test
	public void nothingShowsInAirplaneModeOrWithThePictureSwitchOff() throws Exception {
		// With airplane mode on, an outgoing call must start no screen.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertNull(call(null));
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		// With the picture switch off, neither a ringing call nor a dialled one starts a screen.
		MySpData.setIsShowPic(app, false);
		assertNull(call(NUMBER));
		assertNull(call(null));

		MySpData.setIsShowPic(app, true);
		// With the switch back on, an outgoing call opens the screen already showing the end-call
		// bar.
		OnCallActivity outgoing = call(null);
		assertEquals(View.VISIBLE, outgoing.findViewById(R.id.end_call_rel).getVisibility());
		// no picture chosen: the built-in dark blue one
		assertTrue(Color.blue(color(outgoing.findViewById(R.id.oncall_bg))) > 100);
	}
}
