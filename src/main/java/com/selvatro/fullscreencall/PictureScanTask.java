/*
 * Scans the folder on a background thread and appends the items to ManagerActivity's adapter on
 * the main thread. Only names from Utils.getLocImageNames that exist as a .jpg file are listed.
 */
package com.selvatro.fullscreencall;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.selvatro.fullscreencall.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pictures that Utils.getLocImageNames finds in the download folder (the folder given to
 * execute), with their sizes and small pictures, and adds them to ManagerActivity's list after the
 * built-in entry.
 */
class PictureScanTask extends AsyncTask<String, Void, List<PictureItem>> {
	private ManagerActivity activity;

	PictureScanTask(ManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<PictureItem> doInBackground(String... dirs) {
		List<PictureItem> items = new ArrayList<PictureItem>();
		for (String name : Utils.getLocImageNames()) {
			// Only the first folder passed to execute is used.
			File file = new File(dirs[0], name + ".jpg");
			if (!file.isFile()) {
				continue;
			}
			PictureItem item = new PictureItem(activity);
			item.name = name;
			// Rounds up to whole kilobytes: 1500 bytes gives (1500 + 1023) / 1024 = 2, so "2k"; an
			// empty file gives "0k".
			item.size = (file.length() + 1023) / 1024 + "k";
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// Reads only the size, so a large picture is not fully decoded here.
			BitmapFactory.decodeFile(file.getPath(), opts);
			// Aims at rows about 144 pixels high: an 800-pixel-high picture gives 800 / 144 = 5.
			// The decoder then uses a power of two no larger than that. A failed bounds read
			// leaves the height at -1, which max turns into 1.
			opts.inSampleSize = Math.max(1, opts.outHeight / 144);
			opts.inJustDecodeBounds = false;
			item.thumb = BitmapFactory.decodeFile(file.getPath(), opts);
			items.add(item);
		}
		return items;
	}

	@Override
	protected void onPostExecute(List<PictureItem> items) {
		// Appended, so entries already in the adapter, such as the built-in one, stay first.
		activity.adapter.addAll(items);
		activity.adapter.notifyDataSetChanged();
	}
}
