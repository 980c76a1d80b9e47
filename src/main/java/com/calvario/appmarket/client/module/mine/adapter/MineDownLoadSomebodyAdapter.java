/*
 * Builds grid cells for at most four apps that everyone is downloading, each with an icon, a name,
 * a download count and one action label. getView first checks whether the app's package is
 * installed and, if so, turns the label into a run button. Otherwise setItemNotInstalled scans the
 * shared DownloadManager's task list for a task with the same package, mirrors that task's status
 * on the progress bar and label, and attaches a click handler bound to that status. Apps with no
 * task get a download button whose click creates and registers a task, then refreshes the grid so
 * the next getView finds it.
 */
package com.calvario.appmarket.client.module.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.SomebodyDownloadBean;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadManager.DownloadTask;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;

import java.util.List;

/**
 * @方法描述： 我的下载中的"大家都在下载"的页面显示
 */
public class MineDownLoadSomebodyAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Rows are taken from this list in order; getCount caps how many of them are shown.
	 */
	private List<SomebodyDownloadBean> somebodyDownloadList;
	private DownloadManager mDownloadManager;
	private String type;
	IDownCallback iCallBack;

	/**
	 * The manager is shared with the caller rather than created here, and type is copied into
	 * every DownloadInfo that this adapter creates.
	 */
	public MineDownLoadSomebodyAdapter(Context context,
			List<SomebodyDownloadBean> somebodyDownloadList, String type,DownloadManager mDownloadManager) {
		this.mContext = context;
		this.somebodyDownloadList = somebodyDownloadList;
		this.mDownloadManager =mDownloadManager;
		this.type = type;
	}

	@Override
	public int getCount() {
		// Shows at most four cells, e.g. a list of 10 beans gives 4 cells and a list of 3 gives 3.
		return somebodyDownloadList.size() <= 4 ? somebodyDownloadList.size()
				: 4;
	}

	@Override
	public Object getItem(int position) {
		return somebodyDownloadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Scratch flags shared by all rows; each is reset before use, so no value carries over from
	 * one row to the next.
	 */
	private boolean isInstalled = false;
	private boolean isInTask = false;

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gridview_item_somebody_download, null);
			holder = new ViewHolder();
			holder.iv_app_pic = (ImageView) convertView
					.findViewById(R.id.iv_app_pic);
			holder.tv_app_title = (TextView) convertView
					.findViewById(R.id.tv_app_title);
			holder.downloadPeople = (TextView) convertView
					.findViewById(R.id.download_people_count);
			holder.downLable = (TextView) convertView
					.findViewById(R.id.downLable);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.downProgress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so that the anonymous run listener below can capture the bean for this row.
		final SomebodyDownloadBean somebodyDownload = somebodyDownloadList
				.get(position);
		// A load starts only for a non-empty URL. The image is cached in memory and on disc, a
		// placeholder shows while loading, the game icon shows on failure, and RGB_565 uses two
		// bytes per pixel.
		if (null != somebodyDownload.getPic()
				&& !somebodyDownload.getPic().isEmpty()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.showImageOnLoading(Util.getPic()).bitmapConfig(Bitmap.Config.RGB_565)
					.showImageForEmptyUri(R.drawable.gameicon_138x138)
					.showImageOnFail(R.drawable.gameicon_138x138).build();
			ImageLoader.getInstance().displayImage(somebodyDownload.getPic(),
					holder.iv_app_pic, options, null);
		}
		holder.tv_app_title.setText(somebodyDownload.getGname());
		// A null or non-numeric count throws and is swallowed, leaving the count label unchanged.
		try {
			int num = Integer.valueOf(somebodyDownload.getDownnum());
			holder.downloadPeople.setText(Util.saven(num) + "人下载");
		} catch (Exception e) {
		}
		// 隐藏下载文字，显示运行
		isInstalled = false;
		// An installed package takes priority over any download task, so its label always runs the
		// app.
		if (Util.isAppInstalled(mContext, somebodyDownload.getPakg())) {
			isInstalled = true;
			holder.downLable.setText(mContext.getResources().getString(
					R.string.down_play));
			holder.progress.setVisibility(View.GONE);
			holder.downLable.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.RunAppPackname(mContext, somebodyDownload.getPakg());
				}
			});
		}
		if (!isInstalled) {
			setItemNotInstalled(somebodyDownload, holder);
		}
		return convertView;
	}

	/**
	 * 
	 * @方法描述：应用未安装时，根据下载任务的状态设置显示和点击事件
	 * @param somebodyDownload
	 * @param holder
	 */
	@SuppressLint("NewApi")
	private void setItemNotInstalled(SomebodyDownloadBean somebodyDownload,
			ViewHolder holder) {
		isInTask = false;
		// Each task with a matching package rewrites the cell, so if there are several, the last
		// one in the list decides what shows.
		for (DownloadTask task : mDownloadManager.getDownloadTask()) {
			if (task.downloadInfo.pkg
					.equals(somebodyDownload.getPakg())) {
				isInTask = true;
				holder.progress.setVisibility(View.VISIBLE);
				// While a task exists the label's background is cleared; only FINISHED puts the
				// orange background back.
				holder.downLable.setBackground(null);
				// The cast drops any fractional part of the progress value before it reaches the
				// bar and the percentage text.
				holder.progress.setProgress((int) task.downloadThread
						.getProgress());
				int status = task.downloadThread.getStatus();
				switch (status) {
				case DownloadThread.DOWNLOADING:
					holder.downLable.setText(new StringBuilder().append(
							(int) task.downloadThread.getProgress()).append(
							"%"));
					break;
				case DownloadThread.PAUSED:
					holder.downLable.setText(mContext.getResources().getString(
							R.string.down_goon));
					break;
				case DownloadThread.FINISHED:
					holder.progress.setProgress(100);
					holder.downLable.setText(mContext.getResources().getString(
							R.string.down_install));
					holder.downLable
							.setBackgroundResource(R.drawable.button_orange_select);
					holder.progress.setVisibility(View.GONE);
					break;
				case DownloadThread.ERROR:
					holder.downLable.setText("0%");
					holder.downLable.setText(mContext.getResources().getString(
							R.string.down_try));
					break;
				case DownloadThread.CANCELLED:
					holder.progress.setProgress(0);
					holder.downLable.setText("0%");
					break;
				case DownloadThread.START:
					holder.progress.setProgress(0);
					holder.downLable.setText(mContext.getResources().getString(
							R.string.down_wait));
					break;
					
				default:
					break;
				}
				// The listener keeps the status read at bind time, so a click acts on that status
				// until the grid is bound again.
				holder.downLable.setOnClickListener(new BtnDownloadInTaskClick(
						status, task, holder));
			}
		}
		// With no matching task, the recycled cell is reset to a plain download button so it does
		// not keep a previous row's state.
		if (!isInTask) {
			initViewVal(holder);
			holder.downLable
					.setOnClickListener(new BtnDownloadNotInTaskClick(
							somebodyDownload, holder));
		}
	}

	private void initViewVal(ViewHolder holder) {
		holder.progress.setVisibility(View.GONE);
		holder.downLable.setText(R.string.btn_download_text);
		holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
	}

	/**
	 * 
	 * @方法描述：大家都在下载中正在下载、暂停、安装、开始、失败
	 */
	class BtnDownloadInTaskClick implements OnClickListener {
		int status;
		DownloadTask task;
		ViewHolder holder;

		BtnDownloadInTaskClick(int status, DownloadTask task, ViewHolder holder) {
			this.status = status;
			this.task = task;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Acts on the status captured at bind time; START has no case, so clicking a waiting
			// task does nothing.
			switch (status) {
			// 正在下载
			case DownloadThread.DOWNLOADING:
				task.downloadThread.pause();
				break;
			// 下载暂停
			case DownloadThread.PAUSED:
				task.downloadThread.resume();
				break;
			// 下载完成
			case DownloadThread.FINISHED:
				// The APK path is built by appending the file name taken from the download URL to
				// the same directory that new DownloadInfo objects receive.
				Util.installApk(mContext, new StringBuilder().append(
						Constants.DOWNLOAD_PATH).append(
						Util.getFileNameFromUrl(task.downloadInfo.url))
						.toString());
				break;
			// 失败
			case DownloadThread.ERROR:
				// A failed download resumes on the same thread, in the same way as a paused one.
				task.downloadThread.resume();
				break;
			case DownloadThread.CANCELLED:
				// A cancelled task is removed from the manager by its URL.
				mDownloadManager.cancel(task.downloadInfo.url);
				break;
			}
		}
	}

	// 点击下载
	class BtnDownloadNotInTaskClick implements OnClickListener {
		SomebodyDownloadBean somebodyDownload;
		ViewHolder holder;

		BtnDownloadNotInTaskClick(SomebodyDownloadBean somebodyDownload,
				ViewHolder holder) {
			this.somebodyDownload = somebodyDownload;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The size comes from Util.getSize applied to the bean's gsize, and the application's
			// callback is attached for progress reporting.
			DownloadInfo downloadInfo = new DownloadInfo(
					somebodyDownload.getGurl(), Constants.DOWNLOAD_PATH,
					Util.getSize(somebodyDownload.getGsize()),
					somebodyDownload.getGname(),
					somebodyDownload.getPakg(),
					somebodyDownload.getPic(), somebodyDownload.getId(),
					type,XLJApplication.getCallback());
			DownloadThread downloadThread = new DownloadThread(mDownloadManager,downloadInfo);
			DownloadTask task = new DownloadTask(downloadThread, downloadInfo);
			// Once added, the task appears in getDownloadTask, so the next bind of this cell goes
			// through the in-task branch.
			mDownloadManager.addTask(task, mContext,true);
			// The bar is zeroed straight away so the cell starts from empty before the grid
			// redraws.
			holder.progress.setProgress(0);
			// Rebinds every visible cell so this one picks up its new task status and click
			// handler.
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the cell's child views so recycled cells skip findViewById.
	 */
	private class ViewHolder {
		TextView tv_app_title;
		ImageView iv_app_pic;
		TextView downloadPeople;
		TextView downLable;
		ProgressBar progress;
	}

	String nullStr = "null";
	String mStr = "M";
	String leftDevid = "/";
}
