/*
 * Shows one ranking list as a pull-to-refresh list that loads pages through mManager.getRankList
 * and appends them to allRankBeans, which the RankAdapter reads directly. getData sends each
 * request. Results come back through update, which merges the page and posts message 0 to
 * mHandler. That message redraws the rows, closes the pull header and picks the empty or failure
 * view. curPage is the page asked for and oldcurPage the number of pages merged, and update only
 * merges while curPage is ahead of oldcurPage. onBaseReflush lets the host activity redraw the
 * rows, but only while the list is not scrolling.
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

public class AllRankFragment extends BaseFragment implements Observer,View.OnClickListener{
	/**
	 * 下载管理者
	 */
	private DownloadManager mDownloadManager;

	private PullToRefreshListView lvcompanynews;
	/**
	 * 排行版列表
	 */
	public ArrayList<AllRankBean> allRankBeans=new ArrayList<AllRankBean>();
	private BaseManager mManager;
	private RankAdapter adapter;

	// 数据的页数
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
	 * Called by the host activity on download and package events. The redraw is skipped while
	 * flush is false, that is during a touch scroll or a fling; otherwise message 1 is posted.
	 */
	@Override
	public void onBaseReflush() {
		//防止滚动时的卡顿
		if (flush) {
			mHandler.sendEmptyMessage(1);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		mHandler.sendEmptyMessage(2);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_allrank, null);
		lvcompanynews = (PullToRefreshListView) view
				.findViewById(R.id.lvcompanynews);
		mManager=BaseManager.createManager(getActivity());
		//初始化下载管理者
		mDownloadManager=DownloadManager.getInstance(getActivity().getApplication (),getActivity());
		// The first page request goes out here. The reply arrives later in update and is shown
		// through message 0.
		getData(curPage);
		// The adapter is given the same allRankBeans object, so update only has to change that
		// list and notify. Assigning a new list to the field would leave the adapter on the old
		// one.
		adapter=new RankAdapter(getActivity(), allRankBeans,"4",mDownloadManager);
		lvcompanynews.getRefreshableView().setAdapter(adapter);
		lvcompanynews.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle=new Bundle();
				// The row position is used directly as an index into allRankBeans to get the game
				// id for the detail screen.
				bundle.putString("gid", allRankBeans.get(position).getId());
				bundle.putInt("convertpage", 7);
				Util.startActivity(getActivity(), GameDetailActivity.class, bundle);
			}
		});
		//不滚动时刷新
		lvcompanynews.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false,
				true){

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				// SCROLL_STATE_IDLE is 0, so flush is true only while the list is at rest. The
				// superclass call keeps image loading paused during flings (pauseOnFling is true)
				// but running during touch scrolls.
				if (scrollState==0) {
					flush=true;
				}else {
					flush=false;
				}
			}

		});


		lvcompanynews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefreshFromHead() {
				// A head pull restarts at page 1 with no pages counted as merged, so update clears
				// the list when page 1 arrives.
				curPage=1;
				oldcurPage=0;
				getData(curPage);
			}

			@Override
			public void onRefreshFromFoot() {
				// The next page is one past the last merged page, up to 10. Example: with page 1
				// merged (oldcurPage 1), curPage becomes 2. If the page 2 reply fails, oldcurPage
				// stays 1 and the next pull asks for page 2 again. Once oldcurPage is 10, curPage
				// stays 10 and update ignores the reply.
				if (oldcurPage<10) {
					curPage=oldcurPage+1;
				}
				getData(curPage);
			}

		});
		emptyView = view.findViewById(R.id.empty_view);
		loadingLayout = view.findViewById(R.id.loadingLayout);
		loadfaultLayout = view.findViewById(R.id.loadfaultLayout);
		// The list view shows emptyView by itself whenever the adapter is empty. changeEmptyView
		// and onClick then switch between the loading and failure layouts.
		lvcompanynews.getRefreshableView().setEmptyView(emptyView);
		btnRefresh = (Button) view.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);
		return view;
	}

	private void completeRefresh() {
		if (null != lvcompanynews) {
			lvcompanynews.onRefreshComplete();
		}	
	}
	private void getData(int curPage) {
		// Nothing is returned here. mManager calls update on this fragment, which is passed as the
		// observer.
		mManager.getRankList(getActivity(), "102",curPage, 10, this);
	}

	@Override
	public void update(Observable arg0, BaseResponse response) {
		// A failed, null or other-typed response skips the merge but still posts message 0, so the
		// pull header closes and the failure view can show.
		if (response != null && response.errorCode == 0&&response instanceof AllRankListResponse){
			AllRankListResponse re=(AllRankListResponse) response;
			// A reply is merged only while the requested page is ahead of the merged count.
			// Example: curPage 2 with oldcurPage 1 appends the rows and sets oldcurPage to 2, so a
			// second reply for page 2 is then dropped.
			if (curPage>oldcurPage) {
				// Page 1 replaces the rows, which is how a head refresh drops the old list.
				if (curPage==1) {
					allRankBeans.clear();
				}
				if (re.getAllRankBeans()!=null) {
					allRankBeans.addAll(re.getAllRankBeans());
					// oldcurPage advances whenever the reply carries a list, even an empty one.
					oldcurPage++;
				}				
			}
		}
		mHandler.sendEmptyMessage(0);
	}

	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// After a foot load of page 2 or later, it waits 500 ms and then scrolls 200 px
				// over 500 ms to bring the new rows into view. Errors from the scroll are
				// swallowed.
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
				// Closing the header and choosing the empty or failure view happen after every
				// reply, whether it succeeded or not.
				completeRefresh();
				changeEmptyView();
				break;
			// Message 1 comes from onBaseReflush and message 2 from onResume. Both only redraw the
			// rows.
			case 1:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};

	private void changeEmptyView() {
		// With no rows, the failure layout replaces the loading layout. With rows, the whole empty
		// view is hidden.
		if (allRankBeans==null||allRankBeans.isEmpty()) {//如果数据isEmpty
			if (loadfaultLayout !=null&&loadingLayout!=null) {//出现loadfaultLayout时正在加载view隐藏
				loadfaultLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);	
			}
		}else{
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			// Retry shows the loading state again and re-requests the current page. update still
			// decides whether the reply is merged.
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
			// Unregisters this fragment so mManager no longer calls update after destruction. Any
			// exception thrown here is ignored.
			mManager.deleteObserver(this);
		} catch (Exception e) {
		}
	
	}

}
