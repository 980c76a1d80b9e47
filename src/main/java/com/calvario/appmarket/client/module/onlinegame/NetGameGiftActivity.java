/*
 * Shows a paged list of game gifts, fetched ten at a time through mManager, with this activity as
 * the observer whose update method receives each response. A pull from the head reloads from page
 * 1, a pull from the foot asks for the next page, and the retry button repeats the current page.
 * update merges the result under the curPage and oldCurpage counters, then messages mHandler. The
 * handler refreshes the adapter, ends the pull, scrolls after further pages and toggles the empty
 * and fault layouts. Tapping a row opens the detail screen for that gift.
 */
package com.calvario.appmarket.client.module.onlinegame;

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
import com.calvario.appmarket.bean.NetGameGift;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.onlinegame.adapter.GiftAdapter;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.NetGameGiftResponse;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshBase;
import com.yi.lib.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NetGameGiftActivity extends TitleBarActivity implements  AdapterView.OnItemClickListener{
    private PullToRefreshListView mListView;
	private GiftAdapter mAdapter;
	List<NetGameGift> gameGifts = new ArrayList<NetGameGift>();
	private View emptyView;
	private View loadingLayout;
	private View loadfaultLayout;
	private Button btnRefresh;
	/**
	 * The page most recently requested; it moves up on a foot pull and back down when that page
	 * fails.
	 */
	private int curPage = 1;
	/**
	 * The number of pages already applied to gameGifts; a response is merged only while curPage is
	 * ahead of it.
	 */
	private int oldCurpage = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_netgame_gift);
		tvTitle.setText("礼包");
		layoutRightMenu.setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Requests the current page: the first load, and again on a return, when update drops it
		// unless that page has not been applied yet.
		mManager.getNetGameGift(mContext, curPage, 10, Util.getImei(mContext), this);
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
	protected void initView() {
		mAdapter = new GiftAdapter(this, gameGifts);
	    mListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        mListView.getRefreshableView().setOnItemClickListener(this);
        mListView.getRefreshableView().setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefreshFromHead() {
            	// Resetting both counters lets the page 1 response pass the curPage>oldCurpage
            	// check and replace the list.
            	curPage =1;
            	oldCurpage = 0;
            	getData(curPage);
            }
            @Override
            public void onRefreshFromFoot() {
            	curPage+=1;
        		getData(curPage);
            }
        });
        emptyView = findViewById(R.id.empty_view);
        loadingLayout = findViewById(R.id.loadingLayout);
        loadfaultLayout = findViewById(R.id.loadfaultLayout);
        mListView.refreshableView.setEmptyView(emptyView);
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Brings back the loading state inside the empty view before retrying the same
				// page.
				emptyView.setVisibility(View.VISIBLE);
				loadfaultLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				getData(curPage);
			}
		});
	}
	private void getData(int curPage){
		mManager.getNetGameGift(mContext,  curPage, 10, Util.getImei(mContext), this);
	}
	
	/**
	 * Created along with the activity, so the list and view updates triggered from update run on
	 * that activity's thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			// After a further page, it waits half a second and scrolls by one listview_height so
			// the new rows come into view.
			if(curPage>1){
		        mHandler.postDelayed(new Runnable() {
		            public void run() {
		                Resources resources = getResources();
		                mListView.refreshableView.smoothScrollBy((int)resources.getDimension(R.dimen.listview_height), 500);
		            }
		        }, 500);
			}
			changeEmptyView();
		};
	};
	@Override
	public void update(Observable ob, BaseResponse response) {
		// A null or error response goes to the else branch. For example, if page 2 fails while
		// oldCurpage is 1, curPage returns to 1, so the next foot pull asks for page 2 again.
		if(response != null && response.errorCode == 0){
			if(response instanceof NetGameGiftResponse){
				// Example: page 1 loads (1>0, so the list is cleared and oldCurpage becomes 1). A
				// foot pull asks for page 2 (2>1, so it is appended and oldCurpage becomes 2). A
				// repeat of page 2 from onResume finds 2>2 false and is dropped.
				NetGameGiftResponse r = (NetGameGiftResponse) response;
				// Each page is taken only once; page 1 replaces the list
        		if(curPage>oldCurpage){
        			if(curPage == 1){
        				gameGifts.clear();
        			}
        			if(r.getGameGifts()!=null){
        				gameGifts.addAll(r.getGameGifts());
        			}
        			oldCurpage+=1;
        		}
			}
		}else if(curPage>1 && curPage>oldCurpage){
			// A further page that did not load is requested again on the next pull.
			curPage-=1;
		}
		// The handler runs in every case, so a pull always completes, even on failure.
		mHandler.sendEmptyMessage(0);
	}

	private void changeEmptyView() {
		// An empty list shows the fault layout with the retry button, whether the request failed
		// or returned no gifts; otherwise the whole empty view is hidden.
		if(gameGifts==null || gameGifts.isEmpty()){
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
		else{
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The click position indexes gameGifts directly, and the gift id is passed under the key
		// giftid.
		bundle.putString("giftid",gameGifts.get(position).getId());
		Util.startActivity(mContext, NetGameGiftDetailActivity.class, bundle);
	}
}
