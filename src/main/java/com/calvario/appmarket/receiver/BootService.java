/*
 * Receives install or removal details from BootReceiver as intent extras and uploads them through
 * BaseManager.statisticsInAndUn, along with the device IMEI from Util. Each start creates a new
 * manager and overwrites the fields with that intent's values.
 */
package com.calvario.appmarket.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;

/**
 * 监听游戏的安装、卸载后上传给服务器
 */
public class BootService extends Service {

	private BaseManager mManager;
	String packageName = "0";
	String programName = "0";
	int versionCode = 0;
	String versionName = "0";
	Context mContext;
	int flag = 0;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@SuppressWarnings("static-access")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mManager = BaseManager.createManager(this);
		mContext = this;
		// A null intent skips the upload and leaves the fields as they were.
		if (intent != null) {

			flag = intent.getIntExtra("flag", 0);
			versionName = intent.getStringExtra("versionName");
			versionCode = intent.getIntExtra("versionCode", 0);
			programName = intent.getStringExtra("programName");
			packageName = intent.getStringExtra("packageName");

			MLog.e("----------versionName=" + versionName);
			MLog.e("----------flag=" + flag);
			MLog.e("----------packageName=" + packageName);
			MLog.e("----------programName=" + programName);
			// Missing string extras become empty strings before the upload. A missing versionCode
			// falls back to 0, and a missing flag falls back to 0, the removal value.
			if (versionName == null) {
				versionName = "";
			}
			if (programName == null) {
				programName = "";
			}
			if (packageName == null) {
				packageName = "";
			}
			// 上传服务器
			mManager.statisticsInAndUn(mContext, "144",
					Util.getImei(mContext), flag, packageName, programName,
					versionCode, versionName, null);
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
