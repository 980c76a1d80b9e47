/*
 * Backs a list of installed games, where each row shows the icon, the name, a version line and a
 * download button. getView fills a recycled row from one InstallGameinfo and compares the server
 * version code with the installed one to build the version text. It then asks the shared
 * DownloadManager whether a task exists for the row's package name. A matching task turns the
 * button into a progress display whose tap pauses, resumes, installs or cancels. With no task, a
 * tap queues a new download. The isInTask flag is scratch state shared by every bind and click.
 */
package com.calvario.appmarket.client.module.mine.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.InstallGameinfo;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;

public class UpdateAdapter extends BaseAdapter {

	private Activity mContext;
	private ArrayList<InstallGameinfo> listappinfos = new ArrayList<InstallGameinfo>();

	private LayoutInflater layoutInflater;
	private DownloadManager mDownloadManager;
	/**
	 * Each user resets this flag to false before scanning the task list, so its value only means
	 * something inside one scan.
	 */
	private boolean isInTask = false;

	public UpdateAdapter(Activity mContext, ArrayList<InstallGameinfo> apkapplist,
			DownloadManager downloadManager) {
		this.mContext = mContext;
		// The caller's list is kept by reference, so changes made to it show up after
		// notifyDataSetChanged without creating a new adapter.
		this.listappinfos = apkapplist;
		this.mDownloadManager = downloadManager;
		layoutInflater = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return listappinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return listappinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder _holder;

		// Child views are inflated and looked up only for a fresh row. A recycled row reuses the
		// holder stored in its tag, so every view must be set again on each bind or another item's
		// data stays visible.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_update_item, null);
			_holder = new holder();
			_holder.iconImage = (ImageView) convertView.findViewById(R.id.iconImage);
			_holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			_holder.sizeText = (TextView) convertView.findViewById(R.id.sizeText);

			_holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);

			_holder.downLable = (TextView) convertView.findViewById(R.id.downLable);
			_holder.progress = (ProgressBar) convertView.findViewById(R.id.downProgress);

			convertView.setTag(_holder);
		} else {
			_holder = (holder) convertView.getTag();
		}

		if (listappinfos.size() >= position) {
			final InstallGameinfo installGameinfo = listappinfos.get(position);

			// With no picture, any pending load on the recycled ImageView is cancelled and the
			// image cleared, so an older request cannot fill this row with another game's icon.
			if (installGameinfo.getPic() != null && !installGameinfo.getPic().isEmpty()) {
				ImageLoader.getInstance().displayImage(installGameinfo.getPic(),
						_holder.iconImage, null, null);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(_holder.iconImage);
				_holder.iconImage.setImageDrawable(null);
			}

			_holder.nameText.setText(installGameinfo.getGname());
			_holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					// The item is read at the time of the click, not from the captured
					// installGameinfo, and the detail screen opens with the game id and page code
					// 11.
					b.putString("gid", listappinfos.get(position).getId());
					b.putInt("convertpage", 11);
					Util.startActivity(mContext, GameDetailActivity.class, b);
				}
			});

			// 查出已安装包的版本号
			String pkgName = installGameinfo.getPakg();
			int versioncodeNow = Util.getVersionCodeByPackageName(mContext,
					pkgName);
			String versionnameNow = Util.getProgramVersionName(mContext,
					pkgName);
			// A server version code above the installed code shows "installed -> new" in colour;
			// otherwise only the new version name is shown.
			if (Integer.valueOf(installGameinfo.getGversion()) > versioncodeNow) {

				SpannableStringBuilder style = new SpannableStringBuilder(
						"版本:" + versionnameNow + "->"
								+ installGameinfo.getVn());// 设置颜色
				String one = "版本:";
				String two = "版本:" + versionnameNow + "->";
				String three = "版本:" + versionnameNow + "->"
						+ installGameinfo.getVn();
				// The span bounds are prefix lengths. For installed "1.0" and new "1.2", one has
				// length 3 and two ("版本:1.0->") has length 8, giving red for 0..3, gray for 3..8
				// and red for 8..11.
				style.setSpan(
						new ForegroundColorSpan(mContext.getResources()
								.getColor(R.color.app_desc_red)), 0,
						one.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				style.setSpan(
						new ForegroundColorSpan(mContext.getResources()
								.getColor(R.color.app_desc_gray)),
						one.length(), two.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				style.setSpan(
						new ForegroundColorSpan(mContext.getResources()
								.getColor(R.color.app_desc_red)),
						two.length(), three.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				_holder.sizeText.setText(style);
			} else {
				_holder.sizeText.setText("版本" + installGameinfo.getVn());
			}
			// Default label and look (a recycled row may show a task); the task loop below
			// overwrites them when this package is already queued.
			_holder.downLable.setText(mContext.getResources().getString(R.string.mine_upda_leve));
			_holder.downLable.setBackgroundResource(R.drawable.button_orange_select);
			_holder.progress.setVisibility(View.GONE);
			final holder holder = _holder;
			_holder.downLable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The task list is checked again at click time, so tapping again after a task
					// was queued does not add a second one for the same package.
					isInTask = false;
					for (final DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()) {
						if (task.downloadInfo.pkg.equals(installGameinfo.getPakg())) {
							isInTask = true;
						}
					}

					if (!isInTask) {
						// The new download goes to DOWNLOAD_PATH with source tag "12" and the
						// application callback, the bar is reset to 0, and the task is handed to
						// the manager.
						DownloadInfo downloadInfo = new DownloadInfo(
								installGameinfo.getGurl(),
								Constants.DOWNLOAD_PATH,
								Util.getSize(installGameinfo.getGsize()),
								installGameinfo.getGname(),
								installGameinfo.getPakg(),
								installGameinfo.getPic(),
								installGameinfo.getId(),
								"12",
								XLJApplication.getCallback());
						DownloadThread downloadThread = new DownloadThread(
								mDownloadManager, downloadInfo);
						DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(
								downloadThread, downloadInfo);
						holder.progress.setProgress(0);
						mDownloadManager.addTask(task, mContext, true);
					}
				}
			});
			isInTask = false;
			// For a package already queued, the row switches to progress mode and the default
			// click listener is replaced. Matching is by package name, and if several tasks match,
			// the last one decides the row.
			for (final DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()) {
				if (task.downloadInfo.pkg.equals(installGameinfo.getPakg())) {
					isInTask = true;
					_holder.progress.setVisibility(View.VISIBLE);
					_holder.downLable.setBackground(null);
					_holder.progress.setProgress((int) task.downloadThread.getProgress());

					// The status is captured once per bind, so the click action below follows the
					// state at the last getView. The row must be bound again to follow later
					// changes.
					final int status = task.downloadThread.getStatus();
					switch (status) {
					case DownloadThread.START:
						_holder.progress.setProgress(0);
						_holder.downLable.setText(mContext.getResources()
								.getString(R.string.down_wait));
						break;
					case DownloadThread.DOWNLOADING:
						_holder.downLable.setText(new StringBuilder().append((int) task.downloadThread.getProgress()).append("%").toString());
						break;
					case DownloadThread.PAUSED:
						_holder.downLable.setText(mContext.getResources()
								.getString(R.string.down_goon));
						break;
					// A finished task hides the bar and restores the button background, so the row
					// looks like a plain install button.
					case DownloadThread.FINISHED:
						_holder.progress.setProgress(100);
						_holder.downLable.setText(mContext.getResources()
								.getString(R.string.down_install));

						_holder.downLable
								.setBackgroundResource(R.drawable.button_orange_select);
						_holder.progress.setVisibility(View.GONE);

						break;
					case DownloadThread.CANCELLED:
						_holder.progress.setProgress(0);
						_holder.downLable.setText("0%");
						break;

					case DownloadThread.ERROR:
						_holder.downLable.setText("0%");
						_holder.downLable.setText(mContext.getResources().getString(R.string.down_try));
						break;
					}
					_holder.downLable.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// START has no case, so tapping a waiting task does nothing. ERROR
							// resumes the same thread, and FINISHED installs the file named after
							// the download url inside DOWNLOAD_PATH.
							switch (status) {
							case DownloadThread.DOWNLOADING:
								task.downloadThread.pause();
								break;
							case DownloadThread.PAUSED:
								task.downloadThread.resume();
								break;
							case DownloadThread.FINISHED:
								String filename = Constants.DOWNLOAD_PATH
										+ Util.getFileNameFromUrl(task.downloadInfo.url);
								Util.installApk(mContext, filename);
								break;
							case DownloadThread.CANCELLED:
								mDownloadManager.cancel(task.downloadInfo.url);
								break;
							case DownloadThread.ERROR:
								task.downloadThread.resume();
								break;
							}
						}
					});
				}
			}
		}

		return convertView;
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class holder {
		ImageView iconImage;
		TextView nameText;
		TextView sizeText;

		RelativeLayout layout;

		TextView downLable;
		ProgressBar progress;
	}
}
