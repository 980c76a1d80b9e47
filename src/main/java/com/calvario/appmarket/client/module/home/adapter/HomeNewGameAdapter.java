/*
 * Binds a list of new-game entries into RecyclerView rows, each showing an icon, a title and one
 * action button whose label and click behaviour depend on install and download state.
 * onBindViewHolder first checks whether the package is installed. If it is, the button launches
 * the app. If not, setItemNotInstalled scans the download manager's tasks for one with the same
 * package and mirrors its thread status in the progress bar and label. Two inner listeners handle
 * button taps, one starting a new task and the other acting on an existing one, and both call
 * notifyDataSetChanged so rows are rebound from the current state.
 */
package com.calvario.appmarket.client.module.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.NewGameItem;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;

import java.util.Iterator;
import java.util.List;

public class HomeNewGameAdapter extends
		RecyclerView.Adapter<HomeNewGameAdapter.ViewHolder> {
	/**
	 * Scratch flag shared by all rows; it is reset to false at the start of each bind before it is
	 * read, so a previous row's value never leaks.
	 */
	private boolean isInstalled = false;
	/**
	 * Scratch flag reset at the start of each setItemNotInstalled call and set when any download
	 * task matches the row's package.
	 */
	private boolean isInTask = false;
	/**
	 * Row-tap callback; receives the whole row view and the position captured when the row was
	 * bound.
	 */
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	private List<NewGameItem> newGamelist;
	private Context mContext;
	private LayoutInflater mInflater;
	private DownloadManager mDownloadManager;
	private OnItemClickLitener mOnItemClickLitener;

	public HomeNewGameAdapter(Context mContext,
			List<NewGameItem> newGamelist, DownloadManager mDownloadManager) {
		super();
		// The list is held by reference, so callers that change it must notify the adapter
		// themselves.
		this.newGamelist = newGamelist;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.mDownloadManager = mDownloadManager;
	}

	@Override
	public int getItemCount() {
		return newGamelist.size();
	}

	/**
	 * Rows bound while no listener is set get no row click handler until they are rebound.
	 */
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final NewGameItem recommend = newGamelist.get(position);
		if (recommend.getPic() != null && !recommend.getPic().isEmpty()) {
			//加载图标
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(Util.getPic()).
					showImageForEmptyUri(R.drawable.gameicon_138x138)
			.showImageOnFail(R.drawable.gameicon_138x138)
			.build();
			ImageLoader.getInstance().displayImage(recommend.getPic(),
					holder.iv_app_pic, options, null);
		} else {
			// With no icon URL, any pending load for this recycled view is cancelled so a late
			// result cannot replace the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(holder.iv_app_pic);
			holder.iv_app_pic.setImageResource(R.drawable.gameicon_138x138);
		}
		holder.tv_app_title.setText(recommend.getGname());
		//判断是否已经安装
		final String pkg = recommend.getPakg();
		isInstalled = false;
		if (Util.isAppInstalled(mContext, recommend.getPakg())) {
			isInstalled = true;
			//运行程序
			holder.downLable.setBackgroundResource(R.drawable.btn_grade);
			holder.downLable.setText(mContext.getResources().getString(
					R.string.down_play));
			holder.progress.setVisibility(View.GONE);
			// The listener is replaced on every bind, so a recycled holder never keeps another
			// row's action.
			holder.downLable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Util.RunAppPackname(mContext, pkg);
				}
			});
		}
		if (!isInstalled) {
			setItemNotInstalled(recommend, holder);
		}
		//单击事件
		if (mOnItemClickLitener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(holder.itemView, position);

				}

			});
		}
	}

	@SuppressLint("NewApi")
	private void setItemNotInstalled(final NewGameItem recommend,
			final ViewHolder holder) {
		isInTask = false;
		// Linear scan by package name with no early exit: if several tasks share a package, each
		// match rewrites the views and the last one wins.
		for (Iterator<DownloadManager.DownloadTask> localIterator = this.mDownloadManager
				.getDownloadTask().iterator(); localIterator.hasNext();) {
			DownloadManager.DownloadTask task = localIterator
					.next();
			if (task.downloadInfo.pkg.equals(recommend.getPakg())) {
				isInTask = true;
				holder.progress.setVisibility(View.VISIBLE);
				// The button background is cleared so the progress bar behind the label shows;
				// FINISHED puts it back below.
				holder.downLable.setBackground(null);
				holder.progress.setProgress((int) task.downloadThread
						.getProgress());
				int status = task.downloadThread.getStatus();
				switch (status) {
				// Queued but not yet running: empty bar and a waiting label.
				case DownloadThread.START:
					holder.progress.setProgress(0);
					holder.downLable.setText(mContext.getResources().getString(
							R.string.down_wait));
					break;
				case DownloadThread.DOWNLOADING:
					holder.progress.setProgress((int) task.downloadThread
							.getProgress());
					// The progress is cast to int before "%" is appended, so a progress of 42
					// reads "42%".
					holder.downLable.setText((int) task.downloadThread
							.getProgress() + "%");
					break;
				case DownloadThread.PAUSED:
					holder.downLable.setText(mContext.getResources().getString(
							R.string.down_goon));
					break;
				case DownloadThread.FINISHED:
					holder.progress.setProgress(100);
					holder.downLable
							.setBackgroundResource(R.drawable.btn_grade);
					holder.downLable.setText(mContext.getResources().getString(
							R.string.down_install));
					holder.progress.setVisibility(View.GONE);
					break;
				case DownloadThread.CANCELLED:
					holder.progress.setProgress(0);
					holder.downLable.setText("0%");
					break;
				case DownloadThread.ERROR:
					holder.downLable.setText("0%");
					holder.downLable.setText(mContext.getResources().getString(
							R.string.down_try));
					break;
				default:
					break;
				}
				// The listener keeps the status seen at bind time, so a tap acts on that snapshot
				// rather than on the thread's status at tap time.
				holder.downLable.setOnClickListener(new BtnDownloadInTaskClick(
						status, task, holder));
			}
		}
		// No task for this package: show the plain download button with the progress bar hidden.
		if (!isInTask) {
			holder.progress.setVisibility(View.GONE);
			holder.downLable.setText(R.string.btn_download_text);
			holder.downLable.setBackgroundResource(R.drawable.btn_grade);
			holder.downLable.setOnClickListener(new BtnDownloadNotInTaskClick(
					recommend, holder));

		}

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view is inflated against the parent for its layout params, but it is not attached,
		// because RecyclerView attaches rows itself.
		View view = mInflater.inflate(
				R.layout.game_header_newgame_listview_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.iv_app_pic = (ImageView) view.findViewById(R.id.iv_app_pic);
		viewHolder.tv_app_title = (TextView) view
				.findViewById(R.id.tv_app_title);
		viewHolder.downLable = (TextView) view
				.findViewById(R.id.downLable);
		viewHolder.progress = (ProgressBar) view
				.findViewById(R.id.downProgress);
		return viewHolder;
	}

	/**
	 * The view fields are filled in onCreateViewHolder, not in this constructor.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View view) {
			super(view);
		}

		ImageView iv_app_pic;
		TextView tv_app_title;
		TextView downLable;
		ProgressBar progress;
	}

	/**
	 * Maps the bound status to an action: ERROR and PAUSED resume, DOWNLOADING pauses, FINISHED
	 * installs the file at DOWNLOAD_PATH plus the name taken from the URL, and CANCELLED asks the
	 * manager to cancel by URL. Any other status only triggers the refresh.
	 */
	class BtnDownloadInTaskClick implements View.OnClickListener {
		int status;
		DownloadManager.DownloadTask task;
		ViewHolder holder;

		BtnDownloadInTaskClick(int status,
				DownloadManager.DownloadTask task, ViewHolder holder) {
			this.status = status;
			this.task = task;
			this.holder = holder;
		}

		public void onClick(View v) {
			switch (this.status) {
			case DownloadThread.ERROR:
				this.task.downloadThread.resume();
				break;
			case DownloadThread.FINISHED:
				Util.installApk(
						HomeNewGameAdapter.this.mContext,
						Constants.DOWNLOAD_PATH
								+ Util.getFileNameFromUrl(this.task.downloadInfo.url));
				break;
			case DownloadThread.PAUSED:
				this.task.downloadThread.resume();
				break;
			case DownloadThread.DOWNLOADING:
				this.task.downloadThread.pause();
				break;
			case DownloadThread.CANCELLED:
				HomeNewGameAdapter.this.mDownloadManager
						.cancel(this.task.downloadInfo.url);
				break;
			default:
				break;
			}

			// Rebinds every row so labels, progress and listeners reflect the changed task state.
			HomeNewGameAdapter.this.notifyDataSetChanged();
		}
	}

	class BtnDownloadNotInTaskClick implements View.OnClickListener {
		NewGameItem recommend;
		ViewHolder holder;

		BtnDownloadNotInTaskClick(NewGameItem recommend, ViewHolder holder) {
			this.recommend = recommend;
			this.holder = holder;
		}

		public void onClick(View v) {
			// Builds the download description from the entry's URL, size, name, package, icon and
			// id, plus the application-wide callback.
			DownloadInfo downloadInfo = new DownloadInfo(recommend.getGurl(),
					Constants.DOWNLOAD_PATH, Util.getSize(recommend.getGsize()),
					recommend.getGname(), recommend.getPakg(),
					recommend.getPic(),recommend.getGid(), "1", XLJApplication.getCallback());
			DownloadThread downloadThread = new DownloadThread(
					HomeNewGameAdapter.this.mDownloadManager, downloadInfo);
			DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(
					downloadThread, downloadInfo);
			// The task is registered with the manager, so the next bind finds it by package and
			// switches this row to the in-task display.
			HomeNewGameAdapter.this.mDownloadManager.addTask(task,
					HomeNewGameAdapter.this.mContext, true);
			// Resets the bar immediately; the full refresh then redraws the row from the new task.
			this.holder.progress.setProgress(0);
			HomeNewGameAdapter.this.notifyDataSetChanged();
		}
	}

}
