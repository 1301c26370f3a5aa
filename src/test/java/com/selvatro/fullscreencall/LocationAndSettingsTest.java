/*
 * Checks the number-location lookup in LocalUtil and the settings page of MainActivity: its
 * switches, the location database update, and the feedback, rating and share rows. The location
 * test uses the database installed with the app. The update test serves newer gzipped databases
 * from ContentServer and follows the app through its toasts and LocalUtil.getCurrentDbVer.
 */
package com.selvatro.fullscreencall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.feedback.FeedbackService;
import com.nono.TheConnect;
import com.selvatro.fullscreencall.ui.MainActivity;
import com.selvatro.fullscreencall.util.LocalUtil;
import com.selvatro.fullscreencall.util.MyConstants;
import com.selvatro.fullscreencall.util.MySpData;
import com.selvatro.fullscreencall.util.Utils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;
import stub.host.DeviceRunner;
import stub.server.ContentServer;

/** Number location and the settings page (jobs 8 and 9). */
@RunWith(DeviceRunner.class)
public class LocationAndSettingsTest {
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Device.install();
	}

	@Test
	public void locationsOfMobileLandlineSpecialAndUnknownNumbers() {
		// The +86 and 86 prefixes are removed before the lookup, so all three forms give the same
		// place.
		assertEquals("广东 深圳", LocalUtil.getFinalLocation(app, "13800131234"));
		assertEquals("广东 深圳", LocalUtil.getFinalLocation(app, "+8613800131234"));
		assertEquals("广东 深圳", LocalUtil.getFinalLocation(app, "8613800131234"));
		// Landlines resolve by area code, and their expected text joins province and city with a
		// dot, unlike mobile results.
		assertEquals("广东.深圳", LocalUtil.getFinalLocation(app, "075512345678"));
		assertEquals("北京", LocalUtil.getFinalLocation(app, "01012345678"));
		// A short service number maps to a fixed name rather than to a place.
		assertEquals("中国移动客服", LocalUtil.getFinalLocation(app, "10086"));
		// Unknown prefixes give the unknown-location text. 1870000 is not in the installed
		// database; the update test adds it.
		assertEquals("归属地未知", LocalUtil.getFinalLocation(app, "13899991234"));
		assertEquals("归属地未知", LocalUtil.getFinalLocation(app, "18700001234"));
	}

	@Test
	public void turningAutoUpdateOnAndOpeningThePageFetchTheNewerDatabase() throws Exception {
		File folder = AppHost.serverFolder();
		AppHost.database(folder, "20130601", "1870000 移动 江苏 南京\r\n");
		ContentServer server = ContentServer.start(folder);
		try {
			// The first opening only announces the newer database; at that point the version is
			// still 20120502.
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			AppHost.waitFor(() -> "发现新的归属地数据库，数据开始后台更新，请稍后".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("20120502", LocalUtil.getCurrentDbVer());

			// Clicking the auto-update box fetches 20130601, after which 1870000 resolves.
			main.findViewById(R.id.autolocation_check).performClick();
			AppHost.waitFor(() -> "数据已更新到最新版本".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("20130601", LocalUtil.getCurrentDbVer());
			assertEquals("江苏 南京", LocalUtil.getFinalLocation(app, "18700001234"));

			// A newer 20140101 file on the server: now just opening the page again brings the
			// update.
			AppHost.database(folder, "20140101", "1870000 移动 江苏 苏州\r\n");
			// The reset makes the wait see a new toast, not the one from the previous update.
			ShadowToast.reset();
			Robolectric.buildActivity(MainActivity.class).setup();
			AppHost.waitFor(() -> "数据已更新到最新版本".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("20140101", LocalUtil.getCurrentDbVer());
			// The db folder holds exactly one file, so the older database file is gone.
			assertEquals(1, new File(Utils.getFilePath(MyConstants.DB_PATH)).list().length);
			assertEquals("江苏 苏州", LocalUtil.getFinalLocation(app, "18700001234"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void theSwitchesAreKept() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] switches = {R.id.incoming_icon, R.id.location_check, R.id.icon_check};
		// Each switch starts checked, and one click turns it off; the stored flags must then all
		// be false.
		for (int id : switches) {
			assertTrue(((CheckBox) main.findViewById(id)).isChecked());
			main.findViewById(id).performClick();
		}
		assertFalse(MySpData.getIsShowPic(app) || MySpData.getIsShowLocation(app) || MySpData.getIsShowIcon(app));
		// A new activity shows the stored flags, so all three boxes come back unchecked.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int id : switches) {
			assertFalse(((CheckBox) again.findViewById(id)).isChecked());
		}
	}

	@Test
	public void feedbackRateAndShare() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.setup_freeback_rel).performClick();
		// The feedback row only shows the FeedbackService.UNAVAILABLE text.
		assertEquals(FeedbackService.UNAVAILABLE, ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.setup_pingjia_rel).performClick();
		// Rating opens the market details page for the app's own package.
		assertEquals("market://details?id=com.selvatro.fullscreencall",
				shadowOf(main).getNextStartedActivity().getDataString());

		main.findViewById(R.id.setup_fenxiang_rel).performClick();
		// Sharing wraps a send intent in a chooser. Its text is the share string followed by the
		// softUrl from TheConnect.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.share_text) + TheConnect.getInstance(main).getUpdateMsg().softUrl,
				share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
