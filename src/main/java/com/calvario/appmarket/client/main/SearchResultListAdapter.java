/*
 * Binds a list of AllRankBean search results to list rows and turns each row's button into a
 * launch, download-progress or start-download control. getView reuses row views through a
 * ViewHolder kept in the view's tag and fills in the icon, rating, title, type, size and intro. It
 * then checks whether the package is installed; if not, setItemNotInstalled looks for a matching
 * task in the shared DownloadManager. The two click listeners change the download state and call
 * notifyDataSetChanged, so getView runs again and redraws every row from the new state.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;

import java.util.List;

public class SearchResultListAdapter extends BaseAdapter {

	private List<AllRankBean> recommends;
	Context mContext;
	private DownloadManager mDownloadManager;
	/**
	 * Scratch flags shared by getView and setItemNotInstalled; each is reset to false at the start
	 * of every bind, so they only describe the row currently being bound.
	 */
	private boolean isInstalled = false;
	private boolean isInTask = false;
	/**
	 * Set only by the four-argument constructor; it stays null when the three-argument one is
	 * used.
	 */
	IDownCallback iCallBack;

	public SearchResultListAdapter(Context mContext,
			List<AllRankBean> recommends, DownloadManager downloadManager) {
		this.mContext = mContext;
		this.recommends = recommends;
		this.mDownloadManager = downloadManager;
	}

	public SearchResultListAdapter(Context mContext,
			List<AllRankBean> recommends, DownloadManager downloadManager,
			IDownCallback iCallBack) {
		this.mContext = mContext;
		this.recommends = recommends;
		this.mDownloadManager = downloadManager;
		this.iCallBack = iCallBack;
	}

	@Override
	public int getCount() {
		return recommends.size();
	}

	@Override
	public Object getItem(int position) {
		return recommends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so a recycled row skips repeated findViewById lookups; it is
	 * stored as the row view's tag.
	 */
	private static class ViewHolder {

		ImageView iv_gift_pic;
		ImageView iv_app_pic;
		ImageView sport_image;
		TextView tv_app_type;
		TextView tv_app_size;
		TextView tv_app_intro;
		TextView downLable;
		TextView tv_app_title;
		RatingBar chili_ratingbar;
		ProgressBar progress;
	}

	/**
	 * Puts a recycled row back to the plain download-button look, clearing any progress bar or
	 * label left over from the row it last showed.
	 */
	private void initViewVal(ViewHolder holder) {
		holder.progress.setVisibility(View.GONE);
		holder.downLable.setText(R.string.btn_download_text);
		holder.downLable
				.setBackgroundResource(R.drawable.button_orange_select);
	}

	/**
	 * Shared by all rows and rebuilt only for rows that have a picture URL; a row without one
	 * reuses the options from the last pictured row, or null if none has been bound yet.
	 */
	DisplayImageOptions options;
	/**
	 * A size equal to this literal text is treated as missing.
	 */
	String nullStr = "null";
	String mStr = "M";
	String leftDevid = "/";
	String speed_KS = "K/S";
	String zero_KS = "0K/S";

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and caches the child views only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_result_list_item, null);
			holder = new ViewHolder();

			holder.iv_gift_pic = (ImageView) convertView
					.findViewById(R.id.iv_gift_pic);
			holder.iv_app_pic = (ImageView) convertView
					.findViewById(R.id.iv_app_pic);
			holder.sport_image = (ImageView) convertView
					.findViewById(R.id.sport_image);
			holder.tv_app_type = (TextView) convertView
					.findViewById(R.id.tv_app_type);
			holder.tv_app_size = (TextView) convertView
					.findViewById(R.id.tv_app_size);
			holder.tv_app_intro = (TextView) convertView
					.findViewById(R.id.tv_app_intro);
			holder.downLable = (TextView) convertView
					.findViewById(R.id.downLable);
			holder.tv_app_title = (TextView) convertView
					.findViewById(R.id.tv_app_title);
			holder.chili_ratingbar = (RatingBar) convertView
					.findViewById(R.id.chili_ratingbar);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.downProgress);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AllRankBean recommend = recommends.get(position);
		if (recommend.getPic() != null && !recommend.getPic().isEmpty()) {
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(Util.getPic())
					.showImageForEmptyUri(Util.getPic())
					.showImageOnFail(Util.getPic())
					.displayer(new FadeInBitmapDisplayer(1000, true, false,
							false)).build();
			ImageLoader.getInstance().displayImage(recommend.getPic(),
					holder.iv_app_pic, options, null);
		} else {
			// A null URI is still passed so the recycled ImageView is reset instead of keeping the
			// previous row's icon.
			ImageLoader.getInstance().displayImage(null,
					holder.iv_app_pic, options, null);
		}
		holder.chili_ratingbar.setRating(Util.getScore(recommend.getScore()));
		holder.tv_app_title.setText(recommend.getGname());
		// A flag equal to "Y" shows the badge; any other value, including null, hides it, which
		// also clears badges on recycled rows.
		if (recommend.getSport() != null
				&& ("Y".equals(recommend.getSport()))) {
			holder.sport_image.setVisibility(View.VISIBLE);
		} else {
			holder.sport_image.setVisibility(View.GONE);
		}
		if (recommend.getGift() != null && ("Y".equals(recommend.getGift()))) {
			holder.iv_gift_pic.setVisibility(View.VISIBLE);
		} else {
			holder.iv_gift_pic.setVisibility(View.GONE);
		}
		if (recommend.getGtypen() != null
				&& !recommend.getGtypen().equals("")) {
			holder.tv_app_type.setText(recommend.getGtypen());
		} else {
			holder.tv_app_type.setText(R.string.not_sort_str);
		}
		// A missing or "null" size becomes 0, and "M" is appended: "12.5" shows as "12.5M" and
		// null shows as "0M".
		holder.tv_app_size
				.setText(((recommend.getGsize() != null && !recommend
						.getGsize().equals(nullStr)) ? recommend.getGsize()
						: (Integer.valueOf("0"))) + mStr);
		if (recommend.getIntro() != null && !recommend.getIntro().equals("")) {
			holder.tv_app_intro.setText(recommend.getIntro());
		} else {
			// Cleared explicitly so a recycled row never shows the previous item's intro.
			holder.tv_app_intro.setText("");
		}

		/**
		 * 是否已经安装.
		 */
		isInstalled = false;
		// For an installed package the button launches the app, and the download-task check is
		// skipped.
		if (Util.isAppInstalled(mContext, recommend.getPakg())) {
			isInstalled = true;
			holder.downLable.setText(mContext.getResources().getString(
					R.string.down_play));
			holder.downLable
					.setBackgroundResource(R.drawable.button_orange_select);
			holder.progress.setVisibility(View.GONE);
			holder.downLable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Util.RunAppPackname(mContext, recommend.getPakg());
				}
			});
		}
		if (!isInstalled) {
			setItemNotInstalled(recommend, holder);
		}
		return convertView;
	}

	/**
	 * 不在安装的情况下，绑定数据。并且设置下载监听事件
	 * 
	 * @param recommend
	 * @param holder
	 */
	@SuppressLint("NewApi")
	private void setItemNotInstalled(final AllRankBean recommend,
			final ViewHolder holder) {

		// 是否在下载
		isInTask = false;
		// Matches tasks by package name across the whole task list; if several tasks match, the
		// last one sets the final label and click listener.
		for (DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()) {
			if (task.downloadInfo.pkg.equals(recommend.getPakg())) {
				isInTask = true;
				holder.progress.setVisibility(View.VISIBLE);
				holder.downLable.setBackground(null);
				holder.progress.setProgress((int) task.downloadThread.getProgress());
				final int status = task.downloadThread.getStatus();
				
				// Sets the label from the thread status read at bind time; FINISHED hides the
				// progress bar and switches to install, and ERROR replaces "0%" with the retry
				// text.
				switch (status) {
				case DownloadThread.START:
					holder.progress.setProgress(0);
					holder.downLable.setText(mContext.getResources().getString(
							R.string.down_wait));
					break;

				case DownloadThread.DOWNLOADING:
					holder.downLable.setText((int) task.downloadThread.getProgress() + "%");
					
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
				case DownloadThread.CANCELLED:
					holder.progress.setProgress(0);
					holder.downLable.setText("0%");
					
					break;
				case DownloadThread.ERROR:
					holder.downLable.setText("0%");
					holder.downLable.setText(mContext.getResources().getString(
							R.string.down_try));
					break;
				}
				// The listener keeps the status read at bind time, so a click acts on that state
				// until the next notifyDataSetChanged rebinds the row.
				holder.downLable.setOnClickListener(new BtnDownloadInTaskClick(
						status, task, holder));
			}
		}

		// With no matching task the row is reset, so a recycled view cannot keep another item's
		// progress or in-task listener.
		if (!isInTask) {
			initViewVal(holder);
			// 下载器
			holder.downLable.setOnClickListener(new BtnDownloadNotInTaskClick(
					recommend, holder));
		}
	}

	class BtnDownloadNotInTaskClick implements View.OnClickListener {

		AllRankBean recommend;
		ViewHolder holder;

		BtnDownloadNotInTaskClick(AllRankBean recommend, ViewHolder holder) {

			this.recommend = recommend;
			this.holder = holder;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Files are saved under Constants.DOWNLOAD_PATH; the install branch of
			// BtnDownloadInTaskClick builds the APK path from this same directory.
			DownloadInfo downloadInfo = new DownloadInfo(recommend.getGurl(),
					Constants.DOWNLOAD_PATH, Util.getSize(recommend.getGsize()),
					recommend.getGname(), recommend.getPakg(),
					recommend.getPic(), recommend.getId(), "10", XLJApplication.getCallback());

			DownloadThread downloadThread = new DownloadThread(mDownloadManager,
					downloadInfo);
			DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(downloadThread, downloadInfo);
			
			
			// 添加至下载队列,并启动
			mDownloadManager.addTask(task, mContext, true);

			// Shows the progress bar at once, and notifyDataSetChanged then rebinds the row so
			// setItemNotInstalled finds the new task and attaches BtnDownloadInTaskClick.
			holder.progress.setVisibility(View.VISIBLE);
			holder.downLable.setBackground(null);
			holder.progress.setProgress(0);
			notifyDataSetChanged();
		}
	}

	class BtnDownloadInTaskClick implements View.OnClickListener {

		int status;
		DownloadManager.DownloadTask task;
		ViewHolder holder;

		BtnDownloadInTaskClick(int status, DownloadManager.DownloadTask task, ViewHolder holder) {
			this.status = status;
			this.task = task;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// 处理 下载,暂停,安装 逻辑.
			MLog.e("test", status + "");
			// A START status matches no case, so clicking a waiting download only refreshes the
			// list; ERROR resumes the same thread rather than creating a new task.
			switch (status) {
			case DownloadThread.DOWNLOADING:
				task.downloadThread.pause();
				break;
			case DownloadThread.PAUSED:
				task.downloadThread.resume();
				break;

			case DownloadThread.FINISHED:
				// The path is the download directory plus the file name taken from the task URL,
				// the same directory given to DownloadInfo when the task was created.
				Util.installApk(mContext, Constants.DOWNLOAD_PATH
						+ Util.getFileNameFromUrl(task.downloadInfo.url));

				holder.progress.setVisibility(View.GONE);
				holder.downLable
						.setBackgroundResource(R.drawable.button_orange_select);
				break;
			case DownloadThread.CANCELLED:
				mDownloadManager.cancel(task.downloadInfo.url);
				break;
			case DownloadThread.ERROR:
				task.downloadThread.resume();
				break;
			}
			// Every branch ends with a full rebind, so the labels and listeners pick up the
			// thread's new status.
			notifyDataSetChanged();
		}
	}
}
