package com.selvatro.fullscreencall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.selvatro.fullscreencall.core.StoragePaths;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;
import stub.host.DeviceRunner;
import stub.server.ContentServer;

@RunWith(DeviceRunner.class)
public class PreviewActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Device.install();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static PreviewActivity open(String fileName, String imageUrl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
		intent.putExtra("filename", fileName).putExtra("imageurl", imageUrl);
		return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
	}

	@Test
	public void setsADownloadedPictureAsTheIncomingOne() throws Exception {
		AppHost.picture(new File(folder.getRoot(), "categories/cat/a.jpg"));
		ContentServer server = ContentServer.start(folder.getRoot());
		try {
			PreviewActivity activity = open("a.jpg", "http://client.content.example/pic/cat/a.jpg");
			View buttons = activity.findViewById(R.id.LinearLayout04);
			AppHost.waitFor(() -> buttons.getVisibility() == View.VISIBLE);
			assertEquals(View.VISIBLE, buttons.getVisibility());

			activity.findViewById(R.id.Button01).performClick();
			assertEquals("成功设置为来电炫图", ShadowToast.getTextOfLatestToast());
			assertEquals("a.jpg", prefs.getString("incomePicture", null));
			assertTrue(new File(StoragePaths.imageDir, "a.jpg").isFile());
		} finally {
			server.stop();
		}
	}

	@Test
	public void refusesWhileItsDownloadRuns() throws Exception {
		// takes the request and never answers
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			PreviewActivity activity = open("b.jpg", "http://127.0.0.1:" + silent.getLocalPort() + "/b.jpg");
			activity.findViewById(R.id.Button01).performClick();
			assertEquals("加载中，请稍后操作", ShadowToast.getTextOfLatestToast());
			assertFalse(prefs.contains("incomePicture"));
		}
	}
}
