/*
 * Each selection, from a swipe or a tab tap, passes its position to ChooseActivity.selectTab, so
 * the tab row follows the pager.
 */
package com.selvatro.fullscreencall;

import android.support.v4.view.ViewPager;

/** A page shown, by swipe or tab, highlights its tab. */
class ChoosePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private ChooseActivity activity;

	ChoosePageChangeListener(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		ChooseActivity.selectTab(activity, position);
	}
}
