/*
 * Binds CollectedGame entries to rows that show an icon, name, size, download count and rating,
 * and gives each row an action that depends on whether the package is installed and whether the
 * DownloadManager holds a task for it. getView fills a recycled ViewHolder. For an installed game
 * it makes the label launch the app; otherwise setItemNotInstalled scans the manager's tasks, maps
 * the task thread's status onto the label and progress bar, and attaches a click handler that
 * pauses, resumes, installs or cancels. With no task, the handler starts a new download. An edit
 * mode, switched by notifyDataSetChanged(boolean), shows checkboxes whose state lives on each game
 * and is counted into the caller's deleteText view.
 */
package com.calvario.appmarket.client.module.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.CollectedGame;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.client.module.mine.MyMarkActivity;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;
import java.util.List;

public class GameUpdateAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes the caller makes to this list appear on the next refresh.
	 */
	private List<CollectedGame> games;
	Context mContext;
	/**
	 * Decides whether getView shows the checkboxes; changed only through
	 * notifyDataSetChanged(boolean).
	 */
	private boolean isEdit;
	private TextView deleteText;
	/**
	 * Scratch flags shared by every row; each bind resets them before use, so they hold meaning
	 * only during the current getView call.
	 */
	private boolean isInstalled = false;
	private boolean isInTask = false;
	IDownCallback iCallBack;
	private DownloadManager mDownloadManager;
	String nullStr="null";
	String mStr="MB";
	/**
	 * This constructor leaves iCallBack null; the five-argument one sets it.
	 */
	public GameUpdateAdapter(Context mContext, List<CollectedGame> games,TextView deleteText,
			DownloadManager mDownloadManager) {
		super();
		this.mContext = mContext;
		this.games = games;
		this.mDownloadManager = mDownloadManager;
		this.deleteText=deleteText;
	}

	public GameUpdateAdapter(Context mContext,List<CollectedGame>games,TextView deleteText,
			DownloadManager downloadManager,IDownCallback iCallBack){
		this.mContext=mContext;
		this.games=games;
		this.mDownloadManager=downloadManager;
		this.iCallBack=iCallBack;
		this.deleteText=deleteText;
	}
	/**
	 * Stores the mode and recounts the checked games before redrawing, so the delete label is
	 * right even when no rows are visible.
	 */
	public void notifyDataSetChanged(boolean isEdit) {
		this.isEdit = isEdit;
		this.setdeleteText();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Resets a recycled row to the plain download look, because the view may still carry a
	 * progress bar or label from a row that had a task.
	 */
	private void initViewVal(final ViewHolder holder){
		holder.progress.setVisibility(View.GONE);
		holder.downLable.setText(R.string.btn_download_text);
		holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
	}
	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_item_game_update, null);
			holder = new ViewHolder();
			holder.iv_app_pic = (ImageView) convertView
					.findViewById(R.id.appimage_image);
			holder.tv_app_title = (TextView) convertView
					.findViewById(R.id.toplist_appname);
			holder.tv_app_size = (TextView) convertView
					.findViewById(R.id.appsize_text);
			holder.btn_download = (Button) convertView
					.findViewById(R.id.btn_download);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			holder.downLable = (TextView) convertView
					.findViewById(R.id.downLable);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.downProgress);
		holder.chili_ratingbar = ((RatingBar) convertView.findViewById(R.id.chili_ratingbar));
		holder.downloadnumber_text = ((TextView) convertView.findViewById(R.id.downloadnumber_text));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are rebound from the model every time, so any per-row state that must survive
		// scrolling has to be stored on the CollectedGame.
		final CollectedGame game = games.get(position);
		if (game.getPic() != null && !game.getPic().isEmpty()) {
			ImageLoader.getInstance().displayImage(game.getPic(),
					holder.iv_app_pic, null, null);
		}
		holder.tv_app_title.setText(game.getName());
		// A null size or the literal text "null" becomes 0, so a missing size shows "0MB", while
		// "12.5" shows "12.5MB".
		holder.tv_app_size.setText((game.getSize()!=null&&!game.getSize().equals(nullStr) ? game.getSize() : 0)
				+ mStr);
		// getPerson() must hold a decimal integer string, or Integer.valueOf throws
		// NumberFormatException and the row fails to bind.
		int num = Integer.valueOf(game.getPerson());
		holder.downloadnumber_text.setText( "下载量" + Util.saven(num));
		Log.e("00000000000",  "Util.saven(num)" + Util.saven(num));
		holder.chili_ratingbar.setRating(Util.getScore(game.getScore()));
		// 编辑
		if (isEdit) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// The old listener is dropped first, or setChecked would flip the previous game.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(game.isChecked());
			// Recounting on each bind keeps the delete label in step with the model while rows are
			// redrawn.
			setdeleteText();
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The check state is written to the game itself so a recycled checkbox
							// can restore it on the next bind. The static MyMarkActivity hook is
							// then told the list changed.
							game.setChecked(isChecked);
							setdeleteText();
							notifyDataSetChanged();
							MyMarkActivity.updateMarkList.updateList();
						}
					});
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		// The flag is shared by all rows, so it must be cleared before each row's install check.
		isInstalled = false;
		if (Util.isAppInstalled(mContext,
				game.getPakg())) {
			isInstalled = true;
			holder.downLable.setText(mContext.getResources().getString(R.string.down_play));
			holder.progress.setVisibility(View.GONE);
			// For an installed game, only the label gets a new listener, which launches the
			// package; btn_download keeps whatever listener it already had.
			holder.downLable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.RunAppPackname(mContext,
							game.getPakg());
				}
			});
		}
		
		if (!isInstalled) {
			setItemNotInstalled(game,holder);
		}
		return convertView;
	}
	
	@SuppressLint("NewApi")
	private void setItemNotInstalled(final CollectedGame game,
			final ViewHolder holder){
		// Cleared per row, because the flag decides whether initViewVal resets the row at the end.
		isInTask = false;
		// 只有未安装的应用才有下载任务
		for (DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()) {
			// Tasks are matched by package name. The loop does not break, so when several tasks
			// share a package, the last one decides the row's look and listener.
			if (task.downloadInfo.pkg.equals(game.getPakg())) {
				// Points the task's DownloadInfo at the application-wide callback each time the
				// row binds.
				task.downloadInfo.callback=XLJApplication.getCallback();
				isInTask = true;

				holder.progress.setVisibility(View.VISIBLE);
				// The orange background is removed while a task is shown; the FINISHED branch and
				// initViewVal put it back.
				holder.downLable.setBackground(null);
				
				holder.progress.setProgress((int) task.downloadThread
						.getProgress());
				int status = task.downloadThread.getStatus();
				// Maps thread status to the label: START shows a wait text at 0, DOWNLOADING shows
				// the integer percent (for example 42.7 shows "42%"), PAUSED shows resume,
				// FINISHED hides the bar and shows install, CANCELLED shows "0%", and ERROR shows
				// retry.
				switch (status) {
				case DownloadThread.START:
					holder.progress.setProgress(0);
					holder.downLable.setText(mContext.getResources().getString(R.string.down_wait));
					break;
				case DownloadThread.DOWNLOADING:
					holder.downLable.setText(new StringBuilder()
							.append((int)task.downloadThread.getProgress())
							.append("%").toString());
					break;
				case DownloadThread.PAUSED:
					holder.downLable.setText(mContext.getResources().getString(R.string.down_goon));
					break;
				case DownloadThread.FINISHED:
					holder.progress.setProgress(100);
					holder.downLable.setText(mContext.getResources().getString(R.string.down_install));
					holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
					holder.progress.setVisibility(View.GONE);
					break;
				case DownloadThread.CANCELLED:
					holder.progress.setProgress(0);
					holder.downLable.setText("0%");
					break;
				case DownloadThread.ERROR:
					holder.downLable.setText("0%");
					holder.downLable.setText(mContext.getResources().getString(R.string.down_try));
					break;
				}
				// The listener captures the status at bind time, so a click acts on that status;
				// each handler calls notifyDataSetChanged so the next bind captures the new one.
				holder.btn_download.setOnClickListener(new BtnDownloadInTaskClick(
						status, task, holder));

			}
		}
		// No task matched this package, so the row gets the default look and a handler that
		// creates the download.
		if (!isInTask) {
			initViewVal(holder);
			holder.btn_download.setOnClickListener(new BtnDownloadNotInTaskClick(game,holder));
		}
	}
	/**
	 * Builds a DownloadInfo, DownloadThread and DownloadTask from the game and hands them to the
	 * manager.
	 */
	class BtnDownloadNotInTaskClick implements View.OnClickListener {
		CollectedGame game;
		ViewHolder holder;
		
		BtnDownloadNotInTaskClick(CollectedGame game, ViewHolder holder) {
			this.game = game;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The size string is converted by Util.getSize, files go to Constants.DOWNLOAD_PATH,
			// and the task reports through the application-wide callback.
			final DownloadInfo downloadInfo = new DownloadInfo(game
					.getGurl(), Constants.DOWNLOAD_PATH, Util.getSize(game
					.getSize()), game.getName(), game.getPakg(),
					game.getPic(), game.getId(), "12",XLJApplication.getCallback());
			final DownloadThread downloadThread = new DownloadThread(
					mDownloadManager, downloadInfo);
			final DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(
					downloadThread, downloadInfo);
			mDownloadManager.addTask(task, mContext, true);
			mDownloadManager.addTask(task, mContext,true);
			holder.progress.setProgress(0);
			// Redrawing lets setItemNotInstalled find the new task and switch the row to its
			// progress view.
			notifyDataSetChanged();
		}
		}

	/**
	 * Performs the action that matches the task status captured when the row was bound.
	 */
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
			Log.e("test", status + "");
			// START does nothing. DOWNLOADING pauses, and PAUSED and ERROR both resume. FINISHED
			// installs the APK at DOWNLOAD_PATH plus the file name taken from the URL. CANCELLED
			// asks the manager to cancel by URL.
			switch (status) {
			case DownloadThread.START:
				break;
			case DownloadThread.DOWNLOADING:
				task.downloadThread.pause();
				break;
			case DownloadThread.PAUSED:
				task.downloadThread.resume();
				break;
			case DownloadThread.FINISHED:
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
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		ImageView iv_app_pic;
		TextView tv_app_title;
		TextView tv_app_size;
		TextView downloadnumber_text;
		Button btn_download;
		CheckBox checkBox;
		TextView downLable;
		ProgressBar progress;
		RatingBar chili_ratingbar;

	}

	/**
	 * Counts the checked games and formats the count into the mine_delete string; for example,
	 * three checked games put 3 into its placeholder.
	 */
	private void setdeleteText() {
		int delete = 0;
		List<CollectedGame> gView = games;
		for (CollectedGame i : gView) {
			if (i.isChecked())
				delete++;
		}
		deleteText.setText(String.format(mContext.getResources().getString(
				R.string.mine_delete), delete));
	}

	/**
	 * Returns a new list of the checked games; the list is new, but the CollectedGame objects are
	 * the adapter's own.
	 */
	public List<CollectedGame> getChechedGame() {
		List<CollectedGame> checketmessages = new ArrayList<CollectedGame>();
		for (CollectedGame message : games) {
			if (message.isChecked())
				checketmessages.add(message);
		}
		return checketmessages;
	}
	/**
	 * Returns a new list holding every game in the same order, so callers can change the list
	 * without changing the adapter's.
	 */
	public List<CollectedGame> getnowGame() {
		List<CollectedGame> checketMessage = new ArrayList<CollectedGame>();
		for (CollectedGame message : games) {

			checketMessage.add(message);
		}
		return checketMessage;
	}

	/**
	 * Selects or clears all games. The delete label is recounted only when rows rebind in edit
	 * mode or setdeleteText runs again.
	 */
	public void notifyCheckStatusChanged(boolean checked) {
		for(int i=0;i<games.size();i++){
			games.get(i).setChecked(checked);
		}
		notifyDataSetChanged();
	}
}
