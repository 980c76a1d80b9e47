/*
 * Stand-in for the Umeng analytics SDK. The app reports page visits here; this
 * stand-in sends nothing, so every call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Umeng analytics entry point (stand-in: calls do nothing).
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
