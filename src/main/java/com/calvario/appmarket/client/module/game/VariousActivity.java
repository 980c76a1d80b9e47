/*
 * Shows a paged list of game topics, fetched ten at a time through BaseManager, with
 * pull-to-refresh. Pulling at the top reloads page 1 and pulling at the bottom asks for the next
 * page. Each answer comes back through update, which adds its items to variousBeans (the list
 * given to the adapter) and rolls curPage back when a later page fails. update then posts to
 * mHandler to redraw the list and end the refresh animation, and changeEmptyView swaps between the
 * failure layout and the list. Tapping an item opens VariousDetailActivity with that item's id and
 * type name.
 */
package com.calvario.appmarket.client.module.game;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.VariousBean;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.game.adapter.GameListVariousAdapter;
import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.VariousListResponse;
import com.yi.lib.ui.PullToRefreshBase;
import com.yi.lib.ui.PullToRefreshListView;

import java.util.ArrayList;

public class VariousActivity extends TitleBarActivity implements Observer,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView mygradview;
	private GameListVariousAdapter adapter;
	private ArrayList<VariousBean> variousBeans = new ArrayList<VariousBean>();
	/**
	 * Page number of the latest request, starting at 1; a failed later page decrements it again,
	 * so a retry asks for that same page.
	 */
	private int curPage = 1;
	private Button btnRefresh;
	private View emptyView;
	private View loadingLayout;
	private View loadfaultLayout;
	private BaseManager mManager;

	private LinearLayout layout_left_menu;
	private TextView tv_right_menu;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_various);

		mManager = BaseManager.createManager(VariousActivity.this);
		// The request goes out before the adapter and views below are assigned, and update uses
		// them, so its answer is expected after onCreate returns.
		getData(curPage);
		adapter = new GameListVariousAdapter(VariousActivity.this,
				variousBeans);
		mygradview = (PullToRefreshListView) findViewById(R.id.mygradview);
		mygradview.getRefreshableView().setAdapter(adapter);
		mygradview.getRefreshableView().setOnItemClickListener(this);
		mygradview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefreshFromHead() {
						// update only appends, so the list must be cleared here or a reload of
						// page 1 would duplicate its items.
						variousBeans.clear();
						adapter.notifyDataSetChanged();
						curPage = 1;
						getData(curPage);
					}

					@Override
					public void onRefreshFromFoot() {
						curPage++;
						getData(curPage);
					}

				});
		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		mygradview.getRefreshableView().setEmptyView(emptyView);

		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);

	}

	private void getData(int page) {
		// The page size is fixed at 10, and passing this activity as the Observer routes the
		// answer to update.
		mManager.getVariousList(VariousActivity.this, page, 10,
				this);
	}

	@Override
	public void update(Observable o, BaseResponse response) {

		// Only a non-null response with errorCode 0 counts as success; a null item list adds
		// nothing.
		if (response != null
				&& response.errorCode == 0) {
			if (response instanceof VariousListResponse) {
				VariousListResponse r = (VariousListResponse) response;
				if (r.getVariousListBeans() != null) {
					variousBeans.addAll(r.getVariousListBeans());
				}
			}
		} else if (curPage > 1 && response instanceof VariousListResponse) {
			curPage--;
		}

		// Runs after failures too, so the pull indicator always stops.
		mHandler.sendEmptyMessage(0);
		changeEmptyView();

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			mygradview.onRefreshComplete();
			// Only after a later page does the list scroll down by listview_height over 500 ms,
			// starting after a 500 ms delay.
			if (curPage > 1) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Resources r = getResources();

						mygradview.getRefreshableView()
						.smoothScrollBy(
								(int) r.getDimension(R.dimen.listview_height),
								500);
					}
				}, 500);
			}
		};
	};

	private void changeEmptyView() {

		// A successful answer with zero items also shows the failure layout here.
		if (variousBeans == null || variousBeans.isEmpty()) {
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, VariousDetailActivity.class);
		// There is no header view in this list, so position indexes variousBeans directly.
		intent.putExtra("gsid", variousBeans.get(position).getId());
		intent.putExtra("varioustype", 2);
		intent.putExtra("typename",
				variousBeans.get(position).getTypename());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		// Shows the empty view in its loading state and requests curPage again, which after a
		// rollback is the page that failed.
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

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("游戏专题");
		layout_left_menu = (LinearLayout) findViewById(R.id.layout_left_menu);
		layout_left_menu.setOnClickListener(this);
		tv_right_menu = (TextView) findViewById(R.id.tv_right_menu);
		// Clearing the background leaves the right title-bar item blank; the left item closes the
		// screen through onClick.
		tv_right_menu.setBackgroundDrawable(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions for both SDKs are opened here and closed in onPause.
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
