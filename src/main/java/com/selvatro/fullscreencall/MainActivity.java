/*
 * Shows the main menu list and initialises StatsAgent. When it is destroyed, it clears
 * WallpaperApp's caches and the storage paths. A back press is consumed instead of closing the
 * activity whenever the check guarding it returns true.
 */
package com.selvatro.fullscreencall;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.selvatro.fullscreencall.adapter.MainMenuAdapter;
import com.selvatro.fullscreencall.core.StoragePaths;
import com.stats.agent.StatsAgent;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_main);
		
		StatsAgent.init(this);
		ListView listView = (ListView)findViewById(R.id.list_view);
		listView.setAdapter(new MainMenuAdapter(this));
		listView.setOnItemClickListener(new MenuItemClickListener(this));

		android.ad.e.a((Context) this).a(this, new MainAdCallback(this));
		android.ad.e.a((Context) this).c();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Caches and files are cleared only when this menu activity is destroyed, so other screens
		// can still use them while it is alive.
		WallpaperApp.getInstance().clearCaches();
		StoragePaths.cleanUp();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFreeFloat = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (android.ad.e.a((Context) this).i()) {
				android.ad.e.a((Context) this).c(MainActivity.this);			
				isFreeFloat = true;
			}		
		}				

		// Returning true stops super from handling the key, so the activity is not closed by that
		// back press.
		if (!isFreeFloat) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}
	@Override
	protected void onPause() {		
		super.onPause();
		StatsAgent.onPause(this);		
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatsAgent.onResume(this);	
	}

}
