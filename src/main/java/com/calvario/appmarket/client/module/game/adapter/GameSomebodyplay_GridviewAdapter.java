/*
 * Binds each game bean to a grid cell showing an icon, a name, a player count and one action
 * button. The button's label, look and click depend on install and download state. getView first
 * checks whether the package is installed, then whether the DownloadManager holds a task for it,
 * and otherwise offers a new download; the first case that matches decides the button. The bean
 * list and the DownloadManager come from the caller and are read on every bind, so a task change
 * shows only after the grid rebinds its cells.
 */
package com.calvario.appmarket.client.module.game.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;

public class GameSomebodyplay_GridviewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AllRankBean> somebodyplays = new ArrayList<AllRankBean>();
	private DownloadManager mDownloadManager;
	/**
	 * Only meaningful inside one getView call; each call resets it before use, so it carries
	 * nothing from one cell to the next.
	 */
	private boolean isInstalled = false;
	private boolean isInTask = false;

	public GameSomebodyplay_GridviewAdapter(Context mContext,
											ArrayList<AllRankBean> somebodyplays,
											DownloadManager mDownloadManager) {
		this.mContext = mContext;
		this.somebodyplays = somebodyplays;
		this.mDownloadManager = mDownloadManager;
	}

	@Override
	public int getCount() {
		return somebodyplays.size();
	}

	@Override
	public Object getItem(int position) {
		return somebodyplays.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id belongs to a slot rather than to a game.
		return position;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are recycled: a view is inflated and its children looked up once, then reused
		// through the holder tag. Every branch below must therefore set the label, background,
		// progress visibility and listener, or a recycled cell keeps another game's state.
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gridview_somebodyplay_item, null);
			vh = new ViewHolder();
			vh.somebodyplay_image = (ImageView) convertView
					.findViewById(R.id.somebodyplay_image);
			vh.somebodyplay_appnametxt = (TextView) convertView
					.findViewById(R.id.somebodyplay_appnametxt);
			vh.somebodyplay_num = (TextView) convertView
					.findViewById(R.id.somebodyplay_num);
			vh.downLable = (TextView) convertView.findViewById(R.id.downLable);
			vh.progress = (ProgressBar) convertView
					.findViewById(R.id.downProgress);
			vh.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final AllRankBean somebodyplay = somebodyplays.get(position);

		// A non-empty URL is loaded; otherwise only the placeholder is shown. The Util.getPic()
		// placeholder shows while loading, on an empty URI and on failure. RGB_565 uses 2 bytes
		// per pixel instead of 4.
		if (somebodyplay.getPic() != null
				&& !somebodyplay.getPic().isEmpty()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.showImageOnLoading(Util.getPic())
					.showImageForEmptyUri(Util.getPic())
					.showImageOnFail(Util.getPic())
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(
					somebodyplay.getPic(), vh.somebodyplay_image, options,
					null);
		} else {
			ImageLoader.getInstance().displayImage(null, vh.somebodyplay_image,
					new DisplayImageOptions.Builder()
							.showImageForEmptyUri(Util.getPic()).build());
		}
		// Tapping the cell body opens the detail screen for this game's gid, passing convertpage 4
		// along with it.
		vh.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("gid", somebodyplay.getGid());
				bundle.putInt("convertpage", 4);
				Util.startActivity(mContext,GameDetailActivity.class,bundle );
			}
		});
		vh.somebodyplay_appnametxt.setText(somebodyplay.getGname());
		// A missing or non-numeric count falls back to 0 instead of failing the bind; for example
		// "abc" is shown as 0 through Util.saven.
		int num = 0;
		try {
			num = Integer.valueOf(somebodyplay.getNum());
		} catch (Exception e) {
		}
		vh.somebodyplay_num.setText(Util.saven(num) + "人正在玩");

		// An installed app gets a play button that launches the package, and the method returns
		// early, so the task lookup is skipped even if a download for that package still exists.
		isInstalled = false;
		if (Util.isAppInstalled(mContext, somebodyplay.getPakg())) {
			isInstalled = true;
			vh.downLable.setText(mContext.getResources().getString(
					R.string.down_play));
			vh.downLable.setBackgroundResource(R.drawable.button_orange_select);
			vh.progress.setVisibility(View.GONE);
			vh.downLable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Util.RunAppPackname(mContext, somebodyplay.getPakg());
				}
			});
		}
		if (isInstalled){
			return convertView;
		}
		isInTask = false;
		// Tasks are matched by package name; if several tasks share a package, the last one in the
		// list sets the row's state and listener.
		for (final DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()) {
			if (task.downloadInfo.pkg.equals(somebodyplay.getPakg())) {
				isInTask = true;
				vh.progress.setVisibility(View.VISIBLE);
				vh.downLable.setBackground(null);
				vh.progress.setProgress((int) task.downloadThread
						.getProgress());
				// status is read once here, and the click handler below acts on this bound value
				// rather than the thread's current status, so the button's action follows the
				// download only when the row is rebound.
				final int status = task.downloadThread.getStatus();
				switch (status) {
					case DownloadThread.DOWNLOADING:
						vh.downLable.setText((int) task.downloadThread
								.getProgress() + "%");
						break;
					case DownloadThread.START:
						// 等待下载页面需要改变进度
						vh.progress.setProgress(0);
						vh.downLable.setText(mContext.getResources()
								.getString(R.string.down_wait));
						break;
					case DownloadThread.PAUSED:
						// 暂停下载页面需要改变文字
						vh.downLable.setText(mContext.getResources()
								.getString(R.string.down_goon));
						break;
					case DownloadThread.CANCELLED:
						vh.progress.setProgress(0);
						vh.downLable.setText("0%");
						break;
					case DownloadThread.FINISHED:
						// 下载完成
						vh.progress.setProgress(100);
						vh.downLable.setText(mContext.getResources()
								.getString(R.string.down_install));
						vh.downLable
								.setBackgroundResource(R.drawable.button_orange_select);
						vh.progress.setVisibility(View.GONE);
						break;
					case DownloadThread.ERROR:
						// 下载失败
						vh.downLable.setText("0%");
						vh.downLable.setText(mContext.getResources()
								.getString(R.string.down_try));
						break;
					default:
						break;
				}
				vh.downLable.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// DOWNLOADING pauses, PAUSED and ERROR resume the same thread, START
						// ignores the tap, CANCELLED asks the manager to cancel by URL, and
						// FINISHED installs the file found at DOWNLOAD_PATH plus the file name
						// taken from the task URL.
						switch (status) {
							case DownloadThread.DOWNLOADING:
								// 暂停下载
								task.downloadThread.pause();
								break;
							case DownloadThread.PAUSED:
								// 继续下载
								task.downloadThread.resume();
								break;
							case DownloadThread.START:
								break;
							case DownloadThread.ERROR:
								// 重新下载
								task.downloadThread.resume();
								break;
							case DownloadThread.CANCELLED:
								// 停止下载
								mDownloadManager.cancel(task.downloadInfo.url);
								break;
							case DownloadThread.FINISHED:
								// 安装
								Util.installApk(mContext, Constants.DOWNLOAD_PATH
										+ Util
										.getFileNameFromUrl(task.downloadInfo.url));
								break;
							default:
								break;
						}
					}
				});
			}
		}
		// No task exists for this package: the plain download button, also on a cell recycled from
		// a task. A click builds a new task from the bean, and notifyDataSetChanged then rebinds the
		// row into the task branch above.
		if (!isInTask) {
			vh.downLable.setText(R.string.btn_download_text);
			vh.downLable.setBackgroundResource(R.drawable.button_orange_select);
			vh.progress.setVisibility(View.GONE);
			// vh is copied into a final local so the click listener can reset this cell's progress
			// bar.
			final ViewHolder vh2 = vh;
			vh.downLable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The new task is built from the bean's URL, size, name, package, icon and id;
					// the size string is converted by Util.getSize first.
					DownloadInfo downloadInfo = new DownloadInfo(
							somebodyplay.getGurl(),
							Constants.DOWNLOAD_PATH,
							Util.getSize(somebodyplay.getGsize()),
							somebodyplay.getGname(),
							somebodyplay.getPakg(),
							somebodyplay.getPic(),
							somebodyplay.getId(),
							"9", XLJApplication.getCallback());
					DownloadThread downloadThread = new DownloadThread(
							mDownloadManager, downloadInfo);

					DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(downloadThread,
							downloadInfo);
					mDownloadManager.addTask(task, mContext, true);
					vh2.progress.setProgress(0);
					notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}

	/**
	 * Holds a cell's child views so that recycled cells skip the findViewById lookups; it is
	 * stored as the cell view's tag.
	 */
	static class ViewHolder {
		ImageView somebodyplay_image;
		TextView somebodyplay_appnametxt;
		TextView somebodyplay_num;
		TextView downLable;
		ProgressBar progress;
		LinearLayout layout;
	}
}
