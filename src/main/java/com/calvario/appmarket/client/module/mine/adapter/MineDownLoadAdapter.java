/*
 * Lists download tasks with picture, name, downloaded/total size, progress and a status line. Each
 * row's action button is labelled and behaves according to the DownloadThread status read when the
 * row is bound. The button resumes, pauses, cancels through the DownloadManager or installs the
 * APK. The cancel or delete link opens a confirmation dialog leading to cancelDownload, which
 * stops the task and removes it from the manager and from this adapter. It then rebuilds the
 * MyDownloadActivity layout, optionally deletes the file, and drops the history record. Expand
 * state lives on each task's downloadInfo, and only one task in the manager's list stays expanded.
 */
package com.calvario.appmarket.client.module.mine.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.InstallGameinfo;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.client.module.dialog.DialogConfirm;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.mine.MyDownloadActivity;
import com.calvario.appmarket.db.DownloadHistoryDBhelper;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadManager.DownloadTask;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class MineDownLoadAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The adapter's own copy of the tasks; the constructor and update() refill it, so changes to
	 * the caller's list are not seen until update() is called.
	 */
	private List<DownloadTask> taskList;
	private DownloadManager mDownloadManager;
	private boolean isDownloaded = false;
	IDownCallback iCallBack;
	/**
	 * Fixed at construction; true makes the link delete a finished download record, false makes it
	 * cancel an active task.
	 */
	private boolean isFinish = false;

	/**
	 * Copies taskListtemp into a fresh list; unlike update(), a null list here makes addAll throw
	 * NullPointerException.
	 */
	public MineDownLoadAdapter(Context context, ArrayList<InstallGameinfo> canUpgradeList, DownloadManager mDownloadManager,
			IDownCallback iCallBack, List<DownloadTask> taskListtemp, boolean isFinish) {
		taskList = new ArrayList<DownloadTask>();
		this.isFinish = isFinish;
		mContext = context;
		this.mDownloadManager = mDownloadManager;
		this.iCallBack = iCallBack;
		this.taskList.clear();
		this.taskList.addAll(taskListtemp);
	}

	/**
	 * A null argument leaves the adapter empty rather than failing.
	 */
	public void update(List<DownloadTask> task) {
		this.taskList.clear();
		if (task != null) {
			this.taskList.addAll(task);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return taskList.size();
	}

	@Override
	public Object getItem(int position) {
		return taskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_minedownload, null);
			holder = new ViewHolder();
			holder.appImage = (ImageView) convertView.findViewById(R.id.appImage);
			holder.btn_download = (Button) convertView.findViewById(R.id.btn_download);
			holder.cancelImage = (TextView) convertView.findViewById(R.id.cancel_leftbutton);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.appName = (TextView) convertView.findViewById(R.id.appName);
			holder.appSize = (TextView) convertView.findViewById(R.id.appSize);
			holder.downStatus = (TextView) convertView.findViewById(R.id.downStatus);
			holder.expandImage = (ImageView) convertView.findViewById(R.id.expandImage);
			holder.detail_rightbutton = (TextView) convertView.findViewById(R.id.detail_rightbutton);
			holder.expandLayout = (RelativeLayout) convertView.findViewById(R.id.expandLayout);
			holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.detailLayout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DownloadTask task = taskList.get(position);
		// Without a picture URL, the pending load is cancelled and the image cleared so a recycled
		// row shows no other task's picture.
		if (task != null && task.downloadInfo.pic != null) {
			ImageLoader.getInstance().displayImage(task.downloadInfo.pic, holder.appImage, null, null);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.appImage);
			holder.appImage.setImageDrawable(null);
		}
		holder.appName.setText(task.downloadInfo.name);
		// Shows bytes downloaded so far over the full file size, both formatted by Util.getSize.
		holder.appSize.setText(Util.getSize(task.downloadThread.getDownloaded()) + "/" + Util.getSize(task.downloadInfo.fileSize));
		holder.progress.setProgress((int) task.downloadThread.getProgress());

		isDownloaded = false;
		// The status is read once and captured as final, so the button listener acts on the state
		// shown at bind time even if the thread has moved on since.
		final int status;
		status = task.downloadThread.getStatus();
		// -1 waiting, 0 running, 1 paused, 2 complete, 3 canceled, 4 failed
		switch (status) {
		case DownloadThread.START:
			holder.btn_download.setText(mContext.getString(R.string.down_wait));
			holder.downStatus.setText(mContext.getString(R.string.down_is_waiting));

			break;
		case DownloadThread.DOWNLOADING:
			holder.btn_download.setText(mContext.getString(R.string.down_pause));
			holder.downStatus.setText(task.downloadThread.speed + "K/S");
			break;
		case DownloadThread.PAUSED:
			holder.btn_download.setText(mContext.getString(R.string.down_goon));
			holder.downStatus.setText(mContext.getString(R.string.down_is_pausing));
			break;
		case DownloadThread.FINISHED:
			holder.btn_download.setText(mContext.getString(R.string.down_install));
			// A finished task always shows total/total and a full bar, whatever the thread last
			// reported.
			holder.appSize.setText(Util.getSize(task.downloadInfo.fileSize) + "/" + Util.getSize(task.downloadInfo.fileSize));
			holder.progress.setProgress(100);
			holder.downStatus.setText(mContext.getString(R.string.down_has_downed));

			break;
		case DownloadThread.CANCELLED:
			holder.btn_download.setText(mContext.getString(R.string.down_try));
			holder.downStatus.setText(mContext.getString(R.string.down_has_cancel));
			break;
		case DownloadThread.ERROR:
			holder.btn_download.setText(mContext.getString(R.string.down_try));
			holder.downStatus.setText(mContext.getString(R.string.down_has_failed));
			break;
		}
		// PAUSED and ERROR resume, DOWNLOADING pauses, CANCELLED hands the URL to the manager's
		// cancel, FINISHED installs the APK from DOWNLOAD_PATH, and START does nothing; the list
		// then redraws.
		holder.btn_download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (status) {
				case DownloadThread.PAUSED:
					task.downloadThread.resume();
					break;
				case DownloadThread.DOWNLOADING:
					task.downloadThread.pause();
					break;
				case DownloadThread.ERROR:
					task.downloadThread.resume();
					break;
				case DownloadThread.CANCELLED:
					mDownloadManager.cancel(task.downloadInfo.url);
					break;
				case DownloadThread.FINISHED:
					if (Util.isAppInstalled(mContext, task.downloadInfo.pkg)) {
						Util.installApk(mContext, Constants.DOWNLOAD_PATH + Util.getFileNameFromUrl(task.downloadInfo.url));
					} else {
						Util.installApk(mContext, Constants.DOWNLOAD_PATH + Util.getFileNameFromUrl(task.downloadInfo.url));
					}

					break;

				}
				notifyDataSetChanged();

			}
		});
		// The expand state is read from the task rather than the row, so it survives view
		// recycling.
		if (task.downloadInfo.isExpand) {
			holder.expandImage.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.enter_mark2));
			holder.expandLayout.setVisibility(View.VISIBLE);
		} else {
			holder.expandImage.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.enter_mark1));
			holder.expandLayout.setVisibility(View.GONE);
		}
		holder.detail_rightbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The detail screen receives the game id and convertpage 3.
				bundle.putString("gid", task.downloadInfo.gid);

				bundle.putInt("convertpage", 3);
				Util.startActivity(mContext, GameDetailActivity.class, bundle);
			}
		});
		final String s;
		// The prompt and the link label both follow isFinish: deleting a record versus cancelling
		// a task.
		if (isFinish) {
			s = "您确定删除该游戏的下载记录？";
			holder.cancelImage.setText("删除");
		} else {
			s = "您确认取消该下载任务？";
			holder.cancelImage.setText("取消");
		}

		holder.cancelImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFinish) {
					// isFinish is passed as clearRecode to the dialog.
					myShowDialog(status, task, s, true);
				} else {
					myShowDialog(status, task, s, false);
				}
			}
		});

		holder.expandImage.setOnClickListener(new MyListener(task));
		holder.detailLayout.setOnClickListener(new MyListener(task));

		return convertView;
	}

	/**
	 * On confirm, the dialog's check state is read and passed on as isCheck, which decides whether
	 * cancelDownload deletes the downloaded file.
	 */
	private void myShowDialog(final int status, final DownloadTask task, String s, final boolean clearRecode) {

		final DialogConfirm confirmDialog = new DialogConfirm(mContext, s, "确定", "取消", clearRecode);
		confirmDialog.show();
		confirmDialog.setClicklistener(new DialogConfirm.ClickListenerInterface() {

			@Override
			public void doConfirm() {
				boolean isCheck = confirmDialog.getIsCheck();
				cancelDownload(status, task, isCheck);
				confirmDialog.dismiss();
			}

			@Override
			public void doCancel() {
				confirmDialog.dismiss();
			}
		});
	}

	/**
	 * Finished tasks are stopped through their thread directly. Others go through the manager's
	 * cancel by URL, and the thread is cancelled only when the manager returned a task. Either way
	 * the task leaves the manager's task list.
	 */
	private void cancelDownload(final int status, final DownloadTask task, boolean isCheck) {
		if (status == DownloadThread.FINISHED) {
			task.downloadThread.cancel();
			mDownloadManager.getDownloadTask().remove(task);
		} else {

			DownloadTask tasknow = mDownloadManager.cancel(task.downloadInfo.url);
			if (tasknow != null) {
				task.downloadThread.cancel();
			}
			mDownloadManager.getDownloadTask().remove(task);
		}
		// After dropping the task from the local copy, the context is cast to MyDownloadActivity
		// to rebuild its layout, so this adapter requires that activity as its context.
		taskList.remove(task);
		((MyDownloadActivity) mContext).createLayout();
		if (isCheck) {
			FileUtils.delete(Constants.DOWNLOAD_PATH + Util.getFileNameFromUrl(task.downloadInfo.url));
		}
		// 更新下载记录表
		DownloadHistoryDBhelper db = DownloadHistoryDBhelper.getInstance(mContext);
		// The history record is deleted by package name, not by URL.
		db.deleteRecode(task.downloadInfo.pkg);
	}

	class ViewHolder {
		ImageView appImage;
		ImageView downloadImage;
		Button btn_download;
		ProgressBar progress;
		TextView appName;
		TextView cancelImage;
		TextView appSize;
		TextView downStatus;
		ImageView expandImage;
		TextView detail_rightbutton;
		RelativeLayout expandLayout;
		RelativeLayout detailLayout;
	}

	/**
	 * Toggles one task's expand flag and collapses every other expanded task, so at most one row
	 * is open.
	 */
	class MyListener implements OnClickListener {
		DownloadTask task;

		public MyListener(DownloadTask task) {
			this.task = task;
		}

		@Override
		public void onClick(View v) {
			task.downloadInfo.setExpand(!task.downloadInfo.isExpand);
			// Walks the manager's task list, not the local copy, comparing tasks by identity.
			for (DownloadTask t : mDownloadManager.getDownloadTask()) {
				if (t != task) {
					if (t.downloadInfo.isExpand) {
						t.downloadInfo.setExpand(false);
					}
				}
			}
			notifyDataSetChanged();

		}

	}

}
