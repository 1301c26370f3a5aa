/*
 * Starts DownActivity on top of ManagerActivity; returning from it shows the picture list again.
 */
package com.selvatro.fullscreencall;

import android.content.Intent;
import android.view.View;

/**
 * Opens the wallpaper pages, to download more pictures.
 */
class ManagerButtonClickListener implements View.OnClickListener {
	private ManagerActivity activity;

	ManagerButtonClickListener(ManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, DownActivity.class));
	}
}
