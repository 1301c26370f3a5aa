/*
 * Builds a horizontal row of equal-width TextView tabs from an array of titles and marks one tab
 * by swapping its background and text colours. setTabs rebuilds the whole row and marks tab 0. A
 * tap reads the tab's index from its view tag, re-colours the row through setCurrentTab, and then
 * tells the TabSelectListener if one is set.
 */
package com.selvatro.fullscreencall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvatro.fullscreencall.R;

/**
 * A row of tab titles; the current one is marked, and a tap selects it and tells the listener.
 */
public class TabBar extends LinearLayout implements View.OnClickListener {
	private TabSelectListener listener;

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTabs(String[] titles) {
		removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			// onClick unboxes this tag as an Integer, so the tag must stay the tab's index.
			tab.setTag(i);
			tab.setOnClickListener(this);
			// Width 0 with weight 1 shares the bar's width evenly among all tabs.
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1));
		}
		// Marking tab 0 here does not call the listener.
		setCurrentTab(0);
	}

	public void setOnTabSelectListener(TabSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Marks the tab at position; does not tell the listener.
	 */
	public void setCurrentTab(int position) {
		// A position outside 0 to childCount-1 leaves every tab unmarked.
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setBackgroundColor(getResources().getColor(i == position ? R.color.bar : R.color.white));
			tab.setTextColor(getResources().getColor(i == position ? R.color.white : R.color.black));
		}
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		setCurrentTab(position);
		if (listener != null) {
			listener.onTabSelected(position);
		}
	}
}
