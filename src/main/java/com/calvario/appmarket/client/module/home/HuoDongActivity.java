/*
 * Shows a pull-to-refresh list of activity entries, ten per page, through HuoDongAdapter. Tapping
 * a row opens HuoDongDetailActivity with the tapped bean passed as a Serializable. getData sends
 * the request with this activity as observer, update merges the result into huodongs, and the
 * Handler refreshes the list on message 0. curPage is the page being asked for and oldcurPage is
 * the last page appended; on failure curPage steps back so that a retry asks for the same page.
 */
package com.calvario.appmarket.client.module.home;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.HuodongBean;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.home.adapter.HuoDongAdapter;
import com.calvario.appmarket.client.module.mine.LaShopActivity;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.HuodongResponse;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshBase;
import com.yi.lib.ui.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HuoDongActivity extends TitleBarActivity implements
		View.OnClickListener {
	private HuoDongAdapter mHuoDongAdapter;
	private List<HuodongBean> huodongs = new ArrayList<HuodongBean>();
	private PullToRefreshListView mListView;
	private int curPage = 1;
	private int oldcurPage = 0;
	private View emptyView;
	private View loadfaultLayout, loadingLayout;
	private TextView btnRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong);
		tvTitle.setText("活动");
		layoutRightMenu.setVisibility(View.GONE);
		getData(curPage);
	}

	@Override
	protected void initView() {
		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		btnRefresh = (TextView) findViewById(R.id.btn_refresh);
		// The retry control is styled as an underlined blue link.
		btnRefresh.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnRefresh.getPaint().setAntiAlias(true);
		btnRefresh.setTextColor(Color.BLUE);
		btnRefresh.setOnClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.huodonglist);
		mHuoDongAdapter = new HuoDongAdapter(mContext, huodongs);
		mListView.getRefreshableView().setAdapter(mHuoDongAdapter);
		mListView.refreshableView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
					                        int position, long id) {
						if (huodongs.get(position) != null) {
							Bundle bundle = new Bundle();
							// The bean is cast to Serializable for the Bundle, so HuodongBean must
							// implement it or the tap throws ClassCastException.
							bundle.putSerializable("huodong",
									(Serializable) huodongs.get(position));
							Util.startActivity(mContext,
									HuoDongDetailActivity.class, bundle);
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
				// Unlike the head pull, this advances curPage itself: with page 3 loaded, a pull
				// asks for 4. From 10 on the same page is re-requested, and nothing is appended
				// because curPage no longer exceeds oldcurPage.
				if (curPage < 10) {
					curPage += 1;
				}
				getData(curPage);
			}
		});
	}

	private void getData(int page) {
		mManager.getHuoDong(mContext, "149", page, 10, this);
	}

	@Override
	public void update(Observable o, BaseResponse response) {
		if (response == null || response.errorCode != 0) {
			// Step back so the failed page is requested again by the next pull.
			curPage = Math.max(oldcurPage, 1);
			if (mListView != null)
				mListView.onRefreshComplete();
			changeEmptyView();
			return;
		}
		if (response instanceof HuodongResponse) {
			HuodongResponse r = (HuodongResponse) response;
			if (r != null && r.getHuodongs() != null
					&& !r.getHuodongs().isEmpty()) {
				// A page is appended only when it is newer than the last page appended; page 1
				// clears the list first, so a head refresh replaces the rows.
				if (curPage > oldcurPage) {
					if (curPage == 1) {
						huodongs.clear();
					}
					huodongs.addAll(r.getHuodongs());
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
					mHuoDongAdapter.notifyDataSetChanged();
					// For later pages, this waits 500 ms and then scrolls by one listview_height
					// over 500 ms to bring the new rows into view.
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
			}
		}
	};
	/**
	 * With no entries, replaces the loading view with the failure layout; otherwise hides the
	 * whole empty view.
	 */
	private void changeEmptyView() {
		if (huodongs == null || huodongs.isEmpty()) {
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
				// Retry switches back to the loading state and asks for curPage again.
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
		// Lifecycle events are passed on to both analytics agents.
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
}
