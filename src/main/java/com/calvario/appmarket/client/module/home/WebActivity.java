/*
 * Hosts a web page in a WebView and links it to the app's download system. The page calls methods
 * on the object registered as robot; those calls run off the main thread, so each one only records
 * data and posts a message to mHandler, which does the work on the main thread. Package names the
 * page registers are kept in pkgs. Their states are sent back through the page's responseResults
 * function on every resume and after each download refresh or click. The device id is returned
 * through responseCode.
 */
package com.calvario.appmarket.client.module.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.client.main.BaseActivity;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;

public class WebActivity extends BaseActivity implements View.OnClickListener{
	private WebView wb;
	private LinearLayout layout_left_menu;
	private TextView tv_right_menu,tv_title;
	private DownloadManager mManager;
	private String imei;
	
	/**
	 * Packages the page has asked about through getPkg. It is locked on itself because the
	 * JavaScript bridge thread appends to it while the main thread copies it. Duplicates are kept,
	 * so a package registered twice is reported twice.
	 */
	private ArrayList<String> pkgs=new ArrayList<String>();
	/**
	 * Read from the launching intent; the value 1 makes finish() open MainActivity first.
	 */
	int openType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webactivity);
		mContext=this;
		mManager = DownloadManager.getInstance(getApplication(), mContext);
		
	}
	
	/**
	 * Reads the target url and openType from the launching intent, wires the left menu as a back
	 * button, enables JavaScript, exposes the bridge under the name robot and loads the page. The
	 * bridge is added before loadUrl so the page's scripts can reach it on the first load.
	 */
	@SuppressLint({ "NewApi", "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void initView() {
		imei = Util.getImei(mContext);
		Intent intent = getIntent();
		String url = intent.getExtras().getString("url");
		openType  = intent.getIntExtra("openType", 0);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("活动详情");
		
		layout_left_menu = (LinearLayout)findViewById(R.id.layout_left_menu);
		layout_left_menu.setOnClickListener(this);
		
		tv_right_menu = (TextView)findViewById(R.id.tv_right_menu);
		tv_right_menu.setBackgroundDrawable(null);
		
		wb = (WebView) findViewById(R.id.wb_activity);
		wb.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本
		
		wb.addJavascriptInterface(new JavaScriptObject(mHandler), "robot");
		
		wb.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
			    super.onPageFinished(view, url);
			    
			}
		});
		
		wb.loadUrl(url);
	}	
	/**
	 * When the screen was opened with openType 1, MainActivity is started before closing. Both the
	 * left menu and the default back handling end here, so either way the user lands on the main
	 * screen.
	 */
	@Override
	public void finish() {
		if(openType == 1){
			Util.startRightActivity(this, MainActivity.class);
		}
		super.finish();
	}
	@Override
	public void update(Observable o, BaseResponse response) {
	}
	
	// 为了和javascript交互
	public class JavaScriptObject {
		private Handler mHandler;
		
		public JavaScriptObject(Handler mHandler) {
			this.mHandler=mHandler;
		}
		
		/**
		 * Called by the page on the bridge thread. It stores the package, then posts what 0 so
		 * that callToHtml(pkg) answers with the package's current state on the main thread.
		 */
		@JavascriptInterface
		// sdk17版本以上加上注解
		public void getPkg(String pkg) {
			synchronized (pkgs) { pkgs.add(pkg); }
			Message msg=Message.obtain();
			msg.obj=pkg;
			msg.what=0;
			mHandler.sendMessage(msg);
		}
		/**
		 * Posts what 3; the handler reads imei there and passes it to the page's responseCode.
		 */
		@JavascriptInterface
		public void getImei() {
			mHandler.sendEmptyMessage(3);
		}
		
		/**
		 * Builds a DownloadInfo from the page's fields, with gsize converted by Util.getSize and
		 * the target folder Constants.DOWNLOAD_PATH. It posts this as what 1; the handler decides
		 * whether to start, pause, resume, install or launch.
		 */
		@SuppressLint("NewApi")
		@JavascriptInterface
		public void callFromJSBasicDataType(String name,
				String pic, String pkg, String url, String gid, String gsize) {
			DownloadInfo downInfo = new DownloadInfo(url, 
					Constants.DOWNLOAD_PATH, Util.getSize(gsize),
					name, pkg, pic, gid, "14",
					XLJApplication.getCallback());
			 Message msg = Message.obtain();
			 msg.obj = downInfo;
			 msg.what = 1;
			 mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Besides the analytics hooks, posts what 2 so the state of every registered package is sent
	 * again, since installs or downloads may have changed while the screen was hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
		mHandler.sendEmptyMessage(2);
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_left_menu:
			finish();
			break;
		}
	}
/**
 * Created on the main thread when the activity is constructed, so handleMessage runs there. The
 * what codes are: 0 reports one package, 1 acts on a download request, 2 reports all packages, 3
 * returns the device id.
 */
private Handler mHandler= new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 0:
				String pkg=(String) msg.obj;
				callToHtml(pkg);
				break;
			case 1:
				DownloadInfo downInfo = (DownloadInfo)msg.obj;
				// An installed app is launched instead of downloaded. Otherwise any existing task
				// for the same package is toggled by its status. For example, a DOWNLOADING task
				// is paused and a PAUSED or ERROR task is resumed, while a FINISHED task installs
				// the file named after its url inside DOWNLOAD_PATH.
				if(!Util.isAppInstalled(mContext, downInfo.pkg)){
					boolean isinTask = false;
					for(DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()){
						if(task.downloadInfo.pkg.equals(downInfo.pkg)){
							isinTask = true;
							int status=task.downloadThread.getStatus();
							switch(status){
							case DownloadThread.DOWNLOADING:
								task.downloadThread.pause();
								break;
							case DownloadThread.PAUSED:
								task.downloadThread.resume();
								break;
							case DownloadThread.FINISHED://已完成
								Util.installApk(mContext, Constants.DOWNLOAD_PATH+Util.getFileNameFromUrl(task.downloadInfo.url));
								break;
							case DownloadThread.CANCELLED:
								mDownloadManager.cancel(task.downloadInfo.url);
								break;
							case DownloadThread.ERROR:
								task.downloadThread.resume();
								break;
							}
						}
					}
					// Only a package with no task gets a new one queued. In every branch the page
					// is then told the resulting state.
					if(!isinTask){
						DownloadThread downloadThread  = new DownloadThread(mDownloadManager, downInfo);
						DownloadManager.DownloadTask downloadTask = new DownloadManager.DownloadTask(downloadThread, downInfo);
						mDownloadManager.addTask(downloadTask, mContext, true);
						Toast.makeText(mContext, "已经添加到下载队列", Toast.LENGTH_SHORT).show();
					}
				}else{
					Util.RunAppPackname(mContext, downInfo.pkg);
					
				}
				callToHtml(downInfo.pkg);
				break;
			case 2:
				callToHtml();
				break;
			case 3:
				// The lookup is retried here if the one in initView returned nothing.
				if(TextUtils.isEmpty(imei)){
					imei = Util.getImei(mContext);
				}
				// The id is escaped before it is spliced into the script, so no character can end
				// the quoted argument.
				String url = "javascript:responseCode('"+escapeJs(imei)+"')";
				wb.loadUrl(url);
				break;
			}
		}
	};
	
	/**
	 * Reports each registered package to the page as responseResults(pkg, progress, state). The
	 * state codes are: 5 installed, 3 START, 2 DOWNLOADING, 7 PAUSED, 4 FINISHED, 1 CANCELLED or
	 * no task, 6 ERROR. Progress is the task's progress truncated to int, or 00 when the app is
	 * installed or has no task. For example, com.x paused at 42.7 sends
	 * responseResults('com.x',42,7).
	 */
	private void callToHtml(){
		int state = 1;
		// Iterates a copy, so getPkg can append meanwhile without disturbing the loop.
		for(String pkg:snapshotPkgs()){
			if(Util.isAppInstalled(mContext, pkg)){
				state = 5;
				String url = "javascript:responseResults('"+escapeJs(pkg)+"',"+"00,"+state+")";
				wb.loadUrl(url);
			}else{
				
				boolean isIntask = false;
				// Each matching task produces its own call, so two tasks for one package send two
				// results.
				for(DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()){
					if(pkg.equals(task.downloadInfo.pkg)){
						isIntask = true;
						int status=task.downloadThread.getStatus();
						switch (status) {
						case DownloadThread.START:
							state = 3;
							break;
						case DownloadThread.DOWNLOADING:
							state = 2;
							break;
						case DownloadThread.PAUSED:
							state = 7;
							break;
						case DownloadThread.FINISHED:
							state = 4;
							break;
						case DownloadThread.CANCELLED:
							state = 1;
							break;
						case DownloadThread.ERROR:
							state = 6;
							break;
						}
						String url = "javascript:responseResults('"+escapeJs(pkg)+"',"+(int)task.downloadThread.getProgress()+","+state+")";
						wb.loadUrl(url);
					}
				}
				if(!isIntask){
					state = 1;
					String url = "javascript:responseResults('"+escapeJs(pkg)+"',"+"00,"+state+")";
					wb.loadUrl(url);
				}
				
			}
		}
		
	   
	}
	/**
	 * Same mapping for a single package. It is used after getPkg, a download click or a download
	 * refresh, and the package does not have to be in pkgs.
	 */
	private void callToHtml(String pkg){
		int state = 1;
		if(Util.isAppInstalled(mContext, pkg)){
			state = 5;
			String url = "javascript:responseResults('"+escapeJs(pkg)+"',"+"00,"+state+")";
			wb.loadUrl(url);
		}else{
			
			boolean isIntask = false;
			for(DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()){
				String pkg1 = task.downloadInfo.pkg;

				if(pkg.equals(pkg1)){
					isIntask = true;
					int status=task.downloadThread.getStatus();
					switch (status) {
					case DownloadThread.START:
						state = 3;
						break;
					case DownloadThread.DOWNLOADING:
						state = 2;
						break;
					case DownloadThread.PAUSED:
						state = 7;
						break;
					case DownloadThread.FINISHED:
						state = 4;
						break;
					case DownloadThread.CANCELLED:
						state = 1;
						break;
					case DownloadThread.ERROR:
						state = 6;
						break;
					}
					String url = "javascript:responseResults('"+escapeJs(pkg)+"',"+(int)task.downloadThread.getProgress()+","+state+")";
					wb.loadUrl(url);
				}
			}
			if(!isIntask){
				state = 1;
				String url = "javascript:responseResults('"+escapeJs(pkg)+"',"+"00,"+state+")";
				wb.loadUrl(url);
			}
			
		}
	}

	/**
	 * The copy is taken under the same lock that getPkg uses.
	 */
	private ArrayList<String> snapshotPkgs() {
		synchronized (pkgs) {
			return new ArrayList<String>(pkgs);
		}
	}

	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	public void onReflush() {
		
	}

	/**
	 * Posts the package as what 0, so the refresh reaches the page through the main-thread
	 * handler.
	 */
	@Override
	public void onReflush(DownloadInfo download) {
		Message msg = Message.obtain();
		msg.obj = download.pkg;
		msg.what = 0;
		mHandler.sendMessage(msg);
	}
	/**
	 * Back steps through the page's history first. Only when the WebView cannot go back does the
	 * key fall through to the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && wb != null && wb.canGoBack()) { 
		         wb.goBack(); 
		       return true; 
        } 
		return super.onKeyDown(keyCode, event); 
	}
}
