/*
 * Shows a ranking list fetched from the server. onCreateView starts the request through a
 * BaseManager and hands allRankBeans to a RangeAdapter. update, the Observer callback, appends the
 * returned entries and posts a message to mHandler. mHandler then refreshes the adapter and lets
 * changeEmptyView switch between the loading, failure and empty views. The refresh button hides
 * the failure view, shows loading and sends the same request again.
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

public class ExeRankFragment extends BaseFragment implements Observer, View.OnClickListener{
    // 页面数据
    public ArrayList<RangeInfo> allRankBeans = new ArrayList<RangeInfo>();
    // 列表 adapter
    private RangeAdapter adapter;
    private ListView lvcompanynews;
    private BaseManager mManager;
    private View emptyView,loadingLayout,loadfaultLayout;
    private Button btnRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rangerank, null);
        lvcompanynews = (ListView) view.findViewById(R.id.lvcompanynews);
        mManager = BaseManager.createManager(getActivity());
        // The request starts before the adapter exists. update only touches allRankBeans and
        // mHandler, and the handler null-checks adapter, so an early reply is not lost.
        getData();

        adapter = new RangeAdapter(getActivity(), allRankBeans,false);
        lvcompanynews.setAdapter(adapter);
        
        emptyView = view.findViewById(R.id.empty_view);
        loadingLayout = view.findViewById(R.id.loadingLayout);
		loadfaultLayout = view.findViewById(R.id.loadfaultLayout);
		// The ListView shows emptyView by itself whenever the adapter is empty; changeEmptyView
		// toggles loadingLayout and loadfaultLayout.
		lvcompanynews.setEmptyView(emptyView);
        
        btnRefresh = (Button) view.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
        
        return view;
    }
    
    private void getData(){
    	// Every load, including a refresh, uses the fixed code "154".
    	mManager.getRangeInfo(getActivity(), "154", this);
    }

    @Override
	public void onBaseReflush() {
		
	}

	@Override
	public void update(Observable arg0, BaseResponse response) {
		if(response != null && response.errorCode == 0){
			
			if(response instanceof RangeInfoResponse){
				RangeInfoResponse r = (RangeInfoResponse) response;
				if(r.getRangeinfo() != null){
					// Entries are appended and the list is never cleared here, so each successful
					// reply adds to what is already held.
					allRankBeans.addAll(r.getRangeinfo());
					}
				// The view work is posted to mHandler rather than done here, so it runs on the
				// handler's thread.
				mHandler.sendEmptyMessage(0);
			}
		}else{
			mHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Bound to the looper of the thread that creates the fragment. Messages 0, 1 and 2 all do the
	 * same refresh; only the list contents decide what is shown.
	 */
	private Handler mHandler = new Handler(){
		@Override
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
				
			case 2:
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
	
	private void changeEmptyView(){
	 	  // An empty list after a reply shows the failure view, whether the request failed or
	 	  // returned no entries. A non-empty list hides emptyView entirely.
	 	  if(allRankBeans == null || allRankBeans.isEmpty()){
	 		  if(loadfaultLayout!=null && loadingLayout!=null){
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
			// Resets to the loading state before requesting again; the reply then goes through
			// update like the first load.
			emptyView.setVisibility(View.VISIBLE);
			loadfaultLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			getData();
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters this fragment so mManager no longer notifies it; any exception from that is
		// ignored.
		try {
			mManager.deleteObserver(this);
		} catch (Exception e) {
		}
	}
	
}
