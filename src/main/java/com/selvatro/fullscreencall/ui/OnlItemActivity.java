/*
 * Builds the online category grid as a plain helper rather than an Activity. initView inflates the
 * layout, creates the adapter, starts AsyncLoadOnlCate and returns the view for a host to place. A
 * tapped category is passed as a serializable PicMarket under "PM" to PicOnlineActivity, which
 * reads that key.
 */
package com.selvatro.fullscreencall.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selvatro.fullscreencall.R;
import com.selvatro.fullscreencall.adapter.PicOnlCateAdapter;
import com.selvatro.fullscreencall.async.AsyncLoadOnlCate;
import com.selvatro.fullscreencall.entity.PicMarket;

/**
 * 在线分类界面
 */
public class OnlItemActivity {

	private GridView onlGv;
	private View onlLoadView;
	/**
	 * Public but null until initView has run.
	 */
	public PicOnlCateAdapter onlAdapter;
	private Context mcontext;

	/** 加载图片 */
	private void loadonlImage() {
		new AsyncLoadOnlCate(onlGv, onlAdapter, onlLoadView).execute();
	}

	/**
	 * @param context
	 *            上下文
	 */
	public OnlItemActivity(Context context) {
		mcontext = context;

	}

	public View initView() {
		View view = LayoutInflater.from(mcontext).inflate(
				R.layout.activity_onl_item, null);
		onlGv = (GridView) view.findViewById(R.id.onl_gridView);
		onlLoadView = view.findViewById(R.id.onl_load);
		onlAdapter = new PicOnlCateAdapter(mcontext);
		loadonlImage();
		onlGv.setAdapter(onlAdapter);
		onlGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> mparent, View view,
					int position, long id) {
				Intent intent = new Intent(mcontext,
						PicOnlineActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("PM",
						(PicMarket) mparent.getAdapter().getItem(position));
				intent.putExtras(b);
				mcontext.startActivity(intent);
			}
		});
		return view;
	}

}
