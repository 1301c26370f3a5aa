/*
 * A drop-down with two options: use a picture for all calls, or for one contact. The chosen option
 * is stored per picture name through MySpData (0 for all, 1 for personal), and each time the popup
 * is built it shows the stored choice by swapping a checked and a normal tab drawable. Choosing
 * "all" clears PreviewActivity.number. Choosing "personal" opens the phone contact picker for a
 * result on the hosting activity, whose onActivityResult fills that number.
 */
package com.selvatro.fullscreencall.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selvatro.fullscreencall.R;
import com.selvatro.fullscreencall.util.Constant;
import com.selvatro.fullscreencall.util.MySpData;

import java.util.ArrayList;
import java.util.List;

public class SelectPopupWindow extends PopupWindow {
	public static final int PERSONALCUSTOM = -1;
	public static final int ALLCUSTOM = -2;
	private View mMenuView;
	private Context context;
	private String picName;
	
	private ImageView all_img;
	private ImageView per_img;

	private LinearLayout all_custom_line;
	private LinearLayout personal_custom_line;
	
    /**
     * Index 0 holds the normal drawable and index 1 the checked one.
     */
    private List<Integer> list = new ArrayList<Integer>();

	/**
	 * The context must be an Activity, because it supplies the window manager and starts the
	 * contact picker for a result.
	 */
	public SelectPopupWindow(final Activity context, View.OnClickListener itemsOnClick, String picName) {
		super(context);
		this.context = context;
		this.picName = picName;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow, null);

		all_custom_line = (LinearLayout) mMenuView.findViewById(R.id.all_custom_line);
		all_custom_line.setOnClickListener(new ItemClickListener());
		personal_custom_line = (LinearLayout) mMenuView.findViewById(R.id.personal_custom_line);
		personal_custom_line.setOnClickListener(new ItemClickListener());
		
		all_img = (ImageView) mMenuView.findViewById(R.id.all_img);
		per_img = (ImageView) mMenuView.findViewById(R.id.per_img);

		list.add(R.drawable.bg_tab2_normal);
		list.add(R.drawable.bg_tab2_checked);
		
		// A stored 0 marks "all" as checked; any other value marks "personal".
		if (MySpData.getPopWindow(context, picName)==0) {
			all_img.setImageResource(list.get(1));
			per_img.setImageResource(list.get(0));
		}else{
			all_img.setImageResource(list.get(0));
			per_img.setImageResource(list.get(1));
		}
		context.getWindowManager().getDefaultDisplay().getHeight();
		// The popup is a third of the screen width plus 60 pixels, for example 1080 / 3 + 60 =
		// 420.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置SelectPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPopupWindow弹出窗体的宽
		this.setWidth(w / 3+60);
		// 设置SelectPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPopupWindow弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setAnimationStyle(R.style.mystyle); // 添加动画
		// 设置SelectPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// When a finger lifts above the top of pop_layout, the popup is dismissed. For
			// example, with the top at 40 a lift at y 20 closes it. Every touch is consumed
			// because the method returns true.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
 class ItemClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all_custom_line:
				// Clearing the shared number makes PreviewActivity's next in/out tap set the
				// global image.
				MySpData.savePopWindow(context, picName, 0);
				PreviewActivity.number = "";
				SelectPopupWindow.this.dismiss();
				break;
			case R.id.personal_custom_line:
				// The popup closes before the picker starts. The hosting activity receives the
				// result under REQUEST_CODE_CONTACTS, and a cancel there resets this choice to 0.
				MySpData.savePopWindow(context, picName, 1);
				SelectPopupWindow.this.dismiss();
			    Uri mUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			    Intent intent = new Intent(Intent.ACTION_PICK, mUri);
				((Activity) context).startActivityForResult(intent, Constant.REQUEST_CODE_CONTACTS);
				break;
			}

		}
	}
}
