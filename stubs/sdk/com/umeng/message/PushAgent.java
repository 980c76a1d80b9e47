/*
 * Stand-in for the Umeng push SDK. There is no push server here: enable() answers
 * with a device token made from the device (the same on one device), and
 * deliver() plays the push server's part by starting the recorded message service
 * with the message JSON in the extra "body", as the real push service does.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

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

	// Device id and package, hashed (hex MD5): the same on one device.
	private String deviceToken() {
		String seed = "umeng:" + Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID) + ":" + mContext.getPackageName();
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
	}
}
