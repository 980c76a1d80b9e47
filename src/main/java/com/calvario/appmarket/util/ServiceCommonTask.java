package com.calvario.appmarket.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base of the request tasks: an AsyncTask that keeps its Context and an identity token, and
 * reports a cancellation through onCancel().
 */
public abstract class ServiceCommonTask<T> extends AsyncTask<Void, Void, T> {

	protected Context mContext;

	/**
	 * Kept for the task's life; the task list compares tasks by it.
	 */
	protected Object mInit = new Object();

	/**
	 * @param tip
	 *            0 for every request task; nothing reads it
	 */
	public ServiceCommonTask(Context context, int tip) {
		mContext = context;
	}

	/**
	 * Stops the task. onCancel() is not called from here, because subclasses call cancel() from
	 * their onCancel().
	 */
	protected void cancel() {
		cancel(true);
	}

	/**
	 * Called on the main thread once a cancelled task has stopped.
	 */
	protected void onCancel() {
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		onCancel();
	}
}
