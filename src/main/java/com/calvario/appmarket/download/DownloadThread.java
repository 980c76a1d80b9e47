/*
 * Downloads one file over HTTP into a local path on its own thread, resuming from the stored byte
 * count with a Range request and appending to the existing file. An owner calls resume(), which
 * sets DOWNLOADING and starts a thread that runs run(); pause() and cancel() only change status,
 * and the read loop checks status between chunks. Progress, status and a speed estimate go through
 * stateChanged to both the download's callback and any Observable observers. When every byte has
 * been read, the file must parse as an Android package to count as FINISHED; otherwise the
 * download ends in ERROR.
 */
package com.calvario.appmarket.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.FileUtils;
import com.yi.lib.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.Observable;

/**
 * This class downloads a file from a URL.
 */
public class DownloadThread extends Observable implements Runnable {

	private static final String TAG = "DownloadThread";
	private DownloadManager mManager;
	public DownloadInfo mDownload;
	/**
	 * Bytes read in the current run only; together with count it gives the speed.
	 */
	public long alreadyDownloaded;
	/**
	 * Number of 200 ms reporting ticks in the current run.
	 */
	private int count;
	public int speed;
	/**
	 * Total bytes on disk, including earlier runs; it is also the Range start offset.
	 */
	public long downloaded;
	/**
	 * Expected total bytes; zero or less means unknown until the response headers are read.
	 */
	public long size;
	public int status;

	// These are the status names.
	/**
	 * 未知
	 */
	public static final int START = -1;
	/**
	 * 下载中
	 */
	public static final int DOWNLOADING = 0;
	/**
	 * 暂停，未下载完成
	 */
	public static final int PAUSED = 1;
	/**
	 * 已经完成
	 */
	public static final int FINISHED = 2;
	/**
	 * 被删除
	 */
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;

	/**
	 * 连接时间30s
	 */
	private static final int TIME_OUT = 30000;

	/**
	 * 最大1MB
	 */
	private static final int MAX_BUFFER_SIZE = 1024 * 1024;

	// Constructor for the download.
	public DownloadThread(DownloadManager mManager, DownloadInfo mDownload) {
		this.mManager = mManager;
		this.downloaded = mDownload.downloaded;
		this.size = mDownload.fileSize;
		this.status = START;
		this.mDownload = mDownload;
		// Observers get a first START notification as soon as the object is built.
		stateChanged();
	}

	public String getUrl() {
		return mDownload.url;
	}

	public long getDownloaded() {
		return downloaded;
	}

	public String getSavePath() {
		return mDownload.saveFilePath;
	}

	// Get size of the file being downloaded.
	public long getSize() {
		return size;
	}

	// Get current progress of the download.
	public float getProgress() {
		// Percentage from 0 to 100, for example 250 of 1000 bytes gives 25.0; if downloaded has
		// reached size, including 0 of 0, it reports 100.
		return downloaded < size ? ((float) downloaded / size) * 100
				: 100;
	}

	// Get status of the download.
	public int getStatus() {
		return status;
	}

	/**
	 * Pause this download.
	 */
	public synchronized void pause() {
		// A pause that arrives after every byte is read is recorded as FINISHED rather than
		// PAUSED.
		if (downloaded >= size) {
			status = FINISHED;
		} else {
			status = PAUSED;
		}
		stateChanged();
	}

	/**
	 * Resume this download.
	 */
	public synchronized void resume() {
		// Status must be DOWNLOADING before the thread starts, because run() quits at once on any
		// other status.
		status = DOWNLOADING;
		stateChanged();
		download();
	}

	/**
	 * Cancel this download.
	 */
	public void cancel() {
		status = CANCELLED;
		stateChanged();
	}

	/**
	 * Mark this download as having an error.
	 */
	private void error() {
		MLog.e(TAG, "error  -status = ERROR-");
		status = ERROR;
		// Unlike errorByNetwork, this drops the offset, so the next attempt starts again from byte
		// 0.
		this.downloaded = 0;
		stateChanged();
	}

	/**
	 * Mark this download as having an error.
	 */
	private void errorByNetwork() {
		MLog.e(TAG, "errorByNetwork   -status = ERROR-");
		// Keeps downloaded so a later resume can continue with a Range request.
		status = ERROR;
		stateChanged();
	}

	/**
	 * Mark this download as having been finished.
	 */
	private void finish() {
		status = FINISHED;
		stateChanged();
	}

	/**
	 * Start or resume downloading.
	 */
	private synchronized void download() {
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Download the file.
	 */
	public void run() {
		if (mDownload.callback != null) {
			mDownload.callback.onDownBefore();
		}
		if (status != DOWNLOADING) {
			stateChanged();
			return;
		} else {
			// Waits 200 ms and checks again, so a pause or cancel that comes right after resume
			// stops the run before any connection is opened.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (status != DOWNLOADING) {
				stateChanged();
				return;
			}
		}
		HttpURLConnection connection = null;
		FileOutputStream file = null;
		InputStream stream = null;

		try {
			// A stored offset with no file on disk cannot be resumed, so it restarts at 0.
			if (downloaded != 0) {
				if (!FileUtils.isExist(mDownload.fullPathName)) {
					downloaded = 0;
				}
			} else if (FileUtils.isExist(mDownload.fullPathName)) {
				// With no offset, an existing file of exactly the known size is taken as complete;
				// any other existing file is deleted and downloaded again.
				if (size <= 0 || (size != FileUtils.fileSize(mDownload.fullPathName))) {
					FileUtils.delete(mDownload.fullPathName);
				} else {
					downloaded = size;
					status = FINISHED;
					stateChanged();
					return;
				}
			} else {
				FileUtils.createFile(mDownload.fullPathName);
			}
			// Open connection to URL.
			connection = getConnection();
			MLog.d(TAG, "connection ResponseCode  :" + connection.getResponseCode() + " | " + status);

			if (status >= ERROR) {
				error();
				return;
			}
			// 检查响应码
			if ((connection.getResponseCode() / 100) != 2) {
				LogUtils.e("test", connection.getResponseCode() + "_error2");
				if (checkAPK(mManager.getContext(), mDownload.fullPathName)) {
					finish();
				} else {
					error();
				}
				return;
			}
			String contentRange = connection.getHeaderField("Content-Range");

			// Without a Content-Range total, the server did not honour the range and is sending
			// the whole body, so the partial file is removed and counting restarts at 0.
			if (((contentRange != null && contentRange.contains("/")) == false)
					&& FileUtils.isExist(mDownload.fullPathName)) {

				FileUtils.delete(mDownload.fullPathName);
				downloaded = 0;
			}
			if (this.size <= 0) {
				int contentLength = connection.getContentLength();
				if (contentLength < 1 && contentRange != null && contentRange.contains("/")) {
					// For example, "bytes 100-999/1000" with downloaded 100 gives 1000 - 100 = 900
					// remaining bytes.
					contentLength = Integer.parseInt(contentRange.substring(contentRange.lastIndexOf("/") + 1)) - (int) downloaded;
				}
				if (contentLength < 1) {
					MLog.e("test", contentLength + "_error1" + contentRange);
					error();
					return;
				}
				this.size = downloaded + contentLength;
			}
			// Opened in append mode so new bytes follow the part already on disk.
			file = new FileOutputStream(mDownload.fullPathName, true);
			stream = connection.getInputStream();

			byte[] buffer = new byte[MAX_BUFFER_SIZE];
			int read;
			count = 0;
			int percent = 0;
			alreadyDownloaded = 0;
			long again = new Date().getTime();
			while ((status == DOWNLOADING) && ((read = stream.read(buffer)) != -1)) {
				file.write(buffer, 0, read);
				mDownload.isfromdb = false;
				downloaded += read;
				alreadyDownloaded += read;
				long now = new Date().getTime();
				// Reports at most every 200 ms; percent reaches 5 on the sixth tick and then every
				// fifth tick, so the callback fires about once a second, while the ticks in
				// between only update speed.
				if (now - again >= 200) {
					if (percent == 5) {

						percent = 0;
						stateChanged(true);

					} else {
						stateChanged(false);
					}
					percent++;
					count++;
					again = now;
				}

			}
			// The loop ends with DOWNLOADING only when the stream is exhausted; after a pause or
			// cancel, status has already changed and the file is not checked.
			if (status == DOWNLOADING) {
				downloaded = size;
				if (checkAPK(mManager.getContext(),  mDownload.fullPathName)) {
					status = FINISHED;
				} else {
					error();
					return;
				}
			}
			stateChanged();
		} catch (SocketException se) {
			MLog.e(TAG, "SocketException--" + se.getMessage());
			errorByNetwork();
		} catch (SocketTimeoutException ste) {
			MLog.e(TAG, "SocketException--" + ste.getMessage());
			errorByNetwork();
		} catch (Exception e) {
			MLog.e(TAG, "Exception-" + e);
			error();
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	/**
	 * 检查APK文件是否完整
	 * 
	 * @param ctx
	 * @param pathStr
	 *            检查路径
	 */
	private boolean checkAPK(Context ctx, String pathStr) {

		PackageManager pm = ctx.getPackageManager();
		PackageInfo pkgInfo = pm.getPackageArchiveInfo(pathStr,
				PackageManager.GET_ACTIVITIES);

		// Returns true only when PackageManager can read package info from the archive at pathStr.
		if (pkgInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Open connection to URL.
	 */
	private HttpURLConnection getConnection() {
		HttpURLConnection con = null;
		OutputStream out = null;
		try {
			// When the manager reports a WAP network, the request goes through a fixed HTTP proxy
			// on port 80.
			if (mManager.isWap()) {
				SocketAddress add = new InetSocketAddress("10.0.0.172", 80);
				Proxy pro = new Proxy(Proxy.Type.HTTP, add);
				con = (HttpURLConnection) new URL(Util.encodeURLPath(mDownload.url))
						.openConnection(pro);
			} else {
				con = (HttpURLConnection) new URL(Util.encodeURLPath(mDownload.url)).openConnection();
			}
			con.setDoOutput(false);
			con.setRequestMethod("GET");
			con.setConnectTimeout(TIME_OUT);
			con.setReadTimeout(TIME_OUT);
			if (this.downloaded != 0) {
				// Asks the server for the bytes from the current offset to the end of the file.
				con.setRequestProperty("RANGE", "bytes=" + downloaded + "-");
			}
		} catch (Exception e) {
			error();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return con;
	}

	/**
	 * Notify observers that this download's status has changed.
	 */
	private void stateChanged() {
		// 计算速度
		if (count != 0 && (alreadyDownloaded != 0)) {
			// Ticks are 200 ms apart, so KB per tick times 5 gives KB per second: 1048576 bytes
			// over 4 ticks gives 1024 / 4 * 5 = 1280.
			speed = (int) (((alreadyDownloaded / 1024) / count) * 5);
		} else {
			speed = 0;
		}
		float progress = 0.0f;
		if (size == 0) {
			progress = 0;
		} else {
			// Here progress is a fraction from 0 to 1, unlike getProgress, which returns a
			// percentage.
			progress = (float) downloaded / (float) size;
		}
		// A missing or throwing callback is ignored, so observers are still notified.
		try {
			mDownload.callback.onDowning(downloaded, size, progress, speed,
					mDownload);
		} catch (Exception e) {
		}
		setChanged();
		notifyObservers();
	}

	/**
	 * Notify observers that this download's status has changed.
	 */
	private void stateChanged(boolean visibel) {
		// 计算速度
		if (count != 0 && (alreadyDownloaded != 0)) {
			speed = (int) (((alreadyDownloaded / 1024) / count) * 5);
		} else {
			speed = 0;
		}
		float progress = 0.0f;
		if (size == 0) {
			progress = 0;
		} else {
			progress = (float) downloaded / (float) size;
		}
		// A false argument only refreshes speed, with no callback and no observer notification.
		if (!visibel) {
			return;
		}
		try {
			mDownload.callback.onDowning(downloaded, size, progress, speed,
					mDownload);
			setChanged();
			notifyObservers();
		} catch (Exception e) {
		}
	}
}
