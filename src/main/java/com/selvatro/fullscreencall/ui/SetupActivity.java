/*
 * Not an Activity: it builds and wires the settings view that a caller inflates through initView
 * and places itself. Four switches are loaded from MySpData and write back to it on each change,
 * and the auto-update switch also calls RefreshHandler.autoUpdateDB. Taps on a switch's row toggle
 * that switch. The remaining rows open the feedback screen, the app's market page and a share
 * chooser. initView must run before any click, because it looks up the views and registers the
 * listeners.
 */
package com.selvatro.fullscreencall.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.feedback.UMFeedbackService;
import com.selvatro.fullscreencall.R;
import com.selvatro.fullscreencall.handle.RefreshHandler;
import com.selvatro.fullscreencall.util.MySpData;
import com.selvatro.fullscreencall.view.CheckSwitchButton;
import com.nono.TheConnect;

public class SetupActivity implements View.OnClickListener{
	private RelativeLayout setup_location_rel;
	private RelativeLayout setup_autolocation_rel;
	private CheckSwitchButton incoming_icon;
	private CheckSwitchButton location_check;
	private CheckSwitchButton autolocation_check;
	private CheckSwitchButton icon_check;
	private RelativeLayout setup_icon_rel;
	private RelativeLayout setup_freeback_rel;
	private RelativeLayout setup_pingjia_rel;
	private RelativeLayout setup_fenxiang_rel;
	private Context mcontext;
	private RefreshHandler refreshHandler;
	public SetupActivity(Context context ) {
		this.mcontext = context;
		// Created once here and used each time the auto-update switch changes.
		refreshHandler = new RefreshHandler(mcontext);
	}
	
	public View initView() {
		// Each call inflates a new view, and the fields then point at the newest copy.
		View view = LayoutInflater.from(mcontext).inflate(R.layout.activity_setup, null);
		
		setup_location_rel = (RelativeLayout) view.findViewById(R.id.setup_location_rel);
		setup_autolocation_rel = (RelativeLayout) view.findViewById(R.id.setup_autolocation_rel);
		
	    setup_icon_rel = (RelativeLayout) view.findViewById(R.id.setup_icon_rel);
	    setup_freeback_rel = (RelativeLayout) view.findViewById(R.id.setup_freeback_rel);
	    setup_pingjia_rel = (RelativeLayout) view.findViewById(R.id.setup_pingjia_rel);
	    setup_fenxiang_rel = (RelativeLayout) view.findViewById(R.id.setup_fenxiang_rel);
		
		incoming_icon = (CheckSwitchButton)view.findViewById(R.id.incoming_icon);
		location_check = (CheckSwitchButton) view.findViewById(R.id.location_check);
		autolocation_check = (CheckSwitchButton) view.findViewById(R.id.autolocation_check);
		icon_check = (CheckSwitchButton) view.findViewById(R.id.icon_check);
		
		// The states are set before setListener registers any listener, so loading them neither
		// writes the preferences back nor triggers autoUpdateDB.
		incoming_icon.setChecked(MySpData.getIsShowPic(mcontext));
		location_check.setChecked(MySpData.getIsShowLocation(mcontext));
		autolocation_check.setChecked(MySpData.getIsUpdateLocation(mcontext));
		icon_check.setChecked(MySpData.getIsShowIcon(mcontext));
		setListener();
		return view;
	}


	private void setListener() {
		setup_location_rel.setOnClickListener(this);
		setup_autolocation_rel.setOnClickListener(this);
		setup_icon_rel.setOnClickListener(this);
		setup_freeback_rel.setOnClickListener(this);
		setup_pingjia_rel.setOnClickListener(this);
		setup_fenxiang_rel.setOnClickListener(this);
		incoming_icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				incoming_icon.setChecked(isChecked);
				// The new state is saved to the preferences as soon as the switch changes.
				MySpData.setIsShowPic(mcontext, isChecked);
			}
		});
		location_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				location_check.setChecked(isChecked);
				MySpData.setIsShowLocation(mcontext, location_check.isChecked());
			}
		});
		autolocation_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				autolocation_check.setChecked(isChecked);
				MySpData.setIsUpdateLocation(mcontext, autolocation_check.isChecked());
				// Runs on every change, whether it is switched on or off.
				refreshHandler.autoUpdateDB();
			}
		});
		icon_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				icon_check.setChecked(isChecked);
				MySpData.setIsShowIcon(mcontext, icon_check.isChecked());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on a switch's row toggles its switch.
		case R.id.setup_location_rel:
			// The switch's checked-change listener then saves the new state. The incoming-picture
			// switch has no row handled here.
			location_check.toggle();
			break;
		case R.id.setup_autolocation_rel:
			autolocation_check.toggle();
			break;
		case R.id.setup_icon_rel:
			icon_check.toggle();
			break;
		case R.id.setup_freeback_rel:
			UMFeedbackService.openUmengFeedbackSDK(mcontext); // 直接调用
			break;
		case R.id.setup_pingjia_rel:
			StringBuffer urlBuffer = new StringBuffer();
			// The URI combines the market scheme with this app's package name.
			urlBuffer.append("market://details?id=");
			urlBuffer.append(mcontext.getPackageName());
			// If no app can open the market URI, the exception is swallowed and the tap does
			// nothing.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(urlBuffer.toString()));
				mcontext.startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case R.id.setup_fenxiang_rel:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, "分享");// 分享的主题
			// The shared text is the share_text string followed by the software URL from
			// TheConnect's update message. The chooser takes its title from MainActivity.mainac.
			String apk_url = TheConnect.getInstance(mcontext).getUpdateMsg().softUrl;
			share.putExtra(Intent.EXTRA_TEXT, mcontext.getResources().getString(R.string.share_text)+apk_url);// 分享的内容
			mcontext.startActivity(Intent.createChooser(share,
					MainActivity.mainac.getTitle()));
			break;
		}
	}
}
