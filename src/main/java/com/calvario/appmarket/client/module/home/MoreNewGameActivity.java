/*
 * Lists newly published games in a pull-to-refresh list, ten per request and at most page 10, and
 * opens a game's detail screen on tap. getData requests a page; update appends the reply to games
 * and posts message 0 to mHandler, which refreshes the adapter, ends the refresh animation and,
 * past the first page, scrolls down by one row. curPage is the page asked for and oldcurPage the
 * last page appended, so a pull from the foot only advances once the previous page has arrived.
 * Download and package events redraw the list through message 1, throttled to one per 100 ms.
 */
package com.calvario.appmarket.client.module.home;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.FirstPubishBean;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.home.adapter.FirstPublishListAdapter;
import com.calvario.appmarket.client.module.mine.LaShopActivity;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.MoreNewGameResponse;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshBase;
import com.yi.lib.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新品界面
 * 
 */
public class MoreNewGameActivity extends TitleBarActivity implements
		View.OnClickListener {

	private PullToRefreshListView mListView;
	
	private FirstPublishListAdapter mAdapter;
	/**
	 * Shared with the adapter; update changes it in place so notifyDataSetChanged shows the new
	 * rows.
	 */
	private List<FirstPubishBean> games = new ArrayList<FirstPubishBean>();
	/**
	 * oldcurPage starts one behind curPage so the first reply for page 1 is accepted.
	 */
	private int curPage = 1,oldcurPage = 0;
	private View emptyView,loadfaultLayout,loadingLayout;
	private Button btnRefresh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_new_game);

		tvTitle.setText("新品速递");
		layoutRightMenu.setVisibility(View.GONE);
		getData(curPage);
	}

	@Override
	protected void initView() {
		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		
		btnRefresh.setOnClickListener(this);

			mListView = (PullToRefreshListView) findViewById(R.id.huodonglist);
			mAdapter = new FirstPublishListAdapter(mContext, games,mDownloadManager);
			mListView.getRefreshableView().setAdapter(mAdapter);
			mListView.getRefreshableView().setOnScrollListener(
					new PauseOnScrollListener(ImageLoader.getInstance(),
							false, true));
			mListView.refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The position indexes games directly; the detail screen receives the game id
					// and the page code 9.
					if (games.get(position) != null) {
						Bundle bundle = new Bundle();
						bundle.putString("gid", games.get(position).getGid());
						bundle.putInt("convertpage", 9);
						Util.startActivity(mContext,GameDetailActivity.class,bundle);
					}
				}
				
			});
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

				@Override
				public void onRefreshFromHead() {
					// A pull from the head resets both counters, so the next reply clears the list
					// and starts again at page 1.
					curPage = 1;
					oldcurPage =0;
					getData(curPage);
				}

				@Override
				public void onRefreshFromFoot() {
					// Advances only when the last requested page has been appended, e.g. curPage 2
					// and oldcurPage 2 moves to 3; while page 2 is still pending, page 2 is
					// requested again. At page 10 the same page is requested again.
					if (curPage<10 && curPage == oldcurPage) {						
						curPage++;
					}
					getData(curPage);// 获取下一页数据
				}
			});
	}

	private void getData(int curPage) { // 网络请求
		mManager.getMoreNewGame(mContext, "150", curPage, 10, this);
	}

	@Override
	public void update(Observable o,
			BaseResponse response) {
		if (response != null&&response.errorCode==0) {
			if (response instanceof MoreNewGameResponse) {
				MoreNewGameResponse r = (MoreNewGameResponse) response;
				if (r != null && r.getGames() != null && !r.getGames().isEmpty()) {
					// A reply is appended only when it is for a page not yet added. If a page-10
					// pull comes back with curPage and oldcurPage both 10, it is dropped, but
					// message 0 still ends the refresh.
					if (curPage > oldcurPage) {// 下拉刷新 上拉请求固定数量数据

						if (curPage == 1) {
							games.clear();
						}
						games.addAll(r.getGames());
						oldcurPage++;
					}
					mHandler.sendEmptyMessage(0);
				} else {
					if (mListView != null) {
						mListView.onRefreshComplete();
					}
				}
				changeEmptyView();
			}
		}else {
			if (mListView != null) {
				mListView.onRefreshComplete();
			}
			changeEmptyView();
		}
	}
	/**
	 * With rows present the empty view is hidden; with none, the failure layout replaces the
	 * loading layout.
	 */
	private void changeEmptyView(){
		if (games != null && !games.isEmpty()) {
			emptyView.setVisibility(View.GONE);
		} else {
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 刷新数据
				mAdapter.notifyDataSetChanged();// 刷新列表

				// After the first page, waits 500 ms for the new rows to lay out, then scrolls by
				// one row's height over 500 ms so the newly loaded rows come into view.
				if (curPage > 1) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Resources r = getResources();
							mListView.refreshableView
									.smoothScrollBy(
											(int) r.getDimension(R.dimen.listview_height),
											500);// 再次请求时 自动加一个条目的位置
						}
					}, 500);

				}

				if (mListView != null) {
					mListView.onRefreshComplete();// 停止下拉
				}
				emptyView.setVisibility(View.GONE);// 隐藏空界面
				break;
			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.go_main:
			// 进入商城界面
			Util.startActivity(mContext, LaShopActivity.class);
			break;
		case R.id.btn_refresh:
			emptyView.setVisibility(View.VISIBLE);
			loadfaultLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			getData(curPage);
			break;
		default:
			break;
		}
	}

	/**
	 * Start of the throttle window for onReflush; it begins when the activity is created.
	 */
	long startTime = new Date().getTime();
	@Override
	protected void onResume() {
		super.onResume();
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
	public void updatePackage(boolean isAdded, String packageName) {
		mHandler.sendEmptyMessage(1);
		Util.aotoDeleteFileAfterInstalled(mContext, isAdded, mDownloadManager, packageName);
	}
	
	private boolean flush = true;
	@Override
	public void onReflush(DownloadInfo download) {
		
		
		// Redraws at most once per 100 ms, e.g. progress events at 0, 40 and 120 ms after the last
		// redraw send messages only at 0 and 120.
		if (flush){
			long current = new Date().getTime();
			if ((current - startTime) >= 100) {
				startTime = current;
				mHandler.sendEmptyMessage(1);
	        }
		}
	}
}
