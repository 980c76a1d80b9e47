/*
 * Stand-in for the log helper of the Umeng push SDK. Writes to the Android log.
 */
package com.umeng.common.message;

/**
 * Umeng push log helper (stand-in: passes to android.util.Log).
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
