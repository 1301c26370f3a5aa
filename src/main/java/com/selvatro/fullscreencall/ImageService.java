/*
 * Downloads wallpaper files one message at a time on a background HandlerThread, while reporting
 * start, progress and finish to the main thread through a Handler. enqueue adds a message keyed by
 * the item's id and records the item in WallpaperApp's listCache. startDownload shows a
 * notification, holds a wake lock during the transfer and writes to a temporary file that is moved
 * into place when complete. Bound clients set a TransferListener to receive progress.
 * startForeground and stopForeground are looked up by reflection and left null when absent.
 */
package com.selvatro.fullscreencall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.selvatro.fullscreencall.core.AppConfig;
import com.selvatro.fullscreencall.core.DownloadListener;
import com.selvatro.fullscreencall.core.StoragePaths;
import com.selvatro.fullscreencall.core.TransferListener;
import com.selvatro.fullscreencall.download.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.apache.http.HttpEntity;

public class ImageService extends Service {
	private static final Class[] startForegroundSignature = new Class[] { Integer.TYPE, Notification.class };
	private static final Class[] stopForegroundSignature = new Class[] { Boolean.TYPE };
	private static final Class[] booleanSignature = new Class[] { Boolean.TYPE };
	private final IBinder binder = new LocalBinder(this);

	Intent notifyIntent;
	PendingIntent contentIntent;

	TransferListener listener;
	private volatile ServiceHandler serviceHandler;
	/**
	 * Created while the service object is being built on the main thread, so the runnables posted
	 * to it run there.
	 */
	private Handler handler = new Handler();
	private volatile Looper looper;
	
	private Method setForegroundMethod; 
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	private Object[] startArgs = new Object[2];
	private Object[] stopArgs = new Object[1];
	private Object[] cancelArgs = new Object[1];
	
	Notification notification;
	private NotificationManager notificationManager;
	
	/**
	 * Returns false without writing when there is no entity or the content length is not positive,
	 * which includes an unknown length of -1. Spaces in the address are sent as %20. Bytes go to
	 * name plus ".tmp" and are moved to the final name only after the whole stream has been read,
	 * so a partial file never carries the final name. For example, a 3000-byte body posts progress
	 * at 1024, 2048 and 3000.
	 */
	private boolean downloadFile(final AppConfig cfg, Context context, String address, File file, String name, DownloadListener listener) {
		int count;
		String realAddress = address.replace(" ", "%20");
		FileOutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			
			HttpEntity entity = Tools.connectToURL(context,realAddress);

			if (entity == null){
				return false;
			}
			long len = entity.getContentLength();
			if (len <= 0){			
					return false;
			}
			if (!file.exists()) {
				file.mkdirs();
			}

			outputStream = new FileOutputStream(new File(file, name + ".tmp"));
			inputStream = entity.getContent();
			long total = 0L;
			
			byte[] buffer = new byte[1024];
			while ((count = inputStream.read(buffer)) != -1) {
				total += count;
				
				if (listener != null) {
					handler.post(new ProgressRunnable(this, listener, cfg, len, total));
				}
				outputStream.write(buffer, 0, count);
			}
			outputStream.flush();
			File tmpFile = new File(file, name + ".tmp");
			File targetFile = new File(file, name);
			Tools.moveTo(targetFile, tmpFile);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			File tmpFile = new File(file, name + ".tmp");
			tmpFile.delete();
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				return false;
			} catch (IOException ignored) {
				return false;
			}
		} finally {
			File tmpFile = new File(file, name + ".tmp");
			tmpFile.delete();
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ignored) {
			}
		}
		
	}

	final void showForeground() {
		NotificationManager manager = (NotificationManager) getSystemService("notification");
		// 0x10 is Notification.FLAG_AUTO_CANCEL; 4666 is the id shared by every notify and cancel
		// in this service, so each call replaces the previous notification.
		notification.flags |= 0x10;
		manager.notify(4666, notification);
	}

	protected final void startDownload(AppConfig cfg) {
		if (cfg == null)
			return;

		// Setting flags to 2 (Notification.FLAG_ONGOING_EVENT) first clears any earlier flags
		// before auto-cancel is added.
		notification.flags = 2;
		notification.defaults = 0;
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = "开始下载";
		CharSequence contentText = "已下载：0%";
		notification.setLatestEventInfo(this, "正在下载:" + cfg.title, contentText,contentIntent);
		NotificationManager manager = (NotificationManager) getSystemService("notification");
		notification.flags |= 0x10;
		manager.notify(4666, notification);

		handler.post(new DownloadStartRunnable(this, cfg));
		String str = StoragePaths.getFilePath(cfg);
		File targetFile = new File(str);
		str = targetFile.getName();
		File parentDir = targetFile.getParentFile();
		String url = cfg.getUrl();
		Context context = getApplicationContext();

		PowerManager powerManager = (PowerManager) getSystemService("power");
		// Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running during the
		// transfer; it is released right after downloadFile returns.
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(1,ImageService.class.getSimpleName());
		if (wakeLock != null)
			wakeLock.acquire();
		// The boolean result is not checked, so the finish runnable is posted whether or not the
		// download succeeded.
		downloadFile(cfg, context, url, parentDir,str, listener);
		
		if (wakeLock != null)
			wakeLock.release();

		handler.post(new DownloadFinishRunnable(this, cfg));
		
	}

	/**
	 * Lets ServiceHandler run on the worker thread that onCreate starts.
	 */
	static Looper getLooper(ImageService service) {
		return service.looper;
	}

	public final void setListener(TransferListener listener) {
		this.listener = listener;
	}

	final void stopForegroundService() {
		// When stopForeground exists, it is called with true so the notification is removed along
		// with the foreground state.
		if (stopForegroundMethod != null) {
			stopArgs[0] = Boolean.TRUE;
			try {
				stopForegroundMethod.invoke(this, stopArgs);
			} catch (Exception e) {
				// Should not happen.
			}
		} else {
			// Cancel the notification before changing the foreground state.
			notificationManager.cancel(4666);
			cancelArgs[0] = Boolean.FALSE;
			Method foregroundMethod = setForegroundMethod;
			Object[] foregroundArgs = cancelArgs;
			try {
				foregroundMethod.invoke(this, foregroundArgs);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Message what is the item id, so an id that already has a pending message is dropped and the
	 * cache is not touched. The -1 message is removed and sent again after the new one, so only
	 * one -1 message stays queued and it always comes after the newest download.
	 */
	public final void enqueue(AppConfig config) {
		Message msg = serviceHandler.obtainMessage();
		msg.obj = config;
		msg.what = config.getId();
		if (!serviceHandler.hasMessages(config.getId())) {
			WallpaperApp.getInstance().listCache.put(config.getId(), config);
		} else {
			return;
		}
		if (serviceHandler.hasMessages(-1))
			serviceHandler.removeMessages(-1);
		serviceHandler.sendMessage(msg);
		serviceHandler.sendEmptyMessage(-1);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Priority 10 is Process.THREAD_PRIORITY_BACKGROUND; the thread must be started before
		// getLooper below is called, since the looper only exists once it runs.
		HandlerThread thread = new HandlerThread("IntentService[ImageService]", 10);

		thread.start();
		notificationManager = (NotificationManager) getSystemService("notification");
		notification = new Notification(R.drawable.downloading,"", System.currentTimeMillis());
		try {
			startForegroundMethod = getClass().getMethod("startForeground",startForegroundSignature);
			stopForegroundMethod = getClass().getMethod("stopForeground",stopForegroundSignature);
		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			startForegroundMethod = stopForegroundMethod = null;
		}
		looper = thread.getLooper();
		// The handler is created after looper is set, because getLooper(ImageService) hands that
		// looper to ServiceHandler.
		serviceHandler = new ServiceHandler(this, (byte) 0);
		notifyIntent = new Intent(getApplicationContext(), DownActivity.class);
		// Tapping the download notification opens DownActivity.
		contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	@Override
	public void onDestroy() {
		// Quitting the looper ends the worker thread, and any downloads still queued are dropped.
		looper.quit();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			if (intent.getIntExtra("msg", -1) == 0) {
			} else if (intent.getIntExtra("msg", -1) == 1) {
			
			} else if (intent.getIntExtra("msg", -1) == -1) {
			}
		}
	}
	
	

}
