/*
 * Backs a grid of downloadable pictures for one category. GetHttpMessage fetches one page as a
 * JSON array, and updateData appends its items to the list. getView shows a cached thumbnail or a
 * placeholder while the image loads, plus the size. The button label is "删除" (delete) if the
 * picture's local file exists, otherwise "下载" (download). Clicking the button either asks
 * ImageService to download the picture, with a listener that writes progress into that row, or
 * opens a delete dialog. Download completion and deletion both send message 0 to the owner's
 * handler and rebuild LocItemActivity's static local-picture adapter; an empty page sends message
 * 1.
 */
package com.selvatro.fullscreencall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvatro.fullscreencall.R;
import com.selvatro.fullscreencall.download.CacheImageManager;
import com.selvatro.fullscreencall.download.ImageOnlineManager;
import com.selvatro.fullscreencall.download.ImageService;
import com.selvatro.fullscreencall.download.OnImageDownloadListener;
import com.selvatro.fullscreencall.download.Tools;
import com.selvatro.fullscreencall.download.WallpaperImageManager;
import com.selvatro.fullscreencall.entity.PicMarket;
import com.selvatro.fullscreencall.ui.LocItemActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicOnlAdapter extends BaseAdapter {
	private RelativeLayout.LayoutParams mLps;
	private Context context;
	private LayoutInflater mLif;
	/**
	 * Created empty and only ever appended to by updateData, so successive pages accumulate until
	 * clear is called.
	 */
	private List<PicMarket> all = new ArrayList<PicMarket>();
	private Handler onlhandle;
	private Bitmap bgSmall;
	private ImageService mImageService;
	/**
	 * Holder of the row whose delete dialog was opened last, read by the dialog's confirm handler
	 * to reset that row's label.
	 */
	private ViewHolder dialog_vh;

	public PicOnlAdapter(Context _context, Handler _onlhandle) {
		context = _context;
		onlhandle = _onlhandle;
		mLif = LayoutInflater.from(_context);
		setPicLps();
		setBmp();
	}

	public void setService(ImageService _mImageService) {
		mImageService = _mImageService;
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
			convertView = mLif.inflate(R.layout.view_onl_pic_item, null);
			vh = new ViewHolder();
			vh.picIv = (ImageView) convertView.findViewById(R.id.onl_pic_bg);
			vh.picSize = (TextView) convertView.findViewById(R.id.onl_pic_size);
			vh.picDown = (TextView) convertView.findViewById(R.id.onl_pic_down);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		PicMarket pm = all.get(position);
		vh.picIv.setLayoutParams(mLps);
		// The cache is keyed by the picture URL. On a miss the placeholder is shown at once, and
		// loadImage's callback later sets the downloaded bitmap on the same ImageView.
		Bitmap bitmap = CacheImageManager.getImageManager(context).getBitmapFromCache(pm.getBmp_url());
		// Default Image
		if (bitmap == null) {
			vh.picIv.setBackgroundDrawable(new BitmapDrawable(bgSmall));
			CacheImageManager.getImageManager(context).loadImage(vh.picIv, pm.getBmp_url(), position, new ImageOnlineManager.ImageDownloaderCallback() {
				public void imageLoaded(View imageView, Bitmap imageBitmap, String imageUrl, int position) {
					imageView.setBackgroundDrawable(new BitmapDrawable(imageBitmap));
				}
			});
		}else {
			vh.picIv.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		vh.picSize.setText(pm.getSize()+"KB");
		vh.picDown.setOnClickListener(new DownloadOnclickListener(vh,position));
		// The label is recomputed from whether the local file exists on each bind;
		// DownloadOnclickListener later reads this text back as the row's state.
		File f = new File(WallpaperImageManager.getImageFilePath(pm));
		if (f.exists()) {
			vh.picDown.setText("删除");
		}else {
			vh.picDown.setText("下载");
		}
		return convertView;
	}
	/**
	 * Same sizing as the local grid: for 1080x1920 at density 3 the cell is 450 wide and
	 * (int)(1845*450/1080)=768 high.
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
	
	/**
	 * Placeholder thumbnail, decoded from the classpath at a third of each dimension.
	 */
	private void setBmp() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		TypedValue value = new TypedValue();
		opt.inTargetDensity = value.density;
		opt.inSampleSize = 3;
		InputStream is = getClass().getResourceAsStream("/res/drawable-hdpi/download_default.jpg");
		bgSmall = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Each JSON object maps its id, name, picture, size, down, smallPicture and addTime keys onto
	 * a PicMarket. A JSONException on any object ends the loop but keeps the items already added.
	 * A null or empty array adds nothing and sends message 1 instead.
	 */
	public void updateData(JSONArray jsonarray) {
		if (all == null)
			all = new ArrayList<PicMarket>();
		try {
			if (jsonarray != null && jsonarray.length() > 0) {
				for (int i = 0; i < jsonarray.length(); i++) {
					PicMarket pm = new PicMarket();
					JSONObject json = jsonarray.getJSONObject(i);
					pm.setId(json.getInt("id"));
					pm.setName(json.getString("name"));
					pm.setBmp_url(json.getString("picture"));
					pm.setSize(json.getString("size"));
					pm.setDownloadCount(json.getString("down"));
					pm.setThumb_Url(json.getString("smallPicture"));
					pm.setTime(json.getString("addTime"));
					all.add(pm);
				}
			} else {
				onlhandle.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	static final String url = "http://client.content.example/json/callpic/cate_callpic_list.vm";
	/**
	 * Builds the query from the three arguments: type 3, page 2, max 20 gives
	 * "?cateId=3&p=2&size=20". Returns false only if no entity came back or its body is empty.
	 */
	public boolean GetHttpMessage(int type, int page_num, int max_num) {
		boolean receiveOk = false;

		StringBuilder builder = new StringBuilder(url);
		builder.append("?cateId=" + type + "&p=" + page_num + "&size=" + max_num);

		HttpEntity resEntity = Tools.connectToURL(context, builder.toString());
		if (resEntity != null) {
			try {
				String result = EntityUtils.toString(resEntity);
				if (TextUtils.isEmpty(result))
					return receiveOk;
				JSONArray jsonArray = new JSONArray(result);
				updateData(jsonArray);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached whenever an entity was received, so true is returned even if reading or
			// parsing the body threw.
			receiveOk = true;
		}

		return receiveOk;
	}
	public void clear() {
		if (all != null)
			all.clear();
	}
	class ViewHolder {
		ImageView picIv;
		TextView picSize;
		TextView picDown;
	}
	
	class DownloadOnclickListener implements View.OnClickListener {
		private ViewHolder vh;
		private int position;
		
		public DownloadOnclickListener(ViewHolder _vh,int _position) {
			vh = _vh;
			position = _position;
		}

		@Override
		public void onClick(View v) {
			// The label is the state. While a download runs it shows a percentage, so neither
			// branch matches and the click does nothing.
			String state = vh.picDown.getText().toString();
			PicMarket image = all.get(position);
			if (state.equals("下载")) {
				if (mImageService != null) {
					mImageService.downloadWallpaper(image);
					// The progress listener holds this row's ViewHolder, so all download callbacks
					// rewrite this row's button text.
					mImageService.setImageDownloadListener(new MyImageDownloadListener(vh));
				}
			}else if (state.equals("删除")) {
				showImageDeleteDlg(image, vh);
			}
		}
		
	}
	class MyImageDownloadListener implements OnImageDownloadListener{
		private ViewHolder vh;
		
		public MyImageDownloadListener(ViewHolder _vh) {
			vh = _vh;
		}
		@Override
		public void onDownloading(PicMarket image, long total, long received) {
			// Integer arithmetic on longs: received 512 of total 2048 gives 51200/2048=25, shown
			// as "25%". A total of 0 would throw ArithmeticException.
			vh.picDown.setText(100 * received / total + "%");
		}

		@Override
		public void onStartDownload(PicMarket image) {
			vh.picDown.setText("0%");
		}

		@Override
		public void onDownloadCompleted(PicMarket image, boolean ok) {
			// These steps run whatever ok is. The local grid is rebuilt so it shows the new file,
			// and the row switches to its delete state once the file is there.
			onlhandle.sendEmptyMessage(0);
			LocItemActivity.locAdapter.updateData();
			LocItemActivity.locAdapter.notifyDataSetChanged();
			LocItemActivity.button_lin.setVisibility(View.GONE);
			LocItemActivity.gridview_rel.setVisibility(View.VISIBLE);
			vh.picDown.setText(ok ? "删除" : "下载");
		}
		
	}
	
	/**
	 * Confirming deletes the local file and sends message 0. It then puts the stored row back to
	 * "下载" and rebuilds the local grid. Finally it refreshes this grid so labels are recomputed
	 * from file existence.
	 */
	public void showImageDeleteDlg(final PicMarket image, final ViewHolder _vh) {
		dialog_vh = _vh;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("警告");
		builder.setMessage("确定删除\"" + image.getName() + "\"？\n同时本地文件也将被删除！");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File f = new File(WallpaperImageManager.getImageFilePath(image));
						f.delete();
						onlhandle.sendEmptyMessage(0);
						dialog_vh.picDown.setText("下载");
						LocItemActivity.locAdapter.updateData();
						LocItemActivity.locAdapter.notifyDataSetChanged();
						notifyDataSetChanged();
					}
				});
		builder.setNegativeButton("取消", null);
		builder.show();

	}
}
