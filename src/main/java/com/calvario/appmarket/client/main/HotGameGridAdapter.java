/*
 * Backs a grid of hot games, capped at eight cells, where each cell shows an icon, a name and one
 * action label driven by install and download state. getView resets the recycled cell to a plain
 * download button. It then makes the label launch the game when its package is installed, or hands
 * off to setItemNotInstalled, which looks for a download task with the same package in the shared
 * DownloadManager. A matching task shows progress and a status text, and its click acts on the
 * status seen at bind time. Otherwise the click creates and queues a new task, then calls
 * notifyDataSetChanged so the cell rebinds in its task state.
 */
package com.calvario.appmarket.client.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.HotGameBean;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;

import java.util.List;

/**
 * 
 * 热门搜索界面adapter
 */
public class HotGameGridAdapter extends BaseAdapter {
	Context mContext;
	DisplayImageOptions options;
	private List<HotGameBean> mHotGameBeanList;
	private DownloadManager mDownloadManager;

	public HotGameGridAdapter(Context context,
			List<HotGameBean> mHotGameBeanList,
			DownloadManager mDownloadManager) {
		this.mContext = context;
		this.mHotGameBeanList = mHotGameBeanList;
		this.mDownloadManager = mDownloadManager;
	}

	@Override
	public int getCount() {

		// Caps the grid at eight: 12 games show 8 cells, while 5 games show 5.
		return mHotGameBeanList.size() <= 8 ? mHotGameBeanList.size() : 8;
	}

	@Override
	public Object getItem(int arg0) {
		return mHotGameBeanList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Recycled cells keep their ViewHolder in the view tag, so the lookups run only when a
		// cell is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gridview_search_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_app_pic = (ImageView) convertView
					.findViewById(R.id.iv_app_pic);
			viewHolder.tv_app_title = (TextView) convertView
					.findViewById(R.id.tv_app_title);
			viewHolder.downLable = (TextView) convertView
					.findViewById(R.id.downLable);
			viewHolder.progress = (ProgressBar) convertView
					.findViewById(R.id.downProgress);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Resets the look left by an earlier item, since a recycled cell may still show progress
		// or a play label.
		viewHolder.progress.setVisibility(View.GONE);
		viewHolder.downLable
				.setBackgroundResource(R.drawable.button_orange_select);
		viewHolder.downLable.setText(R.string.btn_download_text);
		HotGameBean mHotGameBean = mHotGameBeanList.get(position);
		if (null != mHotGameBean.getPic() && !mHotGameBean.getPic().isEmpty()) {

			// Built only when a picture URL exists; the else branch passes a null URL with
			// whatever options the field last held.
			options = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
					.cacheOnDisc(true)
					.showImageOnLoading(Util.getPic())
					.showImageForEmptyUri(Util.getPic())
					.showImageOnFail(Util.getPic())
					.displayer(new FadeInBitmapDisplayer(1000, true, false, false))
					.build();
			ImageLoader.getInstance().displayImage(mHotGameBean.getPic(),
					viewHolder.iv_app_pic, options, null);
		} else {
			ImageLoader.getInstance().displayImage(null,
					viewHolder.iv_app_pic, options, null);
		}
		viewHolder.tv_app_title.setText(mHotGameBean.getGname());
		// Scratch flag reset on every bind; it carries nothing between cells.
		isInstalled = false;
		final String pakg = mHotGameBean.getPakg();
		// Installed games get a launch action that replaces the download action for this cell.
		if (Util.isAppInstalled(mContext, mHotGameBean.getPakg())) {
			isInstalled = true;
			viewHolder.downLable.setText(R.string.play_rightnow_str);
			viewHolder.progress.setProgress(0);
			viewHolder.downLable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Util.RunAppPackname(mContext, pakg);
				}
			});
		}
		if (!isInstalled) {
			setItemNotInstalled(mHotGameBean, viewHolder);
		}

		return convertView;

	}

	private boolean isInstalled = false;
	private boolean isInTask = false;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setItemNotInstalled(HotGameBean somebodyDownload,
			ViewHolder viewHolder) {
		// Matches tasks by package name. If several tasks match, each rewrites the cell, and the
		// last one's label and listener remain.
		isInTask = false;
		for (DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()) {
			if (task.downloadInfo.pkg.equals(somebodyDownload.getPakg())) {
				isInTask = true;
				viewHolder.progress.setVisibility(View.VISIBLE);
				viewHolder.downLable.setBackground(null);
				viewHolder.progress
						.setProgress((int) task.downloadThread.getProgress());
				MLog.e(somebodyDownload.getGname()
						+ task.downloadThread.getStatus());

				final int status = task.downloadThread.getStatus();
				switch (status) {
				case DownloadThread.START:// 等待
					viewHolder.progress.setProgress(0);
					viewHolder.downLable.setText(mContext.getResources()
							.getString(R.string.down_wait));

					break;
				case DownloadThread.DOWNLOADING:// 下载中
					viewHolder.progress
							.setProgress((int) task.downloadThread
									.getProgress());
					viewHolder.downLable.setText((int) task.downloadThread
							.getProgress() + "%");
					break;
				case DownloadThread.PAUSED:// 暂停
					viewHolder.progress
							.setProgress((int) task.downloadThread
									.getProgress());
					viewHolder.downLable.setText(mContext.getResources()
							.getString(R.string.down_goon));
					break;
				case DownloadThread.FINISHED:// 下载完成
					viewHolder.progress.setProgress(100);
					viewHolder.downLable.setText(mContext.getResources()
							.getString(R.string.down_install));
					break;
				case DownloadThread.CANCELLED:
					viewHolder.progress.setProgress(0);
					viewHolder.downLable.setText("0%");
					break;
				case DownloadThread.ERROR:
					viewHolder.progress.setProgress(0);
					viewHolder.downLable.setText(mContext.getResources()
							.getString(R.string.down_try));
					break;
				}
				// The listener keeps the status read at this bind, so a click acts on that
				// snapshot until the next rebind.
				viewHolder.downLable
						.setOnClickListener(new BtnDownloadInTaskClick(status,
								task, viewHolder));
			}
		}
		if (!isInTask) {
			viewHolder.downLable.setOnClickListener(new BtnDownloadNotInTaskClick(
					somebodyDownload, viewHolder));
		}
	}

	/**
	 * Maps the bound status to an action: pause while downloading, resume when paused or failed,
	 * install the finished file or cancel by URL. START has no case, so tapping a waiting task
	 * does nothing.
	 */
	class BtnDownloadInTaskClick implements android.view.View.OnClickListener {
		int status;
		DownloadManager.DownloadTask task;
		ViewHolder viewHolder;

		BtnDownloadInTaskClick(int status, DownloadManager.DownloadTask task,
				ViewHolder viewHolder) {
			this.status = status;
			this.task = task;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View arg0) {
			switch (status) {
			case DownloadThread.DOWNLOADING:// 下载中
				task.downloadThread.pause();
				break;
			case DownloadThread.PAUSED:// 暂停
				task.downloadThread.resume();
				break;
			case DownloadThread.FINISHED:// 下载完成
				// The file path is the download folder plus the name taken from the task URL.
				Util.installApk(mContext, Constants.DOWNLOAD_PATH
						+ Util.getFileNameFromUrl(task.downloadInfo.url));
				break;
			case DownloadThread.CANCELLED:
				mDownloadManager.cancel(task.downloadInfo.url);
				break;
			case DownloadThread.ERROR:
				task.downloadThread.resume();
				break;
			}
		}

	}

	/**
	 * Builds a DownloadInfo from the game bean with source "1" and adds it with true as the last
	 * argument, where the guide screen passes false.
	 */
	class BtnDownloadNotInTaskClick implements android.view.View.OnClickListener {
		HotGameBean somebodyDownload;
		ViewHolder viewHolder;

		BtnDownloadNotInTaskClick(HotGameBean somebodyDownload,
				ViewHolder viewHolder) {
			this.somebodyDownload = somebodyDownload;
			this.viewHolder = viewHolder;
		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View arg0) {

			DownloadInfo mDownloadInfo = new DownloadInfo(somebodyDownload.getGurl(), Constants.DOWNLOAD_PATH,
							Util.getSize(somebodyDownload.getGsize()),
							somebodyDownload.getGname(),
							somebodyDownload.getPakg(),
							somebodyDownload.getPic(),
							somebodyDownload.getId(),
							"1", XLJApplication.getCallback());

			DownloadThread downloadThread = new DownloadThread(
					mDownloadManager, mDownloadInfo);
			DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(downloadThread,
					mDownloadInfo);
			mDownloadManager.addTask(task, mContext,
					true);
			viewHolder.progress.setVisibility(View.VISIBLE);
			viewHolder.progress.setProgress(0);
			viewHolder.downLable.setBackground(null);
			// Rebinding lets setItemNotInstalled find the new task, so the cell switches to its
			// progress and status view.
			notifyDataSetChanged();
		}
	}
	/**
	 * Caches the cell's four views in the tag so recycled cells skip findViewById.
	 */
	private static class ViewHolder{
		ImageView iv_app_pic;
		TextView tv_app_title;
		TextView downLable;
		ProgressBar progress;
	}

	IDownCallback iCallBack;
}
