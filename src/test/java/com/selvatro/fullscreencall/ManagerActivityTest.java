/*
 * Checks ManagerActivity against a real picture folder. setUp fills StorageConfig.pictureDir with
 * two JPEG files and a text file, each test seeds the chosen-picture preferences, and the screen's
 * adapter is read directly. The first test checks listing, opening and confirmed deletion in one
 * pass. The second checks that, at startup, only a choice whose file is missing gets cleared.
 */
package com.selvatro.fullscreencall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.selvatro.fullscreencall.util.StorageConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;
import stub.host.DeviceRunner;

@RunWith(DeviceRunner.class)
public class ManagerActivityTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Device.install();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		new File(StorageConfig.pictureDir).mkdirs();
		// At 2048 bytes, a.jpg gets the size label "2k"; the other two files hold 10 bytes each.
		Files.write(new File(StorageConfig.pictureDir, "a.jpg").toPath(), new byte[2048]);
		Files.write(new File(StorageConfig.pictureDir, "b.jpg").toPath(), new byte[10]);
		Files.write(new File(StorageConfig.pictureDir, "note.txt").toPath(), new byte[10]);
	}

	@Test
	public void listsTheFolderPicturesOpensOneAndDeletesOneWithConfirm() throws Exception {
		// Making b.jpg the incoming picture ties the later deletion to the clearing of this
		// preference.
		prefs.edit().putString("incomePicture", "b.jpg").commit();
		ManagerActivity activity = Robolectric.buildActivity(ManagerActivity.class).setup().get();
		PictureListAdapter adapter = activity.adapter;
		// Entries 1 and 2 are a.jpg and b.jpg, named without their extension; entry 0 shows no
		// delete button.
		AppHost.waitFor(() -> adapter.getCount() == 3);
		assertEquals("a", adapter.getItem(1).name);
		assertEquals("2k", adapter.getItem(1).size);
		assertEquals(View.GONE, adapter.getView(0, null, null).findViewById(R.id.pic_delete).getVisibility());

		ListView list = (ListView) activity.findViewById(R.id.ListView);
		// Tapping entry 1 starts an activity with the full file name as its filename extra.
		list.performItemClick(adapter.getView(1, null, list), 1, 1);
		assertEquals("a.jpg", shadowOf(activity).getNextStartedActivity().getStringExtra("filename"));

		// Once the confirm dialog is accepted, the toast reports success, b.jpg is gone, three
		// entries drop to two and incomePicture is emptied.
		adapter.getView(2, null, list).findViewById(R.id.pic_delete).performClick();
		AppHost.confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(StorageConfig.pictureDir, "b.jpg").exists());
		assertEquals(2, adapter.getCount());
		assertEquals("", prefs.getString("incomePicture", null));
	}

	@Test
	public void aChoiceWhoseFileIsGoneIsReset() {
		prefs.edit().putString("incomePicture", "gone.jpg").putString("outgoPicture", "a.jpg").commit();
		Robolectric.buildActivity(ManagerActivity.class).setup();
		assertEquals("", prefs.getString("incomePicture", null));
		assertEquals("a.jpg", prefs.getString("outgoPicture", null));
	}
}
