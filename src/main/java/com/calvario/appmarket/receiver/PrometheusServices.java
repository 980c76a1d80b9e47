/*
 * Downloads an APK through the system DownloadManager and opens the package installer when it
 * finishes. Each start reads url, gname, gid, iswifi and pushid from the intent, enqueues a
 * request, records gid against the download id in hm, and registers one completion receiver. The
 * receiver matches finished ids against hm, launches the installer and triggers the push statistic
 * through mHandler. Once hm is empty it stops the service, and onDestroy then unregisters the
 * receiver.
 */
package com.calvario.appmarket.receiver;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.httpclient.HttpManager;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 后台下载服务，下载完成后启动安装
 */
public class PrometheusServices extends Service {

	private DownloadManager downloadManager;
	private Intent myIntent;
	private Context mContext;
	private String url;
	private String gname;
	private String gid;
	private String iswifi;
	private HttpManager mManager;
	private String pushid;

	private DownLoadCompleteReceiver receiver;
	/**
	 * Maps gid to DownloadManager id. A later start with the same gid replaces the earlier id, so
	 * that earlier download no longer triggers the installer.
	 */
	private HashMap<String, Long> hm = new HashMap<String, Long>();

	// 下载完成后上报推送统计
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pushid != null) {
				try {
					mManager.PushStatistic(mContext, "140",
							pushid, "4", null);
				} catch (Exception e) {
				}
			}

		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mManager == null) {
			mManager = HttpManager.getInstance();
		}
		// Kept so that stopService can later stop this service with the same intent.
		myIntent = intent;
		// 获取下载地址
		if (intent != null) {
			url = intent.getStringExtra("url");
			gname = intent.getStringExtra("gname");
			gid = intent.getStringExtra("gid");
			iswifi = intent.getStringExtra("iswifi");
			pushid = intent.getStringExtra("pushid");
			MLog.e("----------gid=" + gid);
			MLog.e("----------url=" + url);
			MLog.e("----------gname=" + gname);
			MLog.e("----------iswifi=" + iswifi);
		}
		mContext = this;
		// url and gname are both needed: the first is the source, the second is the file name and
		// the notification title.
		if (url != null && gname != null) {
			downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// 设置下载类型，根据用户设置是否直接下载
			if ("Y".equals(iswifi)) {
				// 只允许在WiFi网络情况下下载
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			} else if ("N".equals(iswifi)) {
				// 在WiFi网络和数据流量情况下都允许下载
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE);
			}
			// 设置通知在下载过程中显示
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

			// 设置通知栏的标题和介绍
			request.setTitle(gname);
			request.setDescription(gname);
			// 设置是否允许在漫游状态下下载
			request.setAllowedOverRoaming(false);
			// 设置文件的保存的位置

			request.setDestinationInExternalFilesDir(this,
					Environment.DIRECTORY_DOWNLOADS, gname + ".apk");
			

			long reference = downloadManager.enqueue(request);// 提交到这队列，还返回下载id

			hm.put(gid, reference);
			// With "Y" and no WiFi, the queued download cannot start yet. The user is sent to this
			// gid's game detail page instead and told the download starts on WiFi.
			if ("Y".equals(iswifi)) {
				// 点击跳到游戏下载页面
				if (!Util.isWifi(mContext)) {
					Bundle date = new Bundle();
					date.putString("gid", gid);
					date.putInt("convertpage", 10);
					date.putInt("type", 1); // 说明是跳转的游戏详情界面
					date.putString("pushid", pushid);
					Intent intent1 = new Intent(mContext,
							GameDetailActivity.class);
					intent1.putExtras(date);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent1);
					Toast.makeText(mContext, "文件过大，开启WIFI后自动下载",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "正在为您下载", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "正在为您下载", Toast.LENGTH_SHORT).show();
			}

			// 监听下载事件
			if (receiver == null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				receiver = new DownLoadCompleteReceiver();
				registerReceiver(receiver, filter);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// 取消注册广播
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		super.onDestroy();
	}

	private class DownLoadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long id = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			
				// Ids not found in hm are ignored.
				for (Iterator<String> iterator = hm.keySet().iterator(); iterator
						.hasNext();) {

					String key = iterator.next();
					long value = hm.get(key);

					if (value == id) {
						DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
						// set the query filter to our previously Enqueued
						// download
						myDownloadQuery.setFilterById(id);

						// Query the download manager about downloads that have
						// been requested.
						Cursor myDownload = downloadManager
								.query(myDownloadQuery);
						if (myDownload.moveToFirst()) {
							int fileNameIdx = myDownload
									.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);

							String fileName = myDownload.getString(fileNameIdx);

							// A null local file name skips the installer and the push statistic,
							// but the entry is still removed below.
							if (fileName != null) {
								Intent install = new Intent(Intent.ACTION_VIEW);
								install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								install.setDataAndType(
										Uri.fromFile(new File(fileName)),
										"application/vnd.android.package-archive");
								context.startActivity(install);
								mHandler.sendEmptyMessage(1);
							}
						}
						myDownload.close();
						// Removing through the iterator keeps the loop valid while hm shrinks.
						iterator.remove();
					}

				}
		
				try {
					// 没有下载任务了就停止服务
					if (myIntent != null && hm.isEmpty()) {
						stopService(myIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
