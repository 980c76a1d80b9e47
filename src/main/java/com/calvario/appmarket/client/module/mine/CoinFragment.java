/*
 * Shows a ranking list, loaded once when the view is created and again on each tap of the refresh
 * button. Results from getRangeInfo arrive in update(), are appended to allRankBeans (the list
 * backing RangeAdapter), and a Handler message then refreshes the adapter on the UI thread.
 * changeEmptyView then hides the empty view when rows exist, or swaps the loading layout for the
 * failure layout when none do. The fragment unregisters itself as observer in onDestroy.
 */
package com.calvario.appmarket.client.module.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.RangeInfo;
import com.calvario.appmarket.client.main.BaseFragment;
import com.calvario.appmarket.client.module.mine.adapter.RangeAdapter;
import com.calvario.appmarket.httpclient.BaseManager;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.RangeInfoResponse;

import java.util.ArrayList;

/**
 * 排行榜
 * 
 */
public class CoinFragment extends BaseFragment implements Observer,
		View.OnClickListener {

	private ListView lvcompanynews;
	private BaseManager mManager;
	public ArrayList<RangeInfo> allRankBeans = new ArrayList<RangeInfo>();
	private RangeAdapter adapter;
	private View emptyView;
	private View loadingLayout;
	private View loadfaultLayout;
	private Button btnRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rangerank, null);
		lvcompanynews = (ListView) view.findViewById(R.id.lvcompanynews);
		mManager = BaseManager.createManager(getActivity());
		adapter = new RangeAdapter(getActivity(), allRankBeans,true);
		lvcompanynews.setAdapter(adapter);
		getData();
		// Image loading keeps running during normal scrolling (false) and pauses during flings
		// (true).
		lvcompanynews.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true));
		emptyView = view.findViewById(R.id.empty_view);
		loadingLayout = view.findViewById(R.id.loadingLayout);
		loadfaultLayout = view.findViewById(R.id.loadfaultLayout);
		// The ListView shows emptyView, which holds the loading and failure layouts, whenever the
		// adapter is empty.
		lvcompanynews.setEmptyView(emptyView);
		btnRefresh = (Button) view.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);
		return view;

	}

	private void getData() {
		// 请求排行榜
		mManager.getRangeInfo(getActivity(), "155", this);
	}

	@Override
	public void update(Observable observable, BaseResponse response) {
		if (response != null && response.errorCode == 0) {
			if (response instanceof RangeInfoResponse) {
				RangeInfoResponse resp = (RangeInfoResponse) response;

				if (resp.getRangeinfo() != null) {
					// Results are appended and the list is never cleared, so each successful
					// reload adds its rows after the existing ones. A null list adds nothing, but
					// the handler is still signalled.
					allRankBeans.addAll(resp.getRangeinfo());
				}
				mHandler.sendEmptyMessage(0);
			}

		} else {
			mHandler.sendEmptyMessage(1);

		}

	}

	/**
	 * Cases 0 (success) and 1 (error) do the same work. The view state is driven only by whether
	 * allRankBeans holds any rows.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				changeEmptyView();
				break;
			case 1:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				changeEmptyView();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * With rows present, the empty view is hidden. With none, the failure layout replaces the
	 * loading layout, for failed requests and empty results alike.
	 */
	private void changeEmptyView() {
		if (allRankBeans != null && !allRankBeans.isEmpty()) {
			emptyView.setVisibility(View.GONE);
		} else if (loadfaultLayout != null && loadingLayout != null) {
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBaseReflush() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			// Restores the loading state inside the empty view before re-requesting, so the
			// failure layout stays hidden until the next reply.
			emptyView.setVisibility(View.VISIBLE);
			loadfaultLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			getData();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// Unregisters this fragment from mManager so later replies are not delivered to it;
			// any exception thrown here is caught and ignored.
			mManager.deleteObserver(this);
		} catch (Exception e) {

		}

	}
	
}
