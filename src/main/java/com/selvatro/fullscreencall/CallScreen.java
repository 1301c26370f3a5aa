/*
 * Owns the single full-screen overlay used during calls: show builds a view from the preferences
 * and adds it to the WindowManager, hide removes it, and onOffHook hides it only when the last
 * show was for an incoming call. All callers share the one instance, which keeps the application
 * context, the window manager and the current view. A non-null view is the only sign that a window
 * is up. show always calls hide first, so at most one window exists at a time. Pictures come from
 * loadPicture, which falls back to the asset default.jpg.
 */
package com.selvatro.fullscreencall;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvatro.fullscreencall.util.LocalUtil;
import com.selvatro.fullscreencall.util.StorageConfig;

import java.io.File;
import java.io.InputStream;

/**
 * OutCallReceiver's call picture: a window over the current screen with the chosen picture
 * (incomePicture or outgoPicture in the picture folder, else the built-in default.jpg), the number
 * and its location, text as the preview shows it. Touches pass through to the phone's own call
 * screen beneath. One for the app.
 */
class CallScreen {
	/**
	 * Created lazily on first getInstance and kept for the life of the process; no lock, so first
	 * use is expected on one thread.
	 */
	private static CallScreen instance;
	private Context context;
	private WindowManager windowManager;
	/** The window while it shows, else null. */
	private View view;
	/**
	 * Set by the last show; read only by onOffHook to decide whether answering the call hides the
	 * window.
	 */
	private boolean incoming;

	private CallScreen(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	static CallScreen getInstance(Context context) {
		if (instance == null) {
			// The application context is stored rather than the caller's, so a receiver or
			// activity context passed on first use is not held by this static.
			instance = new CallScreen(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The call is connected: an incoming call's picture goes (the call was answered); an outgoing
	 * call's stays until the call ends.
	 */
	static void onOffHook() {
		// Null before any show; an outgoing call's window is left for CallEndTask or the next show
		// to remove.
		if (instance != null && instance.incoming) {
			instance.hide();
		}
	}

	final void show(String number, boolean incoming) {
		// Removes a window left from an earlier call before building the new one, so two overlays
		// are never stacked.
		hide();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		View v = LayoutInflater.from(context).inflate(R.layout.call_screen, null);
		((ImageView) v.findViewById(R.id.call_picture)).setImageBitmap(
				loadPicture(prefs.getString(incoming ? "incomePicture" : "outgoPicture", "")));

		// the same sizes as the preview: "1" 30, "2" 25, else 20
		String sizeValue = prefs.getString("ListPreference1", "2");
		// setTextSize(float) takes scaled pixels, so 30, 25 or 20 grows with the user's font
		// scale; number and location always share the size.
		int size = sizeValue.equals("1") ? 30 : sizeValue.equals("2") ? 25 : 20;
		TextView numberText = (TextView) v.findViewById(R.id.call_number);
		TextView locationText = (TextView) v.findViewById(R.id.call_location);
		numberText.setText(number);
		numberText.setTextSize(size);
		locationText.setText(LocalUtil.getFinalLocation(context, number));
		locationText.setTextSize(size);
		// Defaults to true, so the number shows unless the box was turned off; the location text
		// is always kept.
		if (!prefs.getBoolean("CheckBox3", true)) {
			numberText.setVisibility(View.GONE);
		}

		// API 26 and later only allow TYPE_APPLICATION_OVERLAY for app overlays; older releases
		// use TYPE_PHONE.
		int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// NOT_FOCUSABLE keeps keys with the call app and NOT_TOUCHABLE lets taps reach it;
		// SHOW_WHEN_LOCKED puts the picture over the lock screen.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.OPAQUE);
		windowManager.addView(v, params);
		// Assigned only after addView returns, so if addView throws, view stays null and hide does
		// not try to remove a view that was never added.
		view = v;
		this.incoming = incoming;
	}

	/**
	 * Safe to call any number of times; after the first call view is null and later calls do
	 * nothing.
	 */
	final void hide() {
		if (view != null) {
			windowManager.removeView(view);
			view = null;
		}
	}

	/** The named picture of the picture folder, else (none named, gone, unreadable) default.jpg. */
	private Bitmap loadPicture(String name) {
		Bitmap bitmap = null;
		File file = new File(StorageConfig.pictureDir + name);
		// An empty name never reaches the file system; a name whose file is missing or is a folder
		// also falls through to the default.
		if (name.length() > 0 && file.isFile()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		if (bitmap == null) {
			try {
				// Also used when decodeFile returns null for an unreadable file, not only when no
				// name is set.
				InputStream in = context.getAssets().open("default.jpg");
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				// no picture: the window shows the number on black
			}
		}
		return bitmap;
	}
}
