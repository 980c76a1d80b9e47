/*
 * Queues app file downloads by URL and runs at most maxNumber of them at once. A new task gets a
 * DownloadInfo and a DownloadThread, is registered with the shared DownloadObserver and appended
 * to the waiting queue mTasks; doTask then moves tasks from the head of that queue into
 * mDoingTasks and resumes their threads. When a thread reports pause, finish, cancel or error, the
 * observer takes the task out of mDoingTasks, informs the task's callback, updates the "download"
 * table and calls doTask to fill the freed slot. Tasks are identified by URL in all three
 * containers, and the manager is a lazily created singleton.
 */
package com.calvario.appmarket.download;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.dialog.DownloadDialog;
import com.calvario.appmarket.db.DownloadHistoryDBhelper;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;
import com.yi.lib.db.LibDBHelper;
import com.yi.lib.utils.LibConstants;
import com.yi.lib.utils.ToolUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {

	private static final String TAG = "DownloadManager";
	/**
	 * Returned by getStatus, getProgress and getDowned when the URL is in none of the waiting,
	 * running or paused containers.
	 */
	public static final int UNKNOWN = -2;
	private static final int DEFAULT_MAX_NUMBER = 3;

	/**
	 * Concurrency cap checked by doTask against the size of mDoingTasks.
	 */
	private int maxNumber = DEFAULT_MAX_NUMBER;

	/**
	 * Created once by getInstance; the arguments of later calls are ignored.
	 */
	private static DownloadManager manager;
	private Context mContext;
	private DownloadDialog alertDialog;
	private DownloadObserver downloadObserver;
	private LibDBHelper mDB;
	private DownloadHistoryDBhelper helper;
	/**
	 * Filled only by addTask(DownloadTask, Context, boolean) and trimmed only by cancel, so tasks
	 * queued through the URL-based addTask overloads never appear here, and finished tasks stay
	 * listed.
	 */
	private CopyOnWriteArrayList<DownloadTask> downloadTasks = new CopyOnWriteArrayList<DownloadTask>();

	public List<DownloadTask> getDownloadTask() {
		return downloadTasks;
	}

	/**
	 * Scans the whole list without stopping at the first match; a null url throws
	 * NullPointerException.
	 */
	public boolean isHaveTask(String url) {
		boolean isHave = false;
		for (DownloadTask task : downloadTasks) {
			if (url.equals(task.downloadInfo.url)) {
				isHave = true;
			}
		}
		return isHave;
	}

	private DownloadManager(Application app, Context context) {
		maxNumber = DEFAULT_MAX_NUMBER;

		mTasks = new Vector<DownloadManager.DownloadTask>(10);
		mDoingTasks = new HashMap<String, DownloadManager.DownloadTask>(
				maxNumber);
		mPauseTasks = new HashMap<String, DownloadManager.DownloadTask>();
		alertDialog = null;
		downloadObserver = new DownloadObserver();
		mContext = context;
		mDB = LibDBHelper.getInstance(app);
		helper = DownloadHistoryDBhelper.getInstance(mContext);

	}

	/**
	 * Synchronized so two concurrent first calls cannot create two managers.
	 */
	public synchronized static DownloadManager getInstance(Application app,
			Context context) {
		if (manager == null) {
			manager = new DownloadManager(app, context);
		}
		return manager;
	}

	/**
	 * Waiting queue in FIFO order: doTask always takes index 0.
	 */
	private Vector<DownloadTask> mTasks;

	/**
	 * Running tasks keyed by URL; entries leave only through getDoingTask with removeTask true.
	 */
	public HashMap<String, DownloadTask> mDoingTasks;

	/**
	 * Paused tasks keyed by URL, kept until resume or cancel takes them out.
	 */
	private HashMap<String, DownloadTask> mPauseTasks;

	class DownloadObserver implements Observer {

		public void addObserver(DownloadThread download) {
			download.addObserver(this);
		}

		// Status codes: 0 downloading, 1 paused, 2 finished, 3 cancelled, 4 error
		@Override
		public void update(Observable observable, Object data) {
			DownloadThread download = (DownloadThread) observable;
			DownloadTask task;
			// DOWNLOADING only looks the task up, while every other handled status removes it from
			// mDoingTasks before doTask runs, so a slot is freed.
			switch (download.getStatus()) {
			case DownloadThread.DOWNLOADING:
				task = getDoingTask(download.getUrl(), false);
				if ((task != null) && (task.downloadInfo.callback != null)) {
					task.downloadInfo.callback.onDowning(
							download.getDownloaded(), download.getSize(),
							download.getProgress(), task.downloadThread.speed,
							task.downloadInfo);
				}
				break;
			case DownloadThread.PAUSED:
				// The task goes into mPauseTasks only when it has a callback; without one it is
				// dropped from mDoingTasks and kept nowhere.
				task = getDoingTask(download.getUrl(), true);
				if ((task != null) && (task.downloadInfo.callback != null)) {
					mPauseTasks.put(task.downloadInfo.url, task);
					task.downloadInfo.callback.onPauseDown(task.downloadInfo);
				}
				doTask();
				break;
			case DownloadThread.FINISHED: {

				// Statistics and automatic install are skipped when isfromdb is set, but the
				// stored resume row is deleted in either case.
				if (!download.mDownload.isfromdb) {
					MainActivity.statisticsGame(download.mDownload.gid, 1,
							download.mDownload.type);
					MainActivity.statisticsDownload(download.mDownload.gid);
					Util.aotoInstallApk(mContext, download.mDownload.fullPathName);
					MLog.e("downloadManager", download.mDownload.name + "download.mDownload.name");
				}
				mDB.deleteAll("download", "url", download.getUrl());
				task = getDoingTask(download.getUrl(), true);
				if ((task != null) && (task.downloadInfo.callback != null)) {
					task.downloadInfo.callback.onDownFinished(task.downloadInfo);
				}
				doTask();
			}
				break;
			case DownloadThread.CANCELLED: {
				task = getDoingTask(download.getUrl(), true);
				if ((task != null) && (task.downloadInfo.callback != null)) {
					task.downloadInfo.callback.onCancelDown(task.downloadInfo);
				}
				doTask();
			}
				break;
			case DownloadThread.ERROR: {
				MainActivity.statisticsGame(download.mDownload.gid, 0,
						download.mDownload.type);
				task = getDoingTask(download.getUrl(), true);
				// Stores the bytes downloaded so far as the URL's breakpoint, so a later addTask
				// for the same URL starts from it through getBreakpoint.
				ContentValues values = new ContentValues();
				values.put("url", download.getUrl());
				values.put("breakpoint",
						Long.valueOf(download.getDownloaded()));
				values.put("savePath",
						download.getSavePath());
				mDB.updateOrInsert("download", values,
						"url");
				if ((task != null) && (task.downloadInfo.callback != null)) {
					task.downloadInfo.callback.onDownError(
							download.getDownloaded(), download.getProgress(),
							task.downloadInfo);
				}
				doTask();
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Overloads chain down to addTask(url, savePath, fileSize, callback): this one passes fileSize
	 * 0, and the next one fills in LibConstants.TMP_PATH.
	 */
	public void addTask(String url, IDownloadCallback callback) {
		addTask(url, 0, callback);
	}

	public Context getContext() {
		return mContext;
	}

	public void addTask(String url, long fileSize, IDownloadCallback callback) {
		addTask(url, LibConstants.TMP_PATH, fileSize, callback);
	}

	public void addTask(String url, String savePath, IDownloadCallback callback) {
		addTask(url, savePath, 0, callback);
	}

	public void addTask(DownloadTask task, Context context, boolean ISshowdialog) {
		// The "nowiFiremind" preference defaults to 1; with it on and no Wi-Fi, a caller passing
		// ISshowdialog true gets a DownloadDialog holding the task instead of having it queued
		// here.
		int mobilenetornowific = PreferencesUtils.getInstance().getIntValue(
				mContext, "nowiFiremind", 1);
		DownloadInfo info = task.downloadInfo;
		// The history row is written before the network check, so it is recorded even when only
		// the dialog is shown.
		helper.AddDownLoadHistory(info.pkg, info.name, info.url,
				Util.bytes2kb(info.fileSize), info.gid, info.pic);
		if (mobilenetornowific == 1) {
			if (!ToolUtils.isWifi(mContext)) {
				if (ISshowdialog) {
					if (!ToolUtils.isWifi(mContext)) {
						alertDialog = new DownloadDialog(context, task);
						if (alertDialog != null && !alertDialog.isShowing()) {
							alertDialog.show();
						}
					}
				} else {
					mTasks.add(task);
					downloadTasks.add(task);
					// java.util.Observable ignores an observer it already holds, so re-adding a
					// resumed task's thread does not cause duplicate updates.
					downloadObserver.addObserver(task.downloadThread);
					doTask();
				}
			} else {
				mTasks.add(task);
				downloadTasks.add(task);
				downloadObserver.addObserver(task.downloadThread);
				doTask();
			}

		} else {
			mTasks.add(task);
			downloadTasks.add(task);
			downloadObserver.addObserver(task.downloadThread);
			doTask();
		}
	}

	public void addTask(String url, String savePath, long fileSize,
			IDownloadCallback callback) {

		// A URL already waiting, running or paused is not queued twice; only its callback is
		// replaced.
		if (!isExist(url)) {
			DownloadInfo downloadInfo = new DownloadInfo(url, savePath,
					getBreakpoint(url), fileSize, callback);

			DownloadThread download = new DownloadThread(this, downloadInfo);
			downloadObserver.addObserver(download);
			mTasks.add(new DownloadTask(download, downloadInfo));
			doTask();
		} else {

			setCallback(url, callback);
		}
	}

	/**
	 * Restore path used by checkUncompleteTasks: no callback, and the caller supplies the resume
	 * offset directly.
	 */
	public void addTask(String url, String savePath, long downloadProgressSize) {
		addTask(url, savePath, 0, downloadProgressSize);
	}

	public void addTask(String url, String savePath, long fileSize,
			long downloadProgressSize) {

		if (!isExist(url)) {
			DownloadInfo downloadInfo = new DownloadInfo(url, savePath,
					downloadProgressSize, fileSize, null);

			DownloadThread download = new DownloadThread(this, downloadInfo);
			downloadObserver.addObserver(download);
			mTasks.add(new DownloadTask(download, downloadInfo));
			doTask();
		}
	}

	/**
	 * Returns the breakpoint of the first stored row for the URL, or 0 when there is no row or any
	 * exception occurs.
	 */
	private long getBreakpoint(String url) {

		long result = 0;
		Cursor c = null;

		try {

			c = mDB.queryAndAll("download",
					"url", url);

			if (c != null && c.getCount() > 0) {

				c.moveToFirst();

				result = c.getLong(c
						.getColumnIndexOrThrow("breakpoint"));

			}

		} catch (Exception e) {

		} finally {

			if (c != null) {

				c.close();

			}

		}

		return result;
	}

	/**
	 * Checks the waiting queue, then running tasks, then paused tasks.
	 */
	public boolean isExist(String url) {

		if (getTask(url, false) != null) {

			return true;

		} else {

			if (getDoingTask(url, false) != null) {

				return true;

			} else {

				if (getPauseTask(url, false) != null) {

					return true;

				}

			}

		}

		return false;
	}

	/**
	 * A task that has not started moves straight from the waiting queue to the paused map; a
	 * running one is only asked to pause, and the observer moves it on PAUSED.
	 */
	public void pause(String url) {

		DownloadTask task = getTask(url, true);

		if (task != null) {

			mPauseTasks.put(task.downloadInfo.url, task);

		} else {

			task = getDoingTask(url, false);

			if (task != null) {

				task.downloadThread.pause();

			}

		}

	}

	public int getStatus(String url) {

		DownloadTask task = getTask(url, false);

		if (task == null) {

			task = getDoingTask(url, false);

		}

		if (task == null) {

			task = getPauseTask(url, false);

		}

		// Same lookup order as isExist; the first container holding the URL supplies the thread's
		// status.
		return task == null ? UNKNOWN : task.downloadThread.getStatus();
	}

	public float getProgress(String url) {

		DownloadTask task = getTask(url, false);

		if (task == null) {

			task = getDoingTask(url, false);

		}

		if (task == null) {

			task = getPauseTask(url, false);

		}

		// UNKNOWN becomes -2.0f here.
		return task == null ? UNKNOWN : task.downloadThread.getProgress();
	}

	public long getDowned(String url) {

		DownloadTask task = getTask(url, false);

		if (task == null) {

			task = getDoingTask(url, false);

		}

		if (task == null) {

			task = getPauseTask(url, false);

		}

		return task == null ? UNKNOWN : task.downloadThread.getDownloaded();
	}

	/**
	 * Waiting and paused tasks are removed from their containers here; a running task stays in
	 * mDoingTasks until its thread reports CANCELLED to the observer.
	 */
	public DownloadTask cancel(String url) {
		DownloadTask task = getTask(url, true);
		if (task == null) {
			task = getPauseTask(url, true);
			if (task == null) {
				task = getDoingTask(url, false);
			}
		}
		if (task != null) {
			task.downloadThread.cancel();
			if (task.downloadInfo.callback != null) {
				task.downloadInfo.callback.onCancelDown(task.downloadInfo);
			}
			downloadTasks.remove(task);
		}
		return task;
	}

	/**
	 * The task leaves the paused map before re-queueing, and it goes through the dialog-showing
	 * addTask, so on mobile data with the reminder on it is shown in a dialog rather than queued.
	 */
	public void resume(String url, Context context) {
		DownloadTask task = getPauseTask(url, true);
		if (task != null) {
			addTask(task, context, true);
		}
	}

	/**
	 * Re-queues every stored row with its saved path and breakpoint, with fileSize 0 and no
	 * callback; URLs already known are skipped by isExist, and any exception ends the restore
	 * silently.
	 */
	public void checkUncompleteTasks() {

		Cursor c = null;

		try {
			mDB.queryLike("download", null,
					"url", "http://");
			c = mDB.queryAll("download");

			if (c != null && c.getCount() > 0) {

				c.moveToFirst();

				do {
					addTask(
							c.getString(c
									.getColumnIndexOrThrow("url")),
							c.getString(c
									.getColumnIndexOrThrow("savePath")),
							c.getLong(c
									.getColumnIndexOrThrow("breakpoint")));

				} while (c.moveToNext());
				doTask();
			}

		} catch (Exception e) {

		} finally {

			if (c != null) {

				c.close();

			}
		}
	}

	/**
	 * Updates the callback in the first container holding the URL, in the same order as isExist.
	 */
	public synchronized void setCallback(String url, IDownloadCallback callback) {
		DownloadTask task = getTask(url, false);
		if (task != null) {
			task.downloadInfo.callback = callback;
		} else {
			task = getDoingTask(url, false);
			if (task != null) {
				task.downloadInfo.callback = callback;
			} else {
				task = getPauseTask(url, false);
				if (task != null) {
					task.downloadInfo.callback = callback;
				}
			}
		}
	}

	private DownloadTask getTask(String url, boolean removeTask) {

		// The probe task carries only the URL; indexOf matches it through DownloadTask.equals,
		// which compares the DownloadInfo objects.
		int index = mTasks.indexOf(new DownloadTask(url));

		return index == -1 ? null : removeTask ? mTasks.remove(index) : mTasks
				.get(index);
	}

	public DownloadTask getDoingTask(String url, boolean removeTask) {

		DownloadTask task = mDoingTasks.get(url);

		if (task != null) {

			if (removeTask) {

				mDoingTasks.remove(url);

			}

		} else {

			task = null;

		}

		return task;
	}

	/**
	 * True when nothing is waiting, running or paused.
	 */
	public boolean isTask() {
		return mDoingTasks.size() == 0 && mTasks.size() == 0
				&& mPauseTasks.size() == 0;
	}

	private DownloadTask getPauseTask(String url, boolean removeTask) {

		DownloadTask task = mPauseTasks.get(url);
		if (task != null) {
			if (removeTask) {

				mPauseTasks.remove(url);

			}

		} else {

			task = null;

		}
		return task;
	}

	/**
	 * Example: maxNumber 3, two running and five waiting gives min(5, 1) = 1, so only the head of
	 * the queue is started.
	 */
	private synchronized void doTask() {

		if (mTasks.isEmpty()) {

			return;

		}

		if (mDoingTasks.size() < maxNumber) {

			int min = Math.min(mTasks.size(), maxNumber - mDoingTasks.size());

			for (int i = 0; i < min; i++) {

				DownloadTask task = mTasks.remove(0);

				mDoingTasks.put(task.downloadInfo.url, task);

				task.downloadThread.resume();

			}

		}

	}

	/**
	 * Takes effect at the next doTask call; lowering it does not stop tasks already running.
	 */
	public void setMax(int maxTask) {
		maxNumber = maxTask;
	}

	/**
	 * Same lookup as isExist, except that a null or empty URL returns false without searching.
	 */
	public boolean hasTask(String url) {
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {

			DownloadTask task = getDoingTask(url, false);

			if (task != null) {
				result = true;
			} else {
				if (getTask(url, false) != null) {
					{
						result = true;
					}
				} else {
					if (getPauseTask(url, false) != null) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public boolean isWap() {
		boolean result = false;
		if (mContext != null) {
			ConnectivityManager mConnectivity = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				String info = mConnectivity.getActiveNetworkInfo()
						.getExtraInfo();
				if (info == null || info.trim().length() <= 0)
					return result;
				String str = info.toLowerCase();
				int i = str.indexOf(":");
				if (i > 1) {
					str = str.substring(0, i);
				}

				if (str.endsWith("wap"))
					result = true;
			} catch (Exception ex) {
			}
		}
		return result;
	}

	/**
	 * Pairs a thread with its info; equality and hashCode both delegate to DownloadInfo, so the
	 * two stay consistent for list and map lookups.
	 */
	public static class DownloadTask {

		public DownloadTask(DownloadThread downloadThread,
				DownloadInfo downloadInfo) {

			this.downloadThread = downloadThread;
			this.downloadInfo = downloadInfo;

		}

		/**
		 * Lookup probe only: downloadThread stays null.
		 */
		public DownloadTask(String url) {

			downloadInfo = new DownloadInfo(url);

		}

		public DownloadThread downloadThread;
		public DownloadInfo downloadInfo;

		public DownloadInfo getDownloadInfo() {
			return downloadInfo;
		}

		public void setDownloadInfo(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		@Override
		public boolean equals(Object o) {

			DownloadTask anthor = (DownloadTask) o;

			return downloadInfo.equals(anthor.downloadInfo);

		}

		@Override
		public int hashCode() {

			return downloadInfo.hashCode();

		}

	}

}
