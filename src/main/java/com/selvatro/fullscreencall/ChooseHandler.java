/*
 * Receives the three page loaders' results on the main thread and tracks when all pages are done.
 * Each FIRST/SECOND/THIRD_LOADED message copies NumberInfo into ErrorItem rows, marks that page
 * loaded on ChooseActivity and, once all three flags are set, closes the progress dialog.
 * SHOW_PROGRESS opens the dialog only if some page is still missing, so a fast load never flashes
 * it.
 */
package com.selvatro.fullscreencall;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.selvatro.fullscreencall.adapter.ErrorListAdapter;
import com.selvatro.fullscreencall.entity.NumberInfo;
import com.selvatro.fullscreencall.model.ErrorItem;

import java.util.List;

/**
 * ChooseActivity's handler: fills a page with what its loader read (FIRST/SECOND/THIRD_LOADED,
 * msg.obj the NumberInfo list) and, 100 ms after the screen opens (435), shows a progress dialog
 * while pages still load, closed when all three have.
 */
class ChooseHandler extends Handler {
	static final int FIRST_LOADED = 1;
	static final int SECOND_LOADED = 2;
	static final int THIRD_LOADED = 3;
	static final int SHOW_PROGRESS = 435;

	private ChooseActivity activity;

	ChooseHandler(ChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_PROGRESS:
			// A finishing activity has no window to attach a dialog to, so the dialog is skipped
			// then.
			if (!allLoaded() && !activity.isFinishing()) {
				activity.progressDialog = ProgressDialog.show(activity, null, "正在读取号码，请稍候...");
			}
			// Returns rather than breaks, because the dismiss check below only matters after a
			// page arrives.
			return;
		case FIRST_LOADED:
			fill(activity.list1, activity.adapter1, activity.progressOne, (List<NumberInfo>) msg.obj);
			// The mark must come before the allLoaded check below; otherwise the last page to
			// arrive would not close the dialog.
			ChooseActivity.markFirstLoaded(activity);
			break;
		case SECOND_LOADED:
			fill(activity.list2, activity.adapter2, activity.progressTwo, (List<NumberInfo>) msg.obj);
			ChooseActivity.markSecondLoaded(activity);
			break;
		case THIRD_LOADED:
			fill(activity.list3, activity.adapter3, activity.progressThree, (List<NumberInfo>) msg.obj);
			ChooseActivity.markThirdLoaded(activity);
			break;
		default:
			// Unknown message codes are ignored without touching the dialog.
			return;
		}
		// progressDialog stays null when all pages arrived before SHOW_PROGRESS, so nothing is
		// dismissed then.
		if (allLoaded() && activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
	}

	private boolean allLoaded() {
		return activity.loaded1 && activity.loaded2 && activity.loaded3;
	}

	private static void fill(List list, ErrorListAdapter adapter, ProgressBar progress, List<NumberInfo> numbers) {
		for (NumberInfo info : numbers) {
			ErrorItem item = new ErrorItem();
			item.setName(info.getName());
			item.setNumber(info.getNumber());
			item.setLocation(info.getLocation());
			item.setContent(info.getContent());
			list.add(item);
		}
		adapter.notifyDataSetChanged();
		// Hides that page's own spinner even when the list came back empty.
		progress.setVisibility(View.GONE);
	}
}
