/*
 * One adapter per list, so both lists share ImageService's progress through updateProgress. Each
 * row's button state is derived fresh in getView from three sources, checked in order: the file on
 * disk, ImageService's listCache, and the local progress map. Taps on the button queue the
 * AppConfig carried in its tag.
 */
package com.selvatro.fullscreencall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selvatro.fullscreencall.core.AppConfig;
import com.selvatro.fullscreencall.core.StoragePaths;

import java.io.File;
import java.util.HashMap;

/**
 * Rows of a wallpaper list: name, size and downloads, and a button that downloads the picture
 * through ImageService. The button shows "下载", the progress while ImageService holds the
 * picture, or "已下载" once the file is in the picture folder.
 */
class ItemAdapter extends ArrayAdapter<AppConfig> implements View.OnClickListener {
	private DownActivity activity;
	/** Percent done of the downloads in progress, by picture id. */
	private HashMap<Integer, Integer> progress = new HashMap<Integer, Integer>();

	ItemAdapter(Context context, DownActivity activity) {
		super(context, R.layout.down_item);
		this.activity = activity;
	}

	/**
	 * ImageService's progress on cfg: size bytes of total. Both lists hear it; the row of the same
	 * picture shows it.
	 */
	final void updateProgress(AppConfig cfg, long size, long total) {
		// Computed in long before the cast, so large sizes don't overflow; 512000 of 1024000 bytes
		// gives 50.
		Integer percent = (int) (100 * size / total);
		// put returns the previous percent, so the list is redrawn only when the whole percent
		// changes; the first report returns null and always redraws.
		if (!percent.equals(progress.put(cfg.getId(), percent))) {
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so every field below is set on each call, including the enabled
			// state.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.down_item, parent, false);
		}
		AppConfig cfg = getItem(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(cfg.title);
		((TextView) convertView.findViewById(R.id.item_info)).setText(cfg.size + "KB  下载" + cfg.down + "次");
		Button button = (Button) convertView.findViewById(R.id.item_download);
		// The tag carries the row's AppConfig to onClick, since the button is shared across
		// recycled positions.
		button.setTag(cfg);
		button.setOnClickListener(this);
		// The file check comes first, so a finished file shows as downloaded even before it leaves
		// listCache.
		if (new File(StoragePaths.getFilePath(cfg)).exists()) {
			button.setText("已下载");
			button.setEnabled(false);
		} else if (WallpaperApp.getInstance().listCache.containsKey(cfg.getId())) {
			Integer percent = progress.get(cfg.getId());
			// A queued download with no report yet shows 0%.
			button.setText((percent == null ? 0 : percent) + "%");
			button.setEnabled(false);
		} else {
			// Drops a stale percent, so a later download of the same picture starts from 0%.
			progress.remove(cfg.getId());
			button.setText("下载");
			button.setEnabled(true);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (activity.imageService != null) {
			activity.imageService.enqueue((AppConfig) v.getTag());
			// Redraws at once so the row shows its queued state before the first progress report.
			notifyDataSetChanged();
		}
	}
}
