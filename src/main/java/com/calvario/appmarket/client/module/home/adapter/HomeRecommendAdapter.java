/*
 * Feeds a ListView with two kinds of rows, chosen by each ClistItem's type. A type "1" item shows
 * the first game of its list as a single row with icon, activity badge, rating, size, intro and
 * action button. Any other type shows a banner, a title and a nested GridView of its games.
 * getView inflates or reuses a holder for the row's kind through the view tag, then binds data.
 * Single-game rows follow an install-then-download-task check that drives the button label,
 * progress bar and click listener, and button taps refresh the whole list. Grid taps open the game
 * detail screen.
 */
package com.calvario.appmarket.client.module.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.ClistItem;
import com.calvario.appmarket.bean.GamelistItem;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;

import java.util.Iterator;
import java.util.List;

public class HomeRecommendAdapter extends BaseAdapter {
	/**
	 * The view type values must stay within 0 to getViewTypeCount() minus 1, as ListView requires
	 * for recycling.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	/**
	 * Scratch flags shared across rows; each is reset before it is read during a bind.
	 */
	private boolean isInstalled = false;
	private boolean isInTask = false;
	/**
	 * A size equal to this literal string is treated as missing.
	 */
	String nullStr = "null";
	/**
	 * Suffix appended to the size text.
	 */
	String mStr = "M";

	private Context mContext;
	private List<ClistItem> recommends;
	private DownloadManager mDownloadManager;

	public HomeRecommendAdapter(Context mContext,
			List<ClistItem> recommends, DownloadManager mDownloadManager) {
		this.mContext = mContext;
		this.recommends = recommends;
		this.mDownloadManager = mDownloadManager;
	}

	public HomeRecommendAdapter(Context mContext,
			List<ClistItem> recommends, DownloadManager mDownloadManager,
			IDownCallback iCallBack) {
		super();
		this.mContext = mContext;
		this.recommends = recommends;
		this.mDownloadManager = mDownloadManager;
	}

	@Override
	public int getViewTypeCount() {
		// Two pools of recycled views, so the convertView passed to getView always matches the
		// type of the position, which lets getView cast the tag to that type's holder.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		ClistItem item = recommends.get(position);
		String type = item.getType();
		// Only the exact string "1" gives a single-game row; null or any other value gives a
		// special row.
		return "1".equals(type) ? TYPE_1 : TYPE_2;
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
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	/**
	 * Default not-in-task state: progress hidden, download label and the orange button background
	 * restored.
	 */
	private void initViewVal(ViewHolder holder) {
		holder.progress.setVisibility(View.GONE);
		holder.downLable.setText(R.string.btn_download_text);
		holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
	}

	public static class ViewHolder {
		ImageView iv_app_pic;
		ImageView iv_activity_flag;
		TextView tv_app_title;
		RatingBar rb;
		TextView tv_app_size;
		TextView downLable;
		TextView tv_app_intro;
		ProgressBar progress;
	}

	/**
	 * Holder for special rows: banner image, title and the nested game grid.
	 */
	public static class ViewHolder1 {
		ImageView iv_big_pic;
		TextView tv_special_title;
		GridView gv_gameitem;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder1 holder1 = null;
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_1:
			if (convertView == null) {
				// Inflated with no parent, so the root's layout_ attributes are not applied.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.main_game_recommend_item, null);
				holder = new ViewHolder();
				holder.iv_app_pic = (ImageView) convertView
						.findViewById(R.id.iv_app_pic);
				holder.iv_activity_flag = (ImageView) convertView
						.findViewById(R.id.iv_activity_flag);
				holder.tv_app_title = (TextView) convertView
						.findViewById(R.id.tv_app_title);
				holder.rb = (RatingBar) convertView
						.findViewById(R.id.chili_ratingbar);
				holder.tv_app_size = (TextView) convertView
						.findViewById(R.id.tv_app_size);
				holder.tv_app_intro = (TextView) convertView
						.findViewById(R.id.tv_app_intro);
				holder.downLable = (TextView) convertView
						.findViewById(R.id.downLable);
				holder.progress = (ProgressBar) convertView
						.findViewById(R.id.downProgress);
				// The tag keeps the holder, so a reused view skips the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			break;
		case TYPE_2:
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.main_game_special_item, null);
				holder1 = new ViewHolder1();
				holder1.iv_big_pic = (ImageView) convertView
						.findViewById(R.id.iv_big_pic);
				holder1.tv_special_title = (TextView) convertView
						.findViewById(R.id.tv_special_title);
				holder1.gv_gameitem = (GridView) convertView
						.findViewById(R.id.gv_gameitem);
				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder1) convertView.getTag();
			}
			break;
		}
		/**
		 * 进行绑定数据
		 */
		switch (type) {
		case TYPE_1:
			// Only the first game is shown. A type "1" item needs a non-empty game list, otherwise
			// get(0) throws.
			final GamelistItem recommend = recommends.get(position)
					.getGamelist().get(0);
			//网络加载图片
			if (recommend.getPic() != null && !recommend.getPic().isEmpty()) {
				DisplayImageOptions option = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnLoading(Util.getPic()).
						showImageForEmptyUri(R.drawable.gameicon_138x138)
						.showImageOnFail(R.drawable.gameicon_138x138)
						.build();
				ImageLoader.getInstance().displayImage(recommend.getPic(),
						holder.iv_app_pic, option, null);
			} else {
				// With no icon URL, a pending load is cancelled so a late result cannot overwrite
				// the placeholder on a recycled view.
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_app_pic);
				holder.iv_app_pic.setImageResource(R.drawable.gameicon_138x138);
			}
			// The badge is shown only for the exact value "Y"; null or anything else hides it.
			if ("Y".equals(recommend.getActivityflag())) {
				holder.iv_activity_flag.setVisibility(View.VISIBLE);
			} else {
				holder.iv_activity_flag.setVisibility(View.GONE);
			}
			holder.tv_app_title.setText(recommend.getGname());
			holder.rb.setRating(Util.getScore(recommend.getGscore()));
			// A null or "null" size shows as "0M"; otherwise the raw string is used, so "35.2"
			// shows as "35.2M".
			holder.tv_app_size
					.setText((recommend.getGsize() == null || recommend
							.getGsize().equals(nullStr) ? 0 : recommend
							.getGsize()) + mStr);
			// The intro is cleared explicitly, so a recycled row never keeps the previous game's
			// text.
			if(recommend.getIntro()!=null&&!recommend.getIntro().equals("")){
				holder.tv_app_intro.setText(recommend.getIntro());
			} else {
				holder.tv_app_intro.setText("");
			}
		
			//判断是否已经安装
			final String pkg = recommend.getPakg();
			// Reset before the check, so the flag only reflects this row.
			isInstalled = false;
			if (Util.isAppInstalled(mContext, recommend.getPakg())) {
				isInstalled = true;
				//运行程序
				holder.downLable
						.setBackgroundResource(R.drawable.button_orange_select);
				holder.downLable.setText(mContext.getResources().getString(
						R.string.down_play));
				holder.progress.setVisibility(View.GONE);
				// Replaced on every bind, so a recycled row never keeps another game's launch
				// action.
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
			break;
		case TYPE_2:
			ClistItem item = recommends.get(position);
			final List<GamelistItem> list = item.getGamelist();
			holder1.tv_special_title.setText(item.getInfo());
			// With no banner URL, the pending load is cancelled and the placeholder shown, as with
			// the icon above.
			if (item.getBigpic() != null && !item.getBigpic().isEmpty()) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(Util.getPic2())
				.showImageForEmptyUri(R.drawable.advertisement_placeholder2)
				.showImageOnFail(R.drawable.advertisement_placeholder2)
				.build();
				ImageLoader.getInstance().displayImage(item.getBigpic(), holder1.iv_big_pic,options,null);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder1.iv_big_pic);
				holder1.iv_big_pic.setImageResource(R.drawable.advertisement_placeholder2);
			}

			// A new grid adapter is created on every bind of a special row, over the same game
			// list.
			HomeSpeccialApater adapter = new HomeSpeccialApater(mContext,
					recommends.get(position).getGamelist(), mDownloadManager);
			holder1.gv_gameitem.setAdapter(adapter);
			// ColorDrawable(0) is fully transparent, so grid cells show no selection highlight.
			holder1.gv_gameitem.setSelector(new ColorDrawable(0));
			// The inner position is the grid cell, which indexes the game list captured for this
			// row, not the outer list.
			holder1.gv_gameitem
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View arg1, int position, long arg3) {
							Bundle bundle = new Bundle();
							bundle.putString("gid", list.get(position).getId());
							// Passed with the game id to the detail screen.
							bundle.putInt("convertpage", 3);
							Util.startActivity(mContext,
									GameDetailActivity.class, bundle);
						}
					});
			break;
		}
		return convertView;
	}

	@SuppressLint("NewApi")
	private void setItemNotInstalled(final GamelistItem recommend,
			final ViewHolder holder) {
		isInTask = false;
		for (Iterator<DownloadManager.DownloadTask> localIterator = this.mDownloadManager
				.getDownloadTask().iterator(); localIterator.hasNext();) {
			DownloadManager.DownloadTask task = localIterator
					.next();
			// Matched by package name with no early exit; if several tasks share a package, the
			// last match decides the row's display.
			if (task.downloadInfo.pkg.equals(recommend.getPakg())) {
				isInTask = true;
				// Each matching task gets the application-wide callback reassigned on every bind.
				task.downloadInfo.callback = XLJApplication.getCallback();
				holder.progress.setVisibility(View.VISIBLE);
				// The background is cleared so the progress bar shows behind the label; FINISHED
				// restores it.
				holder.downLable.setBackground(null);
				holder.progress.setProgress((int) task.downloadThread
						.getProgress());
				int status = task.downloadThread.getStatus();
				switch (status) {
				case DownloadThread.START:
					holder.progress.setProgress(0);
					holder.downLable.setText(mContext.getResources().getString(
							R.string.down_wait));
					break;
				// The bar was already set from the progress above; only the percentage label
				// changes here.
				case DownloadThread.DOWNLOADING:
					holder.downLable.setText((int) task.downloadThread
							.getProgress() + "%");
					break;
				case DownloadThread.PAUSED:
					holder.downLable.setText(mContext.getResources().getString(
							R.string.down_goon));
					break;
				// Finished: the bar is full and then hidden, and the button offers install.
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
					holder.downLable.setText(mContext.getResources().getString(
							R.string.down_try));
					break;
				default:
					break;
				}
				// The listener keeps the status seen at bind time, so a tap acts on that snapshot
				// rather than on the current status.
				holder.downLable.setOnClickListener(new BtnDownloadInTaskClick(
						status, task, holder));
			}
		}
		// No task for this package: default download state plus a listener that creates one.
		if (!isInTask) {
			initViewVal(holder);
			holder.downLable.setOnClickListener(new BtnDownloadNotInTaskClick(
					recommend, holder));

		}

	}

	/**
	 * Maps the bound status to an action: ERROR and PAUSED resume, DOWNLOADING pauses, FINISHED
	 * installs the file at DOWNLOAD_PATH plus the name taken from the URL, and CANCELLED cancels
	 * by URL. START does nothing but refresh.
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
						HomeRecommendAdapter.this.mContext,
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
				HomeRecommendAdapter.this.mDownloadManager
						.cancel(this.task.downloadInfo.url);
				break;
			default:
				break;
			}

			// Refreshes every row so each re-reads the task state.
			HomeRecommendAdapter.this.notifyDataSetChanged();
		}
	}

	class BtnDownloadNotInTaskClick implements View.OnClickListener {
		GamelistItem recommend;
		ViewHolder holder;

		BtnDownloadNotInTaskClick(GamelistItem recommend, ViewHolder holder) {
			this.recommend = recommend;
			this.holder = holder;
		}

		public void onClick(View v) {
			// The game's id is passed where the download info expects the game id, along with the
			// application-wide callback.
			DownloadInfo downloadInfo = new DownloadInfo(recommend.getGurl(),
					Constants.DOWNLOAD_PATH, Util.getSize(recommend.getGsize()),
					recommend.getGname(), recommend.getPakg(),
					recommend.getPic(),recommend.getId(), "1", XLJApplication.getCallback());
			DownloadThread downloadThread = new DownloadThread(
					HomeRecommendAdapter.this.mDownloadManager, downloadInfo);
			DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(
					downloadThread, downloadInfo);
			// Once added, the task is found by package on the next bind, which moves this row to
			// the in-task display.
			HomeRecommendAdapter.this.mDownloadManager.addTask(task,
					HomeRecommendAdapter.this.mContext, true);
			// Clears the bar at once; notifyDataSetChanged then rebinds the row from the new task.
			this.holder.progress.setProgress(0);
			HomeRecommendAdapter.this.notifyDataSetChanged();
		}
	}
}
