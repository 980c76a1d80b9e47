/*
 * Forwards log calls to android.util.Log: i and e log under the caller's tag, while w, v and d log
 * under the fixed tag below.
 */
package com.yi.lib.utils;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public class LogUtils {

	private static final String TAG = "LogUtils";

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void w(String msg, Throwable tr) {
		Log.w(TAG, msg, tr);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
