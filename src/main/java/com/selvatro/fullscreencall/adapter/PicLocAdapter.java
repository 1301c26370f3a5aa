/*
 * Backs a grid of the pictures stored on the device, followed by one extra "more" tile that is
 * always last. updateData rebuilds the list from Utils.getLocImageNames, and getView draws each
 * tile. On each tile, getView sets a badge showing whether that picture is the saved incoming-call
 * picture, the outgoing-call picture, or both. A tile's delete button opens a confirm dialog that
 * removes the file and the row and sends message 0 to the owner's handler. Its set button opens
 * PreviewActivity for that picture. LocItemActivity's static views are switched to the empty state
 * when only the "more" tile is left.
 */
package com.selvatro.fullscreencall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.fullscreencall.R;
import com.selvatro.fullscreencall.download.WallpaperImageManager;
import com.selvatro.fullscreencall.entity.ContactInfo;
import com.selvatro.fullscreencall.entity.PicMarket;
import com.selvatro.fullscreencall.ui.LocItemActivity;
import com.selvatro.fullscreencall.ui.PreviewActivity;
import com.selvatro.fullscreencall.util.ImageManager;
import com.selvatro.fullscreencall.util.MySpData;
import com.selvatro.fullscreencall.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PicLocAdapter extends BaseAdapter {
	private RelativeLayout.LayoutParams mLps;
	private Context context;
	private LayoutInflater mLif;
	/**
	 * Stays null until updateData runs, so updateData must be called before the grid asks for
	 * getCount, getItem or getView; clear empties it but keeps the list object.
	 */
	private List<PicMarket> all;
	private Handler lochandle;
	private Bitmap bgSmall;
	/**
	 * Index of the row whose delete dialog was opened most recently; the dialog's confirm handler
	 * removes this index rather than a captured one.
	 */
	private int mposition;

	public PicLocAdapter(Context _context, Handler _lochandle) {
		context = _context;
		lochandle = _lochandle;
		mLif = LayoutInflater.from(_context);
		setPicLps();
		setBmp();
	}

	@Override
	public int getCount() {
		return all.size();
	}

	@Override
	public Object getItem(int position) {
		return all.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mLif.inflate(R.layout.view_loc_pic_item, null);
			vh = new ViewHolder();
			vh.loc_pic_bg = (ImageView) convertView
					.findViewById(R.id.loc_pic_bg);
			vh.loc_pic_tag = (ImageView) convertView
					.findViewById(R.id.loc_pic_tag);
			vh.picDelete = (TextView) convertView
					.findViewById(R.id.loc_pic_delete);
			vh.picSet = (TextView) convertView
					.findViewById(R.id.loc_pic_set);

			vh.locdelete_linear = (LinearLayout) convertView
					.findViewById(R.id.locdelete_linear);

			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		PicMarket pm = all.get(position);
		// Every tile shares the one LayoutParams built by setPicLps, so all cells have the same
		// size.
		vh.loc_pic_bg.setLayoutParams(mLps);
		// The last row is the "more" sentinel, drawn with the add_local resource instead of its
		// stored bitmap.
		if (position == all.size() - 1) {
			vh.loc_pic_bg.setBackgroundResource(R.drawable.add_local);
		} else {
			vh.loc_pic_bg.setBackgroundDrawable(new BitmapDrawable(pm.getBmp()));
		}
		
		// The name is checked against both saved call-picture names. Both match gives the combined
		// badge, and one match gives the incoming or outgoing badge. If neither matches, an empty
		// drawable is set so a recycled view doesn't keep the previous row's badge.
		if (pm.getName().equals(MySpData.getPicName_incall(context))&&pm.getName().equals(MySpData.getPicName_outcall(context))) {
			vh.loc_pic_tag.setImageDrawable(context.getResources().getDrawable(R.drawable.inoutcall_pic));
		}else if (pm.getName().equals(MySpData.getPicName_incall(context))) {
			vh.loc_pic_tag.setImageDrawable(context.getResources().getDrawable(R.drawable.incall_pic));
		}else if (pm.getName().equals(MySpData.getPicName_outcall(context))) {
			vh.loc_pic_tag.setImageDrawable(context.getResources().getDrawable(R.drawable.outcall_pic));
		}else{
			vh.loc_pic_tag.setImageDrawable(new BitmapDrawable());
		}
		
		// The sentinel hides its delete and set controls, so it can never be deleted or previewed.
		if (position == all.size()-1) {
			vh.locdelete_linear.setVisibility(View.GONE);
		}else {
			vh.locdelete_linear.setVisibility(View.VISIBLE);
		}
		// Fresh listeners are attached on every bind, so a recycled view always carries the
		// position it currently shows.
		vh.picDelete.setOnClickListener(new DeleteOnclickListener(vh,position));
		vh.picSet.setOnClickListener(new SetOnclickListener(vh,position));
		return convertView;
	}
	/**
	 * Keeps the screen's aspect ratio, less 25dp at the top. For 1080x1920 at density 3: height
	 * 1920-75=1845, gap 90, width (1080-180)/2=450, rate 450/1080≈0.4167, height 1845*0.4167≈768,
	 * giving 450x768.
	 */
	private void setPicLps() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		int mDispW = dm.widthPixels;
		int dispHeight = dm.heightPixels - (int) (25 * density);
		float lgap = 30 * density;
		int mw = (int) ((mDispW - lgap * 2) / 2);
		float rate = (float) mw / mDispW;
		int mh = (int) (dispHeight * rate);
		mLps = new RelativeLayout.LayoutParams(mw, mh);
	}
	public void clear() {
		if (all != null)
			all.clear();
	}
	
	/**
	 * Decodes the add-local image from the classpath at a third of each dimension (inSampleSize
	 * 3); the result becomes the sentinel's bitmap.
	 */
	private void setBmp() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		TypedValue value = new TypedValue();
		opt.inTargetDensity = value.density;
		opt.inSampleSize = 3;
		InputStream is = getClass().getResourceAsStream("/res/drawable-hdpi/add_local.9.png");
		bgSmall = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
		}
	}
	/**
	 * Each local name is inserted at size-1, just before the sentinel that was added first, so
	 * names keep their order and the sentinel stays last. Example: names [a, b] give [more], then
	 * [a, more], then [a, b, more].
	 */
	public void updateData() {
		all = new ArrayList<PicMarket>();
		if (all.size()==0) {
			PicMarket pm = new PicMarket();
			pm.setName("more");
			pm.setBmp(bgSmall);
			all.add(pm);
		}
		List<String> list = Utils.getLocImageNames();
		if (list != null && list.size() > 0) {
			for (String string : list) {
				PicMarket pm = new PicMarket();
				pm.setName(string);
				pm.setBmp(ImageManager.getHeadImageBitmap(string));
				all.add(all.size() - 1, pm);
			}
		}
	}
	
	/**
	 * Deleting removes the local file, notifies the handler with message 0, then drops the row at
	 * mposition and refreshes the grid.
	 */
	public void showImageDeleteDlg(final PicMarket image, final ViewHolder _vh,int position) {
		mposition = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("警告");
		builder.setMessage("确定删除\"" + image.getName() + "\"？\n同时本地文件也将被删除！");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File f = new File(WallpaperImageManager.getImageFilePath(image));
						f.delete();
						lochandle.sendEmptyMessage(0);
						all.remove(mposition);
						notifyDataSetChanged();
						// A size of 1 means only the sentinel remains, so the activity shows its
						// empty-state button area and hides the grid.
						if (all.size() == 1) {
							LocItemActivity.button_lin.setVisibility(View.VISIBLE);
							LocItemActivity.gridview_rel.setVisibility(View.GONE);
						}
					}
				});
		builder.setNegativeButton("取消", null);
		builder.show();

	}
	
	
	class ViewHolder {
		ImageView loc_pic_bg;
		ImageView loc_pic_tag;
		TextView picDelete;
		TextView picSet;
		LinearLayout locdelete_linear;
		
	}
	
	class DeleteOnclickListener implements View.OnClickListener {
		private ViewHolder vh;
		private int position;

		public DeleteOnclickListener(ViewHolder _vh,int _position) {
			vh = _vh;
			position = _position;
		}

		@Override
		public void onClick(View v) {
			// Position was captured when the row was bound, and getView replaces the listener on
			// rebinding.
			PicMarket image = all.get(position);
			showImageDeleteDlg(image, vh, position);
		}
		
	}
	/**
	 * Starts PreviewActivity with a new, empty ContactInfo under "contact" and this row's picture
	 * name under "pic_name"; only the position is kept from the constructor.
	 */
	class SetOnclickListener implements View.OnClickListener{
        private int position;
		public SetOnclickListener(ViewHolder _vh,int _position){
			position = _position;
			}
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(context, PreviewActivity.class);
			Bundle bundle = new Bundle();
			ContactInfo contact = new ContactInfo();
			bundle.putSerializable("contact", contact);
			PicMarket pm = all.get(position);
			bundle.putString("pic_name", pm.getName());
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
		
	}
}
