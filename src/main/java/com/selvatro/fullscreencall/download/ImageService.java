/*
 * Downloads wallpaper images in a bound service and reports progress through one shared status-bar
 * notification and an optional listener. A client in the same process reaches the instance through
 * ImageServerBinder, then calls downloadWallpaper, which queues a message keyed by the image id on
 * DownloadHandler, followed by a trailing UNKNOW message. Handling an id message starts a new
 * thread running onDownloadImage, which shows the notification, holds a partial wake lock around
 * downloadImage and posts start, progress and completion callbacks to mUiHandler. The shared
 * PicOnlineActivity instance's downloadList gains an entry when an image is queued and loses it on
 * cancel or completion.
 */
package com.selvatro.fullscreencall.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;

import com.selvatro.fullscreencall.R;
import com.selvatro.fullscreencall.entity.PicMarket;
import com.selvatro.fullscreencall.ui.PicOnlineActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.apache.http.HttpEntity;

public class ImageService extends Service {

	 /**
	  * One notification id is shared by every download, so a later download's text replaces an
	  * earlier one's in the same status-bar entry.
	  */
	 private static final int NOTIFY_ID = 4666; // 通知的id
	    /**
	     * UNKNOW is both the default when the "msg" extra is absent and the what-code of the
	     * sentinel message that ends foreground mode after queued downloads.
	     */
	    private static final int UNKNOW = -1,
	            SET_WALLPAPER = 0,
	            DOWNLOAD_WALLPAPER = 1,
	            CANCEL_DOWNLOAD = 2;

	 private static final Class<?>[] mSetForegroundSignature = new Class[] {
	        boolean.class
	    };
	    private static final Class<?>[] mStartForegroundSignature = new Class[] {
	        int.class, Notification.class
	    };
	    private static final Class<?>[] mStopForegroundSignature = new Class[] {
	        boolean.class
	    };

	    private NotificationManager mNM;
	    private Method mSetForeground;
	    private Method mStartForeground;
	    private Method mStopForeground;
	    private Object[] mSetForegroundArgs = new Object[1];
	    private Object[] mStartForegroundArgs = new Object[2];
	    private Object[] mStopForegroundArgs = new Object[1];

	    PendingIntent contentIntent;
	    Intent intent;
	    private NotificationManager mNotificationManager;
	    private Notification mNotification;

	    /**
	     * Any exception thrown by the reflective call is swallowed, so callers get no signal of
	     * failure.
	     */
	    void invokeMethod(Method method, Object[] args) {
	        try {
	            method.invoke(this, args);
	        } catch (Exception e) {

	        }
	    }

	    /**
	     * Posts the shared mNotification under NOTIFY_ID with auto-cancel added; the id and
	     * notification parameters are not read, so callers must update mNotification first, as the
	     * progress runnable does.
	     */
	    void startForegroundCompat(int id, Notification notification) {
	        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	        mNotificationManager.notify(NOTIFY_ID, mNotification);
	    }

	    void cancelNotifi() {
	        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        mNotificationManager.cancel(NOTIFY_ID);
	    }

	    /**
	     * When stopForeground was found in onCreate, it is called with true; otherwise the
	     * notification with this id is cancelled and false is passed through invokeMethod.
	     */
	    void stopForegroundCompat(int id) {
	        if (mStopForeground != null) {
	            mStopForegroundArgs[0] = Boolean.TRUE;
	            try {
	                mStopForeground.invoke(this, mStopForegroundArgs);
	            } catch (Exception e) {
	            }
	        } else {
	            mNM.cancel(id);
	            mSetForegroundArgs[0] = Boolean.FALSE;
	            invokeMethod(mSetForeground, mSetForegroundArgs);
	        }

	    }


    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[ImageService]",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This single Notification object is mutated in place by showNotify and the progress
        // runnables for every later download.
        mNotification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
        try {
            // Looked up by reflection so stopForegroundCompat can choose its branch; on
            // NoSuchMethodException both fields are cleared.
            mStartForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            mStopForeground = mStartForeground = null;
            return;
        }

        mServiceLooper = thread.getLooper();
        // The no-argument Handler constructor binds to the current thread's looper, the main
        // thread for onCreate; downloads still run off it because handleMessage starts a new
        // thread for each.
        mDownloadHandler = new DownloadHandler();
        intent = new Intent(getApplicationContext(), Notification.class);
        // FLAG_UPDATE_CURRENT lets repeat calls reuse the same PendingIntent, which becomes the
        // click action of every notification update.
        contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);


        if (intent != null && intent.getIntExtra("msg", UNKNOW) != UNKNOW) {

            switch (intent.getIntExtra("msg", UNKNOW)) {


                case SET_WALLPAPER:

                    break;
                case DOWNLOAD_WALLPAPER:

                    break;
             

            }

        }

    }

    @Override
    public void onDestroy() {
        mServiceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Local binder: clients cast it to ImageServerBinder and call getService to reach this
     * instance directly.
     */
    private final IBinder mBinder = new ImageServerBinder();

    public class ImageServerBinder extends Binder {

        public ImageService getService() {
            return ImageService.this;
        }
    }

    private boolean downloadImage(final PicMarket image, final Context context, String requestURL,
                                  File dir, String name, final IDownloading listener) {
        FileOutputStream fos = null;
        InputStream is = null;
        // Only spaces are percent-encoded; for example "a b.jpg" becomes "a%20b.jpg" and other
        // characters pass through unchanged.
        requestURL = requestURL.replace(" ", "%20");
        try {
            HttpEntity entity = Tools.connectToURL(context, requestURL);
            if (entity != null) {
                final long length = entity.getContentLength();
                // A content length of zero or less, including an unknown length reported as
                // negative, is treated as failure; the progress percentage divides by this value.
                if (length > 0) {

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // The body is written under the name plus ".tmp" while the stream is read, so
                    // a partial body stays under the temporary name.
                    File file = new File(dir, name + ".tmp");
                    fos = new FileOutputStream(file);
                    is = entity.getContent();
                    long temp = 0;
                    byte[] b = new byte[1024];
                    int j = 0;
                    while ((j = is.read(b)) != -1) {
                        temp += j;
                        // temp keeps changing, so each runnable captures its own final copy of the
                        // running total.
                        final long temp1 = temp;
                        if (listener != null) {
                            // One runnable is posted per chunk of at most 1024 bytes, so progress
                            // reaches the UI thread in order but may lag the download.
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloading(image, length, temp1);
                                    int rate = 0;
                                    // Multiplying before dividing keeps integer precision: 51200
                                    // of 204800 bytes gives 5120000 / 204800 = 25.
                                    rate = (int) ((temp1 * 100) / length);
                                    String contentText = "已下载:" + rate + "%";
                                    mNotification.setLatestEventInfo(ImageService.this, "正在下载:"
                                            + image.getName(), contentText, contentIntent);
                                    startForegroundCompat(NOTIFY_ID, mNotification);
                                }
                            });


                        }
                        fos.write(b, 0, j);
                    }
                    fos.flush();
                    // Called with the final file first and the temporary file second.
                    Tools.moveTo(new File(dir, name), new File(dir, name + ".tmp"));


                    return true;
                } else {
                    File file = new File(dir, name + ".tmp");
                    file.delete();
                    return false;
                }

            } else {
                File file = new File(dir, name + ".tmp");
                file.delete();
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on every path, including after return true, so the .tmp name
            // is deleted and both streams closed each time; close errors are ignored.
            File file = new File(dir, name + ".tmp");
            file.delete();
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }

        }
        return false;
    }


    /**
     * Created when the service object is constructed, so it posts to that thread's looper, the
     * main thread for a framework-created service.
     */
    private Handler mUiHandler = new Handler();

    /**
     * Runs on a worker thread started by DownloadHandler; a null image does nothing.
     */
    protected void onDownloadImage(final PicMarket image) {


        if (image != null) {
            showNotify(image);

            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageDownloadListener != null) {
                        imageDownloadListener.onStartDownload(image);
                    }
                }
            });
            File file = new File(WallpaperImageManager.getImageFilePath(image));
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off, held only around
            // the download call.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ImageService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }

            // The boolean result is not used; success is judged afterwards by
            // WallpaperImageManager.isDownloaded.
            downloadImage(image, getApplicationContext(), image.getBmp_url(),
                    file.getParentFile(), file.getName(), imageDownloadListener);
            if (wakeLock != null) {
                wakeLock.release();
            }

            // Posted after the download returns, so it runs after every progress runnable posted
            // for this image.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    PicOnlineActivity.getInstance().downloadList.remove(Integer.valueOf(image.getId()));
                    if (imageDownloadListener != null) {
                        imageDownloadListener.onDownloadCompleted(image,
                                WallpaperImageManager.isDownloaded(image));
                        cancelNotifi();
                    } else {


                        // Without a listener, the outcome is shown as a toast through the shared
                        // activity instance.
                        if (WallpaperImageManager.isDownloaded(image)) {

                         
                            PicOnlineActivity.getInstance().showToast(R.string.down_succeed);

                        } else {

                           
                            PicOnlineActivity.getInstance().showToast(R.string.down_fail);

                        }

                        cancelNotifi();

                    }

                }
            });
        }
    }

    private volatile Looper mServiceLooper;
    private volatile DownloadHandler mDownloadHandler;

    private final class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // The sentinel sits behind the queued download messages, so it is handled once every
            // message ahead of it has been handled.
            if (msg.what == UNKNOW) {

                stopForegroundCompat(NOTIFY_ID);
            } else {
                // Each download gets its own thread, so several images may download at once and
                // all update the single shared notification.
                final PicMarket picMarket = (PicMarket) msg.obj;
                Thread mythread = new Thread() {
                    public void run() {
                        onDownloadImage(picMarket);
                    }
                };
                mythread.start();
            }


        }
    }

    /**
     * The message's what is the image id, so pending requests can be found or removed per image;
     * onCreate must have created the handler first.
     */
    public void downloadWallpaper(PicMarket picMarket) {
        Message msg = mDownloadHandler.obtainMessage();
        msg.obj = picMarket;
        msg.what = picMarket.getId();

        // An image whose message is still queued is ignored; once its message is handled, the same
        // id can be queued again.
        if (!mDownloadHandler.hasMessages(picMarket.getId())) {
            PicOnlineActivity.getInstance().downloadList.put(picMarket.getId(), picMarket);
            // The old sentinel is removed and a new one sent after the new message, so only one
            // sentinel stays pending, at the end of the queue.
            if (mDownloadHandler.hasMessages(UNKNOW)) {
                mDownloadHandler.removeMessages(UNKNOW);
            }

            mDownloadHandler.sendMessage(msg);
            mDownloadHandler.sendEmptyMessage(UNKNOW);

        }
    }

    public void cancelDownload(PicMarket image) {
        // Removes only a still-queued request; a download already handed to its thread keeps
        // running.
        mDownloadHandler.removeMessages(image.getId());
        PicOnlineActivity.getInstance().downloadList.remove(Integer.valueOf(image.getId()));

    }

    private OnImageDownloadListener imageDownloadListener;

    /**
     * Setting null switches completion reporting from callbacks to toasts.
     */
    public void setImageDownloadListener(OnImageDownloadListener imageDownloadListener) {
        this.imageDownloadListener = imageDownloadListener;
    }

    private void showNotify(PicMarket image) {
        // Resets the shared notification to a fresh 0% state for the new image before posting it
        // under NOTIFY_ID.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotification.defaults = 0;
        mNotification.icon = android.R.drawable.stat_sys_download;
        mNotification.tickerText = "开始下载";
        mNotification.setLatestEventInfo(this, "正在下载:" + image.getName(), "已下载：" + 0
                + "%", contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }



}
