/*
 * Shows or hides the full-screen CallScreen overlay in response to outgoing-call and phone-state
 * broadcasts. An outgoing call is shown only when "CheckBox2" is on and airplane mode is off.
 * Every other action is handled by the current TelephonyManager call state: idle hides the
 * overlay, ringing shows the incoming number, off-hook notifies CallScreen. Numbers are cut down
 * to digits and kept in a static field shared across receiver instances.
 */
package com.selvatro.fullscreencall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class OutCallReceiver extends BroadcastReceiver{
	Context context;
	/**
	 * Static so the last normalized number outlives the single receiver instance that set it.
	 */
	static String lastNumber="";
    /**
     * Keeps only the characters '0' to '9', so a null input yields "". For example, "+86
     * 138-0013-8000" becomes "8613800138000", which has 13 digits and starts with "861", so a "+"
     * is put back in front.
     */
    private static String normalizeNumber(String number)
    {	     	
    	String result="";
    	for(int i=0;number!=null&&i<number.length();i++){
    		String s=number.substring(i,i+1);
    		if(s.compareTo("0")>=0&&s.compareTo("9")<=0){
    			result+=s;
    		}
    	}
    		
    	if(result.length()==13&&result.startsWith("861")){
    		result="+"+result;
    	}
    	return result;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		String action=null;
		boolean showIncome=false;
		boolean showOutgo=false;		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Both switches default to on when the user has never opened the settings screen.
		showIncome= prefs.getBoolean("CheckBox1",true); 
		showOutgo= prefs.getBoolean("CheckBox2",true);
		if(intent==null||intent.getAction()==null) return;
				
		action=intent.getAction();
		if(action.equals(Intent.ACTION_NEW_OUTGOING_CALL)){
			String num="";
			// An AIRPLANE_MODE_ON value of 0 means airplane mode is off; the default of 0 treats a
			// missing setting the same way.
			if(showOutgo&&Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0)==0){
				num=intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				lastNumber=normalizeNumber(num);
				CallScreen.getInstance(context).show(lastNumber,false);
			}
		}else{
			// Any other action is handled by reading the live call state rather than an extra from
			// the intent.
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String num="";
			int state=manager.getCallState();	
			switch(state){
			case TelephonyManager.CALL_STATE_IDLE:
				CallScreen.getInstance(context).hide();
				// "CheckBox4" defaults to on. The task gets this receiver and runs off the
				// broadcast thread.
				if(prefs.getBoolean("CheckBox4",true)){	
					Thread t=new Thread(new CallEndTask(this));
					
					t.start();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if(showIncome){
					num=intent.getStringExtra("incoming_number");
					lastNumber=normalizeNumber(num);
					CallScreen.getInstance(context).show(lastNumber,true);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				CallScreen.getInstance(context);
				CallScreen.onOffHook();
				break;
			}
		}
	}	

	
}
