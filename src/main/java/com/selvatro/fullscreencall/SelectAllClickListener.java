/*
 * Flips the shared toggled flag and sets every item of the three lists to it, then refreshes the
 * selection state and all three adapters.
 */
package com.selvatro.fullscreencall;

import android.view.View;

import com.selvatro.fullscreencall.model.ErrorItem;

import java.util.List;

/** The toggle selects every number of the three lists, or clears them all. */
class SelectAllClickListener implements View.OnClickListener {
	private ChooseActivity activity;

	SelectAllClickListener(ChooseActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.toggled = !activity.toggled;
		select(activity.list1);
		select(activity.list2);
		select(activity.list3);
		// Runs after all three lists are marked, so it sees their final state.
		activity.updateSelection();
		activity.adapter1.notifyDataSetChanged();
		activity.adapter2.notifyDataSetChanged();
		activity.adapter3.notifyDataSetChanged();
	}

	private void select(List list) {
		// A null list is skipped rather than read.
		for (int i = 0; list != null && i < list.size(); ++i) {
			((ErrorItem) list.get(i)).setSelected(activity.toggled);
		}
	}
}
