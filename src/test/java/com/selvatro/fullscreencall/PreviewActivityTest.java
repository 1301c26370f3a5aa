/*
 * Checks PreviewActivity, which gets a picture's file name and URL as the filename and imageurl
 * extras. The first test serves one picture and reaches the preview by tapping a row of
 * DownActivity's newest list. It then sets the downloaded picture as the incoming one and compares
 * the copy on disk with the served file. The second test points the URL at a socket that never
 * answers and checks that the set button is refused while loading.
 */
package com.selvatro.fullscreencall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selvatro.fullscreencall.core.StoragePaths;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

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

	/** Taps the first row of DownActivity's newest list and opens the preview that it starts. */
	static PreviewActivity tapFirstRow() throws Exception {
		DownActivity down = Robolectric.buildActivity(DownActivity.class).setup().get();
		// The lists inside scroll_container are found by id, with the newest at id 0. Rows fill
		// only after loading, so the test waits until DownActivityTest.rows counts some.
		ListView list = (ListView) down.findViewById(R.id.scroll_container).findViewById(0);
		AppHost.waitFor(() -> DownActivityTest.rows(down, 0).getCount() > 0);
		// a finger on the row's name, beside its button
		View row = list.getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a tap. Idling the looper for a
		// second lets the list's posted click handling run and start the preview.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, row.getTop() + 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent intent = shadowOf(down).getNextStartedActivity();
		return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
	}

	@Test
	public void aTappedRowDownloadsThePictureAndSetsItAsTheIncomingOne() throws Exception {
		File picture = AppHost.picture(new File(folder.getRoot(), "categories/cat/a.jpg"));
		ContentServer server = ContentServer.start(folder.getRoot());
		try {
			PreviewActivity activity = tapFirstRow();
			View buttons = activity.findViewById(R.id.LinearLayout04);
			// The button bar appears only once the picture has arrived.
			AppHost.waitFor(() -> buttons.getVisibility() == View.VISIBLE);

			// Button01 stores a.jpg under incomePicture, and the bytes saved in
			// StoragePaths.imageDir must equal the served file's.
			activity.findViewById(R.id.Button01).performClick();
			assertEquals("成功设置为来电炫图", ShadowToast.getTextOfLatestToast());
			assertEquals("a.jpg", prefs.getString("incomePicture", null));
			assertArrayEquals(Files.readAllBytes(picture.toPath()),
					Files.readAllBytes(new File(StoragePaths.imageDir, "a.jpg").toPath()));
			// now in the folder: shown at once
			assertEquals(View.GONE, tapFirstRow().findViewById(R.id.LinearLayout5).getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void refusesWhileItsDownloadRuns() throws Exception {
		// takes the request and never answers
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Binding to port 0 lets the system pick a free port, which is read back into the URL.
			PreviewActivity activity = open("b.jpg", "http://127.0.0.1:" + silent.getLocalPort() + "/b.jpg");
			activity.findViewById(R.id.Button01).performClick();
			// A click before the download ends only shows the wait toast, and incomePicture is
			// never written.
			assertEquals("加载中，请稍后操作", ShadowToast.getTextOfLatestToast());
			assertFalse(prefs.contains("incomePicture"));
		}
	}
}
