/*
 * Reacts to package install and removal broadcasts. On install it reads the package's label and
 * version, passes them to BootService with flag 1, and posts a PackageInstallMsg on the EventBus.
 * It then clears any download history record and matching download tasks, and notifies the
 * application callback. On removal it posts the event, starts BootService with flag 0, and
 * notifies the callback.
 */
package com.calvario.appmarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.PackageInstallMsg;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.db.DownloadHistoryDBhelper;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;

import de.greenrobot.event.EventBus;

/**
 * 用于监听游戏的安装、卸载
 * 
 */
public class BootReceiver extends BroadcastReceiver {
	String packageName = null;
	int versionCode = 0;
	String versionName = null;
	String programName;
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		DownloadHistoryDBhelper db = DownloadHistoryDBhelper
				.getInstance(context);
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// 接受安装广播
			packageName = intent.getDataString();
			// The data string has the form "package:name"; keeping what follows the first colon
			// turns "package:com.example.game" into "com.example.game".
			packageName = packageName.substring(packageName.indexOf(":") + 1);
			programName = Util.getProgramName(context, packageName);
			// If the package cannot be found, versionCode and versionName keep whatever the fields
			// held before, and the service still starts.
			try {
				versionCode = context.getPackageManager().getPackageInfo(
						packageName, 0).versionCode;
				versionName = context.getPackageManager().getPackageInfo(
						packageName, 0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			Intent intents = new Intent(context, BootService.class);
			intents.putExtra("packageName", packageName);
			intents.putExtra("versionCode", versionCode);
			intents.putExtra("versionName", versionName);
			intents.putExtra("programName", programName);
			intents.putExtra("flag", 1);
			context.startService(intents);
			EventBus.getDefault().post(new PackageInstallMsg(packageName, true));
			MLog.e("安装了包名为:  " + packageName + "; 名字为 :  " + programName);

			// 判断游戏是否更新
			boolean haveRecode = db.hasRecord(packageName);
			MLog.e("haveRecode  is=" + haveRecode);
			// When a download history record exists for the package, it is deleted. Each download
			// task for the same package is reported through statisticsGame with 3, has its thread
			// cancelled and is dropped from the task list. Any exception here is only printed.
			if (haveRecode) {
				db.deleteRecode(packageName);
				try {
					DownloadManager mDownloadManager = DownloadManager
							.getInstance(null, context);
					for (DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()) {
						if (task.downloadInfo.pkg.equals(packageName)) {
							MainActivity
									.statisticsGame(task.downloadInfo.gid, 3,
											task.downloadInfo.type);
							task.downloadThread.cancel();
							mDownloadManager.getDownloadTask().remove(task);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The callback runs for each installed package except com.calvario.appmarket.
			if (!"com.calvario.appmarket".equals(packageName)) {
				try {
					if (XLJApplication.iCallback != null) {
						XLJApplication.iCallback.updatePackage(true, packageName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			// 接受卸载广播
			packageName = intent.getDataString();
			packageName = packageName.substring(packageName.indexOf(":") + 1);

			EventBus.getDefault()
					.post(new PackageInstallMsg(packageName, false));

			Intent intents = new Intent(context, BootService.class);
			intents.putExtra("packageName", packageName);
			intents.putExtra("flag", 0);
			context.startService(intents);

			MLog.e("卸载了包名为:  " + packageName);
			try {
				if (XLJApplication.iCallback != null) {
					XLJApplication.iCallback.updatePackage(false, packageName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
	}

}
