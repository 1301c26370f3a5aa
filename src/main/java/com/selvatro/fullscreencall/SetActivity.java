/*
 * Settings screen for the call display options, whose keys ("CheckBox1" to "CheckBox4" and
 * "ListPreference1") OutCallReceiver and PreviewActivity read from the same default shared
 * preferences. onCreate loads the preference resource, sets the text-size summary and registers
 * this activity as change and click listener. Action entries (ads, feedback, ad removal, purchase,
 * database update, message) are dispatched by key in onPreferenceTreeClick. The update check and
 * the update run on worker threads while a ProgressDialog is held in a field. The static helpers
 * give the handler and listener classes access to that dialog and to the update flow.
 */
package com.selvatro.fullscreencall;

import android.ad.AdManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.feedback.FeedbackService;
import com.stats.agent.StatsAgent;

public class SetActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener{
	CheckBoxPreference incomeCheck,outgoCheck,textCheck,retryCheck;
	ListPreference textSizeList;
	/**
	 * These keys must match the preference resource and the literal keys read in the receiver and
	 * preview activity.
	 */
	String incomeCheckKey="CheckBox1",outgoCheckKey="CheckBox2",textCheckKey="CheckBox3",retryCheckKey="CheckBox4";
	String textSizeKey="ListPreference1";
	String adPrefKey="PressBox1",feedbackPrefKey="PressBox2",removeAdPrefKey="PressBox3",buyAdPrefKey="PressBox4";
	String updateDbPrefKey="PressBox5",messagePrefKey="PressBox6";
	
	Preference adPref,feedbackPref,removeAdPref,buyAdPref,updateDbPref,messagePref;
	
	/**
	 * Set when the update check or an update starts, and reset to null through
	 * clearProgressDialog.
	 */
	ProgressDialog progressDialog;
	Dialog dialog;
	
	SharedPreferences prefs;
	
	/**
	 * Both are shown in the update dialog, as "v" followed by each value.
	 */
	String currentVersion="20120502",latestVersion="20120502";
	boolean checkingUpdate=false;
	int pendingAction=1;
	
	Handler updateHandler=new UpdateHandler(this);
	
	final void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	static void clearProgressDialog(SetActivity activity){
		activity.progressDialog=null;
	}

	static void showUpdateDialog(SetActivity activity){
		String msg="当前版本：  v"+activity.currentVersion+"\n最新版本：  v"+activity.latestVersion
				+"\n\n是否更新到最新版本？？";
		new AlertDialog.Builder(activity).setTitle("版本更新提示").setMessage(msg)
				.setPositiveButton("确定更新", new UpdateConfirmListener(activity))
				.setNegativeButton("取消更新", new UpdateCancelListener(activity)).create().show();
	}

	static void startUpdate(SetActivity activity){
		activity.progressDialog=ProgressDialog.show(activity, null, "正在更新数据，请稍候...");
		new Thread(new UpdateTask(activity)).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The theme is set before super.onCreate and any inflation so it applies to the views
		// created.
		setTheme(R.style.SetTheme);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences);
		// The blank layout must provide dummyButton, which is looked up below.
		setContentView(R.layout.blank);
				
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		// "1", "2" and any other value map to the three size strings; "2" is the default, matching
		// PreviewActivity's fallback.
		String size="",v=prefs.getString(textSizeKey,"2");
		if(v.equals("1")){
			size=this.getString(R.string.size1);
		}else if(v.equals("2")){
			size=this.getString(R.string.size2);
		}else{
			size=this.getString(R.string.size3);
		}
		
		incomeCheck=(CheckBoxPreference)findPreference(incomeCheckKey);
		outgoCheck=(CheckBoxPreference)findPreference(outgoCheckKey);
		textCheck=(CheckBoxPreference)findPreference(textCheckKey);
		
		textSizeList=(ListPreference)findPreference(textSizeKey);
		textSizeList.setSummary(size);
		
		adPref=findPreference(adPrefKey);
		feedbackPref=findPreference(feedbackPrefKey);
		removeAdPref=findPreference(removeAdPrefKey);
		buyAdPref=findPreference(buyAdPrefKey);		
		
				
		incomeCheck.setOnPreferenceChangeListener(this);
		incomeCheck.setOnPreferenceClickListener(this);
		
		outgoCheck.setOnPreferenceChangeListener(this);
		outgoCheck.setOnPreferenceClickListener(this);
		
		
		textCheck.setOnPreferenceChangeListener(this);
		textCheck.setOnPreferenceClickListener(this);
		
		textSizeList.setOnPreferenceChangeListener(this);
		textSizeList.setOnPreferenceClickListener(this);
		
		Button btn=(Button)findViewById(R.id.dummyButton);
		btn.setOnClickListener(new CloseButtonListener(this));
				
		// "CheckBox4" decides whether the receiver starts CallEndTask when a call goes idle.
		retryCheck=(CheckBoxPreference)findPreference(retryCheckKey);		
		updateDbPref=findPreference(updateDbPrefKey);
		messagePref=findPreference(messagePrefKey);
		
		retryCheck.setOnPreferenceChangeListener(this);
		retryCheck.setOnPreferenceClickListener(this);
		
	}

	@Override
	protected void onPause(){
		super.onPause();
		StatsAgent.onPause(this);
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the preference store the new value; keys not listed here return
		// false, and their change is rejected.
		if(preference.getKey().equals(incomeCheckKey)||preference.getKey().equals(outgoCheckKey)
				||preference.getKey().equals(textCheckKey)||preference.getKey().equals(retryCheckKey)){
			return true;
		}else if(preference.getKey().equals(textSizeKey)){
			// newValue is the entry value just picked, so the summary is refreshed here from that
			// value rather than from the stored one.
			String size="",v=newValue.toString();
			if(v.equals("1")){
				size=this.getString(R.string.size1);
			}else if(v.equals("2")){
				size=this.getString(R.string.size2);
			}else{
				size=this.getString(R.string.size3);
			}
			textSizeList.setSummary(size);
			return true;
		}
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key=preference.getKey();
		if(key.equals(incomeCheckKey)||key.equals(outgoCheckKey)
				||key.equals(textCheckKey)||key.equals(retryCheckKey)){
			return true;
		}else if(key.equals(textSizeKey)){
			return true;
		}
		return false;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Only action entries are handled here; every key still falls through to the superclass
		// call at the end.
		String key=preference.getKey();
		if(key.equals(adPrefKey)){
			AdManager.getInstance((Context)SetActivity.this).showOffers(SetActivity.this,new AdPrefCallback(SetActivity.this));
		}else if(key.equals(feedbackPrefKey)){
			FeedbackService.open(SetActivity.this);
		}else if(key.equals(removeAdPrefKey)){
			// When ads are not removed, this entry does nothing.
			if(AdManager.getInstance((Context)SetActivity.this).isAdRemoved()) showToast("广告已去除");
		}else if(key.equals(buyAdPrefKey)){
			if(AdManager.getInstance((Context)SetActivity.this).isAdRemoved()){
				showToast("广告已去除");
			}else{				
				AdManager.getInstance(getApplicationContext());
				// The instance is created with the application context before the static purchase
				// call.
				AdManager.startPurchase((Context)SetActivity.this);
			}
		}else if(key.equals(updateDbPrefKey)){
			// The dialog is kept in the field so the check task's handler can dismiss it later.
			progressDialog = ProgressDialog.show(SetActivity.this, null, "正在检测数据库更新...");
			Thread t=new Thread(new CheckUpdateTask(SetActivity.this));
			t.start();
		}else if(key.equals(messagePrefKey)){
			dialog=new Dialog(SetActivity.this,R.style.dialog);
			dialog.show();
			// The dialog is shown before its content is set, so the views are looked up through
			// its window afterwards.
			dialog.setContentView(R.layout.message_dialog);
			Window window=dialog.getWindow();
			EditText input=(EditText)window.findViewById(R.id.EditText01);
			Button close_btn=(Button)window.findViewById(R.id.message_close);
			Button send_btn=(Button)window.findViewById(R.id.message_send);
			close_btn.setOnClickListener(new MessageDialogCloseListener(SetActivity.this));
			send_btn.setOnClickListener(new MessageSendListener(SetActivity.this, input));
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		StatsAgent.onResume(this);
	}
}
