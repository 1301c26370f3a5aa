/*
 * Shows a full-screen preview of a call picture and lets the user set it as the incoming or
 * outgoing picture. onCreate applies the text-size and text-visibility preferences. It then loads
 * the image: from the asset default.jpg when no "filename" extra is given, or from
 * StorageConfig.pictureDir when the file is there. Otherwise it hides the buttons and downloads
 * the "imageurl" extra on a worker thread whose results come back through resultHandler. Saving
 * writes the file name under "incomePicture" or "outgoPicture", the keys ManagerActivity reads.
 * Static helpers give the handler and task classes access to private state.
 */
package com.selvatro.fullscreencall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatro.fullscreencall.download.Tools;
import com.selvatro.fullscreencall.util.StorageConfig;
import com.stats.agent.StatsAgent;

import java.io.File;
import java.io.InputStream;

public class PreviewActivity extends Activity implements View.OnClickListener{
	LinearLayout imageLayout,downloadLayout,buttonLayout,retryLayout;
	ProgressBar loadProgress;
	Drawable drawable=null;
	/**
	 * True once the picture is in its final place, either the asset or a stored file; false while
	 * it must still be downloaded and saved.
	 */
	boolean imageLoaded=true;
	/**
	 * Relative to storageDir; an empty name selects the default asset.
	 */
	String fileName="";
	String imageUrl="";
	String storageDir=StorageConfig.pictureDir;	
	
	Handler handler=new Handler();
	
	Runnable refreshTask=new PreviewRefreshTask(this);
	
	private Bitmap bitmap=null;
	/**
	 * Handed to ImageDownloadTask in onCreate to carry download results back to the UI thread.
	 */
	private final Handler resultHandler=new PreviewResultHandler(this);
	
	private Button incomeButton,outgoButton,closeButton;

	
	/**
	 * Type 0 sets the incoming picture and 1 sets the outgoing one. The image must already be
	 * shown, since drawable is checked first. A picture not yet in storageDir must be saved before
	 * the preference is written.
	 */
	private void saveCallPicture(int type){
		String msg="成功设置为来电炫图";
		String key="incomePicture";
		if(type==1){
			msg="成功设置为去电炫图";
			key="outgoPicture";
		}
		
		if(drawable==null){
			// The "still loading" toast is shown only while the progress bar is visible; with no
			// drawable and no progress nothing is saved, silently.
			if(loadProgress.getVisibility()==View.VISIBLE) 
				showMessage("加载中，请稍后操作");
			return;
		}
		// For a downloaded image, an existing target counts as saved. Otherwise only a true result
		// from Tools.moveTo, given the target and the temp file in the same directory, counts as
		// saved.
		if(!imageLoaded){
			String p=storageDir+fileName;
			File f=new File(p);
			if(f.exists()) { 
				showMessage(msg); 
				imageLoaded=true;
			}else{
				if(Tools.moveTo(f,new File(storageDir+"preview_temp.tmp"))){
					showMessage(msg); 
					imageLoaded=true;
				}else
					showMessage("图片保存失败");
			}
		}else
			showMessage(msg);
		
		// For the default asset fileName is empty, so the key gets the same empty value that
		// ManagerActivity treats as no choice.
		if(imageLoaded){
			SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putString(key,fileName);
			editor.commit();
		}		
	}

	static void displayMessage(PreviewActivity activity, String msg){
		activity.showMessage(msg);
	}
	
	private void showMessage(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	static void setImageLoaded(PreviewActivity activity){
		activity.imageLoaded=true;
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==incomeButton.getId()){
			saveCallPicture(0);
		}else if(v.getId()==outgoButton.getId()){
			saveCallPicture(1);
		}else if(v.getId()==closeButton.getId()){
			finish();
		}
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "1" gives 30, "2" (the default) gives 25, and any other value gives 20 scaled pixels,
        // the same mapping SetActivity uses for its summary.
        int size=25;
        String v=prefs.getString("ListPreference1","2");
        if(v.equals("1")){
        	size=30;
        }else if(v.equals("2")){
        	size=25;
        }else{
        	size=20;
        }
        TextView txt1=(TextView)findViewById(R.id.TextView01);
        TextView txt2=(TextView)findViewById(R.id.TextView05);
        TextView txt3=(TextView)findViewById(R.id.TextView04);
        txt1.setTextSize(size);
        txt2.setTextSize(size);
        txt3.setTextSize(size);
        // "CheckBox3" defaults to on; turning it off hides only the first text view.
        if(!prefs.getBoolean("CheckBox3",true)){        	
        	txt1.setVisibility(View.GONE);
        }
                
        incomeButton=(Button)findViewById(R.id.Button01);
        outgoButton=(Button)findViewById(R.id.Button03);
        closeButton=(Button)findViewById(R.id.Button02);
        incomeButton.setOnClickListener(this);
        outgoButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
                
        imageLayout=(LinearLayout)findViewById(R.id.LinearLayout2);
        buttonLayout=(LinearLayout)findViewById(R.id.LinearLayout04);
        retryLayout=(LinearLayout)findViewById(R.id.LinearLayout1);
        downloadLayout=(LinearLayout)findViewById(R.id.LinearLayout5);
        loadProgress=(ProgressBar)findViewById(R.id.LinearLayout6);
        
        Intent it=getIntent();
        if(it!=null) fileName=it.getStringExtra("filename");
        if(fileName==null) fileName="";
                
        if(fileName.length()==0){
        	// With no file name the bundled default.jpg is shown. If it fails to open, the method
        	// returns before any layout is changed and no download starts.
        	imageLoaded=true;
        	AssetManager am = getAssets();
            try {
				InputStream in=am.open("default.jpg");
				
				drawable= new BitmapDrawable(in);
				in.close();
			} catch (Exception e) {
				imageLoaded=false;
				return;
			}        	
        }else if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){        	
        	String p=storageDir+fileName;
        	File f=new File(p);
            if(f.exists()){
    			// Decoded straight from the file path; a file that exists but cannot be decoded
    			// still counts as loaded here.
    			drawable= new BitmapDrawable(p);
    			imageLoaded=true;
            }else{
            	imageLoaded=false;
            }
        }else{
        	imageLoaded=false;
        }
        
        if(imageLoaded){
        	downloadLayout.setVisibility(View.GONE);
        	imageLayout.setBackgroundDrawable(drawable);
        }else{
        	buttonLayout.setVisibility(View.GONE);
        	retryLayout.setVisibility(View.GONE);
        	// it is non-null here, because a null intent leaves fileName empty and takes the asset
        	// branch.
        	imageUrl=it.getStringExtra("imageurl");
        	ImageDownloadTask dt=new ImageDownloadTask(this);
        	// init must run before the thread starts so the task has the handler and URL when run
        	// is called.
        	dt.init(resultHandler,imageUrl);
        	Thread t=new Thread(dt);
        	t.start();
        }
    }
    
    @Override
	protected void onDestroy(){
    	super.onDestroy();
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
	}
}
