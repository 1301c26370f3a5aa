/*
 * Reloads local pictures into a grid off the UI thread: the adapter is emptied and a loading view
 * shown first, updateData refills it in the background, then the loading view is hidden and the
 * adapter attached.
 */
package com.selvatro.fullscreencall.async;

import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;

import com.selvatro.fullscreencall.adapter.PicLocAdapter;

public class AsyncLoadLocImage extends AsyncTask<Void, Void, Void> {

	private GridView locGv;
	private PicLocAdapter locAdapter;
	private View locLoadView;
	
	public AsyncLoadLocImage(GridView _locGv, PicLocAdapter _locAdapter, View _locLoadView) {
		super();
		locGv = _locGv;
		locAdapter = _locAdapter;
		locLoadView = _locLoadView;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		locAdapter.clear();
		locLoadView.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Void... params) {
		locAdapter.updateData();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		locLoadView.setVisibility(View.GONE);
		// Attaching the adapter only after updateData finishes makes the grid read the refilled
		// data.
		locGv.setAdapter(locAdapter);
		
	}
}
