/*
 * Wraps android.util.Log so that each call is guarded by the constant isdebug. One-argument
 * overloads log under the fixed tag "test", and two-argument overloads log under the caller's tag.
 */
package com.calvario.appmarket.util;

import android.util.Log;

public class MLog {
	/**
	 * As a static final false, it makes every method here do nothing. Setting it to true sends
	 * messages to logcat.
	 */
	private static final boolean isdebug = false;
	private static final String TAG = "test";
	
	public MLog() {
	}

	public static void e(String messag) {
		if (isdebug) {
			Log.e(TAG, messag);
		}
	}

	public static void w(String messag) {
		if (isdebug) {
			Log.w(TAG, messag);
		}
	}

	public static void i(String messag) {
		if (isdebug) {
			Log.i(TAG, messag);
		}
	}

	public static void v(String messag) {
		if (isdebug) {
			Log.v(TAG, messag);
		}
	}

	public static void d(String messag) {
		if (isdebug) {
			Log.d(TAG, messag);
		}
	}

	public static void e(String tag, String messag) {
		if (isdebug) {
			Log.e(tag, messag);
		}
	}

	public static void w(String tag, String messag) {
		if (isdebug) {
			Log.w(tag, messag);
		}
	}

	public static void i(String tag, String messag) {
		if (isdebug) {
			Log.i(tag, messag);
		}
	}

	public static void v(String tag, String messag) {
		if (isdebug) {
			Log.v(tag, messag);
		}
	}

	public static void d(String tag, String messag) {
		if (isdebug) {
			Log.d(tag, messag);
		}
	}
}
