/*
 * Fetches one page of online pictures for a grid in the background, passing type, page and count
 * to the adapter's GetHttpMessage while a loading view is shown, then hides the view and refreshes
 * the grid.
 */
package com.selvatro.fullscreencall.async;

import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;

import com.selvatro.fullscreencall.adapter.PicOnlAdapter;

public class AsyncLoadOnlImage extends AsyncTask<Void, Void, Boolean> {

	private GridView onlGv;
	private PicOnlAdapter onlAdapter;
	private View onlLoadView;

	private int type;
	private int page;
	private int count;
	
	public AsyncLoadOnlImage(GridView _onlGv, PicOnlAdapter _onlAdapter,
			View _onlLoadView,int _type, int _page, int _count) {
		super();
		onlGv = _onlGv;
		onlAdapter = _onlAdapter;
		onlLoadView = _onlLoadView;
		
		type = _type;
		page = _page;
		count = _count;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		onlLoadView.setVisibility(View.VISIBLE);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return onlAdapter.GetHttpMessage(type, page, count);
	}

	@Override
	protected void onPostExecute(Boolean _result) {
		super.onPostExecute(_result);
		onlLoadView.setVisibility(View.GONE);
		// Page 1 attaches the adapter to the grid, while any other page only notifies the already
		// attached adapter; the Boolean result is ignored either way.
		if(page == 1){
			onlGv.setAdapter(onlAdapter);
		}else{
			onlAdapter.notifyDataSetChanged();
		}
		
	}

}
