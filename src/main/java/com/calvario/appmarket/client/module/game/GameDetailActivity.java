/*
 * Shows one game's detail page. The intent extras pick the game, and a detail request fills the
 * header, the tabs and the bottom download bar. Server replies arrive in update and are told apart
 * by their response type. The first successful detail reply with a non-empty message decides which
 * extra tabs join the pager, and later reloads keep those tabs. The download bar is redrawn
 * through a handler that holds the activity weakly, fed by resume, download callbacks and package
 * events, while clicks on it launch, pause, resume, install or queue the game's package.
 */
package com.calvario.appmarket.client.module.game;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.Game;
import com.calvario.appmarket.bean.Picture;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.main.SearchActivity;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.dialog.ReportDialog;
import com.calvario.appmarket.client.ui.StickyNavLayout;
import com.calvario.appmarket.db.MyCollectedDBHelper;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.download.IDownloadCallback;
import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GameDetailResponse;
import com.calvario.appmarket.httpclient.response.GetDoTaskResponse;
import com.calvario.appmarket.httpclient.response.RaiseResponse;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.GToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the observer for manager requests through update and as the download callback through
 * onReflush and updatePackage. onClick handles every view that registers this activity as its
 * click listener.
 */
public class GameDetailActivity extends TitleBarActivity implements
		ViewPager.OnPageChangeListener, IDownCallback {

	/**
	 * Backs the pager. The detail tab is always first, and the gift and activity tabs follow in
	 * that order when enabled. The adapter may also pad the list with null entries.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Set to 1 once a detail reply with a non-empty message has added the optional tabs, so later
	 * reloads do not add them again.
	 */
	private int flag = 0;

	private String gid;
	private GameDetailResponse gameResponse;
	private Game game;

	private MyCollectedDBHelper myCollectedDBHelper;
	private RatingBar chili_ratingbar;
	private ImageView gamePicImage;
	private TextView tv_app_type;
	private TextView tv_app_size;
	private TextView tv_app_title;
	private TextView tv_app_notice;
	private Button scoreBtn;
	private CheckBox collectedCB;
	private ImageView shareImage;
	private ProgressBar downProgress;
	private TextView downLable;
	private RaiseResponse raiseResponse;
	/**
	 * A value of 1 enables the push statistics sent at open, at download start and at download
	 * finish.
	 */
	private int type = 0;
	/**
	 * When 1, it suppresses the push statistic in initData even if type is 1.
	 */
	int othertype = 0;
	public int suspendTop = 0;
	private View emptyView;
	private StickyNavLayout body_layout;
	private View line_view;
	private RelativeLayout bottom_layout;
	private View loadingLayout;
	private View loadfaultLayout;
	private Button btnRefresh;
	public LinearLayout topLayout;
	private GameDetailTabFragment fragment0;
	private GameGiftTabFragment fragment3;
	private GameActivityTabFragment fragment4;

	/**
	 * A nonzero value makes initData send a statisticsDetail request carrying it.
	 */
	private int convertpage = 0;

	private TabPageIndicator indicator;


	private String[] CONTENT;

	private ViewPager pager;

	private FragmentPagerAdapter mPagerAdapter;

	private DownloadInfo downloadInfo;
	private DownloadThread downloadThread;
	private DownloadManager.DownloadTask task;
	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity alive, and
	 * messages that arrive after it is collected are dropped. It is created with the activity, so
	 * it runs on the UI thread, which lets download callbacks reach the views through it.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<Context> reference;

		public MyHandler(Context context) {
			reference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			// The reference is always this activity, so the cast holds.
			final GameDetailActivity activity = (GameDetailActivity) reference
					.get();
			if (activity != null) {
				switch (msg.what) {
				case 0:
					activity.refreshUi();
					break;
				case 1:
					activity.refreshString();
					break;
				}

			}
		}
	};

	private String pushid;
	/**
	 * Guards the finish push statistic so it is sent at most once per activity instance, even
	 * though refreshUi runs many times.
	 */
	private boolean onlypush = false;

	private TextView tv_report_title;
	/**
	 * When 1, finish starts MainActivity before closing.
	 */
	private int openType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_detail);
		MLog.e("GameDetailActivity", "onCreate");
		tvTitle.setText("游戏详情");
		// Shared helper for the local collection table, read by the checkbox listener and by
		// reflushUI.
		myCollectedDBHelper = MyCollectedDBHelper.getInstance(mContext);
		// 设置游戏搜索图标
		tvRightMenu = (TextView) findViewById(R.id.tv_right_menu);
		tvRightMenu.setBackgroundResource(R.drawable.game_search_btn);
		// initData sends the detail request now, and its reply comes back through update.
		initData();
		layoutRightMenu = (LinearLayout) findViewById(R.id.layout_right_menu);
		layoutRightMenu.setVisibility(View.VISIBLE);
		layoutRightMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameDetailActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initView() {

		// Tab titles. getPageTitle reads indexes 0, 3 and 4, so the array needs at least five
		// entries.
		CONTENT = getResources().getStringArray(R.array.game_detail_items);

		// The detail tab is created up front so the pager has one page before any data arrives.
		// Optional tabs are appended later in reflushUI.
		fragment0 = new GameDetailTabFragment();
		fragments.add(fragment0);
		mPagerAdapter = new GameDetailPageAdapter(getSupportFragmentManager());

		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);

		body_layout = (StickyNavLayout) findViewById(R.id.body_layout);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		line_view = findViewById(R.id.line_view);
		pager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		pager.setAdapter(mPagerAdapter);
		indicator = (TabPageIndicator) findViewById(R.id.id_stickynavlayout_indicator);
		indicator.setViewPager(pager);
		// Page changes reach this activity's onPageSelected through the indicator.
		indicator.setOnPageChangeListener(this);

		topLayout = (LinearLayout) findViewById(R.id.id_stickynavlayout_topview);
		gamePicImage = (ImageView) findViewById(R.id.gamePicImage);

		tv_app_title = (TextView) findViewById(R.id.tv_app_title);
		tv_app_type = (TextView) findViewById(R.id.tv_app_type);

		tv_report_title = (TextView) findViewById(R.id.tv_report_title);
		tv_report_title.setOnClickListener(this);

		tv_app_size = (TextView) findViewById(R.id.tv_app_size);
		tv_app_notice = (TextView) findViewById(R.id.tv_app_notice);

		chili_ratingbar = (RatingBar) findViewById(R.id.chili_ratingbar);
		// 评分
		scoreBtn = (Button) findViewById(R.id.scoreBtn);
		scoreBtn.setOnClickListener(this);
		// 收藏
		collectedCB = (CheckBox) findViewById(R.id.collectedCB);
		// Acts only once a game is loaded. Checking the box adds the record if it is absent, then
		// notifies the server and shows a toast. Unchecking deletes an existing record. The
		// hasRecord checks make a repeated call in the same state do nothing.
		collectedCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (game != null) {
					if (isChecked) {// 收藏
						if (!myCollectedDBHelper.hasRecord(game.getId())) {// 不存在，插入数据库
							myCollectedDBHelper.addRecord(game.getId(),
									game.getGname(), game.getScore(),
									game.getGsize(), game.getPic(),
									game.getGurl(), game.getPakg(),
									game.getNum(), game.getGversion(),
									game.getGtypen());
							mManager.collected(mContext, "157",
									Util.getImei(mContext), game.getId(), null);
							GToast.show(mContext, getString(R.string.collect));
						}
					} else if (myCollectedDBHelper.hasRecord(game.getId())) {// 取消收藏，更新数据库
						myCollectedDBHelper.deleteRecord(game.getId());
						GToast.show(mContext, getString(R.string.uncollect));
					}

				}
			}
		});
		// 分享
		shareImage = (ImageView) findViewById(R.id.shareImage);
		shareImage.setOnClickListener(this);
		// 底下的状态条
		downProgress = (ProgressBar) findViewById(R.id.downProgress);
		downProgress.setOnClickListener(this);
		downLable = (TextView) findViewById(R.id.downLable);

	}

	@Override
	public void finish() {
		// Any call to finish passes through here, including the title bar's back item handled in
		// onClick.
		if(openType==1){
			Util.startRightActivity(GameDetailActivity.this, MainActivity.class);
		}
		super.finish();
	}

	/**
	 * Reads the extras, then requests the detail and the statistics. The retry button calls this
	 * again, so each retry repeats the statistics requests as well.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			gid = intent.getStringExtra("gid");
			convertpage = intent.getIntExtra("convertpage", 0);
			type = intent.getIntExtra("type", 0);
			pushid = intent.getStringExtra("pushid");
			othertype = intent.getIntExtra("othertype", 0);
			openType = intent.getIntExtra("openType",0);
		}
		// gid stays null when the intent has no gid extra, and the request is sent either way.
		mManager.getGameDetail(this, gid, Util.getImei(mContext), this);
		if (convertpage != 0) {
			mManager.statisticsDetail(this, gid, Util.getImei(mContext),
					convertpage, this);
		}
		// The open-time push statistic is sent only when type is 1 and othertype is not 1.
		if (type == 1 && othertype != 1) {
			mManager.PushStatistic(this, "140", pushid, "2", this);
		}
	}

	/**
	 * 重新加载指定游戏的详情
	 */
	public void reflushGame(String gid) {
		// Only the gid and the detail request change here. The tabs built from the first reply
		// stay, because flag is already set.
		this.gid = gid;
		mManager.getGameDetail(this, this.gid, Util.getImei(mContext), this);
	}

	@SuppressLint("NewApi")
	@Override
	public void update(Observable observable, BaseResponse response) {
		// A null response fails this test and then matches no instanceof branch, so it is ignored.
		// Only a failed detail reply changes the page, through changeEmptyView.
		if (response != null && response.errorCode == 0) {
			if (response instanceof GameDetailResponse) {
				// gameResponse is stored only on success, so a failed reload leaves the earlier
				// data in place.
				gameResponse = (GameDetailResponse) response;
				reflushUI();

			} else if (response instanceof RaiseResponse) {
				raiseResponse = (RaiseResponse) response;
				String flag = raiseResponse.flag;
				// Both flag values mark the button as rated and only the toast differs. Any other
				// value changes nothing.
				if (flag != null && !flag.equals("")) {
					if (flag.equals("1")) {
						Toast.makeText(GameDetailActivity.this, "已经评分", Toast.LENGTH_SHORT)
								.show();
						scoreBtn.setText("已评");
					} else if (flag.equals("0")) {
						scoreBtn.setText("已评");
						Toast.makeText(GameDetailActivity.this, "评分成功", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (response instanceof GetDoTaskResponse) {
				GetDoTaskResponse dotask = (GetDoTaskResponse) response;
				// The task message is shown only when the code is 0, the message is non-empty and
				// it is not the sign error text.
				if ((dotask.getMycode() == 0)
						&& (dotask.getMsg() != null && !dotask.getMsg()
								.isEmpty())
						&& !"sign error".equals(dotask.getMsg())) {
					Toast.makeText(mContext, "" + dotask.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (response instanceof GameDetailResponse) {
				changeEmptyView();
			}
		}

	}

	/**
	 * If no game list is held from an earlier success, the failure layout replaces the spinner so
	 * the user can retry. Otherwise the empty view is hidden and the earlier content stays
	 * visible.
	 */
	private void changeEmptyView() {
		if (gameResponse == null || gameResponse.getGameList() == null
				|| gameResponse.getGameList().isEmpty()) {
			// 数据加载失败
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		} else {
			// 数据加载成功
			emptyView.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	public void reflushUI() {
		if (gameResponse != null) {
			if (gameResponse.getGameList() != null
					&& !gameResponse.getGameList().isEmpty()) {
				emptyView.setVisibility(View.GONE);
				loadfaultLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				String msg = gameResponse.getMessage();
				// The tabs are decided on the first reply with a non-empty message. The characters
				// at indexes 2 and 3 act as switches. For the message 0011 both parse to 1, so the
				// gift tab and then the activity tab are added; 0010 adds only the gift tab. The
				// parse needs at least four characters, with digits at those two places.
				if (flag == 0 && msg != null && !msg.isEmpty()) {
					flag = 1;
					int value3 = Integer.parseInt(msg.substring(2, 3));
					if (value3 == 1) {
						fragment3 = new GameGiftTabFragment();
						fragments.add(fragment3);
					}
					int value4 = Integer.parseInt(msg.substring(3, 4));
					if (value4 == 1) {
						fragment4 = new GameActivityTabFragment();
						fragments.add(fragment4);
					}
					// Both the adapter and the indicator must be told about the new tabs, or the
					// tabs show no page or no title.
					mPagerAdapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
				}
				// Only the first entry of the list is shown.
				game = gameResponse.getGameList().get(0);
				if (game.getGameslevelflag() != null
						&& game.getGameslevelflag().equals("1")) {
					scoreBtn.setText("已评");
				}
				if (game.getReportflag() != null
						&& game.getReportflag().equals("1")) {
					tv_report_title.setText("已举报");
				}
				if (game.getPic() != null && !game.getPic().isEmpty()) {
					// Image loading errors are swallowed so that a bad picture does not stop the
					// rest of the header from filling.
					try {
						ImageLoader.getInstance().displayImage(game.getPic(),
								gamePicImage, null, null);
					} catch (Exception e) {
					}

				}

				if (game.getGtypen() != null) {
					tv_app_type.setText(game.getGtypen());
				} else {
					tv_app_type.setText("未分类");
				}
				tvTitle.setText(game.getGname());
				tv_app_title.setText(game.getGname());

				// 在玩人数
				try {
					// A numeric count is formatted by Util.saven. A non-numeric count falls back
					// to the raw text placed in the format string.
					int num = Integer.valueOf(game.getNum());
					tv_app_notice.setText(Util.saven(num) + "人在玩");
				} catch (Exception e) {
					tv_app_notice.setText(String.format(
					getString(R.string.game_play_count_text), game.getNum()));
				}
				// 大小
				tv_app_size.setText(String.format(
						getString(R.string.game_size_text), game.getGsize()));

				chili_ratingbar.setRating(Util.getScore(game.getScore()));

				// The box follows the stored record. Checking it fires the listener, but hasRecord
				// is already true there, so nothing is inserted or reported a second time.
				collectedCB.setChecked(myCollectedDBHelper.hasRecord(game.getId()));
				
   				// Moves the indicator to the first tab. The indicator forwards this to its
   				// listener, this activity, so onPageSelected(0) runs and the detail tab
   				// initializes with the loaded data.
   				indicator.onPageSelected(0);
				// Redraws the download bar through the handler and refreshes the detail tab.
				onReflush();

			} else {
				// With an empty game list, the body and bottom bar are hidden, and changeEmptyView
				// chooses between the failure layout and hiding the empty view.
				body_layout.setVisibility(View.INVISIBLE);
				bottom_layout.setVisibility(View.INVISIBLE);
				line_view.setVisibility(View.INVISIBLE);
				changeEmptyView();
				tvTitle.setText("游戏详情");
			}
		}
	}

	public BaseManager getBaseManager() {
		return mManager;
	}

	public String getGid() {
		return gid;
	}

	public int getConvertPage() {
		return convertpage;
	}

	public Game getGame() {
		return game;
	}

	/**
	 * Needs a stored detail reply, since gameResponse is null until the first success.
	 */
	public ArrayList<Picture> getPiclist() {
		return gameResponse.getPiclist();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.shareImage:
			if (game != null) {
				Util.showShare(this, game.getGname());
				// shareComplete is called as soon as showShare returns.
				shareComplete();
			}
			break;
		case R.id.downProgress:
			if (game != null) {
				// An installed package is launched instead of downloaded.
				if (Util.isAppInstalled(mContext, game.getPakg())) {
					Util.RunAppPackname(mContext, game.getPakg());
				} else {
					List<DownloadManager.DownloadTask> tasks = mDownloadManager
							.getDownloadTask();
					boolean isInTask = false;
					// Only the first task with the same package is acted on, because the break
					// after the switch leaves the loop.
					for (DownloadManager.DownloadTask task : tasks) {
						if (task.downloadInfo.pkg.equals(game.getPakg())) {
							isInTask = true;
							// Each status leads to the next action: downloading pauses, paused and
							// error resume, finished installs the file, and cancelled calls
							// cancel.
							switch (task.downloadThread.getStatus()) {
							case DownloadThread.DOWNLOADING: // 下载中
								task.downloadThread.pause();
								break;
							case DownloadThread.PAUSED: // 已暂停
								task.downloadThread.resume();
								break;
							case DownloadThread.FINISHED: // 已下载完成
								// The path is the download folder plus the file name taken from
								// the task's URL. It is the same folder a new DownloadInfo is
								// given below.
								String filePath = Constants.DOWNLOAD_PATH
										+ Util.getFileNameFromUrl(task.downloadInfo.url);
								Util.installApk(mContext, filePath);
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

					}
					// With no task for this package, a new task is built from the game's URL,
					// size, name, package, picture and id together with the application callback,
					// then added to the download manager.
					if (!isInTask) {
						IDownloadCallback callback = XLJApplication
								.getCallback();
						MLog.e("callback", "callback = " + callback);
						downloadInfo = new DownloadInfo(game.getGurl(),
								Constants.DOWNLOAD_PATH, Util.getSize(game
										.getGsize()), game.getGname(),
								game.getPakg(), game.getPic(), game.getId(),
								"11", callback);
						// The download-start push statistic is sent for each new task when type is
						// 1.
						if (type == 1) {
							mManager.PushStatistic(this, "140", pushid, "3", this);
						}
						downloadThread = new DownloadThread(mDownloadManager,
								downloadInfo);
						// The new task is also kept in the task field, which refreshUi later
						// overwrites with the task it finds.
						task = new DownloadManager.DownloadTask(downloadThread, downloadInfo);
						mDownloadManager.addTask(task, mContext, true);
					}

				}
			}
			break;
		case R.id.tv_report_title:
			// A game that was already reported shows a toast and stops. Otherwise the report
			// dialog opens for the current gid.
			if(game != null && "1".equals(game.getReportflag())){
				Toast.makeText(GameDetailActivity.this, "您已经对该游戏进行过举报!", Toast.LENGTH_SHORT).show();
				return;
			}
			new ReportDialog(mContext, getGid()).showDialog();
			break;
		case R.id.scoreBtn:
			// A game that was already rated shows a toast and stops. Otherwise the rating dialog
			// opens.
			if(game != null && "1".equals(game.getGameslevelflag())){
				Toast.makeText(GameDetailActivity.this, "您已经对该游戏进行过评价!", Toast.LENGTH_SHORT).show();
				return;
			}
			final AppraiseDialog appraiseDialog = new AppraiseDialog(mContext);
			appraiseDialog.show();
			break;
		case R.id.btn_refresh:
			// Returns to the loading state before initData requests again. The reply, through
			// update, hides or restores these views.
			emptyView.setVisibility(View.VISIBLE);
			loadfaultLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			initData();
			break;
		}
	}

	/**
	 * Reports the share task only when both sid and sign are stored. If either is missing, nothing
	 * is sent.
	 */
	public void shareComplete() {
		String sid = PreferencesUtils.getInstance().getStringValue(
				mContext, "sid", "");
		String sign = PreferencesUtils.getInstance().getStringValue(
				mContext, "sign", "");
		if (sign != null && !sign.isEmpty() && sid != null && !sid.isEmpty()) {
			mManager.getDoTask(mContext, "208", sign, sid, "4", Util
					.getImei(mContext), this);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * An inner dialog, so it reaches the activity's manager and gid. The chosen rating is held in
	 * score and is sent only from the confirm button.
	 */
	public class AppraiseDialog extends Dialog implements
			View.OnClickListener, RatingBar.OnRatingBarChangeListener {

		private RatingBar appraiseRatingbar;
		private TextView appraiseScore;
		private TextView appraiseTips;
		private Button sureBtn;
		private Button cancelBtn;
		/**
		 * Stays 0 until the bar reports a rating, and a score of 0 blocks the confirm button.
		 */
		private int score = 0;

		public AppraiseDialog(Context context) {
			super(context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The title feature must be requested before setContentView, so this order is
			// required.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_appraise);
			setDialogAttributes();
			initDialogView();
		}

		public void setDialogAttributes() {
			Window dialogWindow = getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager m = (WindowManager) GameDetailActivity.this.getSystemService(Context.WINDOW_SERVICE);

			lp.gravity = Gravity.CENTER;

			// Sized from the display. On a 1080 by 1920 portrait screen the height is
			// 1920/3+10=650 and the width is 1080-100=980.
			lp.height = m.getDefaultDisplay().getHeight() / 3 + 10; // 高度
			lp.width = m.getDefaultDisplay().getWidth() - 100; // 宽度
			dialogWindow.setAttributes(lp);
			// A transparent window background, so only the layout's own drawing shows.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}

		private void initDialogView() {
			appraiseRatingbar = (RatingBar) findViewById(R.id.appraiseRatingbar);
			appraiseScore = (TextView) findViewById(R.id.appraiseScore);
			appraiseTips = (TextView) findViewById(R.id.appraiseTips);

			sureBtn = (Button) findViewById(R.id.sureBtn);
			sureBtn.setOnClickListener(this);
			cancelBtn = (Button) findViewById(R.id.cancelBtn);
			cancelBtn.setOnClickListener(this);
			appraiseRatingbar.setOnRatingBarChangeListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancelBtn:
				if (isShowing()) {
					dismiss();
				}
				break;
			case R.id.sureBtn:
				// A rating must be chosen first. After the request is sent, the dialog closes.
				if (score != 0) {
					MyRaiseRequest();
					dismiss();
				} else {
					GToast.show(GameDetailActivity.this.mContext, "请先对本游戏进行评分");
				}
				break;
			}
		}

		private void MyRaiseRequest() {
			// The rating goes out as decimal text, so score 4 is sent as 4. The reply reaches
			// update as a RaiseResponse.
			mManager.Raise(GameDetailActivity.this, "111", gid,
					Util.getImei(GameDetailActivity.this.mContext), score + "",
					(Observer) GameDetailActivity.this.mContext);
			String sign = Util.getPfData(GameDetailActivity.this.mContext,
					"sign");
			String sid = Util.getPfData(GameDetailActivity.this.mContext,
					"sid");
			// The rating task is reported only when sign and sid are both stored.
			if (sign != null && !sign.isEmpty() && sid != null && !sid.isEmpty()) {
				mManager.getDoTask(GameDetailActivity.this.mContext, "208", sign, sid, "3",
						Util.getImei(GameDetailActivity.this.mContext),
						(Observer) GameDetailActivity.this.mContext);
			}
		}

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Both labels are cleared first, so a score outside 1 to 5, such as 0, matches no case
			// and leaves them blank.
			score = (int) Util.round(rating, 0);
			appraiseScore.setText("");
			appraiseTips.setText("");
			switch (score) {
			case 1:
				appraiseScore.setText("1分");
				appraiseTips.setText("很差");
				break;
			case 2:
				appraiseScore.setText("2分");
				appraiseTips.setText("不好");
				break;
			case 3:
				appraiseScore.setText("3分");
				appraiseTips.setText("一般");
				break;
			case 4:
				appraiseScore.setText("4分");
				appraiseTips.setText("不错");
				break;
			case 5:
				appraiseScore.setText("5分");
				appraiseTips.setText("很好");
				break;
			}

		}
	}

	/**
	 * Pages come straight from fragments, so the tab count grows as reflushUI appends tabs.
	 */
	class GameDetailPageAdapter extends FragmentPagerAdapter {

		public GameDetailPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment page = null;
			// An existing non-null fragment is returned as is.
			if (fragments.size() > position) {
				page = fragments.get(position);
				if (page != null) {
					return page;
				}
			}

			// For a position past the end of the list, the list is padded with nulls until the
			// position is a valid index, and null is returned. For example, with one fragment and
			// position 2, entries 1 and 2 become null. The padding also raises getCount.
			while ((position) >= fragments.size()) {
				fragments.add(null);
			}
			return page;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title follows the fragment's type, not its position. A null or unknown entry
			// gets the detail title.
			Fragment mFragment = fragments.get(position);
			if (mFragment instanceof GameDetailTabFragment) {
				return CONTENT[0];
			} else if (mFragment instanceof GameGiftTabFragment) {
				return CONTENT[3];
			} else if (mFragment instanceof GameActivityTabFragment) {
				return CONTENT[4];
			} else {
				return CONTENT[0];
			}
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Before the first detail reply, page changes do nothing. After it, selecting the detail
		// tab runs its initData again.
		if(gameResponse!=null){
		Fragment fragment = fragments.get(position);
		if (fragment instanceof GameDetailTabFragment) {
			((GameDetailTabFragment) fragment).initData();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onReflush() {
		// Message 0 makes the handler run refreshUi on the UI thread.
		mHandler.sendEmptyMessage(0);
		if (fragment0 != null) {
			fragment0.onBaseReflush();
		}
	}
	
	/**
	 * Only the label text changes, and the progress stays as refreshUi left it. A missing or empty
	 * package leaves the label untouched.
	 */
	private void refreshString() {
		if (game != null) {
			if (game.getPakg() != null && !TextUtils.isEmpty(game.getPakg())) {
				if (Util.isAppInstalled(mContext, game.getPakg())) {
					downLable.setText(getString(R.string.down_play));
				} else {
					downLable.setText(getString(R.string.btn_download_text));
				}
			}
		}
	}

	/**
	 * This runs only from the handler. Status codes: 0 downloading shows the percent, 1 paused, 4
	 * retry, 2 finished, 3 reset, -1 waiting. When no task matches the package, task is
	 * cleared and the download label shown.
	 */
	private void refreshUi() {
		// An installed package shows the play label, and the task search is skipped.
		if (game != null) {
			if (Util.isAppInstalled(mContext, game.getPakg())) {
				downLable.setText(R.string.play_rightnow_str);
			} else {
				List<DownloadManager.DownloadTask> tasks = mDownloadManager.getDownloadTask();
				// task is cleared before the search, so a task the manager no longer lists stops
				// driving the bar.
				task = null;
				for (DownloadManager.DownloadTask myTask : tasks) {
					if (myTask.downloadInfo.pkg.equals(game.getPakg())) {
						task = myTask;
						break;
					}
				}
				if (task != null) {
					int status = task.downloadThread.getStatus();
					switch (status) {
					// getProgress is cast to int for both the bar and the percent text.
					case DownloadThread.DOWNLOADING:
						downProgress.setProgress((int) task.downloadThread
								.getProgress());
						downLable.setText((int) task.downloadThread
								.getProgress() + "%");
						break;
					case DownloadThread.PAUSED:
						downProgress.setProgress((int) task.downloadThread
								.getProgress());
						downLable.setText(getString(R.string.down_goon));
						break;
					case DownloadThread.ERROR:
						downProgress.setProgress(0);
						downLable.setText(getString(R.string.down_try));
						break;
					case DownloadThread.FINISHED:
						downProgress.setProgress(100);
						downLable.setText(getString(R.string.down_install));
						// The finish statistic is sent once per activity, guarded by onlypush.
						if (type == 1 && !onlypush) {
							mManager.PushStatistic(mContext,
									"140", pushid, "4", this);
							onlypush = true;
						}
						break;
					case DownloadThread.CANCELLED:
						downProgress.setProgress(0);
						downLable.setText(getString(R.string.btn_download_text));
						break;
					case DownloadThread.START:
						downProgress.setProgress(0);
						downLable.setText(getString(R.string.down_wait));
						break;

					}
				} else {
					downProgress.setProgress(0);
					downLable.setText(getString(R.string.btn_download_text));
				}
			}

		}
	}

	@Override
	public void updatePackage(boolean isAdded, String packageName) {
		// Only the current game's package updates the label, through message 1. The detail tab is
		// refreshed for any package.
		if (game != null && packageName.equals(game.getPakg())) {
			mHandler.sendEmptyMessage(1);
		}

		if (fragment0 != null) {
			fragment0.onBaseReflush();
		}
		// 自删除文件(安装成功时候)
		Util.aotoDeleteFileAfterInstalled(mContext, isAdded, mDownloadManager,
				packageName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MLog.e("GameDetailActivity", "onDestroy");
	}

	@Override
	protected void onStop() {
		super.onStop();
		MLog.e("GameDetailActivity", "onStop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MLog.e("GameDetailActivity", "onResume");
		// Posting message 0 redraws the download bar with any progress made while the activity was
		// paused.
		mHandler.sendEmptyMessage(0);
		// Both analytics agents are resumed here and paused in onPause, which keeps their session
		// calls paired.
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MLog.e("GameDetailActivity", "onPause");
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

}
