package com.nono;

/** Stand-in for the offers/update SDK (see README): the update check's answer. */
public interface IUpdateListener {
	void onUpdateReturned(int updateStatus);
}
