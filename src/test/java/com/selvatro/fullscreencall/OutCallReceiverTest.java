/*
 * Checks the window shown over an incoming call. Each test rings through Device.callState and runs
 * the main looper so the PHONE_STATE broadcast is handled. It then reads the views the app added
 * to the window manager from Robolectric's shadow.
 */
package com.selvatro.fullscreencall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvatro.fullscreencall.util.StorageConfig;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.host.Device;
import stub.host.DeviceRunner;

@RunWith(DeviceRunner.class)
public class OutCallReceiverTest {
	private Context app;

	@Before
	public void setUp() {
		Device.install();
		app = RuntimeEnvironment.getApplication();
	}

	/** The windows shown over the screens. */
	List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	void ring(int state, String number) {
		Device.callState(state, number);
		// Broadcast delivery runs on the main looper, so the looper is idled before any window is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aRingingCallShowsThePictureAndNumberUntilTheCallEnds() throws Exception {
		// The incoming picture must exist in the picture folder. The window's image must be
		// decoded from that path, and the number 13905710000 must appear together with its
		// looked-up place.
		AppHost.picture(new File(StorageConfig.pictureDir, "x.jpg"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("incomePicture", "x.jpg").commit();
		ring(TelephonyManager.CALL_STATE_RINGING, "13905710000");
		View window = windows().get(0);
		assertEquals("13905710000", ((TextView) window.findViewById(R.id.call_number)).getText().toString());
		assertEquals("浙江 杭州", ((TextView) window.findViewById(R.id.call_location)).getText().toString());
		BitmapDrawable picture = (BitmapDrawable) ((ImageView) window.findViewById(R.id.call_picture)).getDrawable();
		assertTrue(shadowOf(picture.getBitmap()).getCreatedFromPath().endsWith("x.jpg"));

		// Going back to idle removes the window.
		ring(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(windows().isEmpty());
		// a show that came after the end: CallEndTask hides it again
		CallScreen.getInstance(app).show("13905710000", true);
		assertEquals(1, windows().size());
		// A window shown after the call ended is not removed at once, so the test waits for it to
		// go.
		AppHost.waitFor(() -> windows().isEmpty());
	}

	@Test
	public void nothingShowsWithTheIncomingSwitchOff() {
		// CheckBox1 set to false switches the incoming screen off, so a ringing call then adds no
		// window.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CheckBox1", false).commit();
		ring(TelephonyManager.CALL_STATE_RINGING, "13905710000");
		assertTrue(windows().isEmpty());
	}
}
