/*
 * Flips the chosen mark of a messages item and keeps ChooseActivity's selectedCount in step, which
 * SubmitClickListener checks.
 */
package com.selvatro.fullscreencall;

import android.view.View;
import android.widget.AdapterView;

import com.selvatro.fullscreencall.model.ErrorItem;

/** A tap on a number of the messages page chooses it, or unchooses it. */
class ThirdItemClickListener implements AdapterView.OnItemClickListener {
	private ChooseActivity activity;

	ThirdItemClickListener(ChooseActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ErrorItem item = (ErrorItem) activity.list3.get(position);
		item.setSelected(!item.isSelected());
		// Counted after the flip: an unchosen item becomes chosen and adds 1, and a chosen one
		// subtracts 1.
		activity.selectedCount += item.isSelected() ? 1 : -1;
		activity.adapter3.notifyDataSetChanged();
	}
}
