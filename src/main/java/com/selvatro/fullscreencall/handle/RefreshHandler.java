/*
 * Checks whether the local database version differs from the one reported online and, if so,
 * updates it in the background, reporting each stage with a toast. The constructor starts a worker
 * that reads both versions and posts CHECKDATAEND. handleMessage compares the versions and calls
 * autoUpdateDB, whose own worker posts UPDATEDATAEND carrying a Boolean result.
 */
package com.selvatro.fullscreencall.handle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selvatro.fullscreencall.util.LocalUtil;
import com.selvatro.fullscreencall.util.MySpData;
import com.selvatro.fullscreencall.util.OnlineUtil;
import com.selvatro.fullscreencall.util.Utils;

public class RefreshHandler extends Handler {
	private static final int CHECKDATAEND = 0;
	private static final int UPDATEDATAEND = 1;
	private Context mcontext;
	private String currentDataVersion="20120502";
	private String newestDataVersion = null;

	public RefreshHandler(Context mcontext) {
		this.mcontext = mcontext;
		doCheckDataUpdated();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case CHECKDATAEND:
			// A null newestDataVersion never equals the current version, so it also starts an
			// update.
			if (currentDataVersion.equals(newestDataVersion)) {

			} else {
				Utils.showMsg(mcontext, "发现新的归属地数据库，数据开始后台更新，请稍后");
				autoUpdateDB();
			}
			break;
		case UPDATEDATAEND:
			Boolean isSucceed = (Boolean) msg.obj;
			if (isSucceed) {
				Utils.showMsg(mcontext, "数据已更新到最新版本");
			} else {
				Utils.showMsg(mcontext, "更新失败");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Drops any pending message with the same what before queuing a new one, so at most one of
	 * each kind waits in the queue.
	 */
	public void sleep(int what, long delayMillis) {
		this.removeMessages(what);
		sendMessageDelayed(obtainMessage(what), delayMillis);
	}

	private void doCheckDataUpdated() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				currentDataVersion=LocalUtil.getCurrentDbVer();
				newestDataVersion=OnlineUtil.getIsUpdated(mcontext);
				sleep(CHECKDATAEND, 0);
			}
		}).start();
	}

	public void autoUpdateDB() {
		// The update runs only when the stored preference allows it; otherwise only the earlier
		// toast appears.
		boolean type=MySpData.getIsUpdateLocation(mcontext);
		if(type){
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean isSucceed = OnlineUtil.updateData(mcontext, null);
					Message msg = new Message();
					msg.obj = isSucceed;
					msg.what = UPDATEDATAEND;
					sendMessage(msg);
				}
			}).start();
		}
	}
}
