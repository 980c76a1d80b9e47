/*
 * Shows an event or game-notice web page together with a bottom bar for the related game, where
 * the user can download, install or launch it, add it to favourites, or share it. `initData` reads
 * the intent extras, which come in one of three shapes, and requests the game detail by gid.
 * `update` takes each network response; a game detail response goes to `reflushUI`, which fills
 * the views and loads the page. Download callbacks, package changes and `onResume` all post to
 * `mHandler`, and `mHandler` works out the button's label and progress from the shared download
 * manager's task for this game.
 */
package com.calvario.appmarket.client.module.onlinegame;

import android.annotation.SuppressLint;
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
import com.calvario.appmarket.bean.Game;
import com.calvario.appmarket.bean.HuodongBean;
import com.calvario.appmarket.bean.NetGameNotice;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.main.SearchActivity;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.db.MyCollectedDBHelper;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.download.IDownloadCallback;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GameDetailResponse;
import com.calvario.appmarket.httpclient.response.GetDoTaskResponse;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.GToast;

import java.util.List;

public class NetHuoDongDetailActivity extends TitleBarActivity implements IDownloadCallback{
	private WebView mWebView;
	private RatingBar gameRatingbar;
	private ImageView gamePicImage,shareImage;
	private TextView gameTitle,playCount,downLable;
	private CheckBox collectedCB;
	private RelativeLayout bottom_bar;
	private View emptyView,loadingLayout,loadfaultLayout;
	private Button btnRefresh;
	private Game game;
	private MyCollectedDBHelper myCollectedDBHelper;
	private GameDetailResponse gameResponse;
	private DownloadInfo downloadInfo;
	private DownloadThread downloadThread;
	private ProgressBar downProgress;
	private DownloadManager.DownloadTask task;
	private boolean isInstalled=false;
	private String title;
	private String url;
	
	/**
	 * Push-tracking state: `type` 1 marks an opening from a push, `pushid` goes with each push
	 * statistic, and `onlypush` makes sure the "4" statistic is sent only once.
	 */
	String pushid="";
	int type=0;
	boolean onlypush=false;
	
	/**
	 * Set only by the plain-extras branch of `initData`; a value of 1 makes `finish` open
	 * `MainActivity` first.
	 */
	private int openType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_netgame_web_detail);
		
		initData();
	}
	
	@Override
	protected void initView() {
		gamePicImage=(ImageView)findViewById(R.id.gamePicImage);
		gameTitle=(TextView)findViewById(R.id.gametitle);
		playCount=(TextView)findViewById(R.id.gamenum);
		gameRatingbar=(RatingBar)findViewById(R.id.gameRatingbar);
		tvTitle=(TextView)findViewById(R.id.tv_title);
		tvTitle.setText("公告详情");
		
		collectedCB=(CheckBox)findViewById(R.id.collectedCB);
		// Setting `collectedCB` from code in `reflushUI` also fires this listener. The `hasRecord`
		// check stops a second insert and a second "collected" request when the game is already a
		// favourite. `game` is set before `myCollectedDBHelper` in `reflushUI`, so the helper is
		// never used while `game` is null.
		collectedCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(game!=null){	
					if(isChecked){
						if(!myCollectedDBHelper.hasRecord(game.getId())){
							myCollectedDBHelper.addRecord(game.getId(),
									game.getGname(),
									game.getScore(), 
									game.getGsize(), 
									game.getPic(), 
									game.getGurl(),
									game.getPakg(), 
									game.getNum(), 
									game.getGversion(),
									game.getGtypen());
							mManager.collected(mContext, "157", Util.getImei(mContext), game.getId(), null); //点击收藏
							GToast.show(mContext, getString(R.string.collect));
						}
					}else{
						myCollectedDBHelper.deleteRecord(game.getId());
						GToast.show(mContext, getString(R.string.uncollect));
					}
				}
			}
		});
		shareImage=(ImageView)findViewById(R.id.shareImage);
		shareImage.setOnClickListener(this);
		
		mWebView=(WebView)findViewById(R.id.mWebView);
		// Returns true after loading the URL in this same view, so links open inside the page
		// instead of being handed to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		emptyView = findViewById(R.id.empty_view);
		loadingLayout=findViewById(R.id.loadingLayout);
		loadfaultLayout=findViewById(R.id.loadfaultLayout);
		btnRefresh=(Button)findViewById(R.id.btn_refresh);
		bottom_bar=(RelativeLayout)findViewById(R.id.bottom_bar);
		btnRefresh.setOnClickListener(this);
		
		downProgress =(ProgressBar)findViewById(R.id.downProgress);
		downProgress.setOnClickListener(this);
		downLable =(TextView)findViewById(R.id.downLable);
		
	}
	@Override
	public void onReflush(DownloadInfo download) {
		super.onReflush(download);
	}
	
	/**
	 * Extras are checked in this order: a serialized "huodong" bean, then a "notice" bean (which
	 * also supplies title, url, pushid and type), and otherwise plain intent extras. Only a
	 * non-empty gid starts a detail request. With no gid, `changeEmptyView` shows the failure
	 * layout, since `gameResponse` is still null. This method also runs again from the refresh
	 * button.
	 */
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		HuodongBean huodong = null;
		if(bundle != null){
			huodong = (HuodongBean) bundle.getSerializable("huodong");
		}
		NetGameNotice gameNotice = null;
		if(bundle != null){
			gameNotice = (NetGameNotice) bundle.getSerializable("notice");
		}
		String gid = "";
		if(huodong != null){
			title = "活动详情";
			gid = huodong.getId();
			if (huodong.getUrl() != null) {
				url = huodong.getUrl();
			}
		}else if(gameNotice != null){
			NetGameNotice mGameNotice =(NetGameNotice) bundle.getSerializable("notice");
			title = bundle.getString("title");
			if (mGameNotice != null) {
				gid = mGameNotice.getGid();
			}else{
				gid = getIntent().getStringExtra("gid");
			}
			url = bundle.getString("url");
			
			pushid=bundle.getString("pushid");
			type=bundle.getInt("type");
		}else{
			 url = getIntent().getStringExtra("url");
			 if (url != null) {
				mWebView.loadUrl(url);
			 }
			 gid = getIntent().getStringExtra("gid");
			 openType = getIntent().getIntExtra("openType", 0);
			 title = getIntent().getStringExtra("title");
			 if (title != null) {
				tvTitle.setText(title);
			 }
			 pushid = getIntent().getStringExtra("pushid");
			 type = getIntent().getIntExtra("type", 0);
		}
		if (gid != null && !gid.equals("")) {
			mManager.getGameDetail(this, gid, Util.getImei(mContext), this); //网络游戏详情
		}else{
			changeEmptyView();
		}
		
		// An opening from a push is reported with stage "2"; queuing a download sends "3" and a
		// finished download sends "4".
		if(type==1){
			mManager.PushStatistic(this, "140", pushid, "2",this);
		}
	}
	
	@SuppressLint("NewApi")
	private void reflushUI(){
		if(gameResponse!=null){
			if (gameResponse.getGameList().isEmpty()) {
				changeEmptyView();
			} else {
				emptyView.setVisibility(View.GONE);
				loadfaultLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				
				mWebView.setVisibility(View.VISIBLE);
				bottom_bar.setVisibility(View.VISIBLE);
				
				game=gameResponse.getGameList().get(0);
				tvTitle.setText(title);
				mWebView.loadUrl(url);
				if (game.getPic() != null && !game.getPic().isEmpty()) {
					ImageLoader.getInstance().displayImage(game.getPic(), gamePicImage, null, null);
				}
				gameTitle.setText(game.getGname());
				// A value that can't be parsed as an integer, for example "abc", makes
				// `Integer.valueOf` throw, and the label falls back to a fixed "1000人在玩".
				try {
					int num = Integer.valueOf(game.getNum());
					playCount.setText(Util.saven(num)+"人在玩");
				} catch (Exception e) {
					playCount.setText("1000人在玩");
				}
				gameRatingbar.setRating(Util.getScore(game.getScore()));
				myCollectedDBHelper = MyCollectedDBHelper.getInstance(mContext);
				if(myCollectedDBHelper.hasRecord(game.getId())){
					collectedCB.setChecked(true);
				}else{
					collectedCB.setChecked(false);
				}
				
				// Posts message 0 so the download button shows the game's install or download
				// state right away.
				onReflush();
			}
		}			
	}
	
	@Override
	public void finish() {
		// Before closing, opens `MainActivity` when the screen was opened with `openType` 1.
		if (openType == 1) {
			Util.startRightActivity(this, MainActivity.class);
		}
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.layout_right_menu:
			Util.startActivity(this, SearchActivity.class);
			break;
		case R.id.shareImage:
			Util.showShare(this, game.getGname());
			shareComplete();
			break;
		// If the game is installed, a tap launches it. Otherwise the tap acts on an existing
		// download task for the same package: it installs a finished file, resumes a paused or
		// failed download, or pauses a running one. Only when no task matches is a new download
		// queued.
		case R.id.downProgress:
			if(game!=null){
				if(isInstalled){
					Util.RunAppPackname(mContext, game.getPakg());
				}else{
					boolean isInTask = false;
					List<DownloadManager.DownloadTask> mTask = mDownloadManager.getDownloadTask();
					for (DownloadManager.DownloadTask task : mTask) {
						if (task.downloadInfo.pkg.equals(game.getPakg())) {
							isInTask = true;
							int mstatus = task.downloadThread.getStatus();
							switch (mstatus) {
							case DownloadThread.FINISHED:
								// The file path is the download directory plus the file name taken
								// from the task's URL, matching where the `DownloadInfo` built
								// below stores its file.
								Util.installApk(mContext, Constants.DOWNLOAD_PATH+Util.getFileNameFromUrl(task.downloadInfo.url));
								break;
							case DownloadThread.PAUSED:
								task.downloadThread.resume();
								break;
							case DownloadThread.DOWNLOADING:
								task.downloadThread.pause();
								break;
							case DownloadThread.CANCELLED:
								task.downloadThread.cancel();
								break;
							case DownloadThread.ERROR:
								task.downloadThread.resume();
								break;
							}
							// Stops after the first task with this package, so a duplicate entry
							// for the package is never touched.
							break;
						}
					}
					if (!isInTask) {
						// An application-wide callback takes precedence when set; this activity is
						// the fallback listener for progress updates.
						IDownloadCallback callback = XLJApplication.getCallback();
						MLog.e("callback = " + callback);
						if (callback == null) {
							callback = this;
							MLog.e("callback = null" + callback);
						}
						downloadInfo = new DownloadInfo(game.getGurl(), Constants.DOWNLOAD_PATH, Util.getSize(game.getGsize()), game.getGname(), game.getPakg(),game.getPic(), game.getId(), "11", callback);
						if(type==1){
							mManager.PushStatistic(this, "140", pushid, "3",this);
						}
						downloadThread=new DownloadThread(mDownloadManager, downloadInfo);
						// Keeps the new task in the field, so `mHandler` can read its status even
						// before the manager's list is scanned again.
						task = new DownloadManager.DownloadTask(downloadThread, downloadInfo);
						mDownloadManager.addTask(task, mContext, true);
					}	
				}
			}
			break;
		case R.id.btn_refresh:
			// Shows the loading state and reruns the whole extras-and-request flow, not just the
			// detail request.
			emptyView.setVisibility(View.VISIBLE);
			loadfaultLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			initData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 分享完成调用
	 */
	public void shareComplete(){
		// The task request is sent only when both `sign` and `sid` are stored and non-empty;
		// otherwise sharing reports nothing. The reply is handled in `update`.
		String sid=PreferencesUtils.getInstance().getStringValue(mContext, "sid", "") ;
		String sign=PreferencesUtils.getInstance().getStringValue(mContext, "sign", "") ;
		if(sign!=null&&!sign.isEmpty()){
			if(sid!=null&&!sid.isEmpty()){
				mManager.getDoTask(mContext, "208", sign, sid, "4", Util.getImei(mContext),this);//分享完成
			}
		}
	}

	@Override
	public void onReflush() {
		// Every state change goes through message 0 on `mHandler`, so views are changed on the
		// handler's thread even when download callbacks arrive from elsewhere.
		mHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void updatePackage(boolean isAdded, String packageName) {
		// Only this game's package switches the button, to "play" when added and back when
		// removed, but the installed-file cleanup runs for every package.
		if (game != null && packageName.equals(game.getPakg())) {
			mHandler.sendEmptyMessage(isAdded ? 1 : 0);
		}
		Util.aotoDeleteFileAfterInstalled(mContext, isAdded, mDownloadManager, packageName);
	}
	
	/**
	 * Message 0 rebuilds the button from scratch: installed means "play"; otherwise the status of
	 * the matching manager task sets the label and bar. Progress is cut down to a whole number, so
	 * 42.7 shows as 42%. Message 1 marks the game as installed without checking the package again.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(game!=null){
					if (Util.isAppInstalled(mContext, game.getPakg())) {
						downLable.setText(R.string.play_rightnow_str);
						isInstalled=true;
					} else {
						isInstalled=false;
						downLable.setText(getString(R.string.btn_download_text));
						List<DownloadManager.DownloadTask> tasks = mDownloadManager.getDownloadTask();
						for (DownloadManager.DownloadTask myTask : tasks) {
							if (myTask.downloadInfo.pkg.equals(game.getPakg())) {
								// When no task matches, the field keeps whatever task it held
								// before.
								task = myTask;
								break;
							}
						}
						if (task != null) {
							int status=task.downloadThread.getStatus();
							switch (status) {
							case DownloadThread.ERROR:
								downProgress.setProgress(0);
								downLable.setText(getString(R.string.down_try));
								break;
							case DownloadThread.CANCELLED:
								downProgress.setProgress(0);
								downLable.setText("0%");
								break;
							case DownloadThread.FINISHED:
								downProgress.setProgress(100);
								downLable.setText(getString(R.string.down_install));
								// `onlypush` stops a repeat of the finished statistic, since this
								// message runs on every resume and every callback.
								if(type==1&&!onlypush){
									mManager.PushStatistic(mContext, "140", pushid, "4",NetHuoDongDetailActivity.this);
									onlypush=true;
								}
								break;
							case DownloadThread.PAUSED:
								downProgress.setProgress((int)task.downloadThread.getProgress());
								downLable.setText(getString(R.string.down_goon));
								break;
							case DownloadThread.DOWNLOADING:
								downProgress.setProgress((int)task.downloadThread.getProgress());
								downLable.setText((int)task.downloadThread.getProgress() + "%");
								break;
							case DownloadThread.START:
									downProgress.setProgress(0);
									downLable.setText(getString(R.string.down_wait));
									break;
							}
						}
					}
				}
				break;
			case 1:
				downLable.setText(getString(R.string.down_play));
				isInstalled=true;
				break;
			}
		};
	};
	
	
	@SuppressLint("NewApi")
	@Override
	public void update(Observable o, BaseResponse response) {
		super.update(o, response);
		// Any null or failed response, including one for a statistic or task request, goes to
		// `changeEmptyView`. A "sign error" message from a task reply is not shown; any other
		// non-empty message with `mycode` 0 is shown as a toast.
		if(response!=null&&response.errorCode==0){
			if(response instanceof GameDetailResponse){
				gameResponse=(GameDetailResponse)response;
				reflushUI();
			}else if(response instanceof GetDoTaskResponse){
				GetDoTaskResponse dotask=(GetDoTaskResponse)response;
				if (dotask.getMycode()==0 && dotask.getMsg() != null&&!dotask.getMsg().isEmpty()) {
					if (!"sign error".equals(dotask.getMsg())) {
						Toast.makeText(mContext, "" + dotask.getMsg(),Toast.LENGTH_SHORT).show();
					}
				} 
			}
		}else{
			changeEmptyView();
		}	
		
	}
	
	private void changeEmptyView(){	
		// Once a game list has loaded, a later failure only hides the empty view and leaves the
		// loaded content alone; before that, it swaps the loading view for the failure layout.
		if (gameResponse != null && gameResponse.getGameList() != null && !gameResponse.getGameList().isEmpty()) {
			emptyView.setVisibility(View.GONE);
		} else {
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// Checks the install and download state again on every return to the screen, since the app
		// may have been installed or removed, or the download may have moved on, while this screen
		// was in the background.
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

	@Override
	public void onDowning(long downed, long total, float progress,
			int speed, DownloadInfo download) {
		onReflush();
		onReflush(download);
		
	}

	@Override
	public void onDownError(long downed, float progress,
			DownloadInfo download) {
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
		// Unlike the other callbacks, a resume only refreshes the button and doesn't pass
		// `download` to the base class's `onReflush`.
		onReflush();
		
	}

	
}
