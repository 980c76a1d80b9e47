/*
 * Loads the list ten rows per request for the gid in the intent and shows it in a pull-to-refresh
 * list. initData asks for page curPage. update appends each non-empty page only when curPage is
 * ahead of oldcurPage, then mHandler refreshes the adapter and ends the pull. A pull from the head
 * reloads page 1, and a pull from the foot asks for oldcurPage + 1. Tapping a row opens
 * GameDetailActivity for that row's gid.
 */
package com.calvario.appmarket.client.module.game;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.rank.RankAdapter;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.SomebodyplayListResponse;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshBase;
import com.yi.lib.ui.PullToRefreshListView;

import java.util.ArrayList;

/*
 * 谁在玩：分页显示玩过该游戏的列表
 */
public class SomebodyPlayActivity extends TitleBarActivity implements AdapterView.OnItemClickListener, Observer {
	
	private PullToRefreshListView mPullToRefreshListView;
	private RankAdapter adapter;
	private int curPage = 1; //当前页数
	/**
	 * Counts the pages accepted so far. If page 2 comes back empty, oldcurPage stays 1, so the
	 * next foot pull asks for page 2 again.
	 */
	private int oldcurPage = 0; //记录上一次的页数
	
	private String gid;
	
	private ArrayList<AllRankBean> allRankBeans = new ArrayList<AllRankBean>();
	
	
	private View emptyView;  //空视图
	private View loadingLayout;	
	private View loadfaultLayout;	
	private Button btnRefresh;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// 0 follows a response: it refreshes the adapter and ends the pull, and past page 1 it
			// waits 500 ms, then scrolls by one listview_height over 500 ms to reveal the new
			// rows. 1 only refreshes the adapter, for download or package changes.
			switch(msg.what){
				case 0:	
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					if(curPage > 1){
						mHandler.postDelayed(new Runnable() {
							public void run() {
								Resources r = getResources();
								mPullToRefreshListView.refreshableView.smoothScrollBy((int) (r.getDimension(R.dimen.listview_height)), 500);
							}
						}, 500);
					} 
					break;
				case 1:
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_somebodyplay);
		
		gid = getIntent().getStringExtra("gid");
		initData(curPage);
		
		layoutRightMenu.setVisibility(View.GONE);
		tvTitle.setText(this.getString(R.string.game_somebodyplay));
		
	}
	
	private void initData(int curpage) {
		// The request uses the field curPage, not the parameter, so every caller sets curPage
		// first.
		mManager.SomebodyPlay(mContext, "141", curPage + "", "10", gid, this);
	}

	@Override
	protected void initView() {
		mDownloadManager = DownloadManager.getInstance(getApplication(), this);
		mPullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);
		emptyView = this.findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		mPullToRefreshListView.refreshableView.setEmptyView(emptyView);
		mPullToRefreshListView.refreshableView.setOnItemClickListener(this);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener()
	    {
	      public void onClick(View paramView)
	      {
		       // Switches back to the loading state and asks for page 1 again.
		       emptyView.setVisibility(View.VISIBLE);
		       loadfaultLayout.setVisibility(View.GONE);
		       loadingLayout.setVisibility(View.VISIBLE);
		       curPage = 1;
		       initData(curPage);
	      }
	    });
        // The adapter shares allRankBeans, so rows added in update appear after mHandler calls
        // notifyDataSetChanged.
        adapter = new RankAdapter(mContext, allRankBeans, "9", mDownloadManager);
        mPullToRefreshListView.refreshableView.setAdapter(adapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefreshFromHead() {
				curPage = 1;
				// Resetting both counters lets update accept page 1 again, and page 1 clears the
				// old rows.
				oldcurPage = 0;
				initData(curPage);
			}
			
			@Override
			public void onRefreshFromFoot() {
				curPage = oldcurPage + 1;
				initData(curPage);
			}
		});
	}

	@Override
	public void update(Observable observable, BaseResponse response) {
		if(response != null && response.errorCode == 0 && response instanceof SomebodyplayListResponse){
			SomebodyplayListResponse r = (SomebodyplayListResponse) response;
			if(r.getSomebodyplayList() != null && r.getSomebodyplayList().size() > 0 && curPage > oldcurPage){
				// Page 1 replaces the existing rows; later pages are appended.
				if(curPage == 1) allRankBeans.clear();
				allRankBeans.addAll(r.getSomebodyplayList());
				oldcurPage++;
			}
		}
		
		// Sent for every response, including failures, so the pull indicator always completes.
		mHandler.sendEmptyMessage(0);
		changeEmptyView();
	}
	
	/**
	 * Hides emptyView once any rows exist; otherwise shows the failure layout and hides the
	 * spinner.
	 */
	private void changeEmptyView(){
		if(allRankBeans != null && !allRankBeans.isEmpty()){
			emptyView.setVisibility(View.GONE);
		} else {
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onReflush() {
		mHandler.sendEmptyMessage(1);
	}
	
	@Override
	public void updatePackage(boolean isAdded, String packageName) {
		super.updatePackage(isAdded, packageName);
		mHandler.sendEmptyMessage(1);
		Util.aotoDeleteFileAfterInstalled(mContext, isAdded, mDownloadManager, packageName);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int positon, long arg3) {
		Bundle bundle = new Bundle();
		bundle.putString("gid", allRankBeans.get(positon).getGid());
		bundle.putInt("convertpage", 4);
		Util.startActivity(this, GameDetailActivity.class,bundle);
		
	}
	
	
	@Override
	protected void onResume() {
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
