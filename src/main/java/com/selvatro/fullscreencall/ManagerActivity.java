/*
 * Lists the call pictures stored under StorageConfig.pictureDir, with a built-in default entry
 * first, and handles deleting them. onCreate reads the chosen incoming and outgoing picture names
 * from the default shared preferences and clears any choice whose file is gone. It then builds the
 * list adapter, seeds it with the default item and starts PictureScanTask on the picture
 * directory. Static helpers give the listener, task and adapter classes access to private members.
 * onResume reloads the chosen names and refreshes the list, so a choice saved by PreviewActivity
 * shows when the user returns.
 */
package com.selvatro.fullscreencall;

import android.ad.AdManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.selvatro.fullscreencall.util.StorageConfig;
import com.stats.agent.StatsAgent;

import java.io.File;
import java.io.InputStream;

public class ManagerActivity extends Activity {
	SharedPreferences prefs;
	ListView listView;
	/**
	 * File name, relative to StorageConfig.pictureDir, chosen for incoming calls; an empty string
	 * means no picture is chosen.
	 */
	String incomePicturePath;
	String outgoPicturePath;
	PictureListAdapter adapter;

	/**
	 * Static bridge to the private asset loader; the result is null when the asset cannot be
	 * opened or decoded.
	 */
	static Bitmap getAssetBitmap(ManagerActivity activity, String filename){
		return activity.loadAssetBitmap(filename);
	}

	private Bitmap loadAssetBitmap(String filename){
		Bitmap bitmap=null;
		InputStream in=null;
		try {
			in = getAssets().open(filename);
			// decodeStream returns null for data it cannot decode, so the caller must handle a
			// null bitmap either way.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();			
		} catch (Exception e) {
			// a missing asset leaves the bitmap null; a failed close keeps what was decoded
		}
		return bitmap;
	}

	private void loadPicturePaths(){
		// The empty default matches what clearPicture writes, so an unset key and a cleared choice
		// look the same.
		incomePicturePath=prefs.getString("incomePicture","");
		outgoPicturePath=prefs.getString("outgoPicture","");
	}

	static void showDeleteDialog(ManagerActivity activity, int position){
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(activity.getString(R.string.manager_delete_title));
		builder.setMessage(R.string.manager_delete_message);
		// The confirm listener gets the list position so it can find the entry to delete; cancel
		// only needs the activity.
		builder.setPositiveButton(activity.getString(R.string.manager_ok), new DeleteConfirmListener(activity, position));
		builder.setNegativeButton(activity.getString(R.string.manager_cancel), new DeleteCancelListener(activity));
		builder.create().show();
	}

	static void deletePicture(ManagerActivity activity, String name){
		// Entries are stored as name plus ".jpg", so a name of "sunset" deletes pictureDir +
		// "sunset.jpg"; preferences and the adapter are not changed here.
		String path=StorageConfig.pictureDir+name+".jpg";
		if(new File(path).delete()){
			activity.showToast(activity.getString(R.string.manager_deleted));
		}else{
			activity.showToast(activity.getString(R.string.manager_not_deleted));
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_manager);
		prefs=PreferenceManager.getDefaultSharedPreferences(ManagerActivity.this);
		loadPicturePaths();
		
		// Choices are only checked when external storage is mounted; otherwise the stored names
		// are kept unchanged.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String dir=StorageConfig.pictureDir;
			File dirfile=new File(dir);
			if(!dirfile.exists()) dirfile.mkdirs();
			// With an empty choice this path is the directory itself, which exists after mkdirs,
			// so an empty choice is not cleared again.
			File f=new File(dir+incomePicturePath);
			if(!f.exists()){				
				clearPicture(1);									
			}
			f=new File(dir+outgoPicturePath);
			if(!f.exists()){				
				clearPicture(2);				
			}
		}
		
		listView =(ListView)findViewById(R.id.ListView);
        adapter =new PictureListAdapter(ManagerActivity.this, this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0x000000);
       		
		listView.setDividerHeight(1);
		
		listView.setOnItemClickListener(new PictureItemClickListener(this));
		
		// The default item is added before the scan starts, so it is the first entry.
		adapter.clear();
		PictureItem item =new PictureItem(ManagerActivity.this);
		item.name="默认炫图";
		item.size="50k";
		item.isDefault=true;
		adapter.add(item);
		adapter.notifyDataSetChanged();
		
		Button btn=(Button)findViewById(R.id.Button07);
		btn.setOnClickListener(new ManagerButtonClickListener(this));

		new PictureScanTask(this).execute(StorageConfig.pictureDir);
		
		if(AdManager.getInstance((Context)ManagerActivity.this).shouldShowAd()){
			AdManager.getInstance((Context)ManagerActivity.this).showAd(ManagerActivity.this);
		}
    }

	final void showToast(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Option 1 clears the incoming choice and any other value clears the outgoing one. The field
	 * is reset as well as the preference, so the list can show the change without a reload; commit
	 * writes synchronously.
	 */
	final void clearPicture(int opt){
		SharedPreferences.Editor editor=prefs.edit();
		if(opt==1){
			editor.putString("incomePicture", "");
			incomePicturePath="";
		}else{
			editor.putString("outgoPicture", "");
			outgoPicturePath="";
		}
		editor.commit();
	}
		
	@Override
	protected void onPause(){
		super.onPause();

		StatsAgent.onPause(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		StatsAgent.onResume(this);
		
		// Reread here because another activity may have written the preference while this one was
		// paused.
		loadPicturePaths();
		adapter.notifyDataSetChanged();
	}
}
