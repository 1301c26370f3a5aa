/*
 * Each tab holds the page position it was built with and switches ChooseActivity's viewPager to
 * it.
 */
package com.selvatro.fullscreencall;

import android.view.View;

/** A tab of ChooseActivity: shows its page. */
class TabClickListener implements View.OnClickListener {
	private ChooseActivity activity;
	private int index;

	TabClickListener(ChooseActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	public void onClick(View v) {
		activity.viewPager.setCurrentItem(index);
	}
}
