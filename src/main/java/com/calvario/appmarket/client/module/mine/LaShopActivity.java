/*
 * Shows the shop item list in a pull-to-refresh list and reloads it on every onResume. getData
 * picks the logged-in request, which sends the sid and sign saved at login, or the tourist
 * request, based on isLogin. update fills the shared laShops list, which the adapter also holds.
 * When a logged-in reply comes back empty, isLogin is set to false and the tourist request is sent
 * instead. flag records whether the last handled reply was a tourist one, so the empty view is
 * refreshed after it.
 */
package com.calvario.appmarket.client.module.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.LaShopInfo;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.mine.adapter.LaShopAdapter;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GetLaShopResponse;
import com.calvario.appmarket.httpclient.response.TouristGetLaShopResponse;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshBase;
import com.yi.lib.ui.PullToRefreshListView;
import com.yi.lib.utils.GToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 辣币商城页面
 * 
 */
public class LaShopActivity extends TitleBarActivity implements
		AdapterView.OnItemClickListener {
	private PullToRefreshListView mListView;
	private LaShopAdapter mAdapter;
	private List<LaShopInfo> laShops = new ArrayList<LaShopInfo>();
	private View loadingLayout, loadfaultLayout;
	/**
	 * curPage is set only to 1 by a head refresh, so a foot refresh asks again for whatever page
	 * curPage holds.
	 */
	private int curPage = 1;
	private int oldCurpage = 0;
	private View emptyView;
	/**
	 * Chooses which request getData sends and how the adapter shows items; update can switch it to
	 * false.
	 */
	public boolean isLogin = true;
	/**
	 * Set to 1 after a tourist reply and to 0 after a logged-in reply.
	 */
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_la_shop);
		tvTitle.setText("辣币商城");
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	@Override
	protected void initView() {
		// The adapter gets the same laShops instance, so the clear and addAll calls in update
		// change what it shows before mAdapter.update redraws.
		mAdapter = new LaShopAdapter(this, laShops, this, isLogin);
		mListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		mListView.getRefreshableView().setOnItemClickListener(this);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefreshFromHead() {
				curPage = 1;
				oldCurpage = 0;
				getData(curPage);
			}

			@Override
			public void onRefreshFromFoot() {

				getData(curPage);
			}
		});

		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		mListView.refreshableView.setEmptyView(emptyView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the page, with the current curPage and isLogin.
		getData(curPage);
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	private void getData(int curPage2) {
		if (isLogin) {
			String sid = Util.getPfData(mContext, "sid");
			String sign = Util.getPfData(mContext, "sign");
			// "224" requests a page of 10 items for the logged-in user.
			mManager.getLaShop(mContext, "224", sid, sign, curPage2, 10, this);
		} else {
			mManager.touristGetLaShop(mContext, "226", curPage2, 10, this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	private void changeEmptyView() {// 有数据
		// With items, the empty view is hidden; with none, the load-fault layout is shown instead
		// of the loading layout.
		if (laShops != null && !laShops.isEmpty()) {
			emptyView.setVisibility(View.GONE);
		} else {// 无数据
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);

		}
	}

	@Override
	public void update(Observable o, BaseResponse response) {
		if (response != null && response.errorCode == 0) {// 请求成功
			if (response instanceof GetLaShopResponse) {// 玩家已经登录
				GetLaShopResponse r = (GetLaShopResponse) response;

				ArrayList<LaShopInfo> laShopinfos = r.getInstallGameinfos();
				flag = 0;
				if (laShopinfos.size() > 0) {
					MLog.e("已登录laShopinfos=" + laShopinfos.size());
					isLogin = true;
					laShops.clear();
					laShops.addAll(laShopinfos);
					mAdapter.update(isLogin);
					mListView.onRefreshComplete();
					changeEmptyView();
				} else {
					// The refresh is not completed here; it ends when the tourist reply arrives.
					isLogin = false;
					getData(curPage);
				}

			} else if (response instanceof TouristGetLaShopResponse) {// 游客
				TouristGetLaShopResponse r = (TouristGetLaShopResponse) response;

				ArrayList<LaShopInfo> laShopinfos = r.getInstallGameinfos();
				MLog.e("游客 laShopinfos.size()=" + laShopinfos.size());
				isLogin = false;
				// An empty tourist list clears earlier items in laShops and ends the refresh.
				laShops.clear();
				if (laShopinfos.size() > 0) {
					laShops.addAll(laShopinfos);
				}
				mAdapter.update(isLogin);
				mListView.onRefreshComplete();
				// Makes the check below run changeEmptyView for tourist replies; the logged-in
				// branch calls it directly.
				flag = 1;

			}
			if (flag == 1) {
				changeEmptyView();
			}

		} else if (response != null && response.errorCode == -4) {// 网络请求失败
			GToast.show(mContext, getResources().getString(R.string.network_error));
			mListView.onRefreshComplete();
		} else {// 请求失败
			GToast.show(mContext, getResources().getString(R.string.getdata_fail));
			mListView.onRefreshComplete();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

}
