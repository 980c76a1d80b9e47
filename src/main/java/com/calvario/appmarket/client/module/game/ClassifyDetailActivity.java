/*
 * Shows one game category's games in a pull-to-refresh list, ten per page, and opens a game's
 * detail screen on tap. initData reads the category id and title from the launching intent and
 * requests page 1. Each response comes back through update, which fills or extends the shared list
 * and adjusts curPage. update then posts message 1 to mHandler to redraw the rows and end the
 * pull. changeEmptyView switches between the list and the loading or failure layouts. Resume and
 * package events only redraw the rows, through message 0.
 */
package com.calvario.appmarket.client.module.game;

import android.content.Context;
import android.content.Intent;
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
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.game.adapter.ClassifyDetailAdapter;
import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.ClassifyDetailResponse;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshBase;
import com.yi.lib.ui.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 游戏分类详情界面
 * 
 */
public class ClassifyDetailActivity extends TitleBarActivity implements View.OnClickListener {
	private Context mContext;
	private PullToRefreshListView classifydetail_pulllistview;
	/**
	 * Page last requested: starts at 1, a head pull resets it to 1, a foot pull raises it by one,
	 * and update lowers it again when a later page fails.
	 */
	private int curPage = 1;
	private ClassifyDetailAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; update clears it only for page 1 and otherwise
	 * appends, so loaded pages pile up in order.
	 */
	private ArrayList<AllRankBean> ClassListDetail = new ArrayList<AllRankBean>();
	String gsid, typname;		//游戏分类id , 游戏分类名
	private View emptyView, loadingLayout, loadfaultLayout;
	private Button btnRefresh;
	private String pushid="";
	/**
	 * An explicit 1 marks a push launch: it triggers the push statistic request and makes tapped
	 * games open with othertype 1.
	 */
	int type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext =this;
		// The layout must be set before initView looks up its views, and the manager must exist
		// before initData sends the first request.
		setContentView(R.layout.activity_classifdetail);
		mManager=BaseManager.createManager(mContext);
		initView();
		initData();
	}

	/**
	 *  获取数据
	 */
	private void initData() {
		Intent intent = getIntent();
		gsid = intent.getStringExtra("gsid");//游戏分类id
		typname = intent.getStringExtra("typename");//游戏分类名
		// A missing extra gives 0, so only an explicit 1 counts as a push launch.
		type=intent.getIntExtra("type", 0);
		pushid=intent.getStringExtra("pushid");
		if(type==1){
		// This activity is passed as observer, so update also receives this response; if it is not
		// a ClassifyDetailResponse the list is untouched, but the refresh-complete message is
		// still posted.
		mManager.PushStatistic(this, "140",pushid , "2", this);
		}
		tvTitle.setText(typname);
		layoutRightMenu.setVisibility(View.GONE);

		getData(curPage);
	}

	/**
	 *  拉取游戏分类详情数据
	 * @param curPage  游戏分类详情页的显示页面
	 */
	private void getData(int curPage) {
		// Requests page curPage, ten items per page, for category gsid; the result is delivered to
		// update because this activity is the observer.
		mManager.getClassifyDetaillist(mContext, curPage, 10, gsid, this);
	}

	/**
	 *  初始化view
	 */
	@Override
	protected void initView() {
		classifydetail_pulllistview = (PullToRefreshListView) findViewById(R.id.classifydetail_pulllistview);
		// mDownloadManager is inherited from the base class; the adapter shows ClassListDetail
		// directly, so list changes appear only after notifyDataSetChanged.
		mAdapter = new ClassifyDetailAdapter(mContext, ClassListDetail, true,mDownloadManager);
		classifydetail_pulllistview.refreshableView.setAdapter(mAdapter); // 设置Listview的adpre
		// Image loading keeps running while the list is dragged and pauses only during a fling.
		classifydetail_pulllistview.refreshableView.setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		classifydetail_pulllistview.refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			                        long id) {
				Bundle bundle = new Bundle();
				// The tapped position is used directly as the index into ClassListDetail.
				bundle.putString("gid", ClassListDetail.get(position).getId());// 获取gid，在游戏详情界面相关数据的数据
				if(type==1){
					bundle.putInt("othertype", 1);							//推送的详情页
				}
				bundle.putInt("convertpage", 5);
				Util.startActivity(mContext , GameDetailActivity.class, bundle);
			}});
		classifydetail_pulllistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefreshFromHead() {
				// Restarting at page 1 makes update replace the list instead of appending to it.
				curPage = 1;
				getData(curPage); // 刷新数据
			}
			@Override
			public void onRefreshFromFoot() {
				// For example, after pages 1 and 2 have loaded, a foot pull asks for page 3; if
				// that fails, update sets curPage back to 2.
				curPage++; 
				getData(curPage);
			}
		});
		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		classifydetail_pulllistview.refreshableView.setEmptyView(emptyView);
		
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the screen back into its loading state and retries the current page.
				emptyView.setVisibility(View.VISIBLE);
				loadfaultLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				getData(curPage);
			}
		});
	}
	@Override
	public void update(Observable observable, BaseResponse data) {
		if (data != null && data.errorCode == 0) {
			if (data instanceof ClassifyDetailResponse) {
				ClassifyDetailResponse r = (ClassifyDetailResponse) data;
				if (curPage == 1) {
					ClassListDetail.clear();
				}
				if (r.getClassifyDetailbeans()!= null) {
					ClassListDetail.addAll(r.getClassifyDetailbeans());
				}
			}
		} else if (curPage > 1 && (data == null || data instanceof ClassifyDetailResponse)) {
			curPage--;
		}
		// Posted on success and on failure alike, so the pull animation always ends.
		mHandler.sendEmptyMessage(1);
		changeEmptyView();
	}

	/**
	 * 根据数据的初始化和多少判断是否显示listview
	 */
	private void changeEmptyView() {
		// An empty list after any response shows the failure layout, so an empty first page looks
		// the same as a failed load; otherwise the whole empty view is hidden.
		if(ClassListDetail==null || ClassListDetail.isEmpty()){
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mAdapter.notifyDataSetChanged();
				break;
			case 1:
				mAdapter.notifyDataSetChanged();
				classifydetail_pulllistview.onRefreshComplete();
				// After a later page loads, the handler waits 500 ms and then scrolls down by one
				// listview_height dimension over 500 ms, bringing rows below the old end into
				// view.
				if(curPage>1){
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Resources r=getResources();
							classifydetail_pulllistview.refreshableView.smoothScrollBy((int) r.getDimension(R.dimen.listview_height), 500);
						}
					}, 500);
				}
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Message 0 only redraws the existing rows; no new request is made on resume.
		onReflush();//刷新适配器
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);		//友盟统计
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);		//友盟统计
	}

	/**
	 * 刷新适配器
	 */
	@Override
	public void onReflush() {
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * 删除已安装文件，更新界面
	 */
	@Override
	public void updatePackage(boolean isAdded, String packageName) {
		// The rows are redrawn first, then the install or removal event is handed to Util together
		// with the download manager.
		mHandler.sendEmptyMessage(0);
		Util.aotoDeleteFileAfterInstalled(mContext,isAdded,mDownloadManager,packageName);
	}
}
