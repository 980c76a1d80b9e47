/*
 * Stand-in for the Umeng update SDK: the listener of an update check.
 */
package com.umeng.update;

/**
 * Receives the result of an update check: status 0 = update available, 1 = none.
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
