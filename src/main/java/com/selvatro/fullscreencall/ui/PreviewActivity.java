/*
 * Shows a preview of a call picture behind the contact's name, number and location, and lets the
 * user set it as the incoming or outgoing call image, either for all calls or for one picked
 * number. The intent extras supply the ContactInfo and either a PicMarket or a plain pic_name. The
 * background comes from the local file if it exists, otherwise from the cache under the
 * PicMarket's URL. ImageService is bound in onResume and unbound in onPause, and downloads
 * pictures that are not yet local. The static number is shared with SelectPopupWindow and
 * onActivityResult: while it is non-empty, the in/out taps store a custom image for that number
 * instead of the global one.
 */
package com.selvatro.fullscreencall.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.fullscreencall.R;
import com.selvatro.fullscreencall.download.CacheImageManager;
import com.selvatro.fullscreencall.download.ImageService;
import com.selvatro.fullscreencall.download.OnImageDownloadListener;
import com.selvatro.fullscreencall.entity.ContactInfo;
import com.selvatro.fullscreencall.entity.PicMarket;
import com.selvatro.fullscreencall.util.Constant;
import com.selvatro.fullscreencall.util.ImageManager;
import com.selvatro.fullscreencall.util.MySpData;
import com.selvatro.fullscreencall.util.Utils;
import com.mobclick.android.MobclickAgent;

public class PreviewActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Empty means the choice applies to all calls. A contact pick in onActivityResult sets it, and
	 * the popup's "all" option or a cancelled pick clears it. Being static, it outlives this
	 * activity instance.
	 */
	public static String number = "";
	private ImageView preview_back;
	
	private LinearLayout preview_bg;
	
	private RelativeLayout preview_icon_rel;
	private ImageView preview_icon;
	private TextView preview_name;
	private TextView preview_number;
	private TextView preview_location;
	
	private LinearLayout setting_line;
	private ImageView setting;
	
	private ImageView preview_incall_ischeck;
	private ImageView preview_outcall_ischeck;
	private LinearLayout preview_incall;
	private LinearLayout preview_outcall;
	
	private ContactInfo contactinfo;
	private Bundle bundle;
	private Context context;
	private String pic_name;
	
	private LockViewTheme0 mLockViewTheme0;
	private SelectPopupWindow popupWindow;

	/**
	 * The lock view is handed this handler; message 10 or 11 closes the preview, and any other
	 * message is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
			case 11:
				finish();
				break;
			}
		};
	};
	
	/**
	 * Null when the activity was started with only a pic_name extra.
	 */
	private PicMarket PM;
	/**
	 * Set in onServiceConnected and cleared on disconnect, so it stays null until the bind made in
	 * onResume completes.
	 */
	public ImageService mImageService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		context = this;
		
		bundle = getIntent().getExtras();
		if (bundle!=null) {
			// When both extras are present, a PicMarket's name takes precedence over the pic_name
			// extra.
			contactinfo=(ContactInfo) bundle.getSerializable("contact");
			PM=(PicMarket) bundle.getSerializable("PM");
			if(PM!=null){
				pic_name=PM.getName();
			}else{
				pic_name=bundle.getString("pic_name");
			}
		}
		// The views must be looked up first, because initView and setListener both use them.
		findByViewId();
		initView();
		setListener();
	}

	private void findByViewId() {
		mLockViewTheme0 = (LockViewTheme0) findViewById(R.id.lockview);
		mLockViewTheme0.setMainHandler(handler);
		setting = (ImageView) findViewById(R.id.setting);
		setting_line = (LinearLayout) findViewById(R.id.setting_line);
		
		preview_bg = (LinearLayout) findViewById(R.id.preview_bg);
		
		preview_back = (ImageView) findViewById(R.id.preview_back);
		preview_incall_ischeck = (ImageView) findViewById(R.id.preview_incall_ischeck);
		preview_outcall_ischeck = (ImageView) findViewById(R.id.preview_outcall_ischeck);
		preview_incall = (LinearLayout) findViewById(R.id.preview_incall);
		preview_outcall = (LinearLayout) findViewById(R.id.preview_outcall);
		
		preview_icon_rel = (RelativeLayout) findViewById(R.id.preview_icon_rel);
		preview_icon = (ImageView) findViewById(R.id.preview_icon);
		preview_name = (TextView) findViewById(R.id.preview_name);
		preview_number = (TextView) findViewById(R.id.preview_number);
		preview_location = (TextView) findViewById(R.id.preview_location);
	}

	private void initView() {
		preview_name.setText(contactinfo.getName());
		preview_number.setText(contactinfo.getNumber());
		preview_location.setText(contactinfo.getLocation());
		
		// With no local file, the settings row is hidden and the background is drawn from the
		// bitmap cached under the PicMarket's bitmap URL.
		if(!Utils.IsFileExists(pic_name)){
			setting_line.setVisibility(View.INVISIBLE);
			String pic_url = PM.getBmp_url();
			Bitmap bitmap = CacheImageManager.getImageManager(this).getBitmapFromCache(pic_url);
			preview_bg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}else{
			preview_bg.setBackgroundDrawable(new BitmapDrawable(ImageManager.getHeadImageBitmap(pic_name)));
		}
		
		// A check mark appears only for a local file whose name equals the stored global incoming
		// or outgoing picture; both marks can show at once.
		if (Utils.IsFileExists(pic_name)) {
			if (MySpData.getPicName_incall(this).equals(pic_name)) {
				preview_incall_ischeck.setVisibility(View.VISIBLE);
			}
			if (MySpData.getPicName_outcall(this).equals(pic_name)) {
				preview_outcall_ischeck.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setListener() {
		preview_back.setOnClickListener(this);
		preview_incall.setOnClickListener(this);
		preview_outcall.setOnClickListener(this);
		setting.setOnClickListener(this);
		setting_line.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_back:
			finish();
			break;
		case R.id.preview_incall:
			// A missing picture starts a download, but the code still falls through and saves the
			// choice under pic_name before the file arrives.
			if (!Utils.IsFileExists(pic_name)) {
				// Not bound yet (just resumed): the tap is ignored, as nothing could download.
				if (mImageService == null) {
					break;
				}
				mImageService.downloadWallpaper(PM);
				mImageService.setImageDownloadListener(new MyImageDownloadListener());
				Utils.showMsg(this, "图片正在下载,请稍后");
			}
			// With a picked number, the image is stored for that number with the "in" tag and the
			// mark is always shown. Otherwise the global setting is written only when it changes,
			// and the local list is refreshed through LocItemActivity's static adapter.
			if (!"".equals(number)) {
				MySpData.setInOutCustomImg(context, number, pic_name, "in");
				preview_incall_ischeck.setVisibility(View.VISIBLE);
			} else {
				if (!pic_name.equals(MySpData.getPicName_incall(this))) {
					MySpData.setPicName_incall(this, pic_name);
					preview_incall_ischeck.setVisibility(View.VISIBLE);
					LocItemActivity.locAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.preview_outcall:
			// Same flow as the incoming case, using the outgoing setting and the "out" tag.
			if (!Utils.IsFileExists(pic_name)) {
				// Not bound yet (just resumed): the tap is ignored, as nothing could download.
				if (mImageService == null) {
					break;
				}
				mImageService.downloadWallpaper(PM);
				mImageService.setImageDownloadListener(new MyImageDownloadListener());
				Utils.showMsg(this, "图片正在下载,请稍后");
			}
			if (!"".equals(number)) {
				MySpData.setInOutCustomImg(context, number, pic_name, "out");
				preview_outcall_ischeck.setVisibility(View.VISIBLE);
			} else {
				if (!pic_name.equals(MySpData.getPicName_outcall(this))) {
					MySpData.setPicName_outcall(this, pic_name);
					preview_outcall_ischeck.setVisibility(View.VISIBLE);
					LocItemActivity.locAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.setting:
		case R.id.setting_line:
			//实例化SelectPopupWindow
			popupWindow = new SelectPopupWindow(this, itemsOnClick, pic_name);
			//显示窗口
			View view = findViewById(R.id.preview_topbar_rel);
			// The offset is the popup width minus the top bar width, and its negation lines up the
			// two right edges. For example, a 420-pixel popup under a 1080-pixel bar gives -660,
			// so the popup is shown 660 pixels right of the bar's left edge.
			int xoffInPixels = popupWindow.getWidth() - view.getWidth();
			popupWindow.showAsDropDown(view, -xoffInPixels, 0);
			break;
		}
	}
	/**
	 * Passed to the popup and only closes it; the options themselves are handled inside
	 * SelectPopupWindow.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			popupWindow.dismiss();
		}
	};
	
	/**
	 * Only completion does anything, and it runs whatever ok is. It refreshes the online and local
	 * lists through static fields, and on the local tab it replaces the button row with the grid.
	 */
	class MyImageDownloadListener implements OnImageDownloadListener {
		@Override
		public void onStartDownload(PicMarket image) {
		}
		@Override
		public void onDownloading(PicMarket image, long imageSize,
				long received) {
		}
		@Override
		public void onDownloadCompleted(PicMarket image, boolean ok) {
			PicOnlineActivity.onlAdapter.notifyDataSetChanged();
			LocItemActivity.locAdapter.updateData();
			LocItemActivity.locAdapter.notifyDataSetChanged();
			LocItemActivity.button_lin.setVisibility(View.GONE);
			LocItemActivity.gridview_rel.setVisibility(View.VISIBLE);
		}
	}
	
	//service
    private ServiceConnection mConnection = new ServiceConnection() {  
    	// The cast holds only for the binder of the ImageService bound in doBindService.
    	public void onServiceConnected(ComponentName className, IBinder service) {  
    		//返回一个ImageService对象  
    		mImageService = ((ImageService.ImageServerBinder)service).getService();
    	}
    	public void onServiceDisconnected(ComponentName className) {  
    		mImageService = null;
    	}
    };
    void doBindService() {
    	// BIND_AUTO_CREATE starts the service if it is not already running.
    	bindService(new Intent(this, ImageService.class),mConnection , Context.BIND_AUTO_CREATE);
	}
	void doUnbindService() {
		if (mImageService != null) {
			// The listener is cleared before unbinding, so a download that finishes after the
			// pause does not call back into this screen.
			mImageService.setImageDownloadListener(null);
		}
		unbindService(mConnection);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// This unbind pairs with the bind in onResume, so every pause follows a matching bind.
		doUnbindService();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		doBindService();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// The request comes from the popup's personal option. A returned contact sets the static
		// number from the first row of the picked phone entry. The name is read but never used.
		case Constant.REQUEST_CODE_CONTACTS:
			if(null !=data){
				Uri mUri = data.getData();
				Cursor mCursor = getContentResolver().query(mUri, null, null, null, null);
				mCursor.moveToFirst();
				@SuppressWarnings("unused")
				String name = "";
				// 取得联系人名字
				int nameFieldColumnIndex = mCursor.getColumnIndex(android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME);
				 name = mCursor.getString(nameFieldColumnIndex);
				 number = mCursor.getString(mCursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER));
				 mCursor.close();
			}else{
				// A cancelled pick returns no data. The popup choice for this picture is then
				// reset to 0, meaning "all", and the number is cleared, so later taps set the
				// global image.
				MySpData.savePopWindow(context, pic_name, 0);
				number = "";
			}

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
