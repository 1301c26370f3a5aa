/*
 * Hosts three swipeable pages (local pictures, online pictures and setup) in a ViewPager, with a
 * RadioGroup of tabs kept in step in both directions. onCreate runs the update check first, and
 * that check sets isShow. The pages are built afterwards, so initView sees the decided value when
 * it shows or hides the recommendation bar. The pager is kept in a static field, which
 * LocItemActivity uses to switch pages. onActivityResult completes the crop flow started by
 * LocItemActivity, and onResume and onPause report to MobclickAgent.
 */
package com.selvatro.fullscreencall.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvatro.fullscreencall.R;
import com.selvatro.fullscreencall.adapter.ViewPagerAdapter;
import com.selvatro.fullscreencall.util.MyConstants;
import com.selvatro.fullscreencall.util.Utils;
import com.mobclick.android.MobclickAgent;
import com.nono.IUpdateListener;
import com.nono.TheConnect;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	private RadioGroup tab_linear;
	private RadioButton loc_pic_tab, onl_pic_tab, set_tab;
	public static ViewPager viewpager;
	private View loc_view;
	private List<View> view_list = new ArrayList<View>();
	private LinearLayout tuijian_lin;

	private long exitTime;
	// 首页是否展示推荐
	public static boolean isShow = false;
	// 保存自己的最新实例
	public static Activity mainac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 得到自己实例
		mainac = this;
		// 首先调用自动更新接口
		initUpdate();

		findByViewId();
		initView();
		setListener();

	}

	private void findByViewId() {
		loc_pic_tab = (RadioButton) findViewById(R.id.loc_pic_tab);
		onl_pic_tab = (RadioButton) findViewById(R.id.onl_pic_tab);
		set_tab = (RadioButton) findViewById(R.id.set_tab);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		tab_linear = (RadioGroup) findViewById(R.id.tab_linear);
		tuijian_lin = (LinearLayout) findViewById(R.id.tuijian);
	}

	private void initView() {
		loc_view = new LocItemActivity(this, this).initView();
		View onl_view = new OnlItemActivity(this).initView();
		View setup_view = new SetupActivity(this).initView();
		// The order added here fixes the page indices used everywhere else: 0 local, 1 online, 2
		// setup.
		view_list.add(loc_view);
		view_list.add(onl_view);
		view_list.add(setup_view);
		viewpager.setAdapter(new ViewPagerAdapter(view_list));
		// The page-change listener is not registered until setListener, so the starting tab is
		// marked by hand.
		viewpager.setCurrentItem(1);
		radio_check(onl_pic_tab, true);
		// 判断首页是否展示广告
		if (isShow) {
			tuijian_lin.setVisibility(View.VISIBLE);
		} else {
			tuijian_lin.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Exactly one tab is checked for each page and shown in white; the other two turn
				// black.
				switch (position) {
				case 0:
					radio_check(loc_pic_tab, true);
					radio_check(onl_pic_tab, false);
					radio_check(set_tab, false);
					break;
				case 1:
					radio_check(loc_pic_tab, false);
					radio_check(onl_pic_tab, true);
					radio_check(set_tab, false);
					break;
				case 2:
					radio_check(loc_pic_tab, false);
					radio_check(onl_pic_tab, false);
					radio_check(set_tab, true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		tab_linear.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int radio_id) {
				// Tab taps move the pager, and the resulting onPageSelected recolours the tabs,
				// which keeps the two listeners in step.
				switch (radio_id) {
				case R.id.loc_pic_tab:
					viewpager.setCurrentItem(0);
					break;
				case R.id.onl_pic_tab:
					viewpager.setCurrentItem(1);
					break;
				case R.id.set_tab:
					viewpager.setCurrentItem(2);
					break;
				}
			}
		});
		tuijian_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 推荐的点击
				TheConnect.getInstance(getApplicationContext())
						.showAppOffers(MainActivity.this, false);
			}
		});
	}

	private void radio_check(RadioButton radio, boolean ischeck) {
		radio.setChecked(ischeck);
		if (ischeck) {
			radio.setTextColor(getResources().getColor(R.color.white));
		} else {
			radio.setTextColor(Color.BLACK);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// exitTime starts at 0, so the first Back press only shows the toast. A second press
			// 1500 ms later finishes the activity; one 2500 ms later shows the toast again and
			// restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Utils.showMsg(MainActivity.this, "再按一次退出");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, the crop from LocItemActivity.startPhotoZoom, is handled. It relies
		// on LocItemActivity.initView having already set the static views and adapter.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				LocItemActivity.button_lin.setVisibility(View.GONE);
				LocItemActivity.gridview_rel.setVisibility(View.VISIBLE);
				LocItemActivity.locAdapter.updateData();
				LocItemActivity.locAdapter.notifyDataSetChanged();
				Utils.showMsg(MainActivity.this, "添加成功");
			}
		}
	}

	// 将默认的来电宝背景保存到自己的手机中
	private void saveDefaultPic() {
		File pic_file = new File(Utils.getFilePath(MyConstants.DOWNLOAD_PATH)
				+ "默认炫图.jpg");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(pic_file));
			// Decodes the bundled default background and writes it as JPEG at quality 80; a
			// FileNotFoundException, such as a missing folder, is only printed.
			Bitmap b = new BitmapFactory().decodeResource(getResources(),
					R.drawable.default_bg);

			b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/*** 初始化自动更新与广告推荐 **/

	private void initUpdate() {
		// 自动更新
		TheConnect.getInstance(this).update(MainActivity.this,
				new IUpdateListener() {

					@Override
					public void onUpdateReturned(int updateStatus) {
						// 判断返回的状态
						switch (updateStatus) {
						// Status 0 shows the update dialog, and status 1 offers the bind dialog
						// when binding is enabled; any other status does nothing.
						case 0:
							TheConnect.getInstance(getApplicationContext())
									.showUpdateDialog(MainActivity.this);
							break;
						case 1:
							// 查看是否支持积分绑定功能
							if (TheConnect.getInstance(MainActivity.this)
									.isBindEnable()) {
								// 弹出对话框提示用户进行绑定
								TheConnect
										.getInstance(
												MainActivity.this
														.getApplicationContext())
										.showBindDialog(MainActivity.this);
							}
							break;
						}
					}
				});
		// 判断首页是否有广告推荐
		TheConnect.getInstance(this.getApplicationContext()).getPushAd();
		// Must be set here, before initView reads isShow to show or hide the recommendation bar.
		isShow = TheConnect.getInstance(getApplicationContext()).isShowAd();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 添加统计
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 添加统计
		MobclickAgent.onPause(this);
	}
}
