/*
 * Stand-in for the TalkingData analytics SDK. The app reports start-up and page
 * visits here; this stand-in sends nothing, so every call does nothing.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

/**
 * TalkingData analytics entry point (stand-in: calls do nothing).
 */
public class TCAgent {

	public static void init(Context context) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
