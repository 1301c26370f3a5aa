/*
 * Fetches online category data for a grid in the background while a loading view is shown; the
 * adapter's GetHttpMessage does the work, and its Boolean result reaches onPostExecute.
 */
package com.selvatro.fullscreencall.async;

import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;

import com.selvatro.fullscreencall.adapter.PicOnlCateAdapter;

public class AsyncLoadOnlCate extends AsyncTask<Void, Void, Boolean>{

	private GridView onlGv;
	private PicOnlCateAdapter onlAdapter;
	private View onlLoadView;
	
	public AsyncLoadOnlCate(GridView _onlGv, PicOnlCateAdapter _onlAdapter,
			View _onlLoadView) {
		super();
		onlGv = _onlGv;
		onlAdapter = _onlAdapter;
		onlLoadView = _onlLoadView;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		onlLoadView.setVisibility(View.VISIBLE);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return onlAdapter.GetHttpMessage();
	}

	@Override
	protected void onPostExecute(Boolean _result) {
		super.onPostExecute(_result);
		onlLoadView.setVisibility(View.GONE);
		
		// The adapter is attached whatever GetHttpMessage returned, so a failed fetch still shows
		// the grid.
		onlGv.setAdapter(onlAdapter);
	}
}
