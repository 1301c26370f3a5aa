/*
 * Drives SetActivity's preference list by position. Each tap is followed by idling the main looper
 * so that dialogs and handlers run. The tests check the stored preferences, the feedback message,
 * and the database update served by a ContentServer.
 */
package com.selvatro.fullscreencall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.feedback.FeedbackService;
import com.selvatro.fullscreencall.util.LocalUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;
import stub.host.DeviceRunner;
import stub.server.ContentServer;

@RunWith(DeviceRunner.class)
public class SetActivityTest {
	private SetActivity activity;

	@Before
	public void setUp() {
		Device.install();
		activity = Robolectric.buildActivity(SetActivity.class).setup().get();
	}

	/** Taps the entry at that position of the preference list. */
	void tap(int position) {
		ListView list = activity.getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storesASwitchAndShowsTheChosenTextSize() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		tap(0);
		// CheckBox1 reads true when unset, so reading false with that default proves the tap
		// stored false.
		assertFalse(prefs.getBoolean("CheckBox1", true));

		tap(4);
		// Position 4 opens the ListPreference1 choices; the first item stores the value "1" and
		// becomes the summary.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", prefs.getString("ListPreference1", null));
		assertEquals("大字体", activity.findPreference("ListPreference1").getSummary());
	}

	@Test
	public void theMessageGoesToTheFeedbackService() throws Exception {
		// Position 10 opens the message dialog, whose send button passes the text to
		// FeedbackService and closes the dialog.
		tap(10);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditText01)).setText("你好");
		dialog.findViewById(R.id.message_send).performClick();
		assertEquals("你好", FeedbackService.lastMessage);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void updatesTheDatabaseFromTheServer() throws Exception {
		File server = AppHost.serverFolder();
		// The served database carries version 20991231 and one line of data, so after the update
		// LocalUtil must report that version.
		AppHost.database(server, "20991231", "1391234 移动 江苏 南京\r\n");
		ContentServer contentServer = ContentServer.start(server);
		try {
			tap(9);
			// Position 9 runs with a progress dialog until a confirm dialog asks to update.
			// Confirming starts a second run, so the test waits for progressDialog to clear on
			// both sides of the confirm.
			AppHost.waitFor(() -> activity.progressDialog == null);
			AppHost.confirm();
			AppHost.waitFor(() -> activity.progressDialog == null);
			assertEquals("数据已更新到最新版本", ShadowToast.getTextOfLatestToast());
			assertEquals("20991231", LocalUtil.getCurrentDbVer());
		} finally {
			contentServer.stop();
		}
	}
}
