/*
 * Starts whatever class the adapter returns for the tapped position, with no extras.
 */
package com.selvatro.fullscreencall;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the screen of the tapped menu item (MainMenuAdapter's items are the Activities).
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {
	private MainActivity activity;

	MenuItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's items must be Class objects; anything else fails this cast.
		activity.startActivity(new Intent(activity, (Class<?>) parent.getItemAtPosition(position)));
	}
}
