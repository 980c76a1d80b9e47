/*
 * Feeds a grid of at most four games, where each cell shows an icon, a title and one action label
 * whose text, background and click handler depend on the game's state. getView binds the icon and
 * title, then checks whether the package is installed: if so the label launches the app, otherwise
 * setItemNotInstalled searches the DownloadManager's tasks by package name. Both click listener
 * classes change the download state through the manager or the task's thread and then call
 * notifyDataSetChanged, so every cell is rebound from the current state. The two boolean fields
 * are scratch flags shared by all cells and are reset at the start of each bind.
 */
package com.calvario.appmarket.client.module.home.adapter;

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
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.GamelistItem;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;

import java.util.List;

public class HomeSpeccialApater extends BaseAdapter {
	private Context mContext;
	private DownloadManager mDownloadManager;
	private List<GamelistItem> list;
	/**
	 * Each flag is rewritten on every bind, so after getView returns it only describes the last
	 * bound cell and must not be read elsewhere.
	 */
	private boolean isInstalled = false;
	private boolean isInTask = false;
	public HomeSpeccialApater(Context context, List<GamelistItem> list,DownloadManager downloadManagerr){
		this.mContext = context;
		this.list = list;
		this.mDownloadManager=downloadManagerr;
	}
	@Override
	public int getCount() {
		// Caps the grid at four cells: a list of 10 games gives 4, a list of 3 gives 3, and an
		// empty list gives 0.
		return list.size()<4?list.size():4;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the child views of one inflated cell, stored as the cell's tag, so recycled cells
	 * skip findViewById.
	 */
	private static class ViewHolder {
		ImageView iv_app_pic;
		TextView tv_app_title;
		TextView downLable;
		ProgressBar progress;
	}
	/**
	 * Restores the plain download look, because a recycled cell can still show the progress bar,
	 * label and background left by another game's task.
	 */
	private void initViewVal(ViewHolder holder){
		holder.progress.setVisibility(View.GONE);
		holder.downLable.setText(R.string.btn_download_text);
		holder.downLable
				.setBackgroundResource(R.drawable.btn_grade);
	}
	
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.game_recommend_header_gridview_item, null);
			holder = new ViewHolder();
			holder.iv_app_pic = (ImageView) convertView.findViewById(R.id.iv_app_pic);
			holder.tv_app_title = (TextView) convertView.findViewById(R.id.tv_app_title);
			holder.downLable = (TextView) convertView.findViewById(R.id.downLable);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.downProgress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GamelistItem recommend = list.get(position);
		if(recommend.getPic() != null && !recommend.getPic().isEmpty()){

			// Icons are cached in memory and on disk and decoded as RGB_565; the same fallback
			// icon covers both an empty URI and a failed load.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(Util.getPic())
					.showImageForEmptyUri(R.drawable.gameicon_138x138)
					.showImageOnFail(R.drawable.gameicon_138x138).build();
			ImageLoader.getInstance().displayImage(recommend.getPic(), holder.iv_app_pic,options,
					null);
		}
		holder.tv_app_title.setText(recommend.getGname());
		final String pkg=recommend.getPakg();
		// Cleared before the check because the flag is a field that still holds the previous
		// cell's result.
		isInstalled  = false;
		if (Util.isAppInstalled(mContext, recommend.getPakg())) {
			isInstalled = true;
			holder.downLable.setBackgroundResource(R.drawable.btn_grade);
			holder.downLable.setText(mContext.getResources().getString(R.string.down_play));
			holder.progress.setVisibility(View.GONE);
			// The listener captures this cell's package name, so a recycled cell launches
			// whichever game it was last bound to.
			holder.downLable.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Util.RunAppPackname(mContext,pkg );
				}
			});
			
		}
		if (!isInstalled) {
			setItemNotInstalled(recommend,holder);
		}
		return convertView;
	}

	@SuppressLint("NewApi")
	private void setItemNotInstalled(final GamelistItem recommend,final ViewHolder holder) {
		isInTask = false;
		// Every task is compared, so if several tasks share the package, the last match decides
		// the label and the listener.
		for (final DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()) {
			if (task.downloadInfo.pkg.equals(recommend.getPakg())) {//下载列表中有这个下载
				isInTask =true;
				holder.progress.setVisibility(View.VISIBLE);
				// The label's background is removed while a download state is shown and is put
				// back only in the FINISHED case or by initViewVal.
				holder.downLable.setBackground(null);
				// Sets a default progress value first; each status case below may overwrite it.
				holder.progress.setProgress((int)task.downloadThread.getProgress());
				final int status = task.downloadThread.getStatus();
				switch (status) {
				case DownloadThread.DOWNLOADING://下载中
					holder.progress.setProgress((int)task.downloadThread.getProgress());
					// The progress is cast to int, which drops the fraction: 42.7 becomes the
					// label "42%".
					holder.downLable.setText(new StringBuilder().append((int) task.downloadThread.getProgress()).append("%").toString());
					break;
				case DownloadThread.START://队列中
					holder.progress.setProgress(0);
					holder.downLable.setText(mContext.getResources().getString(R.string.down_wait));
					break;
				case DownloadThread.PAUSED://已暂停
					holder.progress.setProgress((int)task.downloadThread.getProgress());
					holder.downLable.setText(mContext.getResources().getString(R.string.down_goon));
					break;	
					
				// A finished download hides the bar and restores the button background, so the
				// label looks like the install button.
				case DownloadThread.FINISHED://下载完成
					holder.progress.setProgress(100);
					holder.downLable.setBackgroundResource(R.drawable.btn_grade);
					holder.downLable.setText(mContext.getResources().getString(R.string.down_install));
					holder.progress.setVisibility(View.GONE);
					break;
				case DownloadThread.CANCELLED:
					holder.progress.setProgress(0);
					holder.downLable.setText("0%");
					break;
				case DownloadThread.ERROR:
					holder.progress.setProgress(0);
					holder.downLable.setText(mContext.getResources().getString(R.string.down_try));
					break;
				default:
					break;
				}
				// The status is captured at bind time, so a click acts on the state that was
				// displayed; the rebind after the click captures the new state.
				holder.downLable.setOnClickListener(new BtnDownloadInTaskClick(status, task,holder));
			}
		}
		// Reached only when no task matched the package, so the cell offers a fresh download.
		if (!isInTask) {//app不在下载列表中
			initViewVal(holder);
			holder.downLable.setOnClickListener(new BtnDownloadNotInTaskClick(recommend,holder));
		}
	}
	/**
	 * Maps the displayed download state to an action on the existing task.
	 */
	class BtnDownloadInTaskClick implements View.OnClickListener {
		int status;
		DownloadManager.DownloadTask task;
		ViewHolder holder;
		BtnDownloadInTaskClick(int status, DownloadManager.DownloadTask task,ViewHolder holder) {
			super();
			this.status = status;
			this.task = task;
			this.holder = holder;
		}


		@Override
		public void onClick(View v) {
			// DOWNLOADING pauses, PAUSED and ERROR resume, FINISHED installs, CANCELLED cancels by
			// URL, and START or an unknown status only refreshes.
			switch (status) {
			case DownloadThread.DOWNLOADING://下载中
				task.downloadThread.pause();
				break;
			case DownloadThread.PAUSED://已暂停
				task.downloadThread.resume();
				break;	
			case DownloadThread.FINISHED://下载完成
				// The APK path is the download directory joined with the file name taken from the
				// task's URL.
				Util.installApk(mContext,Constants.DOWNLOAD_PATH+Util.getFileNameFromUrl(task.downloadInfo.url));
				break;
			case DownloadThread.CANCELLED:
				mDownloadManager.cancel(task.downloadInfo.url);
				break;
			case DownloadThread.ERROR:
				task.downloadThread.resume();
				break;
			default:
				break;
			}
			// Rebinds all cells so the label and progress reflect the state changed above.
			notifyDataSetChanged();
		}
	}
	
	class BtnDownloadNotInTaskClick implements View.OnClickListener {
		GamelistItem recommend;
		ViewHolder holder;
		BtnDownloadNotInTaskClick(GamelistItem recommend,ViewHolder holder) {
			super();
			this.recommend = recommend;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Builds the download description from the game item, with the size string converted
			// by Util.getSize.
			DownloadInfo downloadInfo = new DownloadInfo(
					recommend.getGurl(),
					Constants.DOWNLOAD_PATH,
					Util.getSize(recommend.getGsize()),
					recommend.getGname(),
					recommend.getPakg(),
					recommend.getPic(),
					recommend.getId(),
					"1", XLJApplication.getCallback());
			DownloadThread downloadThread = new DownloadThread(
					mDownloadManager, downloadInfo);
			DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(
					downloadThread, downloadInfo);
			// The task is registered before the refresh, so the next bind finds it in
			// getDownloadTask and shows its progress state.
			mDownloadManager.addTask(task,mContext,true);
			holder.progress.setProgress(0);
			notifyDataSetChanged();
		}
	}
}
