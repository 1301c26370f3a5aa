/*
 * Shows one online picture category in a paged grid. onCreate takes the PicMarket from the "PM"
 * extra, sets the title and starts AsyncLoadOnlImage for page 1 with 12 items. Stopping a scroll
 * at the last item loads the next page. The adapter and the latest instance are static, so other
 * classes can reach them. mImageService is bound in onResume, unbound in onPause, and handed to
 * the adapter once connected. On onlhandle, message 0 refreshes the grid and message 1 shows a
 * notice that the bottom has been reached.
 */
package com.selvatro.fullscreencall.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatro.fullscreencall.R;
import com.selvatro.fullscreencall.adapter.PicOnlAdapter;
import com.selvatro.fullscreencall.async.AsyncLoadOnlImage;
import com.selvatro.fullscreencall.download.ImageService;
import com.selvatro.fullscreencall.entity.ContactInfo;
import com.selvatro.fullscreencall.entity.PicMarket;
import com.selvatro.fullscreencall.util.Utils;
import com.mobclick.android.MobclickAgent;
import com.nono.TheConnect;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 在线分类图片界面
 */
public class PicOnlineActivity extends Activity {

	private int cateId;
	private Bundle bundle;
	private PicMarket pm;
	private GridView onlGv;
	private View onlLoadView;
	private TextView title;
	/**
	 * page starts at 1 and only grows; count is the page size sent with every request.
	 */
	private int page = 1;
	private int count = 12;
	/**
	 * Static, and replaced by each new instance in findViewById.
	 */
	public static PicOnlAdapter onlAdapter;
	public ImageService mImageService;
	public ConcurrentHashMap<Integer, PicMarket> downloadList;
	private LinearLayout tuijian_lin;
	private ImageView piconline_back;

	/**
	 * Passed to the adapter in findViewById; message 0 redraws the grid and message 1 shows the
	 * end-of-list notice.
	 */
	public Handler onlhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				onlAdapter.notifyDataSetChanged();
			else if (msg.what == 1) {
				Utils.showMsg(PicOnlineActivity.this, "已到底部");
			}
		}
	};

	public void showToast(int resId) {
		Toast.makeText(this.getApplicationContext(), getString(resId),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Last created instance, set in onCreate and never cleared here.
	 */
	private static PicOnlineActivity appInstance;

	public static PicOnlineActivity getInstance() {
		return appInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlpicmarket);
		downloadList = new ConcurrentHashMap<Integer, PicMarket>(4);
		appInstance = this;
		bundle = this.getIntent().getExtras();
		if (null != bundle) {
			pm = (PicMarket) bundle.getSerializable("PM");
			// cateId is the category id sent with every page request.
			cateId = pm.getId();
		}
		findViewById();
		initView();
		setListener();

	}

	/** 加载图片 */
	private void loadLocImage(int cateId, int p, int c) {
		new AsyncLoadOnlImage(onlGv, onlAdapter, onlLoadView, cateId, p, c)
				.execute();
	}

	private void findViewById() {
		title = (TextView) findViewById(R.id.onl_picmarket_title);
		onlGv = (GridView) findViewById(R.id.onl_gridView);
		onlLoadView = findViewById(R.id.onl_load);
		piconline_back = (ImageView) findViewById(R.id.piconline_back);
		onlAdapter = new PicOnlAdapter(this, onlhandle);
		tuijian_lin = (LinearLayout) findViewById(R.id.tuijian);
	}

	private void initView() {
		title.setText(pm.getName());
		loadLocImage(cateId, page, count);
		onlGv.setAdapter(onlAdapter);
		// The offers link follows MainActivity's static flag, read once at creation.
		if (MainActivity.isShow)
			tuijian_lin.setVisibility(View.VISIBLE);
		else
			tuijian_lin.setVisibility(View.GONE);
	}

	private void setListener() {
		onlGv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is SCROLL_STATE_IDLE. With 12 items loaded, stopping at index 11
				// requests page 2; with 24 loaded, stopping at index 23 requests page 3.
				if (scrollState == 0
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					page++;
					loadLocImage(cateId, page, count);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		piconline_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PicOnlineActivity.this.finish();
			}
		});
		onlGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> mparent, View view,
					int position, long id) {
				Intent intent = new Intent(PicOnlineActivity.this,
						PreviewActivity.class);
				Bundle b = new Bundle();
				// PreviewActivity receives an empty ContactInfo under "contact" alongside the
				// chosen picture under "PM".
				b.putSerializable("contact", new ContactInfo());
				b.putSerializable("PM",
						(PicMarket) mparent.getAdapter().getItem(position));
				intent.putExtras(b);
				PicOnlineActivity.this.startActivity(intent);
			}
		});
		tuijian_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TheConnect.getInstance(getApplicationContext()).showAppOffers(
						PicOnlineActivity.this, false);
			}
		});
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to ImageService's own binder class, which works only for a
			// service in this process.
			mImageService = ((ImageService.ImageServerBinder) service)
					.getService();
			// The adapter gets the service only after this callback, which follows each bind made
			// in onResume.
			onlAdapter.setService(mImageService);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mImageService = null;
		}
	};

	void doBindService() {
		bindService(new Intent(this, ImageService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Clears the download listener while the reference is still set, then unbinds. Unbinding does
	 * not call onServiceDisconnected, so mImageService keeps the old reference until the next
	 * connection.
	 */
	void doUnbindService() {
		if (mImageService != null) {
			mImageService.setImageDownloadListener(null);
		}
		// Detach our existing connection.
		unbindService(mConnection);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Unbinding on every pause and rebinding on every resume ties the service connection to
		// the time the screen is visible.
		doUnbindService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		doBindService();
	}
}
