/*
 * Stand-in for ShareSDK. There are no share or sign-in services here: each platform
 * the app asks for is a stand-in Platform that completes a sign-in with this
 * device's identity and reports a share as done.
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * ShareSDK entry point (stand-in).
 */
public class ShareSDK {

	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	/** A new platform object each call; its sign-in is kept by name (see PlatformDb). */
	public static Platform getPlatform(String name) {
		return new Platform(sContext, name);
	}
}
