/*
 * Checks MainActivity's pager, its tabs and its back key, reading the pager through the static
 * MainActivity.viewpager.
 */
package com.selvatro.fullscreencall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.RadioButton;

import com.selvatro.fullscreencall.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;
import stub.host.DeviceRunner;

@RunWith(DeviceRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		Device.install();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void opensOnTheOnlinePageAndTabsSwitchPages() {
		// There are three pages, opening on page 1, the online one, with its tab checked. The set
		// tab moves to page 2, and paging to 0 checks the local tab and unchecks set_tab.
		assertEquals(3, MainActivity.viewpager.getAdapter().getCount());
		assertEquals(1, MainActivity.viewpager.getCurrentItem());
		assertTrue(((RadioButton) activity.findViewById(R.id.onl_pic_tab)).isChecked());

		activity.findViewById(R.id.set_tab).performClick();
		assertEquals(2, MainActivity.viewpager.getCurrentItem());

		MainActivity.viewpager.setCurrentItem(0);
		assertTrue(((RadioButton) activity.findViewById(R.id.loc_pic_tab)).isChecked());
		assertFalse(((RadioButton) activity.findViewById(R.id.set_tab)).isChecked());
	}

	@Test
	public void backOncePromptsAndTwiceWithinTwoSecondsExits() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// The second press comes straight after the first, inside the two-second window, so the
		// activity finishes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
