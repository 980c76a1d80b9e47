/*
 * Android application object that initializes Universal Image Loader and TCAgent at startup and
 * then acts as the app-wide download callback. onCreate stores this instance in a static field, so
 * getCallback returns null until onCreate has run. Each download event goes to two optional
 * receivers, the static iCallback and the per-instance listener, and each is null-checked.
 * iCallback always gets onReflush(), and every event except onDownBefore and onResumeDown also
 * passes it onReflush(download); listener gets refreshCount. downloadingCount is kept for callers,
 * and no event method changes it.
 */
package com.calvario.appmarket.application;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.client.main.UpdateDownLoadCountListener;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.IDownloadCallback;
import com.yi.lib.activity.LibApplication;

public class XLJApplication extends LibApplication implements
		IDownloadCallback {
	/**
	 * Static so that code with no reference to the application can reach it through getCallback;
	 * it is set once, to this, in onCreate.
	 */
	private static IDownloadCallback callback;
	/**
	 * Public and static, so it can be replaced directly or through setIDownCallback; while null,
	 * events reach only listener.
	 */
	public static IDownCallback iCallback;
	private UpdateDownLoadCountListener listener;
	int downloadingCount = 0;

	public UpdateDownLoadCountListener getListener() {
		return listener;
	}

	public void setListener(UpdateDownLoadCountListener listener) {
		this.listener = listener;
	}

	public static IDownCallback getIDownCallback() {
		return iCallback;
	}

	public static void setIDownCallback(IDownCallback mICallback) {
		iCallback = mICallback;
	}

	public static IDownloadCallback getCallback() {
		return callback;
	}

	private void setIcallback(IDownloadCallback mICallback) {
		callback = mICallback;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader();// 初始化UniversalImageLoader
		setIcallback(this);
		TCAgent.init(this);
	}

	/**
	 * Bitmaps are decoded as RGB_565, two bytes per pixel instead of four, so a 100x100 icon takes
	 * 20,000 bytes rather than 40,000. They are also downsampled by an integer factor. They fade
	 * in over 200 ms only when they come from the network. The weak memory cache lets the garbage
	 * collector reclaim cached bitmaps.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200, true, false, false))
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this.getApplicationContext())
				.defaultDisplayImageOptions(defaultDisplayImageOptions)
				.threadPoolSize(5).memoryCache(new WeakMemoryCache()).build();
		ImageLoader.getInstance().init(config);
	}

	public void setDownloadingCount(int downloadingCount) {
		this.downloadingCount = downloadingCount;
	}

	public int getDownloadingCount() {
		return this.downloadingCount;
	}

	@Override
	public void onDownBefore() {
		if (iCallback != null) {
			iCallback.onReflush();
		}
		if (listener != null) {
			listener.refreshCount();
		}
	}

	/**
	 * Only download is forwarded; size, total, percent and speed are dropped, so receivers get no
	 * progress figures from this call.
	 */
	@Override
	public void onDowning(long size, long total, float percent, int speed,
			DownloadInfo download) {
		if (iCallback != null) {
			iCallback.onReflush();
			iCallback.onReflush(download);
		}

		if (listener != null) {
			listener.refreshCount();
		}
	}

	@Override
	public void onDownError(long downed, float percent, DownloadInfo download) {
		if (iCallback != null) {
			iCallback.onReflush();
			iCallback.onReflush(download);
		}
		if (listener != null) {
			listener.refreshCount();
		}
	}

	@Override
	public void onDownFinished(DownloadInfo download) {
		if (iCallback != null) {
			iCallback.onReflush();
			iCallback.onReflush(download);
		}
		if (listener != null) {
			listener.refreshCount();
		}
	}

	@Override
	public void onCancelDown(DownloadInfo download) {
		if (iCallback != null) {
			iCallback.onReflush();
			iCallback.onReflush(download);
		}
		if (listener != null) {
			listener.refreshCount();
		}
	}

	@Override
	public void onPauseDown(DownloadInfo download) {
		if (iCallback != null) {
			iCallback.onReflush();
			iCallback.onReflush(download);
		}
		if (listener != null) {
			listener.refreshCount();
		}
	}

	/**
	 * Unlike pause, resume sends only the argument-less onReflush, so receivers are not handed the
	 * DownloadInfo.
	 */
	@Override
	public void onResumeDown(DownloadInfo download) {
		if (iCallback != null) {
			iCallback.onReflush();
		}
		if (listener != null) {
			listener.refreshCount();
		}
	}
}
