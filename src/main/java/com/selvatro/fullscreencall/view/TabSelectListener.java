/*
 * The callback TabBar calls after a tap, with the zero-based index of the tapped tab.
 */
package com.selvatro.fullscreencall.view;

/**
 * Hears which tab of a TabBar was tapped.
 */
public interface TabSelectListener {
	void onTabSelected(int position);
}
