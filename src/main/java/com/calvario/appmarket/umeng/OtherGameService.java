/*
 * Downloads one file per start request into Tmp_PATH through the shared DownloadManager and
 * receives progress as its IDownloadCallback. A single Notification built in onCreate is rewritten
 * and re-posted under id 11 for progress, error and completion. When a download finishes, the
 * service starts installation of the file and broadcasts its path with a fixed action. On destroy
 * it pauses every queued task, but only when the "allow_BDDownload" preference is 0.
 */
package com.calvario.appmarket.umeng;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.calvario.appmarket.R;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.IDownloadCallback;
import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

import java.io.File;

public class OtherGameService extends Service implements IDownloadCallback  {

	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	int progress,oldprogress;
	 Notification updateNotification;
	 private NotificationManager updateNotificationManagers;
	 /**
	  * BASE_PATH is computed once, when the class loads, from the external storage directory.
	  */
	 public static String BASE_PATH = Environment
				.getExternalStorageDirectory()
				+ File.separator
				+ "gamedownlaod";
	 	public static String Tmp_PATH = BASE_PATH + File.separator+ "file/temp/";
	  public DownloadManager mDownloadManager;
	  private Context context;// 定义上下文
	  private static String DOWNLOADING="com.otherdownlaod.service.receiver";
	  public static BaseManager mManager;
	    String filepath;

	
	@Override
	public void onCreate() {
       super.onCreate();
 	   	context=this;
 	   	mManager = BaseManager.createManager(this);//创建数据管理器
       mDownloadManager = DownloadManager.getInstance(getApplication(),context);//创建下载管理器获取单例
     updateNotificationManagers = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
     updateNotification = new Notification();
     updateIntent=new Intent();
     updatePendingIntent = PendingIntent.getActivity(OtherGameService.this, 0,
				updateIntent, 0);
		updateNotification.icon = R.drawable.ic_launcher;
		updateNotification.tickerText = "开始下载";
		// With both flags set, the notification cannot be swiped away but disappears when tapped.
		updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后消失
		updateNotification.flags |= Notification.FLAG_NO_CLEAR;//设置通知栏不被清除
		updateNotification.setLatestEventInfo(OtherGameService.this, "下载", "0%",
				updatePendingIntent);
		
	 	   
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("--------------intent---------------");
		// A null intent can arrive when the system restarts the service. It is passed straight to
		// the superclass and no task is added.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String url=intent.getStringExtra("url");
		String size=intent.getStringExtra("size");
		// The size extra is scaled by 1000*1000, so "12.5" becomes 12500000 and a missing size
		// becomes 0. A non-numeric size makes Double.valueOf throw NumberFormatException.
		mDownloadManager.addTask(url, Tmp_PATH, size == null ? 0 : (long) (Double.valueOf(size)*1000*1000),this); 
		
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDownBefore() {
		
	}
	@Override
	public void onDowning(long downed, long total, float progress, int speed, DownloadInfo download) {
		this.progress=(int) (progress);
		// The text changes only when progress has not gone backward and is at most 100, but the
		// notification is re-posted on every callback either way.
		if(oldprogress<=this.progress&&this.progress<=100){
		updateNotification.setLatestEventInfo(OtherGameService.this, "正在下载",
				new StringBuilder(String.valueOf(this.progress)).append("%")
						.toString(), updatePendingIntent);
		}
		updateNotificationManagers.notify(11, updateNotification);
		// The float parameter is truncated, for example 40.7 becomes 40, and that value is
		// compared on the next callback.
		oldprogress=(int) progress;

	}
	@Override
	public void onDownError(long downed, float progress, DownloadInfo download) {
	
		updateNotification.setLatestEventInfo(OtherGameService.this, "下载出错",
				"请重新下载", updatePendingIntent);
		updateNotificationManagers.notify(11, updateNotification);	
	}
	@Override
	public void onDownFinished(DownloadInfo download) {
		updateNotification.setLatestEventInfo(OtherGameService.this, "下载完成",
				"下载完成请安装", updatePendingIntent);
		updateNotificationManagers.notify(11, updateNotification);	
		
			//自动安装
			Util.installApk(context, download.fullPathName);
			filepath=download.fullPathName;
			
			Intent intent = new Intent(DOWNLOADING);
			intent.putExtra("filepath", filepath);
			sendBroadcast(intent);
	    }	
	@Override
	public void onCancelDown(DownloadInfo download) {
		
	}
	@Override
	public void onPauseDown(DownloadInfo download) {
		
	}
	@Override
	public void onResumeDown(DownloadInfo download) {
		
	}
	
	/***
	 * 服务销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		//进行暂停操作
		pauseDownload();
	}
	//进行暂停操作
			public void pauseDownload(){
				// The preference defaults to 1 when unset, so tasks are paused only when it has
				// been set to 0 explicitly.
				int value = PreferencesUtils.getInstance().getIntValue(OtherGameService.this, "allow_BDDownload", 1);
				if (value == 0) {
					DownloadManager mDownloadManager = DownloadManager.getInstance(getApplication(),OtherGameService.this);						
					for(DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()){
						task.downloadThread.pause();
					}
				}
			}

}
