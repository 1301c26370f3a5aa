/*
 * Starts UpdateErrorService with a "continue" flag set to true and closes at once without showing
 * any UI.
 */
package com.selvatro.fullscreencall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.stats.agent.StatsAgent;

public class Continue1Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("location","ContinueAcivity onCreate");
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		intent.setClass(Continue1Activity.this, UpdateErrorService.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("continue", true);
		intent.putExtras(bundle);
		startService(intent);
		// finish is called inside onCreate, so this activity never stays on screen.
		finish();
	}
	@Override
	protected void onPause() {
		StatsAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {	
		StatsAgent.onResume(this);
		super.onResume();
	}
}
