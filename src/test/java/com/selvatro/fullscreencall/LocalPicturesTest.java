/*
 * Exercises the local picture grid in MainActivity, PreviewActivity, and picture choices per
 * contact. Pictures are real JPEG copies placed in the app's download folder before the activity
 * starts, and main() then waits for the grid's adapter, which is set asynchronously. The tests
 * walk through the empty-folder buttons and the crop flow, deleting cells through a confirm
 * dialog, choosing a picture for incoming and outgoing calls and the badges that follow, and
 * giving one picked contact a picture. MainActivity.viewpager and LocItemActivity.locAdapter are
 * static and are read directly.
 */
package com.selvatro.fullscreencall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.selvatro.fullscreencall.ui.LocItemActivity;
import com.selvatro.fullscreencall.ui.MainActivity;
import com.selvatro.fullscreencall.ui.PreviewActivity;
import com.selvatro.fullscreencall.util.ImageManager;
import com.selvatro.fullscreencall.util.MyConstants;
import com.selvatro.fullscreencall.util.MySpData;
import com.selvatro.fullscreencall.util.Utils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;
import stub.host.DeviceRunner;

/** Local pictures, the preview and per-contact pictures (jobs 2 and 6). */
@RunWith(DeviceRunner.class)
public class LocalPicturesTest {
	private File folder;

	@Before
	public void setUp() {
		Device.install();
		// The folder the app scans; files placed here before main() appear as cells.
		folder = new File(Utils.getFilePath(MyConstants.DOWNLOAD_PATH));
	}

	private File picture(String name) throws Exception {
		return AppHost.picture(new File(folder, name + ".jpg"));
	}

	private MainActivity main() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.loc_gridView);
		// The adapter is set asynchronously, and cells cannot be built until it exists.
		AppHost.waitFor(() -> grid.getAdapter() != null);
		return main;
	}

	private View cell(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.loc_gridView);
		// Builds a fresh view for the position instead of reading a laid-out child, so no layout
		// pass is needed.
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void emptyFolderShowsButtonsAndACropAddsAPicture() throws Exception {
		MainActivity main = main();
		// With no pictures, the button row shows and the grid is hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_lin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.gridview_rel).getVisibility());

		main.findViewById(R.id.personal_pic_btn).performClick();
		// The personal-picture button opens the contacts list.
		assertEquals(ContactsContract.Contacts.CONTENT_URI, shadowOf(main).getNextStartedActivity().getData());
		// Resetting the pager to 0 first makes the online button's switch to page 1 observable.
		MainActivity.viewpager.setCurrentItem(0);
		main.findViewById(R.id.onl_pic_btn).performClick();
		assertEquals(1, MainActivity.viewpager.getCurrentItem());

		main.findViewById(R.id.loc_pic_btn).performClick();
		// The crop request uses code 1 and names its output file. The test writes a picture there
		// itself before returning RESULT_OK.
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, crop.requestCode);
		Uri output = crop.intent.getParcelableExtra("output");
		AppHost.picture(new File(output.getPath()));
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.button_lin).getVisibility());
		// One picture gives a count of 2: the adapter holds one cell more than there are files.
		assertEquals(2, ((GridView) main.findViewById(R.id.loc_gridView)).getAdapter().getCount());
	}

	@Test
	public void deleteRemovesFileAndCellAndTheLastBringsBackTheButtons() throws Exception {
		File a = picture("a");
		File b = picture("b");
		MainActivity main = main();
		// Two files plus that extra cell give 3.
		assertEquals(3, LocItemActivity.locAdapter.getCount());

		cell(main, 0).findViewById(R.id.loc_pic_delete).performClick();
		// The file is deleted only after the dialog's OK is pressed.
		AppHost.confirm();
		assertFalse(a.exists());
		assertTrue(b.exists());
		// The file is gone at once, but the adapter count drops later, so the test waits.
		AppHost.waitFor(() -> LocItemActivity.locAdapter.getCount() == 2);

		cell(main, 0).findViewById(R.id.loc_pic_delete).performClick();
		AppHost.confirm();
		assertFalse(b.exists());
		// Deleting the last picture brings back the empty-folder buttons.
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_lin).getVisibility());
	}

	@Test
	public void settingIncomingAndOutgoingStoresTheChoiceAndShowsBadges() throws Exception {
		picture("a");
		MainActivity main = main();
		cell(main, 0).findViewById(R.id.loc_pic_set).performClick();
		// The set button starts PreviewActivity through the application, so the intent is taken
		// from the application's started-activity queue.
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		// the picture decoded for the preview is kept for the next call screen
		assertSame(((BitmapDrawable) preview.findViewById(R.id.preview_bg).getBackground()).getBitmap(),
				ImageManager.getHeadImageBitmap("a"));

		// Choosing incoming stores "a" as the incoming picture, shows its check mark and gives the
		// cell the incoming badge.
		preview.findViewById(R.id.preview_incall).performClick();
		assertEquals("a", MySpData.getPicName_incall(preview));
		assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_incall_ischeck).getVisibility());
		assertBadge(R.drawable.incall_pic, cell(main, 0));

		// Adding outgoing keeps the incoming choice, so the badge becomes the combined one.
		preview.findViewById(R.id.preview_outcall).performClick();
		assertEquals("a", MySpData.getPicName_outcall(preview));
		assertBadge(R.drawable.inoutcall_pic, cell(main, 0));
	}

	private void assertBadge(int badge, View cell) {
		ImageView tag = (ImageView) cell.findViewById(R.id.loc_pic_tag);
		// The drawables are compared through their constant state, since each getDrawable call
		// returns a new object.
		assertEquals(cell.getResources().getDrawable(badge).getConstantState(), tag.getDrawable().getConstantState());
	}

	@Test
	public void aPickedContactGetsItsOwnPictureAndACancelledPickFallsBackToAllCalls() throws Exception {
		picture("a");
		main();
		// A single contact, so the picked contact has this number.
		FakeProviders.install(new Object[][] { { "display_name", "data1" }, { "张三", "13800138888" } }, null, null);
		// An empty ContactInfo together with pic_name "a" opens the preview for picture a.
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
				new Intent().putExtra("contact", new com.selvatro.fullscreencall.entity.ContactInfo())
						.putExtra("pic_name", "a")).setup().get();

		preview.findViewById(R.id.setting).performClick();
		// The popup's personal option starts a contact pick with request code 222 and records
		// choice 1 for picture a.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.personal_custom_line).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(222, pick.requestCode);
		assertEquals(1, MySpData.getPopWindow(preview, "a"));
		// The returned data URI is the pick URI with id 1 appended.
		shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(pick.intent.getData(), "1")));
		preview.findViewById(R.id.preview_incall).performClick();
		// With a contact chosen, incoming applies only to 13800138888 and leaves the incoming
		// picture for all calls empty.
		assertEquals("a", MySpData.getInOutCustomImg(preview, "13800138888", "in"));
		assertEquals("", MySpData.getPicName_incall(preview));

		// A cancelled pick resets the choice to 0, so incoming then sets the picture for all
		// calls.
		shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, MySpData.getPopWindow(preview, "a"));
		preview.findViewById(R.id.preview_incall).performClick();
		assertEquals("a", MySpData.getPicName_incall(preview));
	}
}
