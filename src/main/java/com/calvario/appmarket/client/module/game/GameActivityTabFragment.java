/*
 * Lists the activities of the game shown by the hosting GameDetailActivity and opens an activity's
 * page when one is tapped. It uses the host's BaseManager and game id to request one page of 20
 * entries. update receives the result, replaces the list each time, and shows the failure layout
 * when the list ends up empty. The host's manager keeps this fragment as an observer until
 * onDestroy removes it.
 */
package com.calvario.appmarket.client.module.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.calvario.appmarket.R;
import com.calvario.appmarket.client.module.game.adapter.GameActivityAdapter;
import com.calvario.appmarket.client.module.onlinegame.NetHuoDongDetailActivity;
import com.calvario.appmarket.client.ui.CustomListView;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GameActivityResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情界面游戏活动的Fragment
 *
 */
public class GameActivityTabFragment extends Fragment implements View.OnClickListener,Observer{
	
	/**
	 * Host activity, set in onActivityCreated; the cast there requires this fragment to be
	 * attached to a GameDetailActivity.
	 */
	private GameDetailActivity mContext;
	private View emptyView,loadingLayout,loadfaultLayout;
	private Button btnRefresh;
	private CustomListView mListView;
	private List<com.calvario.appmarket.bean.GameActivity> activities=new ArrayList<com.calvario.appmarket.bean.GameActivity>();
	private GameActivityAdapter mAdapter;
	/**
	 * Never changed here, so page 1 is always requested.
	 */
	private int curPage = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_fragment_game_detail_base_listview, null);
		mListView = (CustomListView) view.findViewById(R.id.pullToRefreshListView);
		emptyView = view.findViewById(R.id.empty_view);
		loadingLayout = view.findViewById(R.id.loadingLayout);
		loadfaultLayout = view.findViewById(R.id.loadfaultLayout);
		mListView.setEmptyView(emptyView);
		btnRefresh = (Button) view.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter shows the activities list directly, so update only has to change the list
		// and notify.
		mAdapter = new GameActivityAdapter(getActivity(), activities);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long id) {
				Intent intent = new Intent(getActivity(),NetHuoDongDetailActivity.class);
				intent.putExtra("title", "\u6d3b\u52a8\u8be6\u60c5");
				intent.putExtra("url", activities.get(position).getUrl());
				// mContext is already set by the time a tap can happen, since the assignment below
				// runs right after the listener is registered.
				intent.putExtra("gid",mContext.getGame().getId());
				startActivity(intent);
			}
		});
		// The host is needed before the request, because getActivities takes the manager and gid
		// from it.
		mContext = (GameDetailActivity) getActivity();
		getActivities(curPage);
	}
	
	public void getActivities(int curPage){
		mContext.getBaseManager().getGameActivity(mContext, curPage, 20, mContext.getGid(), this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			emptyView.setVisibility(View.VISIBLE);
			loadfaultLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			getActivities(curPage);
			break;
		}
	}

	@Override
	public void update(Observable observable, BaseResponse data) {
		// The list is cleared before the result is checked, so a failed response also empties it
		// and leads to the failure layout.
		activities.clear();
		if (data != null && data.errorCode == 0) {
			if (data instanceof GameActivityResponse) {
				GameActivityResponse r = (GameActivityResponse) data;
				if(r.getActivitylist() !=null){
					activities.addAll(r.getActivitylist());
				}
			}
		}
		mAdapter.notifyDataSetChanged();
		changeEmptyView();
	}
	
	private void changeEmptyView(){
		if(activities==null||activities.isEmpty()){
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Stops the host's manager from calling update after this fragment is destroyed; any
			// exception, such as mContext still being null, is ignored.
			mContext.getBaseManager().deleteObserver(this);
		} catch (Exception e) {
		}
	}
}
