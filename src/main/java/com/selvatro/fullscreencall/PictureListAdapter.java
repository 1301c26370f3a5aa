/*
 * Renders each PictureItem and compares its file name with ManagerActivity's two chosen paths to
 * pick the mark. Rows are recycled, so every view state is set on each call. The delete button
 * carries the row's position, which the delete dialog uses to find the item.
 */
package com.selvatro.fullscreencall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of ManagerActivity: the picture, its name and size, the mark of the incoming and outgoing
 * choice, and a delete button (not on the built-in entry, which can't be deleted).
 */
class PictureListAdapter extends ArrayAdapter<PictureItem> implements View.OnClickListener {
	private ManagerActivity activity;

	PictureListAdapter(Context context, ManagerActivity activity) {
		super(context, R.layout.picture_list_item);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.picture_list_item, parent, false);
		}
		PictureItem item = getItem(position);
		// Folder thumbnails come ready from PictureScanTask; only the built-in one is loaded here,
		// once, and then kept on the item.
		if (item.thumb == null && item.isDefault) {
			item.thumb = ManagerActivity.getAssetBitmap(activity, "default.jpg");
		}
		((ImageView) convertView.findViewById(R.id.pic_thumb)).setImageBitmap(item.thumb);
		((TextView) convertView.findViewById(R.id.pic_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.pic_size)).setText(item.size);

		boolean income = item.getFileName().equals(activity.incomePicturePath);
		boolean outgo = item.getFileName().equals(activity.outgoPicturePath);
		ImageView mark = (ImageView) convertView.findViewById(R.id.pic_mark);
		// A picture chosen for both calls gets the combined mark instead of one of the two.
		if (income && outgo) {
			mark.setImageResource(R.drawable.inoutcall_pic);
		} else if (income) {
			mark.setImageResource(R.drawable.incall_pic);
		} else if (outgo) {
			mark.setImageResource(R.drawable.outcall_pic);
		} else {
			// Clears a mark left from the recycled row.
			mark.setImageDrawable(null);
		}

		View delete = convertView.findViewById(R.id.pic_delete);
		delete.setVisibility(item.isDefault ? View.GONE : View.VISIBLE);
		// The tag is the position at draw time; DeleteConfirmListener reads the item at this
		// position when confirmed.
		delete.setTag(position);
		delete.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		ManagerActivity.showDeleteDialog(activity, (Integer) v.getTag());
	}
}
