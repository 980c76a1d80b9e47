/*
 * Binds a list of ranking entries to list rows. Each row shows an icon loaded through Universal
 * Image Loader, the name, category, download count, size, rating and a rank badge, plus one action
 * button. For each row, getView first checks whether the entry's package is installed. If it is
 * not, getView scans the download manager's tasks for one with the same package, and that outcome
 * sets the button's text, background, progress bar and click listener. One inner listener drives
 * an existing task by the status seen at bind time. The other queues a new download task and asks
 * the list to redraw.
 */
package com.calvario.appmarket.client.module.rank;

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
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;

/**
 * 排行榜的适配器
 */
public class RankAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list reference, so entries the
	 * caller changes appear after notifyDataSetChanged.
	 */
	private ArrayList<AllRankBean> allRankBeans = new ArrayList<AllRankBean>();
	/**
	 * Rebuilt in getView only for entries with a non-empty picture URL. Otherwise the options
	 * built for an earlier row are reused, and before any such row they are null.
	 */
	private DisplayImageOptions options;
	/**
	 * Passed unchanged into every DownloadInfo created by ButtonDtnNotInTaskClick.
	 */
	private String type;
	/**
	 * Kept as a field but reset at the start of each row's check, so it only means something
	 * within one getView call.
	 */
	private boolean isInstalled = false;
	/**
	 * Like isInstalled, reset before each task scan and read only in the same getView call.
	 */
	private boolean isInTask = false;
	private DownloadManager mDownloadManager;
	private Context mContext;

	public RankAdapter(Context context, ArrayList<AllRankBean> beans,
			String type, DownloadManager mDownloadManager) {
		this.mContext = context;
		this.allRankBeans = beans;
		this.mDownloadManager = mDownloadManager;
		this.type = type;
	}

	@Override
	public int getCount() {
		return allRankBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return allRankBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder hodler = null;
		// Inflates and looks up the child views only when no recycled row is given; the holder
		// stored as the tag spares reused rows the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.rank_list_item, null);
			hodler = new ViewHolder();
			hodler.label_layout = (TextView) convertView
					.findViewById(R.id.label_layout);

			hodler.appimage_image = (ImageView) convertView
					.findViewById(R.id.appimage_image);
			hodler.toplist_appname = (TextView) convertView
					.findViewById(R.id.toplist_appname);
			hodler.chili_ratingbar = (RatingBar) convertView
					.findViewById(R.id.chili_ratingbar);
			hodler.downloadnumber_text = (TextView) convertView
					.findViewById(R.id.downloadnumber_text);
			hodler.appsize_text = (TextView) convertView
					.findViewById(R.id.appsize_text);
			hodler.gametype_text = (TextView) convertView
					.findViewById(R.id.gametype_text);
			hodler.downLable = (TextView) convertView
					.findViewById(R.id.downLable);
			hodler.progress = (ProgressBar) convertView
					.findViewById(R.id.downProgress);
			convertView.setTag(hodler);

		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		if (allRankBeans.size() >= position && allRankBeans.size() >= 1) {
			final AllRankBean rankBean = allRankBeans.get(position);

			if (rankBean.getPic() != null && !rankBean.getPic().isEmpty()) {
				options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnLoading(Util.getPic())
						.showImageForEmptyUri(Util.getPic())
						.showImageOnFail(Util.getPic())
						.displayer(new FadeInBitmapDisplayer(1000, true, false, false))
						.build();
			}

			// Called even when the picture URL is null or empty, in which case the loader shows
			// the empty-URI placeholder from options.
			ImageLoader.getInstance().displayImage(rankBean.getPic(),
					hodler.appimage_image, options, null);

			// 游戏的类型
			if (rankBean.getGtypen() != null) {
				hodler.gametype_text.setText(rankBean.getGtypen());
			} else {
				hodler.gametype_text.setText("未分类");
			}

			// 设置排行的类型
			if (position == 0) {
				// Positions 0 to 2 use their own badge images, and the text is cleared because a
				// recycled row may still carry a rank number.
				hodler.label_layout.setBackgroundResource(R.drawable.rank1);
				hodler.label_layout.setText(null);

			} else if (position == 1) {
				hodler.label_layout.setBackgroundResource(R.drawable.rank2);
				hodler.label_layout.setText(null);

			} else if (position == 2) {
				hodler.label_layout.setBackgroundResource(R.drawable.rank3);
				hodler.label_layout.setText(null);

			} else {
				hodler.label_layout.setBackgroundResource(R.drawable.rank4);
				// From index 3 on, the badge shows the 1-based rank, so position 9 displays "10".
				hodler.label_layout.setText((position + 1) + "");
			}
			hodler.toplist_appname.setText(rankBean.getGname());
			int num = Integer.valueOf((allRankBeans.get(position)).getNum());
			hodler.downloadnumber_text.setText("下载量" + Util.saven(num));
			hodler.appsize_text
					.setText((rankBean.getGsize()) + "MB");
			hodler.chili_ratingbar.setRating(Util.getScore(rankBean.getScore()));

			// Must be reset here, because the field still holds the value from the previous row
			// bound.
			isInstalled = false;
			if (Util.isAppInstalled(mContext, rankBean.getPakg())) {

				// Resets the row to the download look first, then overrides the text with the play
				// label.
				initItemView(hodler);
				isInstalled = true;
				hodler.downLable.setText(mContext.getResources()
						.getString(R.string.down_play));
				hodler.downLable.setBackgroundResource(R.drawable.button_orange_select);
				hodler.progress.setVisibility(View.GONE);

				hodler.downLable.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Launches the installed app by its package name.
						Util.RunAppPackname(mContext, rankBean.getPakg());
					}
				});
			}

			if (!isInstalled) {
				isInTask = false;

				// Every task whose package matches updates the row; if several match, the last
				// one's state and listener remain.
				for (DownloadManager.DownloadTask task : mDownloadManager
						.getDownloadTask()) {
					if (task.downloadInfo.pkg.equals(rankBean.getPakg())) {
						isInTask = true;
						hodler.progress.setVisibility(View.VISIBLE);
						// While a task exists, the button loses its background. Only the finished
						// branch below puts one back.
						hodler.downLable.setBackground(null);
						// The cast drops any fractional part of the progress value.
						hodler.progress.setProgress((int) task.downloadThread
								.getProgress());
						int status = task.downloadThread.getStatus();

						// 根据下载线程的状态显示按钮
						switch (status) {
						case DownloadThread.ERROR:
							hodler.downLable.setText("0%");
							hodler.downLable
									.setText(mContext.getResources()
											.getString(R.string.down_try));
							break;
						case DownloadThread.FINISHED:
							hodler.progress.setProgress(100);
							hodler.downLable.setText(mContext.getResources()
									.getString(R.string.down_install));
							hodler.downLable
									.setBackgroundResource(R.drawable.button_orange_select);
							hodler.progress.setVisibility(View.GONE);
							break;
						case DownloadThread.PAUSED:
							hodler.downLable.setText(mContext.getResources()
									.getString(R.string.down_goon));
							break;
						case DownloadThread.DOWNLOADING:
							hodler.downLable.setText((int) task.downloadThread
									.getProgress() + "%");
							break;
						case DownloadThread.CANCELLED:
							hodler.progress.setProgress(0);
							hodler.downLable.setText("0%");
							break;
						case DownloadThread.START:
							hodler.progress.setProgress(0);
							hodler.downLable.setText(mContext.getResources()
									.getString(R.string.down_wait));
							break;
						default:
							break;
						}
						// The listener keeps the status read now, so a click acts on the state
						// shown when the row was last bound, not the thread's current state.
						hodler.downLable.setOnClickListener(new ButtonDtnInTaskClick(status, task));
					}

				}

				// Neither installed nor queued: show the default download button and attach a
				// listener that starts a new download.
				if (!isInTask) {
					initItemView(hodler);
					hodler.downLable.setOnClickListener(new ButtonDtnNotInTaskClick(rankBean, hodler));
				}
			}
		}
		return convertView;
	}

	/**
	 * Viewholder，要显示的内容
	 */
	class ViewHolder {
		ImageView appimage_image;
		TextView toplist_appname;
		TextView appsize_text;
		RatingBar chili_ratingbar;
		TextView label_layout;
		TextView downloadnumber_text;
		TextView downLable;
		TextView gametype_text;
		ProgressBar progress;
	}

	/**
	 * 初始化下载标签
	 * 
	 * @param hodler
	 */
	private void initItemView(ViewHolder hodler) {
		hodler.progress.setVisibility(View.GONE);
		hodler.downLable.setText(R.string.btn_download_text);
		hodler.downLable.setBackgroundResource(R.drawable.button_orange_select);
	}

	/**
	 * Acts on an existing task according to the status captured at bind time. FINISHED installs
	 * the APK at the download directory plus the URL's file name. PAUSED and ERROR resume the
	 * thread, and DOWNLOADING pauses it. CANCELLED asks the manager to cancel by URL. START and
	 * any other status do nothing.
	 */
	class ButtonDtnInTaskClick implements View.OnClickListener {

		int status;
		DownloadManager.DownloadTask task;

		public ButtonDtnInTaskClick(int status, DownloadManager.DownloadTask task) {
			this.status = status;
			this.task = task;
		}

		@Override
		public void onClick(View arg0) {
			switch (status) {
			case DownloadThread.FINISHED:
				Util.installApk(
						mContext,
						Constants.DOWNLOAD_PATH
								+ Util.getFileNameFromUrl(task.downloadInfo.url));
				break;
			case DownloadThread.CANCELLED:
				mDownloadManager.cancel(task.downloadInfo.url);
				break;
			case DownloadThread.PAUSED:
				task.downloadThread.resume();
				break;
			case DownloadThread.ERROR:
				task.downloadThread.resume();
				break;
			case DownloadThread.DOWNLOADING:
				task.downloadThread.pause();
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Starts a download for an entry that has no task yet, using the row's holder to reset its
	 * progress bar.
	 */
	class ButtonDtnNotInTaskClick implements View.OnClickListener {

		AllRankBean rankBean;
		ViewHolder holder;

		public ButtonDtnNotInTaskClick(AllRankBean rankBean, ViewHolder holder) {
			this.rankBean = rankBean;
			this.holder = holder;
		}

		@Override
		public void onClick(View arg0) {
			//下载文件地址，存放路径，大小，名称，包名，图片地址，id，类型，回调
			DownloadInfo downloadInfo = new DownloadInfo(rankBean.getGurl(),
					Constants.DOWNLOAD_PATH, Util.getSize(rankBean.getGsize()),
					rankBean.getGname(), rankBean.getPakg(),
					rankBean.getPic(), rankBean.getId(), type,
					XLJApplication.getCallback());
			// The thread needs both the manager and the info, and the task then pairs the thread
			// with the same info object the manager will match by package.
			DownloadThread thread = new DownloadThread(mDownloadManager, downloadInfo);
			DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(
					thread, downloadInfo);
			mDownloadManager.addTask(task, mContext, true);

			holder.progress.setProgress(0);
			// Redraws the list so getView scans the tasks again and, once the manager lists this
			// package, the row switches to its in-task display.
			notifyDataSetChanged();
		}
	}
}
