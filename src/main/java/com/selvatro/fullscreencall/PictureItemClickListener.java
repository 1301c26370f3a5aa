/*
 * Sends only the file name, with no imageurl extra, so PreviewActivity works from the local file.
 * For the built-in entry the name is "".
 */
package com.selvatro.fullscreencall;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped picture in the preview, where it can be set as the incoming or outgoing one.
 */
class PictureItemClickListener implements AdapterView.OnItemClickListener {
	private ManagerActivity activity;

	PictureItemClickListener(ManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PictureItem item = (PictureItem) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, PreviewActivity.class);
		intent.putExtra("filename", item.getFileName());
		activity.startActivity(intent);
	}
}
