/*
 * Runs the home screen, which requests home data, a floating "touch me" entry and a task reward
 * through mManager and receives every reply in update(). A successful home reply fills the
 * carousel, the recommended ListView and a horizontal new-game strip, all inside a header view
 * placed above the list. Download progress arrives through onReflush, is throttled and posted to
 * MyHandler, and the handler then refreshes the adapters and the carousel's progress bars on its
 * own thread. After each home reply, isFirstOpen compares the stored version code with the
 * installed one and may request a first-open popup; a popup that fails to show is retried through
 * the handler. The list's scroll offset is rebuilt from recorded row heights and reported to the
 * parent MainActivity.
 */
package com.calvario.appmarket.client.module.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.AddlistItem;
import com.calvario.appmarket.bean.ClistItem;
import com.calvario.appmarket.bean.FirstOpenGameBean;
import com.calvario.appmarket.bean.NewGameItem;
import com.calvario.appmarket.client.main.BaseActivity;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.dialog.FirstRecommendPop;
import com.calvario.appmarket.client.module.game.ClassifyDetailActivity;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.game.VariousActivity;
import com.calvario.appmarket.client.module.game.VariousDetailActivity;
import com.calvario.appmarket.client.module.home.adapter.HomeNewGameAdapter;
import com.calvario.appmarket.client.module.home.adapter.HomeRecommendAdapter;
import com.calvario.appmarket.client.module.onlinegame.NetGameGiftActivity;
import com.calvario.appmarket.client.ui.AdWheelView;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.FirstOpenRecommendResponse;
import com.calvario.appmarket.httpclient.response.GetDoTaskResponse;
import com.calvario.appmarket.httpclient.response.HomeTouchMeResponse;
import com.calvario.appmarket.httpclient.response.NewHomeResponse;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, IDownCallback,
		AdWheelView.OnWheelClickListener, AdWheelView.OnButtonClickListener {
	/**
	 * The header view sits at position 0, so list row n maps to list index n - 1.
	 */
	private ListView gameHeadlineListView;
	private HomeRecommendAdapter gameListAdapter;
	private HomeNewGameAdapter newGameAdapter;
	private RecyclerView rl_newgame;
	private Button bt_showmore;
	private View emptyView;
	private View loadfaultLayout;
	private View loadingLayout;
	private Button btnRefresh;
	private ImageView iv_floatbutton;
	private AdWheelView mWheelView;
	/**
	 * Set to true only while the list's scroll state is idle; onReflush drops progress updates
	 * while it is false.
	 */
	private boolean flush = true;
	/**
	 * Copy of the last non-empty carousel data; onWheelClick reads it by carousel position.
	 */
	private List<AddlistItem> carousels = new ArrayList<AddlistItem>();
	/**
	 * Each successful home reply appends to this list; nothing in this class clears it.
	 */
	private List<ClistItem> list = new ArrayList<ClistItem>();
	private List<NewGameItem> newGamelist = new ArrayList<NewGameItem>();
	/**
	 * Created at construction, so its messages run on the thread that built the activity.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private PreferencesUtils preferencesUtils;
	private List<FirstOpenGameBean> firstOpenList = new ArrayList<FirstOpenGameBean>();
	/**
	 * Assigned in isFirstOpen, which runs before the first-open request that later leads to its
	 * use in update.
	 */
	private PreferencesUtils mSPUtils;
	/**
	 * Installed version code read in isFirstOpen; it stays 0 if the lookup fails. It is stored
	 * under "is_first_open" after the popup step.
	 */
	private int versionCode = 0;
	/**
	 * Counts showPop failures across all calls and is never reset.
	 */
	int mCount = 0;
	/**
	 * Time of the last progress update passed to the handler; it starts at construction.
	 */
	long startTime = new Date().getTime();
	/**
	 * Last touch-me reply. The float button becomes visible only after this field is set, so the
	 * click handler can read it.
	 */
	private HomeTouchMeResponse re;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before the download manager and getData use it.
		mContext = this;
		mDownloadManager = DownloadManager.getInstance(getApplication(),
				mContext);
		setContentView(R.layout.fragment_main);
		preferencesUtils = PreferencesUtils.getInstance();
		// Sends the requests; the replies come back later through update.
		getData();
		// Maximum parallel downloads, taken from the "downloadmax" preference and 3 when unset.
		mDownloadManager.setMax(preferencesUtils.getIntValue(mContext,
				"downloadmax", 3));
		UmengUpdateAgent.setDefault();
		// Asks the Umeng update agent to check for an app update silently.
		UmengUpdateAgent.silentUpdate(this);
		MLog.e("HomeActivity   onCreate");
	}

	@Override
	protected void initView() {
		// Inflated without a parent because it is added to the ListView as a header below.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.list_head, null);
		bt_showmore = (Button) view.findViewById(R.id.bt_showmore);
		bt_showmore.setOnClickListener(this);
		rl_newgame = (RecyclerView) view.findViewById(R.id.rl_newgame);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		// Horizontal layout makes the new-game strip scroll sideways inside the vertical list's
		// header.
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rl_newgame.setLayoutManager(linearLayoutManager);
		rl_newgame.setHasFixedSize(true);
		newGameAdapter = new HomeNewGameAdapter(mContext, newGamelist,
				mDownloadManager);
		newGameAdapter.setOnItemClickLitener(new HomeNewGameAdapter.OnItemClickLitener() {
			
			@Override
			public void onItemClick(View view, int position) {
				Bundle bundle = new Bundle();
				// Opens game detail for the tapped new game, with convertpage 3 as the entry
				// marker.
				bundle.putString("gid", newGamelist.get(position)
						.getGid());
				bundle.putInt("convertpage", 3);
				Util.startActivity(HomeActivity.this, GameDetailActivity.class, bundle);
			}
		});
		rl_newgame.setAdapter(newGameAdapter);

		mWheelView = (AdWheelView) view.findViewById(R.id.wheelview);
		mWheelView.setOnButtonClickListener(this);
		ImageView iv_first = (ImageView) view.findViewById(R.id.iv_first);
		ImageView iv_special = (ImageView) view.findViewById(R.id.iv_special);
		ImageView iv_gift_home = (ImageView) view.findViewById(R.id.iv_gift_home);
		ImageView iv_activity = (ImageView) view.findViewById(R.id.iv_activity);
		iv_first.setOnClickListener(this);
		iv_special.setOnClickListener(this);
		iv_gift_home.setOnClickListener(this);
		iv_activity.setOnClickListener(this);
		mWheelView.setOnWheelClickListener(this);

		gameHeadlineListView = (ListView) findViewById(R.id.listview_main_game);
		iv_floatbutton = (ImageView) findViewById(R.id.iv_floatbutton);
		iv_floatbutton.setOnClickListener(this);
		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);
		
		// The ListView shows emptyView while the adapter has no rows; changeEmptyView then
		// switches between the loading and failure layouts.
		gameHeadlineListView.setEmptyView(emptyView);
		gameHeadlineListView.addHeaderView(view);
		gameHeadlineListView.setOnItemClickListener(this);

		gameListAdapter = new HomeRecommendAdapter(mContext, list,
				mDownloadManager);
		gameHeadlineListView.setAdapter(gameListAdapter);
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Per the Universal Image Loader signature, image loading keeps running during a normal
		// scroll and pauses during a fling.
		gameHeadlineListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true) {
			// Maps each position to the height and top that its row had when it was the first
			// visible child.
			private SparseArray<ItemRecod> recordSp = new SparseArray<ItemRecod>(0);
			private int mCurrentfirstVisibleItem = 0;
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				
				mCurrentfirstVisibleItem = firstVisibleItem;
				View firstView = view.getChildAt(0);
				
				if (null != firstView) {
					// An existing record is reused, so a position's record always holds its latest
					// height and top.
					ItemRecod itemRecord = recordSp.get(firstVisibleItem);
					if (null == itemRecord) {
						itemRecord = new ItemRecod();
					}
					itemRecord.height = firstView.getHeight();
					itemRecord.top = firstView.getTop();
					recordSp.append(firstVisibleItem, itemRecord);
				}
				((MainActivity)getParent()).onScrollChanged(getScrollY());
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				// A progress refresh would rebuild rows mid-scroll, so refreshes are allowed only
				// when the list is idle.
				if (SCROLL_STATE_IDLE == scrollState) {
					flush = true;
				} else {
					flush = false;
				}
			}

			// Sums the recorded heights of every position above the first visible one, then
			// subtracts that row's top. Example: positions 0 and 1 recorded 300 and 120 px, and
			// position 2 is first with top -40, giving 420 + 40 = 460. A position skipped during a
			// fast fling has no record, and the swallowed exception makes it count as 0.
			private int getScrollY() {
				int height = 0;
				for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
					ItemRecod itemRecod = recordSp.get(i);
					try {
						height += itemRecod.height;
						
					} catch (Exception e) {
					}
				}
				// A first visible position with no record yet is treated as top 0.
				ItemRecod itemRecod = recordSp.get(mCurrentfirstVisibleItem);
				if (null == itemRecod) {
					itemRecod = new ItemRecod();
				}
				return height - itemRecod.top;
			}
			
			class ItemRecod {
				int height = 0;
				int top = 0;
			}
		});
	}

	private void getData() {
		// Home and touch-me requests are always sent; the task request below needs both a stored
		// sid and a stored sign.
		mManager.getHome(mContext, this);
		mManager.getTouchMe(mContext, "1", this);
		String sign = preferencesUtils.getStringValue(mContext, "sign", "");
		String sid = preferencesUtils.getStringValue(mContext, "sid", "");
		
		if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(sign)) {
			mManager.getDoTask(mContext, "208", sign, sid, "5", Util.getImei(mContext), this);
		}
	}

	/**
	 * Runs for handler message 2 with one download's info. The recommend adapter is always
	 * refreshed, the new-game adapter only when that package appears in newGamelist, and then the
	 * carousel's bar and label for the package, if the wheel holds both, are set from each
	 * matching download task.
	 */
	@SuppressLint("NewApi") private void refreshOne(DownloadInfo info) {
		if (gameListAdapter != null) {
			gameListAdapter.notifyDataSetChanged();
		}
		if (newGameAdapter != null) {
			boolean isInNewGame = false;
			for (NewGameItem item : newGamelist) {
				if (info.pkg.equals(item.getPakg())) {
					isInNewGame = true;
				}
			}
			if (isInNewGame) {
				newGameAdapter.notifyDataSetChanged();
			}
		}
		if (mWheelView != null) {
			ProgressBar pb_downProgress = mWheelView.progressMap
					.get(info.pkg);
			TextView tv_downLable = mWheelView.textViewMap.get(info.pkg);
			if (pb_downProgress != null && tv_downLable != null) {
				List<DownloadManager.DownloadTask> list = mDownloadManager.getDownloadTask();
				for (int j = 0; j < list.size(); j++) {
					DownloadManager.DownloadTask task = list.get(j);
					if (task.downloadInfo.pkg.equals(info.pkg)) {
						// setBackground needs a newer API level, which the NewApi suppression on
						// this method allows.
						tv_downLable.setBackground(null);
						pb_downProgress.setVisibility(View.VISIBLE);
						// The bar first shows the thread's progress; START and CANCELLED then
						// reset it to 0.
						pb_downProgress.setProgress((int) task.downloadThread
								.getProgress());
						int status = task.downloadThread.getStatus();
						
						// The label follows the thread state: wait, percentage, continue, 0%,
						// install or retry. A finished download also hides the bar.
						switch (status) {
						case DownloadThread.START:
							pb_downProgress.setProgress(0);
							tv_downLable
									.setText(mContext
											.getResources()
											.getString(R.string.down_wait));
							break;

						case DownloadThread.DOWNLOADING:

							tv_downLable.setText(((int) task.downloadThread
									.getProgress()) + "%");

							break;

						case DownloadThread.PAUSED:

							tv_downLable.setText(mContext.getResources()
									.getString(R.string.down_goon));

							break;

						case DownloadThread.CANCELLED:
							pb_downProgress.setProgress(0);
							tv_downLable.setText("0%");

							break;

						case DownloadThread.FINISHED:

							tv_downLable.setText(mContext.getResources()
									.getString(R.string.down_install));
							pb_downProgress.setVisibility(View.GONE);

							break;
							
						case DownloadThread.ERROR:
							tv_downLable.setText("0%");
							tv_downLable.setText(mContext.getResources()
									.getString(R.string.down_try));

							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Runs for handler message 1, after onResume and package changes. Every package held by the
	 * carousel maps is updated, and packages with no download task get a play or download label
	 * depending on whether the app is installed.
	 */
	private void refreshAll() {
		if (gameListAdapter != null) {
			gameListAdapter.notifyDataSetChanged();
		}
		if (newGameAdapter != null) {
			newGameAdapter.notifyDataSetChanged();
		}
		if (mWheelView != null && mWheelView.progressMap.size() > 0) {
			MLog.e("zhengbo", "" + mWheelView.progressMap.size());
			Iterator<Map.Entry<String, ProgressBar>> iter = mWheelView.progressMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ProgressBar> entry = iter.next();
				String pkg = entry.getKey();
				ProgressBar pb_downProgress = mWheelView.progressMap.get(pkg);
				TextView tv_downLable = mWheelView.textViewMap.get(pkg);
				if (pb_downProgress != null && tv_downLable != null) {
					boolean isIntask = false;
					// The task list is read again for each carousel package.
					List<DownloadManager.DownloadTask> list = mDownloadManager
							.getDownloadTask();
					for (int j = 0; j < list.size(); j++) {
						DownloadManager.DownloadTask task = list.get(j);
						if (task.downloadInfo.pkg.equals(pkg)) {
							isIntask = true;
							pb_downProgress.setVisibility(View.VISIBLE);
							pb_downProgress
									.setProgress((int) task.downloadThread
											.getProgress());
							int status = task.downloadThread.getStatus();
							switch (status) {
							case DownloadThread.START:
								pb_downProgress.setProgress(0);
								tv_downLable.setText(mContext.getResources()
										.getString(R.string.down_wait));
								break;

							case DownloadThread.DOWNLOADING:

								tv_downLable
										.setText(((int) task.downloadThread
												.getProgress()) + "%");

								break;

							case DownloadThread.PAUSED:

								tv_downLable.setText(mContext.getResources()
										.getString(R.string.down_goon));

								break;

							case DownloadThread.CANCELLED:
								pb_downProgress.setProgress(0);
								tv_downLable.setText("0%");

								break;

							// Restores the orange background that refreshOne clears when it takes
							// over a label.
							case DownloadThread.FINISHED:
								tv_downLable
										.setBackgroundResource(R.drawable.button_orange_select);
								tv_downLable.setText(mContext.getResources()
										.getString(R.string.down_install));
								pb_downProgress.setVisibility(View.GONE);

								break;
								
							case DownloadThread.ERROR:

								tv_downLable.setText("0%");
								tv_downLable.setText(mContext.getResources()
										.getString(R.string.down_try));

								break;
							}
						}
					}
					// No task matched, so the label shows install state. The fixed text in the
					// else branch is the plain download label.
					if (!isIntask) {
						if (Util.isAppInstalled(mContext, pkg)) {
							tv_downLable.setText(mContext.getResources()
									.getString(R.string.down_play));
							pb_downProgress.setVisibility(View.GONE);
							tv_downLable
									.setBackgroundResource(R.drawable.button_orange_select);
						} else {
							tv_downLable.setText("下载");
							tv_downLable
									.setBackgroundResource(R.drawable.button_orange_select);
							pb_downProgress.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header, so a tap on it does nothing.
		if (0 == position) {  //headview
			
		} else {
			Bundle bundle = new Bundle();
			ClistItem item = list.get(position-1);
			String type = item.getType();
			// Type "1" opens game detail for the first game in the row. Any other type opens the
			// collection detail by row id, with the row info as its title.
			if ("1".equals(type)) {// 单游戏
				bundle.putString("gid", list.get(position - 1)
						.getGamelist().get(0).getId());
				bundle.putInt("convertpage", 3);
				Util.startActivity(this, GameDetailActivity.class, bundle);
			} else {// 综合
				bundle.putString("gsid", list.get(position - 1)
						.getId());
				bundle.putString("typename", list.get(position - 1)
						.getInfo());
				bundle.putInt("varioustype", 3);
				Util.startActivity(this, VariousDetailActivity.class, bundle);
			}
		}
	}

	/**
	 * Callback for every request sent with this activity as observer. A reply is handled only when
	 * it is non-null and errorCode is 0, and is then dispatched by its type. A failed home reply
	 * only updates the empty view.
	 */
	@SuppressLint("NewApi") @Override
	public void update(Observable observable, BaseResponse response) {
		if (response != null && response.errorCode == 0) {
			if (response instanceof NewHomeResponse) {
				NewHomeResponse r = (NewHomeResponse) response;
				List<AddlistItem> add = r.getAddlist();
				// A non-null carousel list, even an empty one, rebuilds the wheel.
				if (add != null) {
					setUpWheelView(add, mDownloadManager);
				}
				if (r.getClist() != null) {
					list.addAll(r.getClist());
				}
				// Adapters are notified even when no new rows arrived, so the list always reflects
				// the current data.
				gameListAdapter.notifyDataSetChanged();
				if (r.getNewgame() != null) {
					newGamelist.addAll(r.getNewgame());
				}
				newGameAdapter.notifyDataSetChanged();
				// Every successful home reply checks again whether to show the first-open popup.
				isFirstOpen();
				changeEmptyView();
			} else if (response instanceof GetDoTaskResponse) {
				final GetDoTaskResponse dotask = (GetDoTaskResponse) response;
				// A toast appears only for mycode 0 with a non-empty message other than "sign
				// error".
				if (dotask.getMycode() == 0
						&& dotask.getMsg() != null
						&& !dotask.getMsg().isEmpty() 
						&& !"sign error".equals(dotask.getMsg())) {
					Toast.makeText(mContext, dotask.getMsg() + "", Toast.LENGTH_SHORT).show();
				} 
			} else if (response instanceof FirstOpenRecommendResponse) {
				FirstOpenRecommendResponse f = (FirstOpenRecommendResponse) response;
				if (f != null && f.getFirstRecommends() != null
						&& f.getFirstRecommends().size() > 0) {
					firstOpenList = f.getFirstRecommends();
					if (firstOpenList != null && firstOpenList.size() > 0) {
						// showPop returns 1 only on its fifth failure. In every other case,
						// including a failure that queued a retry, the current versionCode is
						// stored, so isFirstOpen stops requesting the popup for this version.
						int flag = showPop();
						if (flag == 0) {
							mSPUtils.saveSharedPreferences(mContext,
									"is_first_open", versionCode);
						}
					}
				}
			} else if (response instanceof HomeTouchMeResponse) {
				re = (HomeTouchMeResponse) response;
				if (re.getRelevance()!=null && !re.getRelevance().isEmpty()) {
					createFloatView(re);
				}
			}
		} else {
			// An error reply for the home request shows the failure layout if no rows are loaded.
			if (response instanceof NewHomeResponse) {
				changeEmptyView();
			}
		}
	}
	private void createFloatView(HomeTouchMeResponse re2) {
		// The button stays hidden unless the reply carries a non-empty icon URL, which Universal
		// Image Loader then loads into it.
		if (re2.getFicon()!=null && !TextUtils.isEmpty(re2.getFicon())) {
			if (iv_floatbutton != null) {
				iv_floatbutton.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(re2.getFicon(), iv_floatbutton, null, null);
			}
		}
		
	}

	/**
	 * Example: the stored value defaults to 0, so with installed version 12 the request is sent.
	 * Once 12 is stored, later launches skip it until the version changes. Even when the versions
	 * differ, the request is sent only on Wi-Fi.
	 */
	private void isFirstOpen() {
		try {
			versionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mSPUtils = PreferencesUtils.getInstance();
		int oldVersionCode = mSPUtils.getIntValue(mContext, "is_first_open", 0);
		MLog.e("oldVersionCode=" + oldVersionCode + "   versionCode=" + versionCode);
		if (versionCode != oldVersionCode) {
			if (Util.isWifi(mContext)) {
				mManager.getFirstOpenRecommend(mContext,"147", this);// 获取首次安装应用信息
			}
		}
	}

	/**
	 * A failed show is tried again 3 seconds later through mHandler (message 4), so the main
	 * thread does not wait. mCount counts failures across calls, and flag becomes 1 in the call
	 * where mCount reaches 5.
	 */
	private int showPop() {
		int flag = 0;
		try {
			// Anchors the popup at the bottom centre of the homelayout view.
			new FirstRecommendPop(this, firstOpenList).showAtLocation(
					(View) findViewById(R.id.homelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			mCount++;
			if (mCount == 5) {
				flag = 1;
			} else {
				mHandler.sendEmptyMessageDelayed(4, 3000);
			}
		}
		return flag;
	}

	/**
	 * The wheel is always cleared and restarted. carousels is replaced only by a non-empty list,
	 * so an empty reply keeps the previous click data.
	 */
	private void setUpWheelView(List<AddlistItem> list,
			DownloadManager manager) {
		if (list != null) {
			mWheelView.clear();
			if (list.size() > 0) {
				carousels.clear();
				carousels.addAll(list);
				mWheelView.addWheel(list, manager);
			}
			mWheelView.start();
		}
	}

	private void changeEmptyView() {
		// With no rows the failure layout replaces the loading one; otherwise the whole empty view
		// is hidden.
		if (list == null || list.isEmpty()) {
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_floatbutton:
			// Relevance must be numeric, or parseInt throws NumberFormatException. 1 opens game
			// detail with convertpage 14, 2 opens a category, 3 opens a collection with
			// varioustype 4, and other values do nothing.
			String relevlance = re.getRelevance();
			int type = Integer.parseInt(relevlance);
			switch (type) {
			case 1:
				Intent intent1 = new Intent(mContext, GameDetailActivity.class);
				intent1.putExtra("gid", re.getRid());
				intent1.putExtra("convertpage", 14);
				startActivity(intent1);
				break;
			case 2:
				Intent intent2 = new Intent(mContext, ClassifyDetailActivity.class);
				intent2.putExtra("gsid", re.getRid());
				intent2.putExtra("typename", "游戏分类");
				startActivity(intent2);
				break;
			case 3:
				Intent intent = new Intent(mContext, VariousDetailActivity.class);
				intent.putExtra("gsid", re.getRid());
				intent.putExtra("typename", "戳一戳");
				intent.putExtra("varioustype", 4);
				startActivity(intent);
				break;
			}
			break;
		case R.id.iv_first:
			Util.startActivity(mContext, FirstPublishActivity.class);
			break;
		case R.id.iv_special:
			Util.startActivity(mContext, VariousActivity.class);
			break;
		case R.id.iv_gift_home:
			Util.startActivity(mContext, NetGameGiftActivity.class);
			break;
		case R.id.iv_activity:
			Util.startActivity(mContext, HuoDongActivity.class);
			break;
		case R.id.bt_showmore:
			Util.startActivity(mContext, MoreNewGameActivity.class);
			break;
		// Returns the empty view to its loading state and sends all requests again.
		case R.id.btn_refresh:
			emptyView.setVisibility(View.VISIBLE);
			loadfaultLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			getData();
			break;
		}

	}

	@Override
	public void updatePackage(boolean isAdded, String packageName) {
		// Util handles the downloaded file for the package that was added or removed, then message
		// 1 refreshes every download label.
		Util.aotoDeleteFileAfterInstalled(mContext, isAdded, mDownloadManager,
				packageName);
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onReflush() {

	}

	@Override
	public void onReflush(DownloadInfo download) {
		// Updates are dropped, not queued. Example: with forwards at 1000 ms, an update at 1150 is
		// dropped and one at 1210 is sent. Infos with an empty package are also skipped.
		if (flush) {
			long now = new Date().getTime();
			// refresh at most once every 200 ms
			if (now - startTime >= 200L) {
				startTime = now;
				if (!download.pkg.isEmpty()) {
					Message msg = new Message();
					// Posting to the handler makes refreshOne run on the handler's thread, not on
					// the caller's thread.
					msg.obj = download;
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public void onWheelClick(int position, AddlistItem info) {
		Bundle bundle = new Bundle();
		int ntid = 1;
		try {
			// A position past the stored carousels returns without navigating.
			if (position >= carousels.size()) {
				return;
			}
			// A btype that cannot be parsed leaves ntid at 1 and opens game detail. 3 opens a
			// topic, 4 opens the burl page in WebActivity, and other values do nothing.
			ntid = Integer.valueOf(carousels.get(position).getBtype());
		} catch (Exception e) {
		}
		switch (ntid) {
		case 1:
			bundle.putString("gid", carousels.get(position).getBid());
			bundle.putInt("convertpage", 1);
			Util.startActivity(mContext, GameDetailActivity.class, bundle);
			break;
		case 3:
			Intent sintent = new Intent(mContext, VariousDetailActivity.class);
			sintent.putExtra("gsid", carousels.get(position).getBid());
			sintent.putExtra("typename", "专题详情");
			sintent.putExtra("varioustype", 5);
			startActivity(sintent);
			break;
		case 4:
			Intent hintent = new Intent(mContext, WebActivity.class);
			hintent.putExtra("url", carousels.get(position).getBurl());
			hintent.putExtra("typename", "活动详情");
			startActivity(hintent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back returns false without calling super, so this activity skips the default back
		// handling.
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}

		return false;

	}

	@SuppressLint("NewApi") @Override
	public void onResume() {
		super.onResume();
		// Refreshes all labels so downloads that changed while the screen was paused show their
		// current state.
		mHandler.sendEmptyMessage(1);
		// Analytics sessions are resumed here and paused in onPause.
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onButtonClick(AddlistItem wheel, ProgressBar pb,
			TextView tv_downLable) {
		// An installed app is launched instead of downloaded.
		if (!Util.isAppInstalled(mContext, wheel.getPakg())) {
			boolean isinTask = false;
			List<DownloadManager.DownloadTask> tasklist = mDownloadManager.getDownloadTask();
			Iterator<DownloadManager.DownloadTask> item = tasklist.iterator();
			while (item.hasNext()) {
				DownloadManager.DownloadTask task = item.next();
				if (task.downloadInfo.pkg.equals(wheel.getPakg())) {
					isinTask = true;
					// An existing task toggles by state: downloading pauses, paused or error
					// resumes, finished installs from DOWNLOAD_PATH plus the file name taken from
					// the URL, and cancelled is passed to the manager's cancel. START does
					// nothing.
					switch (task.downloadThread.getStatus()) {
					case DownloadThread.DOWNLOADING:

						task.downloadThread.pause();

						break;

					case DownloadThread.PAUSED:

						task.downloadThread.resume();

						break;

					case DownloadThread.FINISHED:
						Util.installApk(mContext, Constants.DOWNLOAD_PATH
								+ Util.getFileNameFromUrl(task.downloadInfo.url));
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
			if (!isinTask) {
				// With no matching task, a new download is built from the carousel item, with "1"
				// and the application callback. It is added through the manager and the bar
				// restarts at 0.
				DownloadInfo downloadInfo = new DownloadInfo(wheel.getBurl(),
						Constants.DOWNLOAD_PATH, Util.getSize(wheel.getGsize()),
						wheel.getName(), wheel.getPakg(), wheel.getIcon(),
						wheel.getBid(), "1",
						XLJApplication.getCallback());
				DownloadThread downloadThread = new DownloadThread(
						mDownloadManager, downloadInfo);
				DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(downloadThread,
						downloadInfo);
				mDownloadManager.addTask(task, mContext, true);
				pb.setProgress(0);
			}
		} else {
			Util.RunAppPackname(mContext, wheel.getPakg());
		}
		// The no-argument onReflush has an empty body here.
		onReflush();
	}

	/**
	 * Holds the activity through a WeakReference so that queued messages do not keep a finished
	 * activity alive. Message 1 runs refreshAll, 2 runs refreshOne with a DownloadInfo in obj, 3
	 * runs isFirstOpen and 4 shows the recommendation popup again. All of them run on the thread
	 * that created the handler.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<Context> reference;

		public MyHandler(Context context) {
			reference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			// The reference is typed Context, so the cast relies on the constructor receiving this
			// activity, as the field initializer does.
			HomeActivity activity = (HomeActivity) reference.get();
			if (activity != null) {
				switch (msg.what) {
				case 1:
					activity.refreshAll();
					break;
				case 2:
					DownloadInfo info = (DownloadInfo) msg.obj;
					activity.refreshOne(info);
					break;
				case 3:
					activity.isFirstOpen();
					break;
				case 4:
					activity.showPop();
					break;
				}
			}
		}
	}

}
