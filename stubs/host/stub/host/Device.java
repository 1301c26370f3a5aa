package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's telephony service (see README): answering (with the headset button) or
 * ending a call moves the call state, which broadcasts PHONE_STATE as a phone does; its system binds the app's services.
 * Needs DeviceRunner.
 */
public class Device implements ITelephony {

	/** The phone's storage, kept in one place so paths the app holds in static fields stay valid. */
	public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

	/**
	 * Puts the device in place of the platform's telephony service, with its storage mounted and
	 * emptied.
	 */
	public static Device install() {
		Device device = new Device();
		TelephonyManager.setupITelephonyForTest(device);
		delete(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a phone on its mobile network, named as a phone names it
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(connectivity).setActiveNetworkInfo(mobile);
		bindServices();
		// the headset button: its release answers a ringing call; the phone's receiver holds the
		// permission that the app's broadcast asks for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PRIVILEGED");
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// kept unfinished: Robolectric holds one pending result per receiver, and the app
				// queues several of these ordered broadcasts at once
				goAsync();
				KeyEvent key = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && key.getAction() == KeyEvent.ACTION_UP
						&& manager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
					new Handler(Looper.getMainLooper()).post(() -> callState(TelephonyManager.CALL_STATE_OFFHOOK, null));
				}
			}
		}, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
		return device;
	}

	/** Lets bindService reach each service the app declares, as the phone's system does. */
	static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			ServiceInfo[] services = app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
			for (int i = 0; services != null && i < services.length; i++) {
				Class<? extends Service> type = Class.forName(services[i].name).asSubclass(Service.class);
				IBinder binder = Robolectric.buildService(type).create().get().onBind(new Intent(app, type));
				if (binder != null) {
					shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
							new ComponentName(app, type), binder);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/**
	 * A call comes in (RINGING, with its number) or the call state changes to the given one; the
	 * phone broadcasts PHONE_STATE.
	 */
	public static void callState(int state, String number) {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(manager).setCallState(state, number);
		String[] names = {TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING,
				TelephonyManager.EXTRA_STATE_OFFHOOK};
		// This is sent as a plain broadcast that any registered receiver gets, whereas Android
		// sends PHONE_STATE only to receivers holding READ_PHONE_STATE. names is indexed by the
		// CALL_STATE values 0, 1 and 2, so any other state throws.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, names[state])
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	@Override
	public boolean endCall() {
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		return true;
	}

	/** Refused, as since Android 2.3 only the system may answer through this service. */
	@Override
	public void answerRingingCall() {
		throw new SecurityException("Neither user nor current process has android.permission.MODIFY_PHONE_STATE.");
	}
}
