/*
 * Shows a pull-to-refresh list of first-release games, ten per page, with download-aware rows
 * drawn by FirstPublishListAdapter. getData sends the request with this activity as observer,
 * update merges the result into games, and the Handler refreshes the list on message 0 after a
 * load or on message 1 after resume, package or download changes. curPage is the page being asked
 * for and oldcurPage is the last page appended; together they keep a repeated response from being
 * appended twice.
 */
package com.calvario.appmarket.client.module.home;

import android.annotation.SuppressLint;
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
import com.calvario.appmarket.httpclient.response.FirstPubishResponse;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshBase;
import com.yi.lib.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FirstPublishActivity extends TitleBarActivity implements
		View.OnClickListener {
	private FirstPublishListAdapter mAdapter;
	private List<FirstPubishBean> games = new ArrayList<FirstPubishBean>();
	private PullToRefreshListView mListView;
	/**
	 * A response is appended only when curPage is greater than oldcurPage, and each append moves
	 * oldcurPage up by one.
	 */
	private int curPage = 1;
	private int oldcurPage = 0;
	private View emptyView;
	private View loadfaultLayout, loadingLayout;
	private Button btnRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_publish);
		tvTitle.setText("首发游戏");
		layoutRightMenu.setVisibility(View.GONE);
		// Page 1 is requested as soon as the layout is set.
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
		mAdapter = new FirstPublishListAdapter(mContext, games, mDownloadManager);
		mListView.getRefreshableView().setAdapter(mAdapter);
		// Image loading keeps running while the list scrolls and pauses only during flings.
		mListView.getRefreshableView().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), false,
						true));
		mListView.refreshableView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
					                                int position, long id) {
						if (games.get(position) != null) {
							Bundle bundle = new Bundle();
							bundle.putString("gid", games.get(position).getGid());
							bundle.putInt("convertpage", 9);
							Util.startActivity(mContext,GameDetailActivity.class,bundle );
						}
					}
				});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefreshFromHead() {
				curPage = 1;
				oldcurPage = 0;
				getData(curPage);
			}

			@Override
			public void onRefreshFromFoot() {
				// The next page comes from the last page appended, not from curPage, so a failed
				// page is asked for again: if page 2 fails while oldcurPage is 1, the next pull
				// asks for 2 again. Once curPage reaches 10 it stays there, so after page 10 loads
				// (oldcurPage 10) further pulls re-request page 10 and append nothing, which caps
				// the list at 100 games.
				if (curPage < 10) {
					curPage = oldcurPage + 1;
				}
				getData(curPage);
			}
		});
	}

	private void getData(int page) {
		mManager.getFirstPubish(mContext, "151", page, 10, this);
	}

	@Override
	public void update(Observable o, BaseResponse response) {
		// On a null or error response the refresh spinner stops, and if no games are held yet the
		// failure layout is shown.
		if (response == null || response.errorCode != 0) {
			if (mListView != null)
				mListView.onRefreshComplete();
			changeEmptyView();
			return;
		}
		if (response instanceof FirstPubishResponse) {
			FirstPubishResponse r = (FirstPubishResponse) response;
			if (r != null && r.getGames() != null
					&& !r.getGames().isEmpty()) {
				if (curPage > oldcurPage) {
					// Page 1 replaces the list, so a pull from the head drops the old rows only
					// after fresh data has arrived.
					if (curPage == 1) {
						games.clear();
					}
					games.addAll(r.getGames());
					oldcurPage += 1;
				}
				mHandler.sendEmptyMessage(0);
			} else {
				if (mListView != null)
					mListView.onRefreshComplete();
			}
			changeEmptyView();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					mAdapter.notifyDataSetChanged();
					// After a later page is appended, this waits 500 ms and then scrolls down by
					// one listview_height over 500 ms to bring the new rows into view.
					if (curPage > 1) {
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								Resources r = getResources();
								mListView.refreshableView
										.smoothScrollBy((int) r
												.getDimension(R.dimen.listview_height), 500);
							}
						}, 500);
					}
					if (mListView != null)
						mListView.onRefreshComplete();
					emptyView.setVisibility(View.GONE);
					break;
				// Message 1 only redraws the rows.
				case 1:
					mAdapter.notifyDataSetChanged();
					break;
			}
		}
	};
	/**
	 * With no games, replaces the loading view with the failure layout and its retry button;
	 * otherwise hides the whole empty view.
	 */
	private void changeEmptyView() {
		if (games == null || games.isEmpty()) {
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_left_menu:
				finish();
				break;
			case R.id.go_main:
				Util.startActivity(mContext, LaShopActivity.class);
				break;
			case R.id.btn_refresh:
				// Retry switches back to the loading state and requests curPage again.
				emptyView.setVisibility(View.VISIBLE);
				loadfaultLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				getData(curPage);
				break;
			default:
				break;
		}
	}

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
	public void updatePackage(boolean addFlag, String packName) {
		mHandler.sendEmptyMessage(1);
		// Redraws the rows so the installed state shows, then hands the package to Util to remove
		// its downloaded file.
		Util.aotoDeleteFileAfterInstalled(mContext, addFlag, mDownloadManager, packName);
	}

	/**
	 * Progress redraws are throttled to at most one per 100 ms. For example, callbacks 30, 90 and
	 * 120 ms after startTime produce one redraw, at 120 ms, and that time becomes the new
	 * startTime.
	 */
	long startTime = new Date().getTime();
	private boolean flush = true;
	@Override
	public void onReflush(DownloadInfo download) {
		if (flush) {
			long now = new Date().getTime();
			if (now - startTime >= 100) {
				startTime = now;
				mHandler.sendEmptyMessage(1);
			}
		}
	}
}
