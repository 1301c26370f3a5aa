/*
 * Tests the online picture page against a local content server that serves a temporary folder of
 * twelve small files in one category. The newest and hottest lists must each fill with ten rows,
 * and reaching the end of the newest list loads the rest. An item's download button must write
 * exactly the served bytes into the app's picture path. Picking a local picture must request a
 * crop into the next free numbered name and then open a preview of it.
 */
package com.selvatro.fullscreencall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.selvatro.fullscreencall.core.StoragePaths;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;
import stub.host.DeviceRunner;
import stub.server.ContentServer;

@RunWith(DeviceRunner.class)
public class DownActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ContentServer server;
	private File pictures;

	/** The rows of the newest (0) or hottest (1) page. */
	static ItemAdapter rows(DownActivity activity, int page) {
		// The ListView ids equal the page index. The cast reaches the app's own adapter inside the
		// HeaderViewListAdapter the ListView wraps it in.
		ListView list = (ListView) activity.findViewById(R.id.scroll_container).findViewById(page);
		return (ItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Before
	public void setUp() throws Exception {
		Device.install();
		pictures = folder.newFolder("categories", "cat");
		// Twelve files, p10.jpg to p21.jpg. Each holds three bytes ending in its own number, so a
		// download can be matched to its source file.
		for (int i = 10; i < 22; i++) {
			Files.write(new File(pictures, "p" + i + ".jpg").toPath(), new byte[] { 1, 2, (byte) i });
		}
		// The server serves the temporary root, so categories/cat is the only category.
		server = ContentServer.start(folder.getRoot());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void fillsNewestAndHottestAndLoadsTheNextPageAtTheEnd() throws Exception {
		DownActivity activity = Robolectric.buildActivity(DownActivity.class).setup().get();
		AppHost.waitFor(() -> rows(activity, 0).getCount() > 0 && rows(activity, 1).getCount() > 0);
		// Twelve pictures, yet each page shows 10 rows at first.
		assertEquals(10, rows(activity, 0).getCount());
		assertEquals(10, rows(activity, 1).getCount());

		// the last picture at the top of the screen: the end of the list shows
		((ListView) activity.findViewById(R.id.scroll_container).findViewById(0)).setSelection(9);
		AppHost.waitFor(() -> rows(activity, 0).getCount() > 10);
		assertEquals(12, rows(activity, 0).getCount());
		assertEquals(10, rows(activity, 1).getCount());
	}

	@Test
	public void anItemDownloadsThroughImageServiceIntoThePictureFolder() throws Exception {
		DownActivity activity = Robolectric.buildActivity(DownActivity.class).setup().get();
		ItemAdapter rows = rows(activity, 0);
		AppHost.waitFor(() -> rows.getCount() > 0);

		// A fresh row view is built only so that its download button can be clicked.
		rows.getView(0, null, null).findViewById(R.id.item_download).performClick();
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		// The downloaded file must equal the source file named by the item's title.
		assertArrayEquals(Files.readAllBytes(new File(pictures, rows.getItem(0).title + ".jpg").toPath()),
				Files.readAllBytes(new File(StoragePaths.getFilePath(rows.getItem(0))).toPath()));
	}

	@Test
	public void pickCropsIntoTheNextNumberedNameAndPreviewsIt() throws Exception {
		new File(StoragePaths.imageDir).mkdirs();
		// One existing name with the number 3 and one with a non-numeric suffix. The crop target
		// must be number 4, so only the numbered name counts.
		Files.write(new File(StoragePaths.imageDir, "炫图3.jpg").toPath(), new byte[] { 1 });
		Files.write(new File(StoragePaths.imageDir, "炫图副本.jpg").toPath(), new byte[] { 1 });
		DownActivity activity = Robolectric.buildActivity(DownActivity.class).setup().get();
		activity.findViewById(R.id.pick).performClick();
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("炫图4.jpg", ((Uri) crop.getParcelableExtra("output")).getLastPathSegment());

		// RESULT_OK from the crop must start a preview whose filename extra is the same file name.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals("炫图4.jpg", shadowOf(activity).getNextStartedActivity().getStringExtra("filename"));
	}
}
