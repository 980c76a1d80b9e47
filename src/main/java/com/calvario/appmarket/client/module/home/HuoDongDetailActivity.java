/*
 * Shows one activity, passed in the intent extras as a HuodongBean, as a web page with a bottom
 * bar that collects, shares, downloads, installs or opens its game. initData fills the views bound
 * in initView and loads the page. The bar's label and progress are redrawn only by mHandler
 * message 0, which download callbacks, onResume and package changes all trigger. Tapping the
 * progress bar acts on the matching DownloadManager task according to its DownloadThread status,
 * or starts a new task when none matches. Sharing sends a task report whose reply comes back
 * through update.
 */
package com.calvario.appmarket.client.module.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.HuodongBean;
import com.calvario.appmarket.client.main.SearchActivity;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.db.MyCollectedDBHelper;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.download.IDownloadCallback;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GetDoTaskResponse;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.GToast;

import java.util.List;

public class HuoDongDetailActivity extends TitleBarActivity implements IDownloadCallback{
	private ImageView gamePicImage;
	private RatingBar gameRatingbar;
	private TextView  gameTitle, downLable, playCount;
	private WebView mWebView;
	/**
	 * Set by mHandler from the installed-package check; decides whether a tap on downProgress
	 * opens the app or drives the download.
	 */
	private boolean isInstalled=false;
	private HuodongBean huodong;
	private String url;
	private View emptyView,loadingLayout,loadfaultLayout;
	private Button btnRefresh;
	private RelativeLayout bottom_bar;
	private ImageView shareImage;
	private ProgressBar downProgress;
	private CheckBox collectedCB;
	private MyCollectedDBHelper myCollectedDBHelper;
	private DownloadInfo downloadInfo;
	private DownloadThread downloadThread;
	/**
	 * Task for this activity's package, found by mHandler or created in onClick; it keeps its
	 * previous value when a later search finds no match.
	 */
	private DownloadManager.DownloadTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_web_detail);
		
		// initData writes to views such as emptyView and mWebView, so the views must already be
		// bound by initView.
		initData();//初始化对象
	}

	@Override
	protected void initView() {
		gamePicImage = (ImageView) findViewById(R.id.gamePicImage);
		gameTitle = (TextView) findViewById(R.id.gametitle);
		playCount = (TextView) findViewById(R.id.gamenum);
		gameRatingbar = (RatingBar) findViewById(R.id.gameRatingbar);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("活动详情");
		
		collectedCB = (CheckBox) findViewById(R.id.collectedCB);
		// Keeps the local collected table in step with the box: checking adds a row and reports to
		// the server, and unchecking deletes the row.
		collectedCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (huodong != null) {
					if (isChecked) {
						// setChecked(true) in initData also fires this listener, so the check
						// stops a second row and a second server report for an already collected
						// activity.
						if (!myCollectedDBHelper.hasRecord(huodong.getId())) {

							myCollectedDBHelper.addRecord(huodong.getId(),
									huodong.getGname(), huodong.getGscore(),
									huodong.getGsize(), huodong.getPic(),
									huodong.getGurl(), huodong.getPakg(),
									huodong.getDownnum(), "", "");
							
		                	//收藏游戏或者活动
		                	mManager.collected(mContext, "157", Util.getImei(mContext), huodong.getId(), null);
		                
		                	
							GToast.show(mContext, getString(R.string.collect));
						}
					} else {
						myCollectedDBHelper.deleteRecord(huodong.getId());
						GToast.show(mContext, getString(R.string.uncollect));
					}
				}
			}
		});
		shareImage = (ImageView) findViewById(R.id.shareImage);
		shareImage.setOnClickListener(this);
		
		mWebView = (WebView) findViewById(R.id.mWebView);
		// Loading every link in the same WebView and returning true keeps navigation inside this
		// screen instead of handing the URL to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		emptyView= findViewById(R.id.empty_view);
		loadingLayout= findViewById(R.id.loadingLayout);
		loadfaultLayout= findViewById(R.id.loadfaultLayout);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		bottom_bar= (RelativeLayout) findViewById(R.id.bottom_bar);
		
		btnRefresh.setOnClickListener(this);
		
		downProgress = (ProgressBar) findViewById(R.id.downProgress);
		downProgress.setOnClickListener(this);
		
		downLable = (TextView) findViewById(R.id.downLable);
	}
	/**
	 * Message 0 recomputes the bottom bar from the install state and the download task; message 1
	 * marks the app installed. Posting here moves these view changes onto the thread that owns
	 * mHandler, whatever thread a callback arrives on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 刷新数据
				if (huodong != null) {
					if (Util.isAppInstalled(mContext, huodong.getPakg())) {
						downLable.setText(R.string.play_rightnow_str); //立即游玩
						
						isInstalled = true;
						
					} else {
						isInstalled = false;
						downLable.setText(getString(R.string.btn_download_text));
						// Picks the first task whose package matches this activity's package; the
						// break stops at that first match.
						List<DownloadManager.DownloadTask> tasks = mDownloadManager.getDownloadTask();
						for (DownloadManager.DownloadTask myTask : tasks) {
							if (myTask.downloadInfo.pkg.equals(huodong.getPakg())) {
								task = myTask;
								break;
							}
						}
						// With no matching task and none left from earlier, the label stays at the
						// plain download text.
						if(task != null){
							int status = task.downloadThread.getStatus();
							switch (status) {
							case DownloadThread.START: {
								downProgress.setProgress(0);
								downLable.setText(getString(R.string.down_wait));
							}
								break;
							case DownloadThread.DOWNLOADING: {
								// Progress arrives as a float and is truncated for both the bar
								// and the label, e.g. 42.9 shows as 42%.
								downProgress.setProgress((int)task.downloadThread.getProgress());
								downLable.setText((int)task.downloadThread.getProgress() + "%");
							}
								break;
							case DownloadThread.PAUSED:
								downProgress.setProgress((int)task.downloadThread.getProgress());
								downLable.setText(getString(R.string.down_goon));
								break;
							case DownloadThread.FINISHED:
								downProgress.setProgress(100);
								downLable.setText(getString(R.string.down_install)); //安装
								break;
							case DownloadThread.CANCELLED:
								downProgress.setProgress(0);
								downLable.setText("0%");
								break;
							case DownloadThread.ERROR:
								downProgress.setProgress(0);
								downLable.setText(getString(R.string.down_try));
								break;
							default:
								break;
							}
						}
					}
				}
				break;
			// Sent by updatePackage when this package is added, so the label switches without
			// another install check.
			case 1:// 安装成功
				downLable.setText(getString(R.string.down_play));
				isInstalled = true;
				break;
			}
		};
	};
	@Override
	public void onReflush(DownloadInfo download) {
		super.onReflush(download);
	}
	/**
	 * Reads the bean from the extras and fills the whole screen from it; with no bean, every view
	 * keeps its current visibility and nothing loads.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null) {
			huodong = (HuodongBean) bundle.getSerializable("huodong");
		}
		if(huodong != null){
			emptyView.setVisibility(View.GONE);
			loadfaultLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			bottom_bar.setVisibility(View.VISIBLE);
			
			// When the bean carries no URL, a fixed page is loaded instead.
			if (huodong.getUrl() == null) {
				url = "http://dev.appmarket.example:8086//html/150918173915642b96c184a2796740e0.html";
			}else {
				url = huodong.getUrl();
			}
			
			mWebView.loadUrl(url);
			if (huodong.getPic() != null&&!huodong.getPic().isEmpty()) {
				ImageLoader.getInstance().displayImage(huodong.getPic(),gamePicImage,null,null);
			}
			gameTitle.setText(huodong.getGname());
			try {
				// A download count that is null or not numeric, e.g. "abc", throws here and the
				// catch shows a fixed player count.
				int num = Integer.valueOf(huodong.getDownnum());
				playCount.setText(Util.saven(num)+"人在玩");
				
			} catch (Exception e) {
				playCount.setText("10000人在玩");
			}
			try {
				gameRatingbar.setRating(Util.getScore(huodong.getGscore()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//初始化收藏数据库操作对象
			myCollectedDBHelper = MyCollectedDBHelper.getInstance(mContext);
			// The box starts from the stored record; on a refresh it is set again to match the
			// table.
			if(myCollectedDBHelper.hasRecord(huodong.getId())){
				collectedCB.setChecked(true);
			}else{
				collectedCB.setChecked(false);
			}
			
			// Queues message 0 so the bottom bar reflects the install and download state as soon
			// as the screen is filled.
			onReflush();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.layout_right_menu:
			Util.startActivity(this, SearchActivity.class);//进入搜索界面
			break;
		case R.id.shareImage:
			// The share report is sent right after the share dialog is opened; nothing here waits
			// for the share to finish.
			Util.showShare(this, huodong.getGname());//分享
			shareComplete();
			break;
		case R.id.downProgress://开始下载应用
			if (this.huodong!=null) {
				if (isInstalled) { //已安装
					Util.RunAppPackname(mContext, huodong.getPakg());
				} else {
					boolean isInTask = false;
					// Only the first task with this package is handled; the break at the end of
					// the match leaves the loop.
					for (DownloadManager.DownloadTask task : mDownloadManager.getDownloadTask()) {
						if (task.downloadInfo.pkg.equals(huodong.getPakg())) {
							isInTask = true;
							
							int status = task.downloadThread.getStatus();
							switch (status) {
							case DownloadThread.START:
								break;
							case DownloadThread.DOWNLOADING: //下载中，暂停下载
								task.downloadThread.pause();
								break;
							case DownloadThread.PAUSED: // 暂停中，重新开始下载
								task.downloadThread.resume();
								break;
							case DownloadThread.FINISHED:// 安装
								// The APK path is the download directory plus the file name taken
								// from the task's URL, so it must match where DownloadThread saved
								// the file.
								Util.installApk(mContext,
										Constants.DOWNLOAD_PATH
												+ Util.getFileNameFromUrl(task.downloadInfo.url));
								break;
							case DownloadThread.CANCELLED://空闲是停止
								task.downloadThread.cancel();
								break;
							case DownloadThread.ERROR:// 下载错误，重新下载
								task.downloadThread.resume();
								break;
							default:
								break;
							}
							break;
						}
					}
					if (!isInTask) {
						// Download events go to the application-wide callback when one is set;
						// only otherwise does this activity receive them directly.
						IDownloadCallback callback = XLJApplication.getCallback();
						MLog.e("callback = "+callback);
						if(callback == null){
							callback = this;
							MLog.e("callback = null"+callback);
						}
						downloadInfo = new DownloadInfo(huodong.getGurl(),
								Constants.DOWNLOAD_PATH, Util.getSize(huodong.getGsize()),
								huodong.getGname(), huodong.getPakg(),huodong.getPic(), huodong.getId(),"1",callback);

						downloadThread=new DownloadThread(mDownloadManager,
								downloadInfo);
						
						
						
						task = new DownloadManager.DownloadTask(downloadThread, downloadInfo);
						// The new task is also stored in the task field, so later taps and
						// refreshes act on it even before the manager's list is searched again.
						mDownloadManager.addTask(task,mContext,true);
					}
				}
			}
			break;
		
		// Shows the loading layout and reruns initData, which hides it again when a bean is
		// present.
		case R.id.btn_refresh:
			emptyView.setVisibility(View.VISIBLE);
			loadfaultLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			
			initData();
			
			break;
		default:
			break;
		}
	}
	 //分享后提交分享任务
    public void shareComplete() {
    	String sid = PreferencesUtils.getInstance().getStringValue(mContext, "sid", "");
		String sign = PreferencesUtils.getInstance().getStringValue(mContext, "sign", "");
		// The task report needs both a stored sid and sign; if either is missing or empty, nothing
		// is sent and no reply reaches update.
		if(sign != null && !sign.isEmpty()&& sid != null && !sid.isEmpty()){
			mManager.getDoTask(mContext, "208",sign,sid, "4",Util.getImei(mContext) ,this);
		}
	}
    @Override
    public void update(Observable o,
			BaseResponse response) {
    	// Only a successful GetDoTaskResponse is handled; other replies and failed requests are
    	// ignored without any message.
    	if (response != null&&response.errorCode==0
				&& response instanceof GetDoTaskResponse) {
			GetDoTaskResponse dotask = (GetDoTaskResponse) response;

			 // The server message is shown only when mycode is 0 and the text is neither empty nor
			 // "sign error".
			 if (dotask.getMycode()==0&&dotask.getMsg()!=null&&!dotask.getMsg().isEmpty()&&!"sign error".equals(dotask.getMsg())) {
					Toast.makeText(mContext, ""+dotask.getMsg(), Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	@Override
	public void onReflush() {
		// Queues a full bottom-bar refresh rather than touching views directly, so download
		// threads can call it.
		mHandler.sendEmptyMessage(0);
	}
	@Override
	public void updatePackage(boolean isAdded, String packageName) {
		// Only changes to this activity's package redraw the bar; the downloaded file is still
		// passed on for deletion for any package.
		if (packageName.equals(huodong.getPakg())) {
			mHandler.sendEmptyMessage(isAdded ? 1 : 0);
		}
		Util.aotoDeleteFileAfterInstalled(mContext, isAdded, mDownloadManager, packageName);
	}
	@Override
    protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// Rechecks install and download state on every return to the screen, since either may have
		// changed while it was hidden.
		mHandler.sendEmptyMessage(0);
        MobclickAgent.onResume(this);
    }
	@Override
    protected void onPause() {
	    super.onPause();
		 TCAgent.onPause(this);
		 MobclickAgent.onPause(this);
    }
	
	@Override
	public void onDownBefore() {
		onReflush();
	}

	/**
	 * Every download callback queues message 0 so the bar follows the task's new status, then
	 * passes the info to the parent's handling.
	 */
	@Override
	public void onDowning(long downed, long total, float progress, int speed,
			DownloadInfo download) {
		onReflush();	
		onReflush(download);
	}
	@Override
	public void onDownError(long downed, float progress, DownloadInfo download) {
		onReflush();	
		onReflush(download);	
	}

	@Override
	public void onDownFinished(DownloadInfo download) {
		onReflush();	
		onReflush(download);
	}

	@Override
	public void onCancelDown(DownloadInfo download) {
		onReflush();	
		onReflush(download);
	}

	@Override
	public void onPauseDown(DownloadInfo download) {
		onReflush();
		onReflush(download);
	}

	@Override
	public void onResumeDown(DownloadInfo download) {
		onReflush();
	}
}
