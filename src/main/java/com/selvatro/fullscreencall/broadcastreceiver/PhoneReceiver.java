/*
 * Opens a full-screen call screen for outgoing and incoming calls when MySpData.getIsShowPic is
 * true. The first outgoing-call or ringing event of a call saves the number in mcontactinfo, sets
 * mflag, lifts the keyguard and starts OnCallActivity, then clears isoncall so repeated broadcasts
 * do nothing. An idle call state finishes the activity held in ac, restores the keyguard and sets
 * isoncall again. State that must last across broadcasts is kept in static fields.
 */
package com.selvatro.fullscreencall.broadcastreceiver;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selvatro.fullscreencall.entity.ContactInfo;
import com.selvatro.fullscreencall.ui.OnCallActivity;
import com.selvatro.fullscreencall.util.MySpData;

public class PhoneReceiver extends BroadcastReceiver {

	private final String TAG = "PhoneReceiver";

	public static ContactInfo mcontactinfo;
	public static int mflag = 0;// 0 表示为呼出电话 1 表示呼入电话
	public static boolean isShowpic = false;

	public static boolean isShowIcon = false;
	public static boolean isShowLocation = false;
	
	/**
	 * True while no call screen is open; it is set again when a phone-state broadcast reports off
	 * hook or idle, or when an outgoing-call broadcast finds the phone idle.
	 */
	private static boolean isoncall = true;

	private static KeyguardManager.KeyguardLock keyguardLock = null;

	// 挂机时关闭该activity
	public static Activity ac = null;

	private Context mcontext;
	private String outnumber;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mcontext = context;

		isShowpic = MySpData.getIsShowPic(mcontext);

		if (!isShowpic) {
			return;
		}

		// Every other action is treated as a phone-state change, whose state is read from
		// TelephonyManager rather than from the intent.
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// 拨号广播
			
			boolean isAirplaneMode = (Settings.System.getInt(
          	      context.getContentResolver(), 
          	      Settings.System.AIRPLANE_MODE_ON, 0) != 0);  
			if (isAirplaneMode) {
				return;
			}
			
			outnumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			Log.d("PhoneReceiver", "call OUT:" + outnumber);
			
			if(isoncall){
				mcontactinfo = new ContactInfo();
				mcontactinfo.setNumber(outnumber);
				
				disableKeyguard();
				GotoActivity();
				isoncall = false;
				mflag = 0;
			}
			else{				
				// 判断电话状态
				TelephonyManager mTelephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
	
				// With a screen already open, a further outgoing-call broadcast acts only when the
				// phone is idle, closing ac and restoring the keyguard.
				switch (mTelephonyManager.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					// 有电话拨入
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// 摘机 拨出电话
	
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					// 挂机
					isoncall = true;
					reenableKeyguard();
					if(ac != null){
						ac.finish();
						ac = null;
					}
					break;
				}
			}

			
		} else {
			// 判断电话状态
			TelephonyManager mTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			switch (mTelephonyManager.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				// 响铃 有电话拨入
				String inNumber = intent.getStringExtra("incoming_number");
				inNumber = getRealCallNumber2(inNumber);
				if (isoncall) {
					mcontactinfo = new ContactInfo();
					isoncall = false;
					mcontactinfo.setNumber(inNumber);
					
					disableKeyguard();
					GotoActivity();
					mflag = 1;
				}

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 摘机 接听状态
				isoncall = true;
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// 挂机
				if(ac != null){
					ac.finish();
					ac = null;
				}
				isoncall = true;
				reenableKeyguard();
				
				break;
			}
		}
	}

	/**
	 * Keeps only the digits 0 to 9 and puts a plus before a 13-digit result that starts with 861;
	 * for example "+86 100 0000 0000" gives "8610000000000", which becomes "+8610000000000". A
	 * null number gives an empty string.
	 */
	String getRealCallNumber2(String number) {

		String real = "";
		for (int i = 0; (number != null) && (i < number.length()); i++) {

			String subOne = number.substring(i, i + 1);
			// 只保留 0 到 9 的数字
			if (subOne.compareTo("0") >= 0 && subOne.compareTo("9") <= 0) {
				real += subOne;
			}
		}

		if ((real.length() == 13) && real.startsWith("861")) {
			real = "+" + real;
		}
		return real;
	}

	// 解锁
	private void disableKeyguard() {
		KeyguardManager km = (KeyguardManager) mcontext
				.getSystemService(Context.KEYGUARD_SERVICE);
		// The lock is only taken when the keyguard blocks input, and the same KeyguardLock is
		// reused until reenableKeyguard releases it.
		if (km.inKeyguardRestrictedInputMode()) {
			if (keyguardLock == null) {
				keyguardLock = km.newKeyguardLock("");
			}
			keyguardLock.disableKeyguard();
		}
	}

	private void reenableKeyguard() {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
	}

	private void GotoActivity() {
		// Starts OnCallActivity from a new thread after 500 ms; FLAG_ACTIVITY_NEW_TASK is needed
		// because the receiver's context is not an activity.
		Thread thread = new Thread() {
			public void run() {
				try {				
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(mcontext, OnCallActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mcontext.startActivity(intent);
			}
		};
		thread.start();
	}
}
