/*
 * Runs the online screens against a ContentServer on a folder that AppHost builds with two
 * categories: flower with one picture and animal with thirteen. Each test starts from
 * MainActivity, whose category grid lists flower at position 0 and animal at position 1.
 * openCategory builds the PicOnlineActivity from the intent that a tap starts. The tests cover
 * paging to the end, downloading and deleting, many downloads at once, a repeated image request,
 * and failures on the server or the disk.
 */
package com.selvatro.fullscreencall;

import static com.selvatro.fullscreencall.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.selvatro.fullscreencall.download.CacheImageManager;
import com.selvatro.fullscreencall.download.Tools;
import com.selvatro.fullscreencall.download.WallpaperImageManager;
import com.selvatro.fullscreencall.entity.PicMarket;
import com.selvatro.fullscreencall.ui.MainActivity;
import com.selvatro.fullscreencall.ui.PicOnlineActivity;
import com.selvatro.fullscreencall.ui.PreviewActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;
import stub.host.DeviceRunner;
import stub.server.ContentServer;

/** Online categories, their pages, downloads (jobs 3, 4, 5). */
@RunWith(DeviceRunner.class)
public class OnlinePicturesTest {
	private File folder;
	private ContentServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Device.install();
		folder = AppHost.serverFolder();
		AppHost.category(folder, "animal", 13);
		AppHost.category(folder, "flower", 1);
		server = ContentServer.start(folder);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The online grid fills with the server's categories; a tap opens the category's page. */
	private PicOnlineActivity openCategory(int position) throws Exception {
		GridView categories = (GridView) main.findViewById(R.id.onl_gridView);
		// The grid fills only after the activity has started, so the tap waits for both
		// categories. The position alone picks a category, so no row view is passed.
		waitFor(() -> categories.getAdapter().getCount() == 2);
		categories.performItemClick(null, position, position);
		Intent opened = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(PicOnlineActivity.class, opened).setup().get();
	}

	@Test
	public void categoriesLoadAndPagesFollowToTheEnd() throws Exception {
		PicOnlineActivity page = openCategory(1);
		assertEquals("animal", ((TextView) page.findViewById(R.id.onl_picmarket_title)).getText());
		GridView grid = (GridView) page.findViewById(R.id.onl_gridView);
		// The adapter may still be unset when the wait starts. The first page holds twelve of
		// animal's thirteen pictures.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("1KB", ((TextView) cell.findViewById(R.id.onl_pic_size)).getText().toString());

		// Paging is driven by hand. The test selects the last loaded cell, idles the looper so the
		// selection takes effect, then reports the scroll as stopped. That makes the page fetch
		// the next picture, giving 12 + 1 = 13.
		AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
		grid.setSelection(11);
		shadowOf(page.getMainLooper()).idle();
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> grid.getAdapter().getCount() == 13);

		// The same steps at picture 13 of 13 find nothing more and end in the bottom-of-list
		// toast.
		grid.setSelection(12);
		shadowOf(page.getMainLooper()).idle();
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> "已到底部".equals(ShadowToast.getTextOfLatestToast()));

		// Position 3 is the fourth picture, animal_04, since names count from 01; it reaches
		// PreviewActivity under the PM extra.
		grid.performItemClick(null, 3, 3);
		Intent preview = shadowOf(page).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("animal_04", ((PicMarket) preview.getSerializableExtra("PM")).getName());
	}

	@Test
	public void downloadLandsTheFileAndDeleteResetsIt() throws Exception {
		PicOnlineActivity page = openCategory(0);
		GridView grid = (GridView) page.findViewById(R.id.onl_gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		PicMarket picture = (PicMarket) grid.getAdapter().getItem(0);
		TextView button = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.onl_pic_down);
		assertEquals("下载", button.getText().toString());

		// The click writes the file to the path that WallpaperImageManager derives from the
		// picture and turns the label to delete. The main screen's local grid then counts two
		// entries.
		button.performClick();
		waitFor(() -> "删除".equals(button.getText().toString()));
		File file = new File(WallpaperImageManager.getImageFilePath(picture));
		assertTrue(file.exists());
		GridView local = (GridView) main.findViewById(R.id.loc_gridView);
		assertEquals(2, local.getAdapter().getCount());

		// Clicking again deletes only after the confirm dialog is accepted, and the label returns
		// to download.
		button.performClick();
		AppHost.confirm();
		assertFalse(file.exists());
		assertEquals("下载", button.getText().toString());
	}

	/** Downloads tapped in a row land every file; a picture asked for again reaches the newest view. */
	@Test
	public void requestsInARowEachReachTheirOwnTarget() throws Exception {
		PicOnlineActivity page = openCategory(1);
		GridView grid = (GridView) page.findViewById(R.id.onl_gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		// All twelve buttons are clicked back to back. downloadList is empty only once every
		// request has ended, and then every file must exist.
		for (int i = 0; i < 12; i++)
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.onl_pic_down).performClick();
		waitFor(() -> page.downloadList.isEmpty());
		for (int i = 0; i < 12; i++)
			assertTrue(new File(WallpaperImageManager.getImageFilePath((PicMarket) grid.getAdapter().getItem(i))).exists());

		// The nanoTime query gives a URL this run has not loaded before. Of two loads of it into
		// different views, the callback must reach the later view, second.
		String url = ((PicMarket) grid.getAdapter().getItem(0)).getBmp_url() + "?" + System.nanoTime();
		View[] reached = new View[1];
		View first = new View(page), second = new View(page);
		CacheImageManager.getImageManager(page).loadImage(first, url, 0, (v, b, u, i) -> reached[0] = v);
		CacheImageManager.getImageManager(page).loadImage(second, url, 0, (v, b, u, i) -> reached[0] = v);
		waitFor(() -> reached[0] != null);
		assertSame(second, reached[0]);
	}

	@Test
	public void serverErrorsLeaveTheGridUsable() throws Exception {
		// Category 99 is not on the server, yet the page must still hide its loading indicator and
		// leave an empty grid.
		PicMarket missing = new PicMarket();
		missing.setId(99);
		missing.setName("gone");
		Bundle extras = new Bundle();
		extras.putSerializable("PM", missing);
		PicOnlineActivity empty = Robolectric.buildActivity(PicOnlineActivity.class,
				new Intent().putExtras(extras)).setup().get();
		GridView none = (GridView) empty.findViewById(R.id.onl_gridView);
		waitFor(() -> empty.findViewById(R.id.onl_load).getVisibility() == View.GONE);
		assertEquals(0, none.getAdapter().getCount());

		PicOnlineActivity page = openCategory(0);
		GridView grid = (GridView) page.findViewById(R.id.onl_gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		// Removing flower_01.jpg from the served folder makes the download fail. The label may
		// show 0% or stay on download, and once downloadList is empty it must read download.
		new File(folder, "categories/flower/flower_01.jpg").delete();
		TextView button = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.onl_pic_down);
		button.performClick();
		waitFor(() -> "0%".equals(button.getText().toString()) || "下载".equals(button.getText().toString()));
		waitFor(() -> page.downloadList.isEmpty());
		assertEquals("下载", button.getText().toString());

		File dir = AppHost.serverFolder();
		// A directory named taken.jpg already in the target folder makes Tools.downloadFile return
		// false.
		new File(dir, "taken.jpg").mkdir();
		assertFalse(Tools.downloadFile(main, "http://client.content.example/pic/animal/animal_01.jpg", dir, "taken.jpg"));
	}
}
