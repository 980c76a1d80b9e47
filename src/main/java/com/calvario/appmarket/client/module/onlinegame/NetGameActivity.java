/*
 * Shows the online-game screen: a list with a carousel header and an optional floating button,
 * both fed by two requests sent in getData. Responses arrive in update, which fills the carousel
 * and the two recommendation lists that the adapter shares by reference, or shows the floating
 * button. Download progress callbacks are throttled and turned into handler messages that refresh
 * the adapter, but only while the list is idle. Clicks on the floating button or on a carousel
 * item route by a numeric type to a game, category or mixed-collection detail screen.
 */
package com.calvario.appmarket.client.module.onlinegame;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.Carousel;
import com.calvario.appmarket.bean.Recommend;
import com.calvario.appmarket.client.main.BaseActivity;
import com.calvario.appmarket.client.main.IDownCallback;
import com.calvario.appmarket.client.module.game.ClassifyDetailActivity;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.game.VariousDetailActivity;
import com.calvario.appmarket.client.module.onlinegame.adapter.OlineRecommendAdapter;
import com.calvario.appmarket.client.ui.NetGameAdWheelView;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.HomeTouchMeResponse;
import com.calvario.appmarket.httpclient.response.NetGameResponse;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NetGameActivity extends BaseActivity implements View.OnClickListener,
		IDownCallback, NetGameAdWheelView.OnWheelClickListener {

	private ListView mListView;
	private View loadingLayout, loadfaultLayout, emptyView;
	private Button btnRefresh;
	private ImageView iv_floatbutton;
	private OlineRecommendAdapter mAdapter;
	private NetGameAdWheelView mWheelView;
	private List<Carousel> carousels = new ArrayList<Carousel>();// 广告数据

	/**
	 * Both lists are given to the adapter in initView and filled in place by update, so the
	 * adapter sees the new items once notified.
	 */
	private List<Recommend> hotRecommends = new ArrayList<Recommend>();
	private List<Recommend> boutiqueRecommends = new ArrayList<Recommend>();
	/**
	 * Set only by a successful floating-button response; the button's click handler reads it.
	 */
	private HomeTouchMeResponse touchMeResponse; // 悬浮球

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_netgame);
		// Data is requested as soon as the layout is set, and results come back through update.
		getData();
	}

	@Override
	protected void initView() {
		View mheadView = LayoutInflater.from(mContext).inflate(
				R.layout.net_game_head, null);
		mWheelView = (NetGameAdWheelView) mheadView.findViewById(R.id.wheelview);
		mWheelView.setOnWheelClickListener(this);
		mListView = (ListView) findViewById(R.id.listview_online_game);
		mListView.addHeaderView(mheadView);

		mAdapter = new OlineRecommendAdapter(mContext, hotRecommends,
				boutiqueRecommends, mDownloadManager);
		mListView.setAdapter(mAdapter);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// Image loading pauses during flings but not during touch scrolling. The listener also
		// records in flush whether the list is idle, which gates the progress refreshes in
		// onReflush.
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, false, true) {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					flush = true;
				} else {
					flush = false;
				}
			};
		};
		mListView.setOnScrollListener(listener);
		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);
		iv_floatbutton = (ImageView) findViewById(R.id.iv_floatbutton);
		iv_floatbutton.setOnClickListener(this);
	}

	private void getData() {
		mManager.getNetGame(mContext, this);
		mManager.getTouchMe(mContext, "2", this); // 悬浮球
	}

	@SuppressLint("NewApi")
	@Override
	public void update(Observable observable, BaseResponse response) {
		// A failed or null response only changes the views for the list request; a failed
		// floating-button request leaves the button hidden.
		if (response != null && response.errorCode == 0) {
			if (response instanceof NetGameResponse) {
				NetGameResponse netGameResponse = (NetGameResponse) response;
				if (netGameResponse.getCarousels() != null
						&& netGameResponse.getCarousels().size() > 0) {
					carousels.clear();
					carousels.addAll(netGameResponse.getCarousels());
					setUpWheelView(carousels);
				}

				if (netGameResponse.getRecommends() != null
						&& netGameResponse.getRecommends().size() > 0) {
					// Recommends whose rname equals the literal "热门网游" go to boutiqueRecommends,
					// and every other one goes to hotRecommends. Items are appended, not replacing
					// earlier contents.
					for (Recommend recommend : netGameResponse.getRecommends()) {
						if ("热门网游".equals(recommend.getRname())) {
							boutiqueRecommends.add(recommend);
						} else {
							hotRecommends.add(recommend);
						}
					}
				}

				mAdapter.notifyDataSetChanged();
				changeEmptyView();

          } else if (response instanceof HomeTouchMeResponse) {
            touchMeResponse = (HomeTouchMeResponse) response;
           if (touchMeResponse.getRelevance() != null&& !touchMeResponse.getRelevance().isEmpty()) {
               createFloatView(touchMeResponse); //创建悬浮球
            }
          }
		} else {
			if (response instanceof NetGameResponse) {
				changeEmptyView();
			}
		}
	}

	/**
	 * If either list has items, the empty-state container is hidden. Otherwise the failure layout
	 * with its refresh button is shown in place of the loading indicator.
	 */
	private void changeEmptyView() {
		if ((hotRecommends != null && !hotRecommends.isEmpty())
				|| (boutiqueRecommends != null && !boutiqueRecommends
						.isEmpty())) {
			emptyView.setVisibility(View.GONE);
		} else {
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	// 加载悬浮球图标
	private void createFloatView(HomeTouchMeResponse touchMeResponse) {
		// The button becomes visible only when an icon url is present, so its click handler runs
		// only after touchMeResponse has been set.
		if (touchMeResponse.getFicon() != null
				&& !TextUtils.isEmpty(touchMeResponse.getFicon())) {
			if (iv_floatbutton != null) {
				iv_floatbutton.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						touchMeResponse.getFicon(), iv_floatbutton, null, null);
			}
		}
	}

	private void setUpWheelView(List<Carousel> data) {
		if (data != null) {
			ArrayList<NetGameAdWheelView.WheelInfo> images = new ArrayList<NetGameAdWheelView.WheelInfo>();
			for (int i = 0; i < data.size(); i++) {
				// Each carousel contributes only its picture, tagged "toutiao". Clicks are mapped
				// back to carousels by position in onWheelClick.
				NetGameAdWheelView.WheelInfo info = new NetGameAdWheelView.WheelInfo(data.get(i).getPic());
				info.content = "toutiao";
				images.add(info);
			}
			if (images.size() > 0) {
				mWheelView.addWheel(images);
			}
			// The wheel is started even when no images were added.
			mWheelView.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_floatbutton:
			String relevlance = touchMeResponse.getRelevance();
			// A relevance of 1 opens a game, 2 a category and 3 a mixed collection; any other
			// number does nothing.
			int relevance = Integer.parseInt(relevlance);
			switch (relevance) {
			case 1: // 游戏
				Intent intent = new Intent(mContext, GameDetailActivity.class);
				intent.putExtra("gid", touchMeResponse.getRid());
				intent.putExtra("convertpage", 14);
				startActivity(intent);
				break;
			case 2: // 分类
				Intent intent1 = new Intent(mContext,
						ClassifyDetailActivity.class);
				intent1.putExtra("gsid", touchMeResponse.getRid());
				intent1.putExtra("typename", "游戏分类");
				startActivity(intent1);
				break;
			case 3: // 混搭
				Intent intent2 = new Intent(mContext,
						VariousDetailActivity.class);
				intent2.putExtra("gsid", touchMeResponse.getRid());
				intent2.putExtra("typename", "戳一戳");
				intent2.putExtra("varioustype", 4);
				startActivity(intent2);
				break;
			}
			break;
		case R.id.btn_refresh:
			// The loading state is restored before new data is requested, reversing what
			// changeEmptyView showed on failure.
			emptyView.setVisibility(View.VISIBLE);
			loadfaultLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			getData();
			break;
		}
	}

	/**
	 * True while the list is idle, as set by the scroll listener, and starts true.
	 */
	private boolean flush = true;

	@Override
	public void onReflush() {
	}

	long startTime = new Date().getTime();

	@Override
	public void onReflush(DownloadInfo downloadInfo) {
		if (flush) {
			long nowTime = new Date().getTime();
			// Posts at most one refresh per 200 ms. For example, callbacks 150 ms and 250 ms after
			// the last post send only the second one, which resets startTime.
			if (nowTime - startTime >= 200) {
				startTime = nowTime;
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("gameId", downloadInfo.gid);
				msg.setData(b);
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void updatePackage(boolean isFinish, String packageName) {
		// Installs and removals refresh the whole list at once, and the helper gets the finish
		// flag and package name to decide whether to delete the downloaded file.
		mHandler.sendEmptyMessage(1);
		Util.aotoDeleteFileAfterInstalled(mContext, isFinish, mDownloadManager, packageName);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 2:
				// Both message kinds redraw the whole list, so the rows rebind and show current
				// download state. The gameId in message 2 is not used to limit the refresh.
				if (boutiqueRecommends != null || hotRecommends != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key skips super.onKeyDown and is reported as not handled by this activity.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		// Returning to the screen redraws the list, so download states that changed while away are
		// shown.
		mHandler.sendEmptyMessage(1);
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
	public void onWheelClick(int position, NetGameAdWheelView.WheelInfo item) {
		Bundle bundle = new Bundle();
		int ntid = 1;
		try {
			// An ntid that cannot be parsed falls back to 1, which opens the game detail page.
			ntid = Integer.valueOf(carousels.get(position).getNtid());
		} catch (Exception e) {

		}
		switch (ntid) {
		case 1: // 游戏
			bundle.putString("gid", carousels.get(position).getGamesid());
			bundle.putInt("convertpage", 2);
			Util.startActivity(mContext, GameDetailActivity.class, bundle);
			break;
		case 2://分类
			bundle.putString("gsid", carousels.get(position).getGamesid());
			bundle.putString("typename", "分类详情");
			Util.startActivity(mContext, ClassifyDetailActivity.class, bundle);
			break;
		case 3: //混搭
			bundle.putString("gsid", carousels.get(position).getGamesid());
			bundle.putString("typename", "合辑详情");
			bundle.putInt("varioustype", 6);
			Util.startActivity(mContext, VariousDetailActivity.class, bundle);
			break;

		}
	}
}
