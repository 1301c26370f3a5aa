/*
 * Shows three pages of error items, each backed by its own list, adapter and loader thread, and
 * sends the items the user checked to UpdateErrorService. onCreate binds an empty list to each
 * page's adapter before starting that page's loader, so the loaders have a list to fill. The
 * loaders, the handler and the click listeners reach back into the activity through the static
 * helpers. Those helpers set the loaded flags, switch tabs, show toasts and submit. The toggled
 * flag and the three lists together decide selectedCount and the select-all icon.
 */
package com.selvatro.fullscreencall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatro.fullscreencall.adapter.ErrorListAdapter;
import com.selvatro.fullscreencall.adapter.ViewPagerAdapter;
import com.selvatro.fullscreencall.model.ErrorItem;
import com.selvatro.fullscreencall.model.UpdateErrorInfo;
import com.stats.agent.StatsAgent;

import java.util.ArrayList;
import java.util.List;

public class ChooseActivity extends Activity {

	private Button submitButton;
	private TextView titleView;
	private ViewGroup tabContainer;
	private ImageView toggleImage;
	
	ViewPager viewPager;
	private View pageOne, pageTwo, pageThree;
	private ArrayList<View> pageViews = new ArrayList<View>();
	private ViewPagerAdapter pagerAdapter;
	private ListView listOne, listTwo, listThree;
	ProgressBar progressOne, progressTwo, progressThree; 
	
	/**
	 * Each raw list holds ErrorItem objects and is the data behind the matching adapter;
	 * submitSelected casts every element to ErrorItem.
	 */
	List list1;
	ErrorListAdapter adapter1;
	
	List list2;
	ErrorListAdapter adapter2;
	
	List list3;
	ErrorListAdapter adapter3;
	ProgressDialog progressDialog;
	
	/**
	 * The loaded flags start false and are set only through the markFirstLoaded, markSecondLoaded
	 * and markThirdLoaded helpers.
	 */
	boolean loaded1 = false, loaded2 = false, loaded3 = false, toggled = false;
	int selectedCount = 0;

	/**
	 * When toggled, selectedCount becomes the sum of the sizes of the non-null lists, for example
	 * 3 + 0 + 5 = 8; otherwise it is reset to 0. The icon is switched to match either way.
	 */
	final void updateSelection() {
		if (toggled) {
			if (list1 != null) {
				selectedCount = list1.size();
			}
			if (list2 != null) {
				selectedCount += list2.size();
			}
			if (list3 != null) {
				selectedCount += list3.size();
			}
			toggleImage.setBackgroundResource(R.drawable.all_selected_icon);
		} else {
			selectedCount = 0;
			toggleImage.setBackgroundResource(R.drawable.all_unselected_icon);
		}
	}
	
	/**
	 * Colours the tab at index as selected and every other child as unselected. Every child of
	 * tabContainer must be a TextView or the cast fails. Each call also replaces every tab's click
	 * listener with one that carries that tab's position.
	 */
	private void highlightTab(int index) {
		for (int i = 0; i < tabContainer.getChildCount(); ++i) {
			final TextView tabView = (TextView)tabContainer.getChildAt(i);
			if (i == index) {
				tabView.setTextColor(getResources().getColor(R.color.tab_selected_color));
			} else {
				tabView.setTextColor(getResources().getColor(R.color.tab_unselected_color));				
			}
			tabView.setOnClickListener(new TabClickListener(this, i));
		}
	}

	/**
	 * Static bridges let the listener, loader and handler classes reach the activity's private
	 * members and fields.
	 */
	static void selectTab(ChooseActivity activity, int index) {
		activity.highlightTab(index);
	}

	static void toast(ChooseActivity activity, String text) {
		activity.showToast(text);
	}

	static void markFirstLoaded(ChooseActivity activity) {
		activity.loaded1 = true;
	}

	static void markSecondLoaded(ChooseActivity activity) {
		activity.loaded2 = true;
	}

	static void markThirdLoaded(ChooseActivity activity) {
		activity.loaded3 = true;
	}

	// Collects the selected items of all three lists and hands them to UpdateErrorService.
	static void submitSelected(ChooseActivity activity) {
		// The toast is shown before the work starts, so the user gets feedback even though the
		// activity closes right after.
		activity.showToast("感谢您的反馈，正在处理...");
		// Checked items are gathered in page order (list one, then two, then three), and a null
		// list is skipped by the loop condition.
		List selected = new ArrayList();
		for (int i = 0; activity.list1 != null && i < activity.list1.size(); ++i) {
			if (((ErrorItem)activity.list1.get(i)).isSelected()) {
				selected.add((ErrorItem)activity.list1.get(i));
			}
		}
		for (int i = 0; activity.list2 != null && i < activity.list2.size(); ++i) {
			if (((ErrorItem)activity.list2.get(i)).isSelected()) {
				selected.add((ErrorItem)activity.list2.get(i));
			}
		}
		for (int i = 0; activity.list3 != null && i < activity.list3.size(); ++i) {
			if (((ErrorItem)activity.list3.get(i)).isSelected()) {
				selected.add((ErrorItem)activity.list3.get(i));
			}
		}
		UpdateErrorInfo info = new UpdateErrorInfo();
		info.setItems(selected);
		Intent intent = new Intent();
		intent.setClass(activity, UpdateErrorService.class);
		Bundle bundle = new Bundle();
		// The key "UpdateErrorInfo" is what the receiving service must read the serialized info
		// back under.
		bundle.putSerializable("UpdateErrorInfo", info);
		intent.putExtras(bundle);
		activity.startService(intent);
		// The activity finishes as soon as the service is started; it does not wait for any
		// result.
		activity.finish();
	}
	
	/**
	 * A single handler is shared by the activity and, through the static helpers, by the code that
	 * posts messages to it.
	 */
	Handler handler = new ChooseHandler(this);
	
	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose);
		LayoutInflater inflater = LayoutInflater.from(this);
		tabContainer = (ViewGroup)findViewById(R.id.tab_container);
		titleView = (TextView)findViewById(R.id.title_view);
		submitButton = (Button)findViewById(R.id.submit_button);
		viewPager = (ViewPager)findViewById(R.id.scroll_container);
		toggleImage = (ImageView)findViewById(R.id.toggle_image);
		
		// The pages are inflated with no parent; ViewPagerAdapter receives them in order, so pager
		// position 0, 1 and 2 map to pages one, two and three.
		pageOne = inflater.inflate(R.layout.choose_one, null);
		pageTwo = inflater.inflate(R.layout.choose_two, null);
		pageThree = inflater.inflate(R.layout.choose_three, null);

		pageViews.add(pageOne);
		pageViews.add(pageTwo);
		pageViews.add(pageThree);
		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		
		// All three page layouts reuse the same ids, so each lookup must go through its own page
		// view, not through the activity.
		listOne = (ListView)pageOne.findViewById(R.id.list_view);
		listTwo = (ListView)pageTwo.findViewById(R.id.list_view);
		listThree = (ListView)pageThree.findViewById(R.id.list_view);
		
		progressOne = (ProgressBar)pageOne.findViewById(R.id.hot_progressbar);
		progressTwo = (ProgressBar)pageTwo.findViewById(R.id.hot_progressbar);
		progressThree = (ProgressBar)pageThree.findViewById(R.id.hot_progressbar);

		// Tab 0 is highlighted to match the pager's first page and to install the tab click
		// listeners.
		highlightTab(0);

		// The progress message is delayed by 100 ms rather than sent at once.
		handler.sendEmptyMessageDelayed(ChooseHandler.SHOW_PROGRESS, 100);

		loaded1 = false;

		progressOne.setVisibility(View.VISIBLE);

		// The adapter is bound to an empty list before the loader thread starts, so the loader can
		// fill this same list object.
		list1 = new ArrayList();
		adapter1 = new ErrorListAdapter(this, list1);

		listOne.setAdapter(adapter1);
		new Thread(new FirstListLoader(this)).start();

		loaded2 = false;

		progressTwo.setVisibility(View.VISIBLE);

		list2 = new ArrayList();
		adapter2 = new ErrorListAdapter(this, list2);

		listTwo.setAdapter(adapter2);
		new Thread(new SecondListLoader(this)).start();

		loaded3 = false;

		progressThree.setVisibility(View.VISIBLE);

		list3 = new ArrayList();
		adapter3 = new ErrorListAdapter(this, list3);

		listThree.setAdapter(adapter3);
		new Thread(new ThirdListLoader(this)).start();

		// 取消或选择全部
		updateSelection();

		viewPager.setOnPageChangeListener(new ChoosePageChangeListener(this));

		
		titleView.setOnClickListener(new TitleClickListener(this));
		
		toggleImage.setOnClickListener(new SelectAllClickListener(this));
		listOne.setOnItemClickListener(new FirstItemClickListener(this));
		listTwo.setOnItemClickListener(new SecondItemClickListener(this));
		listThree.setOnItemClickListener(new ThirdItemClickListener(this));
		submitButton.setOnClickListener(new SubmitClickListener(this));
	}

	/**
	 * StatsAgent is paired with the lifecycle here and in onResume, so every visit is reported as
	 * a matching pause and resume.
	 */
	protected void onPause() {
		StatsAgent.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		StatsAgent.onResume(this);
		super.onResume();
	}
	

}
