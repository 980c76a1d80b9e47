/*
 * Stand-in for the Umeng update SDK. There is no update server here: a silent check
 * shows nothing, and a forced check answers "no update" (status 1) to the listener
 * on the main thread.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Umeng self-update agent (stand-in: there is never an update).
 */
public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	/** Resets the agent's settings; the stand-in has none. */
	public static void setDefault() {
	}

	/** Background check: with no update nothing is shown. */
	public static void silentUpdate(Context context) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Checks now and tells the listener there is no update. */
	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = sListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
			}
		});
	}

	/** Shows the update dialog; never reached, as the stand-in offers no update. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
