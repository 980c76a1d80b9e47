/*
 * Hosts the market's five tab screens in a TabHost inside an ActivityGroup, and owns the shared
 * title bar above them: the search box, a download or settings button, and badge counters.
 * onCreate builds the tabs, then runs four steps in order: location lookup or push registration, a
 * login-statistics request, an installed-apps report, and a background restore of unfinished
 * downloads. Server replies come back through update(Observable, BaseResponse). Badge and
 * registration work goes through a Handler with message codes 1, 2 and 3, so it runs on the main
 * thread. The static fields expose the current instance to the static statistics helpers, and the
 * field my ties the title-bar alpha to the home tab's scroll position.
 */
package com.calvario.appmarket.client.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jauker.widget.BadgeView;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.DownLoadHistory;
import com.calvario.appmarket.bean.DownloadCountEvent;
import com.calvario.appmarket.bean.HotWord;
import com.calvario.appmarket.bean.InstallGameinfo;
import com.calvario.appmarket.bean.PackageInstallMsg;
import com.calvario.appmarket.client.module.game.GameActivity;
import com.calvario.appmarket.client.module.home.HomeActivity;
import com.calvario.appmarket.client.module.mine.GameUpdateActivity;
import com.calvario.appmarket.client.module.mine.MineActivity;
import com.calvario.appmarket.client.module.mine.MyDownloadActivity;
import com.calvario.appmarket.client.module.mine.SettingActivity;
import com.calvario.appmarket.client.module.onlinegame.NetGameActivity;
import com.calvario.appmarket.client.module.rank.RankActivity;
import com.calvario.appmarket.client.ui.QuitDialog;
import com.calvario.appmarket.db.DownloadHistoryDBhelper;
import com.calvario.appmarket.db.MyMessageDBHelper;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.AlreadyInstallResponse;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GetDoTaskResponse;
import com.calvario.appmarket.httpclient.response.LoginResponse;
import com.calvario.appmarket.httpclient.response.LoginStatisticResponse;
import com.calvario.appmarket.umeng.MyPushIntentService;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.FileUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActivityGroup implements Observer,UpdateDownLoadCountListener {


	/**
	 * Bundle key for the current tab's tag: onSaveInstanceState writes it and onCreate restores it
	 * with setCurrentTabByTag.
	 */
	public  static  final  String TAB_KEY = "current_tab";
	TabHost		mTabHost;
	/**
	 * Index of the selected tab, 0 to 4, set by the tab-change listener; 4 is the "mime" tab,
	 * where the right button opens settings and the download badge stays hidden.
	 */
	int 		labelIndex = 0;
	/**
	 * These three statics are assigned in onCreate and always point at the most recently created
	 * instance; statisticsGame and statisticsDownload depend on them being set.
	 */
	public static Context 				mContext;
	public static BaseManager 			mManager;
	public static Observer			mObserver;
	/**
	 * Set to false once a LoginStatisticResponse has been handled.
	 */
	public  boolean isloginStatics=true;
	/**
	 * Push device token from mRegisterCallback; defalutRegister sends it with the login request
	 * and stores it under "umToken".
	 */
	private String umToken;
	private RelativeLayout game_search_Layout,rl_searchview;
	private ImageView rightImage,leftImage;
	private TextView et_search;
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Filled as strings by MyLocationListener. They stay empty when location is never started,
	 * which happens when "is_login" is already true, and are passed to login as they are.
	 */
	private String lat = "", lon = "";
	private DownloadManager mDownloadManager;
	/**
	 * appinfos is rebuilt by getAllAppinfo and sent to the server; listappinfos holds the server's
	 * reply, and its size feeds the "mine" badge and the update notification.
	 */
	private ArrayList<InstallGameinfo> appinfos = new ArrayList<InstallGameinfo>();//所有已安装游戏集合
	private ArrayList<InstallGameinfo> listappinfos = new ArrayList<InstallGameinfo>();//服务器已安装游戏集合
	/**
	 * Indexed by tab position: setTabLabel, setHotWord and the search click all read
	 * hotwords.get(current tab index).
	 */
	private List<HotWord> hotwords = new ArrayList<HotWord>();
	
	BadgeView downloadBv1;
	BadgeView myBv;
	private TextView downloadCountTips;
	private TextView myCountTips;
	/**
	 * Number of unfinished download tasks counted by refreshDownloadCount; setTabLabel reads it to
	 * decide whether to re-show the download badge.
	 */
	int downloadingCount = 0;
	
	private boolean isHomeTab;//是否是首页tab
	/**
	 * 200dp converted to pixels in onCreate; onScrollChanged maps scroll offsets from 0 to height
	 * onto alpha 0 to 255.
	 */
	private int height;//滑动高度
	
	
	
	/**
	 * Created during field initialisation on the main thread, so every message it handles runs on
	 * the UI thread, including message 3 posted from the download-history worker thread.
	 */
	private MyHandler loginHandler = new MyHandler(this);
	/**
	 * Holds the activity through a WeakReference, so queued messages don't keep a destroyed
	 * activity alive; if the activity has been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<Activity> reference;  

		public MyHandler (Activity context) {  
			reference = new WeakReference<Activity>(context);  
		}  

		@Override  
		public void handleMessage(Message msg) {  
			MainActivity mainActivity = (MainActivity) reference.get();  
			if (mainActivity == null) {  
			}else{
				// 1 sends the device login after push registration, 2 recomputes the "mine" badge,
				// 3 recounts unfinished downloads for the download badge.
				switch (msg.what) {
				case 1:
					mainActivity.defalutRegister();			
					break;
				case 2:
					mainActivity.updateAllCount();
					break;
				case 3:
					mainActivity.refreshDownloadCount();
					break;
				}

			}
		}  

	}  


	/**
	 * Location callback: stores latitude and longitude, then starts push registration. It stops
	 * the client afterwards, so only the first fix is used even though the scan span is 1000ms.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			// Kept as strings because defalutRegister passes lat and lon straight into the login
			// call.
			lat = String.valueOf(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			lon = String.valueOf(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
				sb.append("\ndirection : ");
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append(location.getDirection());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				//运营商信息
				sb.append("\noperationers : ");
				sb.append(location.getOperators());
			}
			// Push registration starts only after a fix in the not-logged-in path. The resulting
			// token callback posts message 1, and that login then carries these coordinates.
			initUmeng();
			
			 if ( mLocationClient != null) {
				 mLocationClient.stop();
			 }
			
		}
	}


	//获取到umeng token
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
		@Override
		public void onRegistered(final String deviceToken) {
			// Rather than logging in inside this callback, it posts message 1 so the handler runs
			// defalutRegister on the main thread, after the token is stored under "token".
			umToken = deviceToken;
			PreferencesUtils.getInstance()
			.saveSharedPreferences(
					MainActivity.this,
					"token",deviceToken);
			loginHandler.sendEmptyMessage(1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MLog.e("GameDetailActivity", "MAIACTIVITY  onCreate");
		setContentView(R.layout.activity_main);
		// Must be set before DownloadManager.getInstance and before getDownloadHistory's worker
		// thread, which both use mContext.
		mContext = MainActivity.this;
		mDownloadManager = DownloadManager.getInstance(getApplication(), mContext);
		isHomeTab = true;

		mManager =  BaseManager.createManager(MainActivity.this);	;
		
		//eventbus
		EventBus.getDefault().register(this);
		
		((XLJApplication)getApplication()).setListener(MainActivity.this);
		
		mObserver = MainActivity.this;

		height = Util.dip2px(mContext, 200);
		
		// Views must exist before the tabs are added, because the tab-change listener calls
		// setTabLabel, which touches them.
		initView();
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Intent-based tab content needs the ActivityGroup's LocalActivityManager. The order of
		// the addTab calls fixes the indexes 0 to 4 that labelIndex, setTabLabel and hotwords rely
		// on.
		mTabHost.setup(getLocalActivityManager());

		mTabHost.addTab(mTabHost
				.newTabSpec("home")
				.setIndicator(
						getIndiacator(getString(R.string.tab_home_text),
								R.drawable.tab_home_selector))
								.setContent(new Intent(MainActivity.this,HomeActivity.class)));

		mTabHost.addTab(mTabHost
				.newTabSpec("rank")
				.setIndicator(
						getIndiacator(getString(R.string.tab_rank_text),
								R.drawable.tab_chart_selector))
								.setContent(
										new Intent(MainActivity.this,RankActivity.class)));

		mTabHost.addTab(mTabHost
				.newTabSpec("game")
				.setIndicator(
						getIndiacator(getString(R.string.tab_classify_text),
								R.drawable.tab_classify_selector))
								.setContent(
										new Intent(MainActivity.this,GameActivity.class)));

		mTabHost.addTab(mTabHost
				.newTabSpec("online")
				.setIndicator(
						getIndiacator(getString(R.string.tab_onlinegame_text),
								R.drawable.tab_netgame_selector))
								.setContent(
										new Intent(MainActivity.this,NetGameActivity.class)));

		// getIndiacator attaches the "mine" badge (myBv) while building this tab's indicator; the
		// tag "mime" must match the listener below.
		mTabHost.addTab(mTabHost
				.newTabSpec("mime")
				.setIndicator(
						getIndiacator(getString(R.string.tab_mime_text),
								R.drawable.tab_my_selector))
								.setContent(
										new Intent(MainActivity.this,MineActivity.class)));

		// Maps each tag to its index and home flag, then restyles the title bar for that tab.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("home")) {
					isHomeTab=true;
					labelIndex = 0;
				} else if (tabId.equals("rank")) {
					labelIndex = 1;
					isHomeTab=false;
				} else if (tabId.equals("game")) {
					isHomeTab=false;
					labelIndex = 2;
				} else if (tabId.equals("online")) {
					isHomeTab=false;
					labelIndex = 3;
				}else if (tabId.equals("mime")) {
					isHomeTab=false;
					labelIndex = 4;
				}
				setTabLabel(labelIndex);
			}
		});
		// Restores the tab saved under TAB_KEY after the activity is recreated.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString(TAB_KEY));
		}
		
		initLocation();
		initloginStatics();
		initData();
		getDownloadHistory();
		
		// Receives "com.calvario.pushnews" broadcasts to recompute the "mine" badge; onDestroy
		// unregisters it.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.calvario.pushnews");
		this.registerReceiver(mBroadcastReceiver, myIntentFilter);

	}
	
	/**
	 * A worker thread matches each file in DOWNLOAD_PATH against every download-history record by
	 * the URL's file name. For each match it re-creates a task and pauses it at once, so partial
	 * downloads reappear in the manager as paused. It then posts message 3 to recount the badge.
	 */
	public void getDownloadHistory(){
		new Thread(){
			@Override
			public void run() {

				DownloadHistoryDBhelper db = DownloadHistoryDBhelper.getInstance(mContext);
				List<DownLoadHistory> downLoadHistory = db.getAllDownLoadHistory();
				File file = new File(Constants.DOWNLOAD_PATH);
				File[] filelist = file.listFiles();
				if(filelist != null){
					for(int i= 0;i<filelist.length;i++){
						String fileName = filelist[i].getName();
						MLog.e("test",fileName);
						for(DownLoadHistory history : downLoadHistory){
							if(fileName.equals(FileUtils.getFileName(history.url))){
								// Records with no URL, or whose URL the manager already has a task
								// for, are skipped, so a file is never queued twice.
								if (history.url == null || TextUtils.isEmpty(history.url)
										|| mDownloadManager.isHaveTask(history.url)) { // 没有下载地址或已有任务
									continue;
								}
								// The size of the file already on disk is passed to DownloadInfo
								// as the completed byte count, e.g. a 3 MB partial file of a 10 MB
								// game starts at 3 MB.
								long complete = FileUtils.fileSize(Constants.DOWNLOAD_PATH + FileUtils.getFileName(history.url));
								DownloadInfo downloadInfo = new DownloadInfo(
										history.url, 
										Constants.DOWNLOAD_PATH, 
										Util.getSize(history.filesize), 
										history.name, 
										history.pkg, 
										history.pic, 
										history.gid,
										complete, 
										true, 
										XLJApplication.getCallback());

								DownloadThread downloadThread = new DownloadThread(mDownloadManager, downloadInfo);
								DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(downloadThread, downloadInfo);
								mDownloadManager.addTask(task, mContext, false);
								// Paused straight after being added, so restored tasks wait for
								// the user instead of downloading on launch.
								mDownloadManager.pause(history.url);
								MLog.e("downloadManager", " 从数据库添加的任务"+history.name);
							}
						}
					}
				}
				loginHandler.sendEmptyMessage(3);
			}
		}.start();

	}
	
	/**
	 * Switching to a different index fires onTabChanged, which restyles the title bar.
	 */
	public void setCurrentTab(int index){
		mTabHost.setCurrentTab(index);
	}
	
	/**
	 * Rescans local packages and reports them; the reply returns to update as an
	 * AlreadyInstallResponse.
	 */
	private void initData(){
		getAllAppinfo();
		
		mManager.getAlreadyInstall(mContext, "131",appinfos,Util.getImei(mContext),this);
	
	}
	
	/**
	 * The reply comes back to update as a LoginStatisticResponse carrying the per-tab hot words.
	 */
	private void initloginStatics(){
		if(mManager!=null){
			mManager.LoginStatistic(this, "133", Util.getImei(mContext), Util.getPhoneType(), "00", this);
		}
	}
	
	/**
	 * If "is_login" was saved as true (after a successful login), push starts at once; otherwise a
	 * location request runs first, and push starts from MyLocationListener.
	 */
	private void initLocation(){
		boolean isreg = Util.getSharedPreferences(this, "is_login", false);
		MLog.e("是否登录过:"+isreg);
		if (isreg) {
			// 开启友盟消息推送
			initUmeng();

		} else {

			// user location switch
			mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
			mMyLocationListener = new MyLocationListener();
			mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数

			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setCoorType("gcj02");// 返回的定位结果坐标类型为gcj02
			int span = 1000;
			option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
			option.setIsNeedAddress(false);// 返回的定位结果不包含地址信息
			mLocationClient.setLocOption(option);
			mLocationClient.start();// 调用此方法开始定位

		}

	}
	

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Any exception is swallowed, including when mManager is still null before onCreate, so
	 * callers are never interrupted by statistics.
	 */
	public static void statisticsGame(String gid,int counttype,String location){
		try{
			mManager.statisticsGame(MainActivity.mContext, Util.getImei(MainActivity.mContext),gid,counttype,location,null);

		}catch(Exception e){}
	}
	/**
	 * Reports the download. When both the stored sign and sid are non-empty, it also requests a
	 * task result with mObserver, so the GetDoTaskResponse reaches update.
	 */
	public static void statisticsDownload(String gid){
		if(mManager!=null){
			mManager.statisticsDownload(MainActivity.mContext, gid, Util.getImei(MainActivity.mContext), null);

			String sign = Util.getPfData(MainActivity.mContext, "sign");
			String sid = Util.getPfData(MainActivity.mContext, "sid");
			if(sign!= null && !sign.isEmpty() && sid!= null && !sid.isEmpty()){
				mManager.getDoTask(MainActivity.mContext, "208", sign , sid, "1", Util.getImei(MainActivity.mContext), mObserver);
			}
		}
	}

	/**
	 * Enabling with mRegisterCallback leads to onRegistered, then message 1, then defalutRegister.
	 */
	private void initUmeng(){
		PushAgent mPushAgent = PushAgent.getInstance(MainActivity.this);
		mPushAgent.onAppStart();
		mPushAgent.enable(mRegisterCallback);
		// 设置自定义推送消息处理服务
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);

	}

	/**
	 * Counts tasks whose thread status is DOWNLOADING, PAUSED, START or ERROR. For example, one
	 * downloading, one paused and one in another status gives 2. It then broadcasts the count,
	 * stores it on the application and updates the badge.
	 */
	private void refreshDownloadCount(){
		if(mDownloadManager!=null) {
			downloadingCount = 0;
			// Iterates a copy, so the loop works on a snapshot rather than on the manager's own
			// list.
			ArrayList<DownloadManager.DownloadTask> downloadTasks = new ArrayList<DownloadManager.DownloadTask>();
			if(mDownloadManager.getDownloadTask() != null && mDownloadManager.getDownloadTask().size() > 0){
				downloadTasks.addAll(mDownloadManager.getDownloadTask());
			}
			for (final DownloadManager.DownloadTask dtask : downloadTasks) {
				if(dtask.downloadThread.getStatus() == DownloadThread.DOWNLOADING ||
						dtask.downloadThread.getStatus() == DownloadThread.PAUSED||
						dtask.downloadThread.getStatus() == DownloadThread.START||
						dtask.downloadThread.getStatus() == DownloadThread.ERROR){
					downloadingCount++;
				}
			}	
			//统一
			EventBus.getDefault().post(new DownloadCountEvent(downloadingCount));
			((XLJApplication) getApplicationContext())
			.setDownloadingCount(downloadingCount);

			updateDownloadCount(downloadingCount);
		}
	}

	/**
	 * The badge is the server's update list size plus unread messages, e.g. 2 updatable games and
	 * 3 unread messages show 5.
	 */
	private void updateAllCount() {
		int messageCount = 0;
		if (MyMessageDBHelper.getInstance(mContext)!=null) {
			messageCount = MyMessageDBHelper.getInstance(mContext).getNoReadMessage().size();
		}
		
		int count = listappinfos.size()+messageCount;
		
		updateMyCount(count);

	}

	/**
	 * Runs only while "is_login" is false. It recreates mManager if it is null, then sends the
	 * device login with umToken and the location; a LoginResponse with code 0 later sets
	 * "is_login".
	 */
	private void defalutRegister() {
		boolean isreg = Util.getSharedPreferences(this, "is_login", false);
		if (!isreg) {
			if (null == mManager) {
				mManager = BaseManager.createManager(MainActivity.mContext);
			}	
			
			mManager.login(MainActivity.mContext,
					Util.getImei(this), Util.getVersionCode(this),umToken,"广州","深圳",
					Util.getPhoneType(),Util.getNetworkType(mContext),
					Util.getProvidersName(mContext),lon, lat, this);
			
			PreferencesUtils pre = PreferencesUtils.getInstance();
			pre.saveSharedPreferences(
					mContext, "umToken", umToken);
		}
	}
	
	private void initView(){
		game_search_Layout =  (RelativeLayout) findViewById(R.id.game_search_Layout);
		// Opens search with the current tab's hot word under the "hotwords" extra, or an empty
		// string if none has arrived yet.
		game_search_Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this,
						SearchActivity.class);
				String word = "";
				if(hotwords!=null&&hotwords.size()>0){
					int index = mTabHost.getCurrentTab();
					word = hotwords.get(index).getWords();
				}
				Bundle bundle = new Bundle();   
		        bundle.putString("hotwords",word);   
		        i.putExtras(bundle); 
				MainActivity.this.startActivity(i);
			}
		});
		
		rl_searchview = (RelativeLayout) findViewById(R.id.rl_searchview);
		
		downloadCountTips = (TextView)findViewById(R.id.downloadCountTips);
		et_search = (TextView) findViewById(R.id.et_search);
		downloadBv1 = new BadgeView(this);
		downloadBv1.setTargetView(downloadCountTips);
		downloadBv1.setSingleLine();
		downloadBv1.setBackground(12, Color.RED);

		// Starts fully transparent over the home tab; onScrollChanged and setTabLabel raise it
		// later.
		rl_searchview.getBackground().setAlpha(0);
		
		rightImage = (ImageView)findViewById(R.id.rightImage);
		leftImage = (ImageView)findViewById(R.id.leftImage);
		
		// On tab 4 the same button opens settings; on every other tab it opens the download list.
		rightImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(labelIndex!=4){
					Intent downloadIntent = new Intent(MainActivity.this,
							MyDownloadActivity.class);
					MainActivity.this.startActivity(downloadIntent);
				}else{
					Util.startActivity(MainActivity.this, SettingActivity.class);
				}
			}
		});
	}

	/*
	 * 更换界面tab标签切换时需要修改此部分内容
	 */
	public void setTabLabel(int index) {
		// Tabs 0 to 3 share one style. Tab 4 hides the search box and the download badge, and
		// switches to a solid red bar with a settings icon. Home then takes its alpha from the
		// last scroll value (my), while every other tab is fully opaque.
		game_search_Layout.setVisibility(View.VISIBLE);
		if(downloadingCount!=0){
			downloadBv1.setVisibility(View.VISIBLE);
		}
		switch (index) {

		case 0:
			rightImage.setImageResource(R.drawable.game_header_download_mgr_btn_selector);
			rl_searchview.setBackgroundResource(R.drawable.game_activity_title_bar_44);
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_red));
			break;
		case 1:
			rightImage.setImageResource(R.drawable.game_header_download_mgr_btn_selector);
			rl_searchview.setBackgroundResource(R.drawable.game_activity_title_bar_44);
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_red));
			break;
		case 2:
			rightImage.setImageResource(R.drawable.game_header_download_mgr_btn_selector);
			rl_searchview.setBackgroundResource(R.drawable.game_activity_title_bar_44);
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_red));
			break;
		case 3:
			rightImage.setImageResource(R.drawable.game_header_download_mgr_btn_selector);
			rl_searchview.setBackgroundResource(R.drawable.game_activity_title_bar_44);
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_red));
			break;
		case 4:
			game_search_Layout.setVisibility(View.INVISIBLE);
			rightImage.setImageResource(R.drawable.setting_selector);
			rl_searchview.setBackgroundColor(getResources().getColor(R.color.app_desc_red));
			leftImage.setImageResource(R.drawable.icon_white);
			downloadBv1.setVisibility(View.INVISIBLE);
			break;
		}
		// Tab 4 has no search box, so no hot word is shown for it.
		if(hotwords!= null && hotwords.size() >0 && index !=4){
			et_search.setText(hotwords.get(index).getWords());
		}
		
		if(index!=0){
			rl_searchview.getBackground().setAlpha(255);
		}else{
			rl_searchview.getBackground().setAlpha(my);
			// On home, below alpha 180 the bar is mostly transparent, so white icons are used,
			// matching onScrollChanged.
			if(my<180){//避免顶部500占满时突变
				rightImage.setImageResource(R.drawable.game_header_download_selector);
				leftImage.setImageResource(R.drawable.icon_white);
			}
		}
		
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the tag rather than the index, matching setCurrentTabByTag in onCreate.
		outState.putString(TAB_KEY, mTabHost.getCurrentTabTag());
		
	}

	/**
	 * Inflates one tab indicator. For the label matching tab_mime_text it also creates myBv, which
	 * updateMyCount depends on, so that tab must be added before any badge update.
	 */
	private View getIndiacator(final String label, int iconId) {
		View tabindicator = LayoutInflater.from(this).inflate(
				R.layout.layout_tab_item, null);
		TextView tv = (TextView) tabindicator.findViewById(R.id.tv_tab_text);
		ImageView iv = (ImageView) tabindicator.findViewById(R.id.iv_tab_icon);
		tv.setText(label);
		iv.setImageResource(iconId);
		if(label.equals(getString(R.string.tab_mime_text))){
			myCountTips = (TextView)tabindicator.findViewById(R.id.myCountTips);
			myBv = new BadgeView(this);
			myBv.setSingleLine();
			myBv.setTargetView(myCountTips);
			myBv.setBackground(12, Color.RED);	
		}

		return tabindicator;
	}

	/**
	 * Counts above 99 use text size 6 instead of 9, e.g. 120 shows in the smaller font; a count of
	 * 0 hides the badge.
	 */
	public void updateMyCount(int count){
		if(count>99){
			myBv.setTextSize(6);
		}else{
			myBv.setTextSize(9);
		}
		if(count!=0){
			myBv.setVisibility(View.VISIBLE);
		}else{
			myBv.setVisibility(View.INVISIBLE);
		}	
		myBv.setBadgeCount(count);
	}

	/**
	 * Skipped on tab 4, where the badge is hidden. setTabLabel re-shows it from downloadingCount
	 * when the user leaves that tab.
	 */
	public void updateDownloadCount(int count){
		if(labelIndex!=4){
			if(count>99){
				downloadBv1.setTextSize(6);
			}else{
				downloadBv1.setTextSize(9);
			}
			MLog.e("------------updateDownloadCount="+count);
			if(count!=0){
				downloadBv1.setVisibility(View.VISIBLE);
			}else{
				downloadBv1.setVisibility(View.INVISIBLE);
			}	
			downloadBv1.setBadgeCount(count);
		}

	}

	
	@SuppressLint("NewApi")
	@Override
	public void update(Observable observable, BaseResponse response) {
		// Responses with a non-zero errorCode, or null, are ignored entirely.
		if(response!=null&&response.errorCode==0){

			/*
			 * 本地用户注册
			 * */
			if (response instanceof LoginResponse) {
				LoginResponse mLgResp = (LoginResponse) response;
				// A successful login persists "is_login", so later launches skip location and go
				// straight to push registration.
				if (mLgResp.getCode() == 0) {
					Util.saveSharedPreferences(this,"is_login", true);
				}
			}else if(response instanceof LoginStatisticResponse){
				LoginStatisticResponse mLgResp = (LoginStatisticResponse) response;
				hotwords = mLgResp.getList();
				setHotWord();
				isloginStatics = false;

			}else if(response instanceof AlreadyInstallResponse){
				AlreadyInstallResponse mLgResp = (AlreadyInstallResponse) response;
				ArrayList<InstallGameinfo> getnames = new ArrayList<InstallGameinfo>();
				getnames.clear();
				getnames = mLgResp.getInstallGameinfos();
				// Replaced rather than appended, so the badge reflects only the latest server
				// reply.
				listappinfos.clear();

				if (getnames != null)
					listappinfos.addAll(getnames);
				
				if (listappinfos.size() > 0){
					String appname = "";
					for (int i = 0; i < listappinfos.size(); i++) {
						String name = listappinfos.get(i).gname;
						// Names are joined with a trailing comma, e.g. games A and B give "A,B,"
						// in the notification text.
						appname = appname + name + ",";

					}	
					Shownotification(listappinfos.size(),appname);
					updateCount();
				}

			} else if(response instanceof GetDoTaskResponse) { // 推广数据返回
				GetDoTaskResponse dotask = (GetDoTaskResponse) response;
				if(dotask.getMycode() == 0) {
					// Shows the server message as a toast unless it is empty or exactly "sign
					// error".
					if(dotask.getMsg() != null && !dotask.getMsg().isEmpty() && !"sign error".equals(dotask.getMsg())) {
						Toast.makeText(MainActivity.mContext, "" + dotask.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}

	/**
	 * Shows the hot word for the tab currently selected, if et_search exists.
	 */
	private void setHotWord(){
		int index = mTabHost.getCurrentTab();
		if(hotwords!=null&&hotwords.size()>0){
			HotWord word = hotwords.get(index);
			if(et_search!=null){
				et_search.setText(word.getWords());
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void Shownotification(int size,String appnames){
		MLog.e("---------------------------Shownotification");
		NotificationManager updateNotificationManagers = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification updateNotification = new Notification();
		// 设置通知的事件消息
		updateNotification.icon = R.drawable.ilaicon; // 通知栏显示图片
		updateNotification.tickerText = "您有新的游戏可以升级"; // 在Ticker上显示通知消息
		updateNotification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后通知消失
		// 设置通知的参数
		Intent updateIntent = new Intent();
		updateIntent.setClass(mContext, GameUpdateActivity.class);
		Intent[] intent = new Intent[] { new Intent(mContext, MainActivity.class),
				updateIntent };
		// 构造消息内容
		PendingIntent updatePendingIntent = PendingIntent.getActivities(this, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
	
		updateNotification.setLatestEventInfo(this, "您有" + size + "款游戏可以升级",
				appnames+"可以更新", updatePendingIntent);
		updateNotificationManagers.notify(101, updateNotification);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes both badges on every return to the foreground.
		loginHandler.sendEmptyMessage(3);
		updateCount();
		MLog.e("GameDetailActivity", "MAIACTIVITY  onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MLog.e("GameDetailActivity", "MAIACTIVITY  onPause");
	}

	public void updateCount(){
		loginHandler.sendEmptyMessage(2);
	}
	
	
	/**
	 * Runs on the main thread: a package-install event rescans installed apps and re-reports them
	 * through update().
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)  
    public void onUserEvent(PackageInstallMsg event) {  
        update();  
    }  

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//反注册EventBus  
    	unregisterReceiver(mBroadcastReceiver);
    	EventBus.getDefault().unregister(this); 
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
			mLocationClient.stop();
		}
		MLog.e("GameDetailActivity", "MAIACTIVITY  onDestroy");

	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back press (repeat count 0) opens the quit dialog and consumes the key;
		// exceptions from show are swallowed, and other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			QuitDialog quitDialog	= new QuitDialog(MainActivity.this);
			try {
				quitDialog.show();
			}catch(Exception e) {}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void finish() {
		super.finish();
        // Downloads are paused on finish only when "allow_BDDownload" is 0; the default of 1
        // leaves them running.
        pauseDownload();
	}

	public void pauseDownload() {
		PreferencesUtils pre = PreferencesUtils.getInstance();
		int allowDownload = pre.getIntValue(MainActivity.this, "allow_BDDownload",1);
		if(allowDownload == 0) {
			Util.pauseDownload(MainActivity.this);
		}
	}


	@Override
	public void onBackPressed() {
		QuitDialog quitDialog	= new QuitDialog(MainActivity.this);
		quitDialog.show();
	}


	public void update(){
		initData();
	}
	
	/**
	 * Lists every installed package and keeps only those whose FLAG_SYSTEM bit is clear, recording
	 * package name, versionCode as a string, versionName and label.
	 */
	private void getAllAppinfo(){
		if(appinfos!=null){
			appinfos.clear();
			PackageManager pManager = this.getPackageManager();
			@SuppressWarnings({ "static-access", "deprecation" })

			List<PackageInfo> packages = mContext.getPackageManager()
			.getInstalledPackages(0);
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				InstallGameinfo tmpInfo = new InstallGameinfo();
				tmpInfo.pakg = packageInfo.packageName;
				tmpInfo.gversion = packageInfo.versionCode + "";
				tmpInfo.vn = packageInfo.versionName;
				tmpInfo.gname = pManager.getApplicationLabel(packageInfo.applicationInfo).toString();

				// 只显示非系统应用程序
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					appinfos.add(tmpInfo);
				}
			}
		}
	}
	
	/**
	 * Clamps top to the range 0 to height and scales it to an alpha. For example, with height
	 * 600px, top 300 gives 300*255/600 = 127 and top 700 gives 255. The bar changes only on the
	 * home tab, but my is always stored for setTabLabel.
	 */
	public void onScrollChanged(int top){
		if(top>=height){
			top=height;
		}
		if(top<=0){
			top=0;
		}
		my =  top*255/height;
		if(isHomeTab){
			rl_searchview.getBackground().setAlpha(my);
			if(my<180){//避免顶部500占满时突变
				rightImage.setImageResource(R.drawable.game_header_download_selector);
				leftImage.setImageResource(R.drawable.icon_white);
			}else{
				rightImage.setImageResource(R.drawable.game_header_download_mgr_btn_selector);
				leftImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_red));
			}
		}
	}
	
	/**
	 * Last computed title-bar alpha, 0 to 255, shared by onScrollChanged and setTabLabel.
	 */
	int my=0;
	
	@Override
	public void refreshCount() {
		loginHandler.sendEmptyMessage(3);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action recomputes the "mine" badge; it is the one the receiver was
			// registered for.
			if(intent.getAction().equals("com.calvario.pushnews") ){
				updateCount();
			}
		}

	};
	
}
