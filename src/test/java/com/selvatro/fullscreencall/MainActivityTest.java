/*
 * Checks that tapping the first entry of the main screen's list starts DownActivity. The activity
 * is built through Robolectric with Device installed, and the started intent is read back from the
 * activity's shadow instead of being launched.
 */
package com.selvatro.fullscreencall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stub.host.Device;
import stub.host.DeviceRunner;

@RunWith(DeviceRunner.class)
public class MainActivityTest {

	@Test
	public void theMenuOpensTheWallpaperBrowser() {
		Device.install();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(DownActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
