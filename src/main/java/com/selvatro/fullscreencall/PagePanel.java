/*
 * Builds its ListView and footer in code, and keeps two flags that gate paging. loading is set
 * when the end is reached and cleared only by finishLoadingMore. noMoreData is set once and never
 * cleared. DownActivity must therefore call finishLoadingMore after every page, or scrolling stops
 * asking for more. The subclass picks only the index.
 */
package com.selvatro.fullscreencall;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvatro.fullscreencall.core.AppConfig;
import com.selvatro.fullscreencall.core.StoragePaths;

import java.io.File;

/**
 * One page of DownActivity: a list of pictures whose last row tells the loading state. Scrolled to
 * its end, it asks its LoadListener for the next page, one at a time, until there is no more. A
 * tapped row opens the picture in PreviewActivity, which downloads it first when it is not there.
 */
abstract class PagePanel implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, Runnable {
	private final DownActivity activity;
	private final int index;
	private final ListView listView;
	private final TextView footer;
	private final ItemAdapter adapter;
	private LoadListener listener;
	/**
	 * True from the end-of-list request until finishLoadingMore; it keeps repeated scroll events
	 * from asking twice.
	 */
	private boolean loading;
	private boolean noMoreData;

	/**
	 * index is what DownActivity.loadMore reads: 1 newest, 2 hottest.
	 */
	PagePanel(Context context, DownActivity activity, int index) {
		this.activity = activity;
		this.index = index;
		listView = new ListView(context);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		// Padding in pixels, not dp.
		footer.setPadding(0, 24, 0, 24);
		adapter = new ItemAdapter(context, activity);
	}

	final View getView() {
		return listView;
	}

	final ItemAdapter getAdapter() {
		return adapter;
	}

	final void setListener(LoadListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the list, loading until its first page is there.
	 */
	final void init() {
		footer.setText("正在加载…");
		// Added before setAdapter, as older ListViews require. The false makes the footer
		// unselectable, so a tap on it never reaches onItemClick.
		listView.addFooterView(footer, null, false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	final void setNoMoreData() {
		// Final: no later call clears it, so this list never pages again.
		noMoreData = true;
		footer.setText("没有更多了");
	}

	final void showLoadFailed() {
		// Leaves loading unchanged; finishLoadingMore must still be called before a scroll can
		// retry.
		footer.setText("加载失败");
	}

	final void finishLoadingMore() {
		// Clears only the request gate; a later scroll to the end asks again.
		loading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer is the last row: once it shows, the end is reached.
		if (!loading && !noMoreData && listener != null && adapter.getCount() > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			// after this layout pass: a page already loaded calls back at once
			listView.post(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Goes through the parent, so the adapter wrapper that ListView adds for the footer is
		// skipped.
		AppConfig cfg = (AppConfig) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, PreviewActivity.class);
		// Only the file name travels; the url lets PreviewActivity fetch it when the file is
		// absent.
		intent.putExtra("filename", new File(StoragePaths.getFilePath(cfg)).getName());
		intent.putExtra("imageurl", cfg.getUrl());
		activity.startActivity(intent);
	}

	@Override
	public void run() {
		// Runs from the listView.post in onScroll, on the main thread.
		listener.loadMore(index);
	}
}
