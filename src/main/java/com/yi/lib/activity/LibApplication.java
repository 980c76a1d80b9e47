package com.yi.lib.activity;

import android.app.Application;

/**
 * Base Application of the library. It keeps the running instance, so that library helpers asked
 * for without an Application (LibDBHelper.getInstance(null)) can still reach a Context.
 */
public class LibApplication extends Application {

	private static LibApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	/**
	 * The running Application, or null before onCreate.
	 */
	public static LibApplication getInstance() {
		return sInstance;
	}
}
