/*
 * Stand-in for ShareSDK: a platform's stored sign-in (token and user id), kept in
 * the app's preferences per platform name as the real SDK keeps it on the device.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored sign-in of one platform (stand-in).
 */
public class PlatformDb {

	private final SharedPreferences mPrefs;

	PlatformDb(Context context, String platformName) {
		mPrefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	/** Null until the platform is signed in. */
	public String getToken() {
		return mPrefs.getString("token", null);
	}

	public String getUserId() {
		return mPrefs.getString("userid", null);
	}

	void save(String token, String userId) {
		mPrefs.edit().putString("token", token).putString("userid", userId).commit();
	}
}
