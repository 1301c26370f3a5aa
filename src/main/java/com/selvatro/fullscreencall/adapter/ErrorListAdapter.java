/*
 * Binds ErrorItems from a list shared with its owner, so after the owner changes the list or a
 * mark, notifyDataSetChanged redraws the rows.
 */
package com.selvatro.fullscreencall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvatro.fullscreencall.R;
import com.selvatro.fullscreencall.model.ErrorItem;

import java.util.List;

/**
 * One of ChooseActivity's lists: name, number with its location, the content (call time, message
 * or number) and a mark when chosen.
 */
public class ErrorListAdapter extends BaseAdapter {
	private LayoutInflater mLif;
	private List list;

	public ErrorListAdapter(Context context, List list) {
		mLif = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position stands as the id, since items carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; recycled rows skip this step and are fully overwritten
			// below, so no old item's text or mark stays.
			convertView = mLif.inflate(R.layout.error_list_item, null);
		}
		// The rows below show the location trimmed and two spaces after the number, and a mark
		// that follows isSelected, which the click and select-all listeners flip.
		ErrorItem item = (ErrorItem) list.get(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.item_number)).setText(item.getNumber() + "  " + item.getLocation().trim());
		((TextView) convertView.findViewById(R.id.item_content)).setText(item.getContent());
		((ImageView) convertView.findViewById(R.id.item_mark)).setImageResource(
				item.isSelected() ? R.drawable.all_selected_icon : R.drawable.all_unselected_icon);
		return convertView;
	}
}
