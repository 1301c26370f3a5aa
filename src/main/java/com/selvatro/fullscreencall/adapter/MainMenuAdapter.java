/*
 * Lists four screens from a fixed table: each row shows a title resource, and getItem hands back
 * the Activity class for the tapped position.
 */
package com.selvatro.fullscreencall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvatro.fullscreencall.ChooseActivity;
import com.selvatro.fullscreencall.DownActivity;
import com.selvatro.fullscreencall.ManagerActivity;
import com.selvatro.fullscreencall.R;
import com.selvatro.fullscreencall.SetActivity;

/**
 * The menu of the version whose start screen is the root MainActivity: its screens, each item
 * being the Activity it opens.
 */
public class MainMenuAdapter extends BaseAdapter {
	/** One line per screen: its title, the Activity. */
	private static final Object[][] entries = {
		{ R.string.menu_down, DownActivity.class },
		{ R.string.menu_choose, ChooseActivity.class },
		{ R.string.menu_manager, ManagerActivity.class },
		{ R.string.menu_set, SetActivity.class },
	};

	private Context context;

	public MainMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return entries.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the Class in column 1, not the title.
		return entries[position][1];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_1 is a lone TextView, so the cast below and the reuse of
			// convertView work; column 0 holds a string resource id, so setText(int) loads the
			// text rather than printing the number.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText((Integer) entries[position][0]);
		return convertView;
	}
}
