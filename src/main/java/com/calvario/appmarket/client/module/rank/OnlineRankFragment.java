/*
 * Shows a second ranking list with the same scheme: getData asks mManager.getRankList for a page,
 * update merges it into allRankBeans, and message 0 on mHandler redraws the rows, closes the pull
 * header and picks the empty or failure view. curPage is the page requested and oldcurPage the
 * number of pages merged. Here only a non-empty page advances oldcurPage. A foot pull moves to the
 * next page only after the current one has been merged. onBaseReflush redraws the rows only while
 * the list is idle.
 */
package com.calvario.appmarket.client.module.rank;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.client.main.BaseFragment;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.AllRankListResponse;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshBase;
import com.yi.lib.ui.PullToRefreshListView;

import java.util.ArrayList;

public class OnlineRankFragment extends BaseFragment implements Observer,
View.OnClickListener {
	/**
	 * 下载管理者
	 */
	private DownloadManager mDownloadManager;
	private PullToRefreshListView lvcompanynews;
	private BaseManager mManager;
	/**
	 * 列表数据
	 */
	private ArrayList<AllRankBean> allRankBeans=new ArrayList<AllRankBean>();
	private RankAdapter adapter;
	// 当前页面数
	private int curPage = 1;
	/**
	 * 页数校正
	 */
	private int oldcurPage=0;
	/**
	 * 滚动时不更新ui
	 */
	private boolean  flush=true;
	//空布局
	private View emptyView;
	// “正在加载”
	private View loadingLayout;
	// “加载失败”
	private View loadfaultLayout;
	//"点击重新加载"
	private Button btnRefresh;
	/**
	 * Message 0 follows every reply in update; message 1 comes from onBaseReflush.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// This case uses adapter and lvcompanynews without checks, so it expects
				// onCreateView to have set both before a reply is handled.
				adapter.notifyDataSetChanged();
				lvcompanynews.onRefreshComplete();
				// For page 2 and later, it waits 500 ms and then scrolls down 200 px over 500 ms
				// so the newly added rows come into view.
				if (curPage>1) {
					//加载更多后延时向下滚动一段
					mHandler.postDelayed(new Runnable() {

						public void run() {
							try{
								lvcompanynews.getRefreshableView().smoothScrollBy(
										200, 500);//第二个参数是移动时间
							}catch(Exception e){
							}
						}
					}, 500);

				}
				changeEmptyView();
				break;
			// Errors during this redraw are swallowed, and the adapter may still be unset.
			case 1:
				try {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onBaseReflush() {
		//防止滚动时的卡顿
		if (flush) {
			// The redraw is skipped during a scroll or fling to keep scrolling smooth.
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_allrank, null);
		lvcompanynews = (PullToRefreshListView) view
				.findViewById(R.id.lvcompanynews);
		mManager = BaseManager.createManager(getActivity());
		//初始化下载管理者
		mDownloadManager=DownloadManager.getInstance (getActivity().getApplication(),getActivity());
		// The first request goes out before the adapter is built. The reply fills the same
		// allRankBeans object that the adapter receives next.
		getData(curPage);
		adapter = new RankAdapter(getActivity(), allRankBeans,"5",mDownloadManager);
		lvcompanynews.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle=new Bundle();
				// The row position indexes allRankBeans directly to find the game id for the
				// detail screen.
				bundle.putString("gid", allRankBeans.get(position).getId());
				bundle.putInt("convertpage", 8);
				Util.startActivity(getActivity(), GameDetailActivity.class, bundle);
			}
		});
		lvcompanynews.getRefreshableView().setAdapter(adapter);
		lvcompanynews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefreshFromHead() {
				// A head pull restarts at page 1 with nothing counted as merged, so page 1
				// replaces the rows in update.
				curPage = 1;
				oldcurPage = 0;
				getData(curPage);
			}

			@Override
			public void onRefreshFromFoot() {
				// curPage moves on only once it has been merged (curPage <= oldcurPage), and it
				// never goes past 10. Example: curPage 1 with oldcurPage 1 becomes 2. If page 2
				// comes back empty, oldcurPage stays 1, so the next pull asks for page 2 again
				// rather than page 3.
				if (curPage<10 && curPage<=oldcurPage) {
					curPage++;
				}			
				getData(curPage);
			}

		});
		//不滚动时刷新
		lvcompanynews.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false,
				true){
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				// SCROLL_STATE_IDLE is 0, so flush is true only at rest. The superclass keeps
				// images paused during flings only.
				if (scrollState==0) {
					flush=true;
				}else {
					flush=false;
				}
			}
		});
		emptyView = view.findViewById(R.id.empty_view);
		loadingLayout = view.findViewById(R.id.loadingLayout);
		loadfaultLayout = view.findViewById(R.id.loadfaultLayout);
		// The list shows emptyView by itself while the adapter has no rows.
		lvcompanynews.getRefreshableView().setEmptyView(emptyView);
		btnRefresh = (Button) view.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);
		return view;
	}

	private void getData(int curPage) {
		// The reply is delivered to update, because this fragment is passed as the observer.
		mManager.getRankList(getActivity(), "153", curPage, 10, this);
	}

	@Override
	public void update(Observable arg0, BaseResponse response) {
		if (response != null
				&& response.errorCode == 0
				&& response instanceof AllRankListResponse) {
			AllRankListResponse re = (AllRankListResponse) response;
			// A missing or empty page changes nothing here. oldcurPage stays put, so the same page
			// is requested on the next foot pull.
			if(re.getAllRankBeans()!=null&&re.getAllRankBeans().size()>0){
				// Only a page beyond the merged count is merged, and page 1 clears the list first
				// so a head refresh replaces the rows.
				if (curPage>oldcurPage) {
					if (curPage==1) {
						allRankBeans.clear();
					}
					if (re.getAllRankBeans()!=null) {
						allRankBeans.addAll(re.getAllRankBeans());
					}
					oldcurPage++;
				}
			}
			
		}
		// This is posted for every reply, including failures, so the pull header always closes.
		mHandler.sendEmptyMessage(0);
	}
	private void changeEmptyView() {
		// An empty list swaps the loading layout for the failure layout. Otherwise the whole empty
		// view is hidden.
		if (allRankBeans==null||allRankBeans.isEmpty()) {//如果数据isEmpty
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);	
		}else {	
				emptyView.setVisibility(View.GONE);		
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			// Retry restores the loading state and re-requests the current page.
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
	public void onDestroy() {
		super.onDestroy();
		// 在关闭的时候清除监听者
		try {
			// Stops mManager from calling update on this destroyed fragment. Exceptions are
			// ignored.
			mManager.deleteObserver(this);
		} catch (Exception e) {
		}
	
	}

}
