/*
 * An ArrayList of AppConfig whose getTotalCount is plain size(), so it counts only what has been
 * added.
 */
package com.selvatro.fullscreencall.core;

import java.util.ArrayList;

/**
 * Pictures of a wallpaper list: one page as LoadPageTask fetched it, or all pages of a list so far.
 */
public class MemoryCache extends ArrayList<AppConfig> {
	private static final long serialVersionUID = 1L;

	/**
	 * How many pictures it holds; a page of fewer than 10 is the last of its list.
	 */
	public int getTotalCount() {
		return size();
	}
}
