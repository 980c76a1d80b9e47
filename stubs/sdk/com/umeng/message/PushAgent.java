/*
 * Stand-in for the Umeng push SDK. There is no push server here: enable() answers
 * with a device token made from the device (stable for one install of the app), and
 * deliver() plays the push server's part by starting the recorded message service
 * with the message JSON in the extra "body", as the real push service does.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Umeng push agent, one per application (stand-in).
 */
public class PushAgent {

	private static PushAgent sInstance;

	private final Context mContext;
	private Class<?> mIntentServiceClass;

	private PushAgent(Context context) {
		mContext = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new PushAgent(app);
		}
		return sInstance;
	}

	/** The real SDK counts an app start; nothing to do here. */
	public void onAppStart() {
	}

	/** Registers the device; the token comes back later on the main thread, like the real one. */
	public void enable(final IUmengRegisterCallback callback) {
		final String token = deviceToken();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onRegistered(token);
				}
			}
		});
	}

	/** Records the service that receives the messages. */
	public void setPushIntentServiceClass(Class<?> clazz) {
		mIntentServiceClass = clazz;
	}

	/**
	 * Stands for the push server delivering a message: starts the recorded service with the
	 * message JSON in the extra "body", e.g.
	 * {"body":{"title":..,"text":..,"activity":..,"url":..},"extra":{"ptype":..,"msgid":..}}.
	 */
	public void deliver(String body) {
		mContext.startService(new Intent(mContext, mIntentServiceClass).putExtra("body", body));
	}

	// Device id, package and install time, hashed: the same for one install of the app.
	private String deviceToken() {
		String androidId = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		long installed = 0;
		try {
			installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
		}
		String seed = "umeng:" + androidId + ":" + mContext.getPackageName() + ":" + installed;
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(seed.getBytes())) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return Integer.toHexString(seed.hashCode());
		}
	}
}
