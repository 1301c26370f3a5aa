/*
 * Backs the grid of picture categories. GetHttpMessage fetches the whole category list as a JSON
 * array from one fixed address, and updateData turns each object into a PicMarket holding an id,
 * name and picture URL. getView shows each category's name and its picture, using the shared image
 * cache with a placeholder until the download finishes. Items accumulate across calls until clear
 * is called.
 */
package com.selvatro.fullscreencall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import com.selvatro.fullscreencall.download.Tools;
import com.selvatro.fullscreencall.entity.PicMarket;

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

public class PicOnlCateAdapter extends BaseAdapter {
	private RelativeLayout.LayoutParams mLps;
	private Context context;
	private LayoutInflater mLif;
	/**
	 * Created empty; updateData only adds to it, so a second fetch without clear repeats every
	 * category.
	 */
	private List<PicMarket> all = new ArrayList<PicMarket>();
	private Bitmap bgSmall;
	private ImageService mImageService;

	public PicOnlCateAdapter(Context _context) {
		context = _context;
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
			convertView = mLif.inflate(R.layout.view_onl_fenlei_item, null);
			vh = new ViewHolder();
			vh.picIv = (ImageView) convertView.findViewById(R.id.girdview_fenlei);
			vh.pic_cate_name = (TextView) convertView.findViewById(R.id.onl_cate_name);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		PicMarket pm = all.get(position);
		vh.picIv.setLayoutParams(mLps);
		// Cache lookup by picture URL. On a miss the placeholder shows first, and the loaded
		// bitmap is set on the same ImageView when loadImage calls back.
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
		vh.pic_cate_name.setText(pm.getName());
		return convertView;
	}
	/**
	 * Same width as the picture grids, but the height is reduced by the width. For 1080x1920 at
	 * density 3: width 450, base height (int)(1845*450/1080)=768, so the cell is 768-450=318 high.
	 */
	private void setPicLps() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		int mDispW = dm.widthPixels;
		int dispHeight = dm.heightPixels - (int) (25 * density);
		float lgap = 30 * density;
		int mw = (int) ((mDispW - lgap * 2) / 2);
		float rate = (float) mw / mDispW;
		int mh = (int) ((dispHeight * rate)-(mw*1));
		mLps = new RelativeLayout.LayoutParams(mw, mh);
	}
	
	/**
	 * Placeholder image, decoded from the classpath at a third of each dimension.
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
	 * Each category is inserted at index 0, so the list ends up reversed: JSON [A, B, C] becomes
	 * [C, B, A]. A JSONException stops at the failing object and keeps those already added, and a
	 * null or empty array adds nothing.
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
					all.add(0, pm);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	static final String url = "http://client.content.example/json/callpic/cate_list.vm";
	/**
	 * No query parameters are added; the fixed address alone is requested. Returns false only when
	 * no entity came back or its body is empty.
	 */
	public boolean GetHttpMessage() {
		boolean receiveOk = false;

		StringBuilder builder = new StringBuilder(url);
		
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
			// Set once any entity was received, even if reading or parsing it threw.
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
		TextView pic_cate_name;
	}
}
