/*
 * Builds the local-pictures page that MainActivity puts first in its ViewPager; the class itself
 * is a click listener, not an Activity. initView inflates the layout, fills the static button_lin,
 * gridview_rel and locAdapter that MainActivity.onActivityResult later uses, and starts an
 * AsyncLoadLocImage to fill the grid. Picking a picture starts the system crop flow on the host
 * activity with request code 1. MainActivity handles that result by refreshing the adapter.
 */
package com.selvatro.fullscreencall.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvatro.fullscreencall.R;
import com.selvatro.fullscreencall.adapter.PicLocAdapter;
import com.selvatro.fullscreencall.async.AsyncLoadLocImage;
import com.selvatro.fullscreencall.entity.ContactInfo;
import com.selvatro.fullscreencall.entity.PicMarket;
import com.selvatro.fullscreencall.util.MyConstants;
import com.selvatro.fullscreencall.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** 本机上面的主内容 **/
public class LocItemActivity implements View.OnClickListener {
	private Activity mac;
	private Button loc_pic_btn;
	private GridView loc_gridView;
	private View loc_load;
	private List<String> picname_list;
	public static PicLocAdapter locAdapter;
	private Button personal_pic_btn, onl_pic_btn;
	public static LinearLayout button_lin;
	public static RelativeLayout gridview_rel;
	private Context mcontext;
	/**
	 * Any message, whatever its what, re-runs the asynchronous load; this handler is passed to the
	 * adapter in initView.
	 */
	public Handler lochandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadLocImage();
		}
	};

	public LocItemActivity(Context context, Activity ac) {
		this.mcontext = context;
		this.mac = ac;
	}

	/*** 加载本地图片 ***/
	private void loadLocImage() {
		new AsyncLoadLocImage(loc_gridView, locAdapter, loc_load).execute();
	}

	public View initView() {
		View loc_view = LayoutInflater.from(mcontext).inflate(
				R.layout.activity_loc_item, null);
		loc_pic_btn = (Button) loc_view.findViewById(R.id.loc_pic_btn);
		personal_pic_btn = (Button) loc_view
				.findViewById(R.id.personal_pic_btn);
		onl_pic_btn = (Button) loc_view.findViewById(R.id.onl_pic_btn);
		button_lin = (LinearLayout) loc_view.findViewById(R.id.button_lin);
		gridview_rel = (RelativeLayout) loc_view
				.findViewById(R.id.gridview_rel);
		loc_gridView = (GridView) loc_view.findViewById(R.id.loc_gridView);
		loc_load = loc_view.findViewById(R.id.loc_load);

		// Only the size of this list is used here: a non-empty list swaps the empty-state buttons
		// for the grid.
		picname_list = Utils.getLocImageNames();
		locAdapter = new PicLocAdapter(mcontext, lochandle);
		loadLocImage();
		if (picname_list.size() > 0) {
			button_lin.setVisibility(View.GONE);
			gridview_rel.setVisibility(View.VISIBLE);
		}
		setListener();
		return loc_view;
	}

	private void setListener() {
		loc_pic_btn.setOnClickListener(this);
		onl_pic_btn.setOnClickListener(this);
		personal_pic_btn.setOnClickListener(this);

		loc_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell is the add entry: with five adapter items, position 4 starts a
				// crop and positions 0 to 3 open a preview.
				if (parent.getAdapter().getCount() - 1 == position) {
					startPhotoZoom();
				} else {
					Intent intent = new Intent(mcontext,
							PreviewActivity.class);
					Bundle bundle = new Bundle();
					// An empty ContactInfo is sent along with the chosen picture's name.
					bundle.putSerializable("contact", new ContactInfo());
					bundle.putString("pic_name",
							((PicMarket) parent.getAdapter()
									.getItem(position)).getName());
					intent.putExtras(bundle);
					mcontext.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loc_pic_btn:
			startPhotoZoom();
			break;
		case R.id.personal_pic_btn:
			startContact();
			break;
		case R.id.onl_pic_btn:
			// Page 1 is the online page, the second one built in MainActivity.initView.
			MainActivity.viewpager.setCurrentItem(1);
			break;
		}
	}

	// 去联系人选图片
	public void startContact() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// Started with startActivity, so the picked contact is not delivered to onActivityResult.
		mac.startActivity(intent);
	}

	// 图片裁剪
	public void startPhotoZoom() {
		Display display = mac.getWindowManager().getDefaultDisplay();
		// Screen width and height become the crop aspect ratio; for example, 480 by 800 gives a
		// 3:5 crop frame.
		int width = display.getWidth();
		int height = display.getHeight();
		// 调用系统裁剪方法
		Intent intent = new Intent();
		intent.setAction("android.intent.action.GET_CONTENT");
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);// 裁剪框比例
		intent.putExtra("aspectY", height);
		// The crop output is written straight into the download folder under a timestamp name.
		intent.putExtra("output", Uri.fromFile(new File(Utils.getFilePath(MyConstants.DOWNLOAD_PATH)
				+ MyConstants.separator + getImageName())));
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		// Request code 1 is the one MainActivity.onActivityResult checks before refreshing the
		// grid.
		mac.startActivityForResult(intent, 1);
	}

	private String getImageName() {
		// Names are precise only to the second, so two crops started within the same second share
		// one file name.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		String date = simpleDateFormat.format(new Date());
		return date + ".jpg";
	}

	/*** 重新加载图片 ***/
	public void ResumeAdapter() {
		locAdapter.notifyDataSetChanged();
	}
}
