/*
 * Shows the details of one game gift pack loaded from the server and lets the user claim it, copy
 * its code, bookmark the game, share it, and download, install or launch the game. onCreate calls
 * initData, which sends the detail request with this activity as listener. update() receives every
 * server response and routes it by type: a detail response fills the views through reflushUI, a
 * claim response shows the code, and a task response shows a toast. The download button's state is
 * kept in shared fields (game, task, isInstalled) and is rebuilt only in mHandler, which
 * reflushUI, onResume and the download and package callbacks all trigger.
 */
package com.calvario.appmarket.client.module.onlinegame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.CollectedGame;
import com.calvario.appmarket.bean.NetGameGift;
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
import com.calvario.appmarket.httpclient.response.GiftDetailReponse;
import com.calvario.appmarket.httpclient.response.GiftPullDownResponse;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.GToast;

import java.util.List;

/**
 * Acts as its own download callback, so progress events for a download started here come back to
 * the methods at the end of this class.
 */
public class NetGameGiftDetailActivity extends TitleBarActivity implements IDownloadCallback{

	// 启动传过来的推送ID
	private String pushid = "";
	// 礼包标题栏
	private TextView tv_title;
	// 礼包图标
	private ImageView giftPicImage;
	// 礼包名称
	private TextView gameNameText;
	// 礼包大小
	private TextView gameSizeText;
	// 礼包剩余个数
	private TextView giftNumText;
	// 礼包评分
	private TextView gameGradeText;
	// 礼包简介
	private TextView giftIntroText;
	// 兑换码有效时间
	private TextView exchangeDataText;
	// 领取时间
	private TextView getgiftDataText;
	// 领取使用
	private TextView giftuse_textview;
	// 加载背景布局
	private View emptyView;
	//加载中
	private View loadingLayout;
	//加载失败 页面
	private View loadfaultLayout;
	// 刷新
	private Button btnRefresh;
	// 整个布局
	private ScrollView Scorllview_layout;
	// 底部布局
	private RelativeLayout bottom_bar;
	// 评分条形显示礼包好评率
	private RatingBar giftRatingbar;
	// 领取礼包
	private Button pulldownBtn;
	// 兑换码
	private EditText exchangecodeEdit;
	// 点击复制
	private Button copycodeBtn;
	// 兑换码和兑换按钮线性布局
	private LinearLayout codeLayout;
	// 游戏图标
	private ImageView gamePicImage;
	// 游戏名
	private TextView gameTitle;
	// 在玩人数
	private TextView playCount;
	// 游戏好评率
	private RatingBar gameRatingbar;
	// 下载按钮上的文字
	private TextView downLable;
	// 收藏多选按钮
	private CheckBox collectedCB;
	// 收藏数据表
	private MyCollectedDBHelper myCollectedDBHelper;
	// 下载进度条
	private ProgressBar downProgress;
	// 分享图标
	private ImageView shareImage;

	// 数据元素1
	private GiftDetailReponse giftDetailReponse;
	// 数据元素2
	private NetGameGift gameGift;
	// 判断应用是否已安装
	private boolean isInstalled = false;
	// 游戏数据
	private CollectedGame game = new CollectedGame();
	// 下载线程
	private DownloadThread downloadThread;
	/**
	 * Download task whose package matches the game's package. It is set by the handler's lookup or
	 * by onClick when a new download starts, and it keeps its value between messages.
	 */
	private DownloadManager.DownloadTask task;
	/**
	 * Built only when onClick starts a new download.
	 */
	private DownloadInfo downloadInfo;
    // 统计上报
	int type = 0;
	// 下载完成统计是否已上报
	boolean onlypush=false; 

	/**
	 * Message 0 rebuilds the download label from the install state and the matching task's status.
	 * Message 1 marks the game as installed without looking at any tasks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (game != null) {
					// The install check comes first, so an installed game shows the play text even
					// if a finished task for it is still listed.
					if (Util.isAppInstalled(mContext, game.getPakg())) {
						downLable.setText(R.string.play_rightnow_str);
						isInstalled = true;
					} else {
						isInstalled = false;
						downLable.setText(getString(R.string.btn_download_text));
						List<DownloadManager.DownloadTask> tasks = mDownloadManager
								.getDownloadTask();
						// Takes the first task with the same package. If none matches, task keeps
						// its earlier value (null at start) and the label stays as the download
						// text.
						for (DownloadManager.DownloadTask myTask : tasks) {
							if (myTask.downloadInfo.pkg.equals(game.getPakg())) {
								task = myTask;
								break;
							}
						}
						if (task != null) {
							int status = task.downloadThread.getStatus();
							switch (status) {
							case DownloadThread.START:
								downProgress.setProgress(0);
								downLable.setText(getString(R.string.down_wait));
								break;
							case DownloadThread.DOWNLOADING:
								// The float progress is cut down to an int, so 42.7 shows as 42%.
								downProgress.setProgress((int) task.downloadThread.getProgress());
								downLable
										.setText(((int) task.downloadThread.getProgress())
												+ "%");
								break;
							case DownloadThread.PAUSED:
								downProgress.setProgress((int) task.downloadThread.getProgress());
								downLable.setText(getString(R.string.down_goon));
								break;
							case DownloadThread.FINISHED:
								downProgress.setProgress(100);
								downLable.setText(getString(R.string.down_install));
								// 推送统计：下载完成
								if (type == 1&&!onlypush) {
								mManager.PushStatistic(mContext, "140",
										pushid, "4", NetGameGiftDetailActivity.this);
									// 用户下载完成，只上报一次
								    onlypush=true;
								}
								break;
							case DownloadThread.CANCELLED:
								downProgress.setProgress(0);
								downLable.setText("0%");
								break;
							case DownloadThread.ERROR:
								downProgress.setProgress(0);
								downLable.setText(getString(R.string.down_try));
								break;
							}
						}
					}
				}
				break;
			// Sent only by updatePackage when this game's package has been added.
			case 1:
				downLable.setText(getString(R.string.down_play));
				isInstalled = true;
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initData, which sets text and a background on title
		// bar views.
		setContentView(R.layout.activity_netgame_gift_detail);
		initData();
		// Result code 3 is returned to the caller however this screen ends.
		setResult(3);
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		// initData sets this same title text again.
		tv_title.setText("礼包详情");
		// 设置礼包图片
		giftPicImage = (ImageView) findViewById(R.id.giftPicImage);
		// 设置礼包名称
		gameNameText = (TextView) findViewById(R.id.tv_app_title);
		// 设置礼包大小
		gameSizeText = (TextView) findViewById(R.id.tv_app_size);
		// 设置礼包剩余个数
		giftNumText = (TextView) findViewById(R.id.giftNumText);
		// 设置礼包评分
		gameGradeText = (TextView) findViewById(R.id.tv_app_grade);
		// 设置礼包简介
		giftIntroText = (TextView) findViewById(R.id.giftIntroText);
		// 设置兑换码有效时间
		exchangeDataText = (TextView) findViewById(R.id.exchangeDataText);
		// 设置领取时间有效时间
		getgiftDataText = (TextView) findViewById(R.id.getgiftDataText);
		//设置礼包使用说明
		giftuse_textview=(TextView)findViewById(R.id.giftuse_textview);
		// 设置加载背景布局
		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		// Buttons register this activity, so their clicks go through onClick's switch on view id.
		btnRefresh.setOnClickListener(this);
		// 设置礼包整个布局
		Scorllview_layout = (ScrollView) findViewById(R.id.Scorllview_layout);
		// 设置底部布局
		bottom_bar = (RelativeLayout)findViewById(R.id.bottom_bar);
		// 评分条形显示好评率
		giftRatingbar = (RatingBar) findViewById(R.id.giftRatingbar);
		// 设置领取按钮
		pulldownBtn = (Button) findViewById(R.id.pulldownBtn);
		pulldownBtn.setOnClickListener(this);
		// 设置复制按钮
		copycodeBtn = (Button) findViewById(R.id.copycodeBtn);
		copycodeBtn.setOnClickListener(this);
		// 兑换码
		exchangecodeEdit = (EditText) findViewById(R.id.exchangecodeEdit);
		// 设置线性布局
		codeLayout = (LinearLayout) findViewById(R.id.codeLayout);
		// 设置游戏图片
		gamePicImage = (ImageView) findViewById(R.id.gamePicImage);
		// 设置游戏名
		gameTitle = (TextView) findViewById(R.id.gametitle);
		// 设置在玩人数
		playCount = (TextView) findViewById(R.id.gamenum);
		// 设置游戏条形好评率
		gameRatingbar = (RatingBar) findViewById(R.id.gameRatingbar);
		// 收藏按钮
		collectedCB = (CheckBox) findViewById(R.id.collectedCB);
		// 收藏按钮点击事件实现监听
		collectedCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 选中时，未收藏则添加收藏
					if (!myCollectedDBHelper.hasRecord(game.getId())) {
						myCollectedDBHelper.addRecord(game.getId(),
								game.getName(), game.getScore(), game.getSize(),
								game.getPic(), game.getGurl(), game.getPakg(),
								game.getPerson(), game.getVn(),game.getGtypen());
						mManager.collected(mContext, "157", Util.getImei(mContext), game.getId(), null);
						GToast.show(mContext, getString(R.string.collect));
					}
				} else {
					// 取消选中时，删除收藏
					myCollectedDBHelper.deleteRecord(game.getId());
					GToast.show(mContext, getString(R.string.uncollect));
				}
			}
		});
		// 分享图片监听
		shareImage = (ImageView) findViewById(R.id.shareImage);
		shareImage.setOnClickListener(this);
		// 进度条
		downProgress = (ProgressBar) findViewById(R.id.downProgress);
		// The progress bar serves as the download button, so its clicks drive the downProgress
		// case in onClick.
		downProgress.setOnClickListener(this);
		// 下载按钮
		downLable = (TextView) findViewById(R.id.downLable);
	}

	/**
	 * When the bundle has no giftid, the id defaults to "1". Bundle.getInt returns 0 for a missing
	 * key, so type stays 0 unless the sender passed it. The refresh button calls this method
	 * again.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		String giftid = "1";
		if (bundle != null) {
			if (bundle.getString("giftid") != null) {
				giftid = bundle.getString("giftid");
			}
			pushid = bundle.getString("pushid");
			type = bundle.getInt("type");
		} else {
			giftid = getIntent().getStringExtra("giftid");
		}
		// 通过点击推送内容进入到礼包详情界面
		if (type == 1) {
			mManager.PushStatistic(this, "140", pushid, "2", this);
		}
		// The reply reaches update() as a GiftDetailReponse.
		mManager.giftDetail(mContext, "139",
				Util.getImei(mContext), giftid, this);
		tvTitle.setText("礼包详情");
		tvRightMenu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.nav_search_select));
	}

	/**
	 * Uses only the first bean in the list. If the list is empty, the loading views stay as they
	 * were.
	 */
	@SuppressLint("NewApi")
	private void reflushUI() {
		if (giftDetailReponse!=null) {
			if (!(giftDetailReponse.getGiftdetailBeans().isEmpty())) {
				//隐藏加载背景图
				emptyView.setVisibility(View.GONE);
				loadfaultLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				//显示礼包布局  和 底部布局
				Scorllview_layout.setVisibility(View.VISIBLE);
				bottom_bar.setVisibility(View.VISIBLE);
				//设置图片 名称 大小 介绍
				gameGift = giftDetailReponse.getGiftdetailBeans().get(0);
				if (gameGift != null) {
					// game is copied from the bean before onReflush runs, because the handler, the
					// bookmark listener, share and download all read the package, URL and id from
					// game.
					game.setId(gameGift.getGid());
					game.setName(gameGift.getGname());
					game.setScore(gameGift.getScore());
					game.setSize(gameGift.getGsize());
					game.setPic(gameGift.getPic());
					game.setPakg(gameGift.getPakg());
					game.setGurl(gameGift.getGurl());
					game.setPerson(gameGift.getPerson());
					if ((gameGift.getPic() != null) && (!gameGift.getPic().isEmpty())) {
						ImageLoader.getInstance().displayImage(gameGift.getPic(),gamePicImage, null, null);
						ImageLoader.getInstance().displayImage(gameGift.getPic(),giftPicImage, null, null);
					}
					giftuse_textview.setText(gameGift.getGiftuse());
					gameNameText.setText(gameGift.getGname());
					// The server value may be the literal text "null". In that case, or when it is
					// null, 0 is put into the format instead.
					gameSizeText.setText(String.format(getString(R.string.game_size_text), gameGift.getGsize()!=null&&!(gameGift.getGsize().equals("null"))?gameGift.getGsize():0));
					gameGradeText.setText(String.format(getString(R.string.game_grade_text), gameGift.getPerson()!=null&&!(gameGift.getPerson().equals("null"))?gameGift.getPerson():0));
					giftRatingbar.setRating(Util.getScore(gameGift.getScore()));
					giftNumText.setText(String.format(getString(R.string.game_gift_num),
							(gameGift.getGiftnum()!=null)&&!(gameGift.getGiftnum().equals(""))&&!(gameGift.getGiftnum().equals("null"))?gameGift.getGiftnum():0));
					giftIntroText.setText(gameGift.getIntroduction());
					exchangeDataText.setText(String.format(getString(R.string.game_gift_data), gameGift.getStartdata(), gameGift.getEnddata()));
					getgiftDataText.setText(String.format(getString(R.string.game_gift_datas), gameGift.getGetsdate(), gameGift.getGetedate()));
					// 判断客户端礼包领取与参与情况
					if (gameGift.getPhid()!=null&&gameGift.getPhid().equals(Util.getImei(mContext))) {
						// 已领取礼包，显示兑换码
						pulldownBtn.setVisibility(View.GONE);
						codeLayout.setVisibility(View.VISIBLE);
						exchangecodeEdit.setText(gameGift.getCodes());
					} else {
						// 未领取礼包，显示领取按钮
						int giftNum=0;
						// A count of "5" shows the claim button. A count that is null, "", "null"
						// or "0" hides it.
						if (gameGift.getGiftnum()==null||gameGift.getGiftnum().equals("")||gameGift.getGiftnum().equals("null")) {
							giftNum=0;
						}else{
							giftNum = Integer.parseInt(gameGift.getGiftnum());
						}
						if (giftNum == 0) {
							pulldownBtn.setVisibility(View.GONE);
						} else {
							pulldownBtn.setVisibility(View.VISIBLE);
						}
					}
					gameTitle.setText(gameGift.getGname());
					// A downnum that is null or not numeric fails here, and the fixed text in the
					// catch is shown instead.
					try{
						int num = Integer.valueOf(gameGift.getDownnum());
						playCount.setText(Util.saven(num)+"人在玩");
					}catch(Exception e){
						playCount.setText("1000人在玩");
					}
					gameRatingbar.setRating(Util.getScore(gameGift.getScore()));
					// From here on, the bookmark listener can use the helper.
					myCollectedDBHelper = MyCollectedDBHelper
							.getInstance(mContext);
					if (myCollectedDBHelper.hasRecord(game.getId())) {
						collectedCB.setChecked(true);
					}
					// Refreshes the download label now that game's package is known.
					onReflush();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.layout_right_menu:
			Util.startActivity(NetGameGiftDetailActivity.this, SearchActivity.class);
			break;
		case R.id.shareImage:
			// shareComplete runs right after the share UI is opened, not when a share finishes.
			Util.showShare(this, game.getName());
			shareComplete();
			break;
		case R.id.downProgress:
			if (game != null) {
				// An installed game is launched by its package name instead of being downloaded.
				if (isInstalled) {
					Util.RunAppPackname(mContext, game.getPakg());
				} else {
					boolean isInTask = false;
					// A download in progress is paused. A paused or failed one is resumed. A
					// finished one installs DOWNLOAD_PATH plus the file name taken from the URL. A
					// cancelled one has cancel called on it. The break stops after the first
					// matching task.
					for (DownloadManager.DownloadTask task : mDownloadManager
							.getDownloadTask()) {
						if (!task.downloadInfo.pkg.equals(game.getPakg())) {
							continue;
						}
						isInTask = true;
						int status = task.downloadThread.getStatus();
						switch (status) {
						case DownloadThread.DOWNLOADING:
							task.downloadThread.pause();
							break;
						case DownloadThread.PAUSED:
							task.downloadThread.resume();
							break;
						case DownloadThread.FINISHED:
							Util.installApk(
									mContext,
									Constants.DOWNLOAD_PATH
											+ Util.getFileNameFromUrl(task.downloadInfo.url));
							break;
						case DownloadThread.CANCELLED:
							task.downloadThread.cancel();
							break;
						case DownloadThread.ERROR:
							task.downloadThread.resume();
							break;
						}
						break;
					}
					// No task for this package, so a new download starts. It prefers the callback
					// held by the application and falls back to this activity.
					if (!isInTask) {
						IDownloadCallback callback = XLJApplication
								.getCallback();
						MLog.e("callback = "+callback);
						if (callback == null) {
							callback = NetGameGiftDetailActivity.this;
							MLog.e("callback = null"+callback);
						}
						
						// The size string is turned into a number through Util.getSize before it
						// goes into DownloadInfo.
						downloadInfo = new DownloadInfo(game.getGurl(),
								Constants.DOWNLOAD_PATH,
								Util.getSize(game.getSize()), game.getName(),
								game.getPakg(), game.getPic(), game.getId(),"11",callback);
						// 统计上报，点击下载按钮
						if (type == 1) {
							mManager.PushStatistic(this, "140", pushid, "3",
									this);
						}

						downloadThread = new DownloadThread(mDownloadManager,
								downloadInfo);
						task = new DownloadManager.DownloadTask(downloadThread, downloadInfo);
						// Once the task is added, progress arrives through the download callbacks
						// below, and each one refreshes the label.
						mDownloadManager.addTask(task, mContext, true);
					}
				}
			}
			break;
		case R.id.copycodeBtn:

			// Uses the older android.text.ClipboardManager, whose setText stores plain text.
			ClipboardManager clip = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
			clip.setText(exchangecodeEdit.getText().toString());
			GToast.show(mContext, "兑换码已复制到剪切板");
			break;
		case R.id.pulldownBtn:
			// The reply reaches update() as a GiftPullDownResponse.
			mManager.pullDownGift(mContext, gameGift.getId(), Util.getImei(mContext), gameGift.getGid(), this);
			break;
		case R.id.btn_refresh:
			//显示加载背景图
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
	 * Reports the share only when both sid and sign are stored and not empty. The reply comes back
	 * as a GetDoTaskResponse.
	 */
	public void shareComplete() {
		String sid = PreferencesUtils.getInstance().getStringValue(mContext, "sid", "");
		String sign = PreferencesUtils.getInstance().getStringValue(mContext, "sign", "");
		if (sign != null && !sign.isEmpty() && sid != null && !sid.isEmpty()) {
			mManager.getDoTask(mContext, "208", sign, sid, "4", Util.getImei(mContext), NetGameGiftDetailActivity.this);
		}
	}

	/**
	 * A null response or a non-zero errorCode from any request, not only the detail request, goes
	 * to changeEmptyView.
	 */
	@Override
	public void update(Observable sender, BaseResponse response) {
		if (response != null && response.errorCode == 0) {
			if (response instanceof GiftPullDownResponse) {
				// 领取礼包
				GiftPullDownResponse r = (GiftPullDownResponse) response;
				// Flag 0 shows the code, and flag 2 means no packs are left. Any other flag is
				// treated as already claimed.
				if (r.getFlag() == 0) {
					// 显示兑换码
					showExchangeCode(r.getCodes());
				} else if (r.getFlag() == 2) {
					GToast.show(mContext, "该礼包已被领取完");
				} else {
					GToast.show(mContext, "已经领取过该礼包，请到我的礼包查看");
				}
			} else if (response instanceof GiftDetailReponse) {
				giftDetailReponse = (GiftDetailReponse) response;
				reflushUI();
			}else if (response instanceof GetDoTaskResponse) {
				GetDoTaskResponse dotask = (GetDoTaskResponse) response;
				if (dotask.getMycode() == 0) {
					// The server message is shown unless it is empty or the text "sign error".
					if (dotask.getMsg() != null && !dotask.getMsg().isEmpty()&&!("sign error".equals(dotask.getMsg()))) {
						Toast.makeText(mContext,"" + dotask.getMsg(),
								Toast.LENGTH_SHORT).show();
					} 
				}
			}
		} else {
			//如果网络请求不畅通，则显示网络加载失败
			changeEmptyView();
		}
	}

	/**
	 * If details are already on screen, for example when a later claim or share request fails, the
	 * content stays visible and only the background is hidden. Otherwise the failure layout with
	 * its refresh button is shown.
	 */
	private void changeEmptyView(){
		if (giftDetailReponse != null && giftDetailReponse.getGiftdetailBeans() !=null && !(giftDetailReponse.getGiftdetailBeans().isEmpty())) {
			//礼包详情获取成功，隐藏掉背景页面
			emptyView.setVisibility(View.GONE);
		}else {
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}
	
	// 显示兑换码
	public void showExchangeCode(String exchangeCode) {
		// Gives the same layout as the claimed branch in reflushUI.
		pulldownBtn.setVisibility(View.GONE);
		codeLayout.setVisibility(View.VISIBLE);
		exchangecodeEdit.setText(exchangeCode);

	}

	@Override
	public void onReflush() {
		// Views change only in handleMessage, on the handler's thread. A message is sent here
		// instead of updating directly, so any caller can trigger the refresh.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void updatePackage(boolean isAdded, String packageName) {
		// Only this game's package changes the label: added sends message 1, removed sends message
		// 0 for a full recheck. The package cleanup below runs for every package.
		if (packageName.equals(game.getPakg())) {
			mHandler.sendEmptyMessage(isAdded ? 1 : 0);
		}
		//安装后自动删除安装包
		Util.aotoDeleteFileAfterInstalled(mContext, isAdded,
				mDownloadManager, packageName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// Rechecks the state when the screen returns, for example after the system installer
		// closes.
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
	public void onDowning(long downed, long total, float progress, int speed,
			DownloadInfo download) {
		// Every progress event sends a refresh message, so the label follows the percentage.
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
		// Unlike the other callbacks, a resume triggers only the no-argument refresh.
		onReflush();
	}
}
