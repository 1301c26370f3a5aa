package com.selvatro.fullscreencall;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the *.jpg pictures of the folder given to execute, sorted by name, with their sizes and
 * small pictures, and adds them to ManagerActivity's list after the built-in entry.
 */
class PictureScanTask extends AsyncTask<String, Void, List<PictureItem>> {
	private ManagerActivity activity;

	PictureScanTask(ManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<PictureItem> doInBackground(String... dirs) {
		List<PictureItem> items = new ArrayList<PictureItem>();
		File[] files = new File(dirs[0]).listFiles();
		if (files == null) {
			return items;
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			if (!file.isFile() || !name.endsWith(".jpg")) {
				continue;
			}
			PictureItem item = new PictureItem(activity);
			item.name = name.substring(0, name.length() - 4);
			item.size = (file.length() + 1023) / 1024 + "k";
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			opts.inSampleSize = Math.max(1, opts.outHeight / 144);
			opts.inJustDecodeBounds = false;
			item.thumb = BitmapFactory.decodeFile(file.getPath(), opts);
			items.add(item);
		}
		return items;
	}

	@Override
	protected void onPostExecute(List<PictureItem> items) {
		activity.adapter.addAll(items);
		activity.adapter.notifyDataSetChanged();
	}
}
