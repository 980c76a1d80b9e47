/*
 * Stand-in for the Tencent QQ SDK. There is no QQ here: login() completes the
 * sign-in with this device's identity, on the main thread, giving the listener
 * {"ret":0,"openid":..,"access_token":..,"expires_in":..}. The openid is made from
 * the app id, the device id and the package, so it is the same on one device.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * QQ sign-in entry point (stand-in).
 */
public class Tencent {

	private final String mAppId;
	private final Context mContext;
	private boolean mSessionValid;

	private Tencent(String appId, Context context) {
		mAppId = appId;
		mContext = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/** True once a sign-in has completed on this instance. */
	public boolean isSessionValid() {
		return mSessionValid;
	}

	/** Signs in with this device's QQ identity; the answer comes later on the main thread. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject values = new JSONObject();
		try {
			String openid = hash("openid:" + mAppId).toUpperCase();
			values.put("ret", 0);
			values.put("openid", openid);
			values.put("access_token", hash("token:" + openid).toUpperCase());
			values.put("expires_in", 7776000);
		} catch (JSONException e) {
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mSessionValid = true;
				listener.onComplete(values);
			}
		});
	}

	/** The stand-in signs in without a QQ screen, so there is no result to take here. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	/** As onActivityResultData: nothing comes back from a QQ screen. */
	public static void handleResultData(Intent data, IUiListener listener) {
	}

	// The text with the device id and package, hashed (hex MD5).
	private String hash(String text) {
		String seed = text + ":" + Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID) + ":" + mContext.getPackageName();
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
	}
}
