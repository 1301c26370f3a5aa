/*
 * PagePanel calls this with its own index, and the implementer picks which page to fetch.
 */
package com.selvatro.fullscreencall;

/**
 * Asked for the next page of a list when it is scrolled to its end: index 1 newest, 2 hottest.
 */
public interface LoadListener {
	void loadMore(int index);
}
