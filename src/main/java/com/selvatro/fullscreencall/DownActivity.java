/*
 * Lists wallpaper items on two pager pages, newest and hottest, each with its own PagePanel and
 * adapter. Data comes from caches held by WallpaperApp when they are non-empty, and otherwise from
 * loadPage calls that answer through onPageLoaded. Paging state lives in WallpaperApp: currentPage
 * tracks the newest list and currentTab the hottest. The activity binds to ImageService while
 * resumed so download progress reaches both adapters through onProgress. It also starts an image
 * pick with a crop sized to the screen, then opens PreviewActivity on the saved file.
 */
package com.selvatro.fullscreencall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selvatro.fullscreencall.adapter.ViewPagerAdapter;
import com.selvatro.fullscreencall.core.AppConfig;
import com.selvatro.fullscreencall.core.MemoryCache;
import com.selvatro.fullscreencall.core.StoragePaths;
import com.selvatro.fullscreencall.core.TransferListener;
import com.selvatro.fullscreencall.view.TabBar;
import com.selvatro.fullscreencall.view.TabSelectListener;
import com.stats.agent.StatsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, PageCallback, TransferListener, TabSelectListener, LoadListener {

	/**
	 * Set by pickImage before the crop request starts and read back in onActivityResult, so both
	 * must run on the same activity instance.
	 */
	String currentFileName;
	
	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private TabBar tabBar;
	private List pages;
	private PagePanel newestPage, hottestPage;
	
	private ServiceConnection connection = new ImageServiceConnection(this);
	public ImageService imageService;

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Finds one more than the highest number among files named with the two-character prefix, a
	 * number and ".jpg". For example, files with numbers 1 and 3 give 4, and an empty directory
	 * gives 1. Names of 6 characters or fewer, or whose middle part is not an integer, are
	 * ignored. The method returns an empty string when the directory is missing or not a
	 * directory.
	 */
	private static String getNextImageFileName() {
		File dir = new File(StoragePaths.imageDir);
		int i;
		String str ="";
		if ((!dir.exists()) || (!dir.isDirectory())) {
			return "";
		}
		i = 1;
		File[] files = dir.listFiles();
		for (int j = 0; (files != null) && (j < files.length); ++j) {
			File child = files[j];
			if (!child.isFile()) {
				continue;
			}
			String fileName = child.getName();
			int k = fileName.length();
			if ((k <= 6) || (!".jpg".equals(fileName.substring(k - 4)))
					|| (!"炫图".equals(fileName.substring(0, 2)))) {
				continue;
			}
			int number;
			try {
				number = Integer.parseInt(fileName.substring(2, k - 4));
			} catch (NumberFormatException e) {
				continue;
			}
			if (number >= i) {
				i = number + 1;
			}
		}
		return str + "炫图" + i + ".jpg";
	}

	private void refreshPages() {
		hottestPage.getAdapter().notifyDataSetChanged();
		newestPage.getAdapter().notifyDataSetChanged();
	}
	
	public final void pickImage() {
		// The screen size is used both as the crop aspect ratio and as the output size, so the
		// cropped image fills the display exactly.
		Display screenDisplay = getWindowManager().getDefaultDisplay();
		int screenWidth = screenDisplay.getWidth();
		int screenHeight = screenDisplay.getHeight();
		Intent intent = new Intent();
		intent.setAction("android.intent.action.GET_CONTENT");
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", screenWidth);
		intent.putExtra("aspectY", screenHeight);
		intent.putExtra("outputX", screenWidth);
		intent.putExtra("outputY", screenHeight);
		currentFileName = getNextImageFileName();
		intent.putExtra(
				"output",
				Uri.fromFile(new File(StoragePaths.imageDir + currentFileName)));
		intent.putExtra("outputFormat", "JPEG");
		// Request code 1 is the only code onActivityResult acts on.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 1 opens the preview, passing the file name chosen
		// in pickImage; a cancelled pick leaves nothing to preview.
		if ((resultCode == RESULT_OK) && (requestCode == 1)) {
			Intent intent = new Intent();
			intent.putExtra("filename", currentFileName);
			intent.setClass(this, PreviewActivity.class);
			startActivity(intent);
		}
	}


	
	@Override
	public final void onTabSelected(int position) {
		viewPager.setCurrentItem(position);
	}
	

	@Override
	public void onClick(View view) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Keeps the tab bar in step when the user swipes pages, the reverse of onTabSelected.
	 */
	@Override
	public void onPageSelected(int position) {
		tabBar.setCurrentTab(position);
	}

	@Override
	public final void onProgress(AppConfig cfg, long size, long total) {
		hottestPage.getAdapter().updateProgress(cfg, size, total);
		newestPage.getAdapter().updateProgress(cfg, size, total);
	}
	
	@Override
	public final void onPageLoaded(Object pair, int type, int currentPage, boolean success) {
		// typeAlt results go to the newest page and update currentPage; every other type goes to
		// the hottest page and updates currentTab.
		PagePanel pageToUpdate;
		if (type == WallpaperApp.typeAlt) {
			pageToUpdate = newestPage;
		} else {
			pageToUpdate = hottestPage;
		}
		
		MemoryCache cache = (MemoryCache)pair;
		// Page 1 replaces the adapter's contents, while later pages append to them. Notifications
		// are switched off while adding and fired once at the end.
		if (currentPage == 1) {
			if (success) {
				
				// A total below 10 means the first page was not full, so no further pages are
				// offered.
				if (cache.getTotalCount() < 10) {
					pageToUpdate.setNoMoreData();
				}
				if (type == WallpaperApp.typeAlt) {
					WallpaperApp.getInstance().currentPage = currentPage;
				} else {
					WallpaperApp.getInstance().currentTab = currentPage;
				}
				ItemAdapter adapter = pageToUpdate.getAdapter();
				adapter.setNotifyOnChange(false);
				adapter.clear();
				int count = cache.size();
				for (int i = 0; i < count; ++i) {
					adapter.add(cache.get(i));
				}
				adapter.notifyDataSetChanged();
			} else{
				showToast("获取列表信息失败");
				pageToUpdate.showLoadFailed();
			}
		} else {
			// Loading more is ended before checking success, so the footer state is cleared on
			// failure too.
			pageToUpdate.finishLoadingMore();
			if (!success) {
				showToast("获取第" + currentPage + "页列表信息失败");
			} else {	
				if (cache.getTotalCount() < 10) {
					pageToUpdate.setNoMoreData();
				}
				// An empty later page only shows a toast and leaves the page counter unchanged, so
				// the next loadMore asks for the same page again.
				if (cache.getTotalCount() == 0) {
					showToast("没有更多数据");
				} else {
					if (type == WallpaperApp.typeAlt) {
						WallpaperApp.getInstance().currentPage = currentPage;
					} else {
						WallpaperApp.getInstance().currentTab = currentPage;
					}
					ItemAdapter adapter = pageToUpdate.getAdapter();
					adapter.setNotifyOnChange(false);
					int count = cache.size();
					for (int i = 0; i < count; ++i) {
						AppConfig locAppItem = new AppConfig();
						locAppItem = cache.get(i);
						adapter.add(locAppItem);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public final void onUpdate() {
		refreshPages();
	}

	@Override
	public final void onLoadFinished(boolean result) {
		refreshPages();
		if (result) {
			showToast(getString(R.string.loading_more_success));
		} else {
			showToast(getString(R.string.loading_more_error));
		}
	}

	@Override
	public final void loadMore(int index) {
		switch (index) {
		case 1:
			WallpaperApp.getInstance().loadPage(WallpaperApp.typeAlt, WallpaperApp.getInstance().currentPage + 1, this);
			break;
		case 2:
			WallpaperApp.getInstance().loadPage(WallpaperApp.typeDefault, WallpaperApp.getInstance().currentTab + 1, this);
			break;
		default:break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down);
		
		viewPager = (ViewPager)findViewById(R.id.scroll_container);
		viewPager.setOnPageChangeListener(this);
		
		tabBar =(TabBar)findViewById(R.id.tab_bar);
		String[] tabTitles = { "最新", "最热" };
		tabBar.setTabs(tabTitles);
		tabBar.setOnTabSelectListener(this);
		
		newestPage = new NewestPagePanel(this, this);
		hottestPage = new HottestPagePanel(this, this);
		
		pages = new ArrayList();
		// The view ids 0 and 1 match the pager positions the tab bar switches between.
		newestPage.getView().setId(0);
		pages.add(newestPage.getView());
		hottestPage.getView().setId(1);
		pages.add(hottestPage.getView());
		pagerAdapter = new ViewPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		
		hottestPage.init();
		newestPage.init();
		
		newestPage.setListener(this);
		hottestPage.setListener(this);
		
		// Cached data is shown at once instead of being loaded again. A cached total that is not a
		// multiple of 10 (for example 25, remainder 5) means the last page was partial, so no more
		// pages are offered.
		if (WallpaperApp.getInstance().diskCache.getTotalCount() != 0) {
			ItemAdapter newestAdapter = newestPage.getAdapter();
			newestAdapter.setNotifyOnChange(false);
			int count = WallpaperApp.getInstance().diskCache.size();
			for (int i = 0; i < count; ++i) {
				newestAdapter.add(WallpaperApp.getInstance().diskCache.get(i));
			}
			newestAdapter.notifyDataSetChanged();
			if (WallpaperApp.getInstance().diskCache.getTotalCount() % 10 != 0) {
				newestPage.setNoMoreData();
			}
		} else {
			WallpaperApp.getInstance().loadPage(WallpaperApp.typeAlt, 1, this);
		}
		
		if (WallpaperApp.getInstance().memoryCache.getTotalCount() != 0) {
			ItemAdapter adapter = hottestPage.getAdapter();
			adapter.setNotifyOnChange(false);
			int count = WallpaperApp.getInstance().memoryCache.size();
			for (int i = 0; i < count; ++i) {
				adapter.add(WallpaperApp.getInstance().memoryCache.get(i));
			}
			adapter.notifyDataSetChanged();
			if (WallpaperApp.getInstance().memoryCache.getTotalCount() % 10 != 0) {
				hottestPage.setNoMoreData();
			}
		} else {
			WallpaperApp.getInstance().loadPage(WallpaperApp.typeDefault, 1, this);
		}
		
		Button btnHome = (Button)findViewById(R.id.home);
		btnHome.setOnClickListener(new HomeButtonListener(this));
		Button btnPick = (Button)findViewById(R.id.pick);
		btnPick.setOnClickListener(new PickButtonListener(this));
		
		// The service is started as well as bound, so it keeps running after onPause unbinds.
		startService(new Intent(this, ImageService.class));
		

		if (android.ad.e.a((Context) this).i()) {
			android.ad.e.a((Context) this).b(this);
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatsAgent.onPause(this);
		// The listener is cleared before unbinding so the service stops posting progress to a
		// paused activity. onResume binds again each time.
		if (imageService != null) {
			imageService.setListener(null);
		}
		this.unbindService(connection);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatsAgent.onResume(this);
		bindService(new Intent(this, ImageService.class), connection, Context.BIND_AUTO_CREATE);
		
		// Adapters are refreshed on resume to show any progress or data that changed while the
		// activity was paused.
		hottestPage.getAdapter().notifyDataSetChanged();
		newestPage.getAdapter().notifyDataSetChanged();
	}
	
	
}
