/*
 * Lists installed games that the server reports as updatable, and lets the user download one or
 * all of them. On each onResume, updateCanUpgrade collects the non-system installed packages into
 * appinfos and sends them with request "131". update then replaces listappinfos with the server's
 * list, posts message 0 and passes the list to MineActivity.canUpgradeCount. Message 0 refreshes
 * UpdateAdapter and switches between the empty layout and a bottom bar that shows the summed
 * update size. Download callbacks and package add or remove events re-run this refresh. updateAll
 * queues a download for each listed game.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.InstallGameinfo;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.mine.adapter.UpdateAdapter;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.AlreadyInstallResponse;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏更新
 */
public class GameUpdateActivity extends TitleBarActivity implements Observer,
		IDownCallback {
	private RelativeLayout bottomLayout, noUpdateLayout;
	private TextView updateAll;
	private PullToRefreshListView updateListview;
	private UpdateAdapter mAdapter;
	/**
	 * appinfos is the request payload of installed packages, and listappinfos is the displayed
	 * list. The listappinfos object is given to UpdateAdapter in initView and is only changed in
	 * place with clear and addAll, never reassigned.
	 */
	private ArrayList<InstallGameinfo> appinfos = new ArrayList<InstallGameinfo>();
	private ArrayList<InstallGameinfo> listappinfos = new ArrayList<InstallGameinfo>();
	List<PackageInfo> packages;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_update);
		tvTitle.setText("游戏更新");
	}

	@Override
	protected void initView() {
		noUpdateLayout = (RelativeLayout) findViewById(R.id.no_update_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		updateListview = (PullToRefreshListView) findViewById(R.id.myListView);
		updateAll = (TextView) findViewById(R.id.updateAll);
		updateAll.setOnClickListener(this);

		mAdapter = new UpdateAdapter(this, listappinfos, mDownloadManager);
		updateListview.getRefreshableView().setAdapter(mAdapter);
	}

	/**
	 * Every refresh goes through message 0, so server replies, download callbacks and package
	 * events all share one UI update path on the thread this handler was created on.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				if (listappinfos.size() > 0) {
					noUpdateLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
					// Sums each game's size as parsed by Util.getSize and shows the formatted
					// total on the update-all button.
					long size = 0;
					for (InstallGameinfo info : listappinfos) {
						size += Util.getSize(info.getGsize());
					}
					updateAll.setText("全部更新（" + Util.getSize(size) + "）");
				} else {
					// An empty list shows the no-update layout and hides the bottom bar.
					noUpdateLayout.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.updateAll:
			Toast.makeText(mContext, "全部更新", Toast.LENGTH_SHORT).show();
			updateAllGame();
			break;
		default:
			break;
		}
	}

	private void updateAllGame() {
		// 游戏全部更新
		for (int i = 0; i < listappinfos.size(); i++) {
			InstallGameinfo installGameinfo = listappinfos.get(i);
			// Games that already have a task are skipped, so tapping update-all twice does not
			// queue duplicate downloads. Each new task uses Constants.DOWNLOAD_PATH, the literal
			// "12" and the application-wide callback.
			if (!mDownloadManager.isHaveTask(installGameinfo.getGurl())) {
				DownloadInfo downloadInfo = new DownloadInfo(
						installGameinfo.getGurl(), Constants.DOWNLOAD_PATH,
						Util.getSize(installGameinfo.getGsize()),
						installGameinfo.getGname(),
						installGameinfo.getPakg(), installGameinfo.getPic(),
						installGameinfo.getId(), "12",
						XLJApplication.getCallback());
				DownloadThread downloadThread = new DownloadThread(
						mDownloadManager, downloadInfo);
				DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(downloadThread,
						downloadInfo);
				mDownloadManager.addTask(task, mContext, true);
			}
		}
		// Refreshes the rows so they can reflect the newly queued tasks.
		mAdapter.notifyDataSetChanged();
	}

	private void getAllAppinfo() {
		if (appinfos != null) {
			appinfos.clear();
			// Flag 0 asks the package manager for basic package info only.
			packages = getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				InstallGameinfo tmpInfo = new InstallGameinfo();
				tmpInfo.pakg = packageInfo.packageName;
				tmpInfo.gversion = packageInfo.versionCode + "";
				tmpInfo.vn = packageInfo.versionName;
				/* 过滤系统软件 */
				if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
					appinfos.add(tmpInfo);
				}
			}
		}
	}

	private void getData() {
		if (appinfos != null) {
			mManager.getAlreadyInstall(mContext, "131", appinfos,
					Util.getImei(mContext), this);
		}
	}

	/**
	 * The order matters, because getData sends whatever appinfos holds at that moment.
	 */
	public void updateCanUpgrade() {
		getAllAppinfo();
		getData();
	}

	@Override
	public void update(Observable observable, BaseResponse response) {
		if (response != null && response.errorCode == 0) {
			if (response instanceof AlreadyInstallResponse) {
				
				AlreadyInstallResponse r = (AlreadyInstallResponse) response;
				ArrayList<InstallGameinfo> serverGameinfos = new ArrayList<InstallGameinfo>();
				serverGameinfos.clear();
				serverGameinfos = r.getInstallGameinfos();
				listappinfos.clear();
				// A null list from the server leaves listappinfos empty, so message 0 shows the
				// no-update layout.
				if (serverGameinfos != null) {
					listappinfos.addAll(serverGameinfos);
				}
				mHandler.sendEmptyMessage(0);
				// Message 0 is posted before this call, so an exception here is only printed and
				// does not block the list refresh.
				try {
					MineActivity.canUpgradeCount.UpgradeCount(listappinfos);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void updatePackage(boolean isAdded, String packageName) {
		// An install or removal re-queries the updatable list, then
		// Util.aotoDeleteFileAfterInstalled handles the downloaded file for that package.
		updateCanUpgrade();
		Util.aotoDeleteFileAfterInstalled(mContext, isAdded, mDownloadManager,
				packageName);
	}

	@Override
	public void onReflush() {
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onReflush(DownloadInfo download) {
		mHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is re-queried on every resume, so returning after an install or an update shows
		// fresh results.
		updateCanUpgrade();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
}
