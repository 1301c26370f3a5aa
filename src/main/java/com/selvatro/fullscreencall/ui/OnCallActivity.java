/*
 * Shows the full-screen call screen for the call tracked by PhoneReceiver. onCreate reads
 * PhoneReceiver's static flag and contact info and registers this activity there. It decodes a
 * fallback background and binds the views, then initView fills the name, number, location and
 * background and starts an asynchronous contacts lookup. That lookup reports back to mainHandler
 * as message 0, which replaces the name and photo. The slide view is handed the same handler,
 * where message 10 answers the call and 11 hangs up. Answering uses media-button broadcasts on
 * newer releases and otherwise ITelephony, obtained by reflection; both hang-up paths go through
 * ITelephony.
 */
package com.selvatro.fullscreencall.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.selvatro.fullscreencall.R;
import com.selvatro.fullscreencall.broadcastreceiver.PhoneReceiver;
import com.selvatro.fullscreencall.entity.ContactInfo;
import com.selvatro.fullscreencall.util.ImageManager;
import com.selvatro.fullscreencall.util.LocalUtil;
import com.selvatro.fullscreencall.util.MySpData;
import com.selvatro.fullscreencall.util.Utils;
import com.mobclick.android.MobclickAgent;

import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * 通话界面
 */
public class OnCallActivity extends Activity {

	private RelativeLayout end_call_rel, oncall_icon_rel;
	private ImageView end_call_img, oncall_icon;
	private Context context;
	private LockViewTheme0 mLockViewTheme0;
	private ITelephony iTelephony;
	/**
	 * pic_name is the background picture path chosen by call direction; person_pic_name is the
	 * custom picture for this number, looked up in initView and tried first.
	 */
	private String pic_name, person_pic_name;
	/**
	 * Local copy of the call's contact, filled from PhoneReceiver.mcontactinfo and later
	 * overwritten by matching rows from queryContacts; mainHandler reads it.
	 */
	private ContactInfo mcontactinfo;
	private LinearLayout oncall_bg;
	/**
	 * Subsampled built-in background, used only when neither custom picture file exists.
	 */
	private Bitmap bgSmall;
	private TextView oncall_name, oncall_number, oncall_location;
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The name is still this placeholder text only if PhoneReceiver had not resolved
				// it and the query found no matching row, so the number and the default icon are
				// shown instead.
				if (mcontactinfo.getName().equals("正在获取...")) {
					oncall_name.setText(PhoneReceiver.mcontactinfo.getNumber());
					oncall_icon.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.default_icon));
				} else {
					oncall_name.setText(mcontactinfo.getName());
					// getuserpic reads the contact photo only when the photo id set by
					// queryContacts is positive, otherwise it returns the default icon.
					oncall_icon.setImageBitmap(getuserpic(
							mcontactinfo.getpic_id(), mcontactinfo.getId()));
				}
				break;
			case 10:// 接听
				// Android 2.3 (API level 9) and later, e.g. "2.3.6", "4.0.4" or "15", use the
				// broadcast path.
				String sdk_version = android.os.Build.VERSION.RELEASE
						.toLowerCase();
				String sdk2_3 = "2.3";
				if (sdk_version.contains(sdk2_3)
						|| android.os.Build.VERSION.SDK_INT >= 9) {
					answerIncome();
				} else {
					getTelephony();
					try {
						iTelephony.answerRingingCall();
					} catch (Exception e) {
						e.printStackTrace();
						// Leaving here skips the view switch below, so the slide view stays up if
						// answering throws, including when getTelephony left iTelephony null.
						break;
					}
				}
				// Once answered, the slide control is replaced by the hang-up button, the layout
				// an outgoing call shows from the start.
				mLockViewTheme0.setVisibility(View.GONE);
				end_call_rel.setVisibility(View.VISIBLE);
				break;
			case 11:// 挂断
				getTelephony();
				try {
					iTelephony.endCall();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed hang-up, such as a null iTelephony, keeps the screen open instead
					// of finishing.
					break;
				}
				OnCallActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oncall);
		context = this;
		// Publishes this activity through PhoneReceiver's static field so the receiver side can
		// reach the open call screen.
		PhoneReceiver.ac = this;
		// mflag 0 selects the outgoing-call picture and 1 the incoming one; any other value leaves
		// pic_name null.
		if (PhoneReceiver.mflag == 0) {
			pic_name = MySpData.getPicName_outcall(this);
		} else if (PhoneReceiver.mflag == 1) {
			pic_name = MySpData.getPicName_incall(this);
		}
		// Views must be bound before initView touches them; the built-in picture before initView
		// falls back to it.
		setBmp();
		findByViewId();
		initView();
	}

	private void findByViewId() {
		oncall_bg = (LinearLayout) findViewById(R.id.oncall_bg);
		oncall_icon_rel = (RelativeLayout) findViewById(R.id.oncall_icon_rel);
		oncall_icon = (ImageView) findViewById(R.id.oncall_icon);
		oncall_name = (TextView) findViewById(R.id.oncall_name);
		oncall_number = (TextView) findViewById(R.id.oncall_number);
		oncall_location = (TextView) findViewById(R.id.oncall_location);
		mLockViewTheme0 = (LockViewTheme0) findViewById(R.id.lockview);
		end_call_rel = (RelativeLayout) findViewById(R.id.end_call_rel);
		end_call_img = (ImageView) findViewById(R.id.end_call_img);
		end_call_rel.setOnClickListener(listener);
		end_call_img.setOnClickListener(listener);
	}

	private void initView() {
		// The slide view gets the handler whose messages 10 and 11 answer and hang up.
		mLockViewTheme0.setMainHandler(mainHandler);
		// Copying the fields means the query's writes below land only in this activity's copy, not
		// in PhoneReceiver.mcontactinfo.
		mcontactinfo = new ContactInfo();
		if (PhoneReceiver.mcontactinfo != null) {
			mcontactinfo.setName(PhoneReceiver.mcontactinfo.getName());
			mcontactinfo.setNumber(PhoneReceiver.mcontactinfo.getNumber());
			mcontactinfo.setLocation(PhoneReceiver.mcontactinfo.getLocation());
			// The query result is delivered on the main thread, so it cannot arrive before
			// onCreate returns; the texts set below are shown first and then replaced by message
			// 0.
			queryContacts();
		}
		// Outgoing calls start with the hang-up button; incoming calls show the slide view and
		// keep the hang-up button hidden until answered.
		if (PhoneReceiver.mflag == 0) {
			mLockViewTheme0.setVisibility(View.GONE);
			end_call_rel.setVisibility(View.VISIBLE);
			person_pic_name = MySpData.getInOutCustomImg(context,
					mcontactinfo.getNumber(), "out");
		} else if (PhoneReceiver.mflag == 1) {
			mLockViewTheme0.setVisibility(View.VISIBLE);
			end_call_rel.setVisibility(View.GONE);
			person_pic_name = MySpData.getInOutCustomImg(context,
					mcontactinfo.getNumber(), "in");
		}
		if (!MySpData.getIsShowIcon(this)) {
			oncall_icon_rel.setVisibility(View.GONE);
		}
		oncall_name.setText(mcontactinfo.getName());
		oncall_number.setText(mcontactinfo.getNumber());
		if (!MySpData.getIsShowLocation(this)) {
			oncall_location.setVisibility(View.GONE);
		} else {
			oncall_location.setText(LocalUtil.getFinalLocation(this,
					mcontactinfo.getNumber()));
		}
		// Background priority: the per-number picture when its path is non-empty and the file
		// exists, then the per-direction picture, then the built-in bgSmall.
		if (!"".equals(person_pic_name)
				&& Utils.IsFileExists(person_pic_name)) {
			oncall_bg.setBackgroundDrawable(new BitmapDrawable(ImageManager
					.getHeadImageBitmap(person_pic_name)));
		} else if (Utils.IsFileExists(pic_name)) {
			oncall_bg.setBackgroundDrawable(new BitmapDrawable(ImageManager
					.getHeadImageBitmap(pic_name)));
		} else {
			oncall_bg.setBackgroundDrawable(new BitmapDrawable(bgSmall));
		}
	}

	/**
	 * Loads default_bg.jpg as a classpath resource of the APK rather than through Resources,
	 * requesting a subsampled decode (inSampleSize 3) so the fallback background takes less
	 * memory.
	 */
	private void setBmp() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = new TypedValue().density;
		opts.inSampleSize = 3;
		InputStream is = this.getClass().getResourceAsStream(
				"/res/drawable-hdpi/" + "default_bg.jpg");
		bgSmall = BitmapFactory.decodeStream(is, null, opts);
	}

	/** 根据电话号码获取联系人信息 */
	public void queryContacts() {
		// Queries every phone row in the contacts data table sorted by sort_key; the projection
		// order fixes the cursor indexes used below: 0 contact id, 1 display name, 2 photo id, 4
		// number.
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		String[] projection = { "contact_id", "display_name", "photo_id",
				"sort_key", "data1" };
		AsyncQueryHandler asyncQuery = new AsyncQueryHandler(
				getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						// Dashes and spaces are stripped before an exact comparison, so "138-0013
						// 8000" becomes "13800138000"; other formatting differences, such as a
						// country prefix, do not match.
						String phone = cursor.getString(4).replace("-", "")
								.replace(" ", "");
						// The loop does not stop at a match, so when several rows carry the number
						// the last one in sort order wins.
						if (phone.equals(mcontactinfo.getNumber())) {
							mcontactinfo.setpic_id(cursor.getLong(2));
							mcontactinfo.setName(cursor.getString(1));
							mcontactinfo.setId(cursor.getInt(0));
						}
					}
					// Sent whenever the table has rows, matched or not; the handler then chooses
					// between contact data and the number fallback.
					mainHandler.sendEmptyMessage(0);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		};
		asyncQuery.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	// 获取拨号服务接口对象
	public void getTelephony() {
		Class<?> c = null;
		Method getITelephonyMethod = null;
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Calls TelephonyManager's non-public getITelephony through reflection. If the lookup
			// fails, the method returns early and iTelephony keeps its previous value, which is
			// null on first use.
			c = TelephonyManager.class;
			getITelephonyMethod = c.getDeclaredMethod("getITelephony",
					(Class[]) null);
			getITelephonyMethod.setAccessible(true);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		try {
			iTelephony = (ITelephony) getITelephonyMethod.invoke(telMgr,
					(Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 根据联系人id 获取联系人照片 */
	public Bitmap getuserpic(long photoid, int contactid) {
		Bitmap img;
		// Only a positive photo id leads to reading the photo stream, and that stream is looked up
		// by contact id.
		if (photoid > 0) {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
					contactid);
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
					getContentResolver(), uri);
			img = BitmapFactory.decodeStream(input);
			// Close errors are ignored because the bitmap is already decoded.
			try {
				input.close();
			} catch (Exception e) {
			}
		} else {
			img = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_icon);
		}
		return img;
	}

	/**
	 * A tap on either the hang-up row or its image behaves like message 11: end the call through
	 * ITelephony, and close the screen only if that does not throw.
	 */
	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.end_call_rel:
			case R.id.end_call_img:// 挂断
				getTelephony();
				try {
					iTelephony.endCall();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				OnCallActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so MobclickAgent sees the screen's resume and pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 用于Android2.3及2.3以上的版本上
	 */
	private void answerIncome() {
		// Answers by imitating a wired headset: a hook press and release, a plug event with state
		// 1, another press and release, then an unplug with state 0. Each broadcast is ordered and
		// reaches only receivers holding CALL_PRIVILEGED.
		try {
			Log.e("autoanser", "用于Android2.3及2.3以上的版本上");
			Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent btnDownKey = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_HEADSETHOOK);
			btnDown.putExtra(Intent.EXTRA_KEY_EVENT, btnDownKey);
			sendOrderedBroadcast(btnDown, "android.permission.CALL_PRIVILEGED");
			// ......发送按下否钩松开按钮的广播
			Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent btnUpKey = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			btnUp.putExtra(Intent.EXTRA_KEY_EVENT, btnUpKey);
			sendOrderedBroadcast(btnUp, "android.permission.CALL_PRIVILEGED");
			Intent headSetUnPluggedintent = new Intent(
					Intent.ACTION_HEADSET_PLUG);
			// FLAG_RECEIVER_REGISTERED_ONLY limits the plug broadcast to receivers registered at
			// runtime, excluding manifest-declared ones.
			headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			headSetUnPluggedintent.putExtra("state", 1); // 0代表未插入、1代表已插入
			headSetUnPluggedintent.putExtra("microphone", 1);
			headSetUnPluggedintent.putExtra("name", "Headset");
			sendOrderedBroadcast(headSetUnPluggedintent,
					"android.permission.CALL_PRIVILEGED");

			Intent headSetUnPluggedintentDown = new Intent(
					Intent.ACTION_MEDIA_BUTTON);
			KeyEvent headSetUnPluggedintentDownKey = new KeyEvent(
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
			headSetUnPluggedintentDown.putExtra(Intent.EXTRA_KEY_EVENT,
					headSetUnPluggedintentDownKey);
			sendOrderedBroadcast(headSetUnPluggedintentDown,
					"android.permission.CALL_PRIVILEGED");

			Intent headSetUnPluggedintentUp = new Intent(
					Intent.ACTION_MEDIA_BUTTON);
			KeyEvent headSetUnPluggedintentUpKey = new KeyEvent(
					KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
			headSetUnPluggedintentUp.putExtra(Intent.EXTRA_KEY_EVENT,
					headSetUnPluggedintentUpKey);
			sendOrderedBroadcast(headSetUnPluggedintentUp,
					"android.permission.CALL_PRIVILEGED");
			Intent headSetUnPluggedintent1 = new Intent(
					Intent.ACTION_HEADSET_PLUG);
			headSetUnPluggedintent1.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			headSetUnPluggedintent1.putExtra("state", 0); // 0代表未插入、1代表已插入
			headSetUnPluggedintent1.putExtra("microphone", 1);
			headSetUnPluggedintent1.putExtra("name", "Headset");
			sendOrderedBroadcast(headSetUnPluggedintent1,
					"android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
			e.printStackTrace();
			// If any send throws, the fallback is a single hook-release broadcast with no
			// permission requirement.
			Intent mediaButtonIntent = new Intent(
					Intent.ACTION_MEDIA_BUTTON);
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT,
					keyEvent);
			sendOrderedBroadcast(mediaButtonIntent, null);
		}
	}

}
