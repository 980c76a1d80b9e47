/*
 * Lists the gifts of the game shown by GameDetailActivity, fetched through the activity's
 * BaseManager with this fragment as Observer. onActivityCreated wires the adapter and item clicks,
 * then requests the first page. update() replaces the list and switches between the list and the
 * empty view's loading and load-fault layouts. The refresh button and a gift detail screen
 * returning result code 3 repeat the same request.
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
import com.calvario.appmarket.bean.GameGift;
import com.calvario.appmarket.client.module.game.adapter.GameGiftAdapter;
import com.calvario.appmarket.client.module.onlinegame.NetGameGiftDetailActivity;
import com.calvario.appmarket.client.ui.CustomListView;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.Observer;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GameGiftResponse;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;
import java.util.List;

public class GameGiftTabFragment extends Fragment implements View.OnClickListener, Observer {

	private CustomListView mListView;
	private List<GameGift> gameGifts = new ArrayList<GameGift>();
	private GameGiftAdapter gameGiftAdapter;
	private Button btnRefresh;
    private View emptyView, loadingLayout, loadfaultLayout;
	private GameDetailActivity mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_fragment_game_detail_base_listview, null);
        mListView = (CustomListView) view.findViewById(R.id.pullToRefreshListView);
        emptyView = view.findViewById(R.id.empty_view);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        loadfaultLayout = view.findViewById(R.id.loadfaultLayout);
        // The empty view contains both the loading and the load-fault layouts, so the list shows
        // it whenever it has no rows.
        mListView.setEmptyView(emptyView);
        btnRefresh = (Button) view.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		gameGiftAdapter = new GameGiftAdapter(getActivity(), gameGifts, this);
        mListView.setAdapter(gameGiftAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("giftid", gameGifts.get(position).getId());
                Intent intent = new Intent(mContext, NetGameGiftDetailActivity.class);
                intent.putExtras(bundle);
                // Request code 3. onActivityResult checks only the result code, not this request
                // code.
                startActivityForResult(intent, 3);
            }
        });
        mContext = (GameDetailActivity) getActivity();
        // The adapter receives the game id before the first request.
        gameGiftAdapter.setGid(mContext.getGid());
        getGift(curPage);
    }

    /**
     * Nothing here changes it, so every request asks for page 1.
     */
    private int curPage = 1;
	
	public void getGift(int curPage) {
        // Asks for 20 gifts per page for this game's gid, also sending the device IMEI.
        mContext.getBaseManager().getGameGift(mContext, curPage, 20, mContext.getGid(), Util.getImei(mContext),this);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_refresh:
            // Puts the view back into its loading state before sending the request again.
            emptyView.setVisibility(View.VISIBLE);
            loadfaultLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            getGift(curPage);
            break;
        }
    }

	@Override
	public void update(Observable observable, BaseResponse response) {
		// The list is cleared before the response is checked, so a null or failed reply empties
		// the list and ends in the load-fault layout.
		gameGifts.clear();
		if (response != null && response.errorCode == 0) {
			if (response instanceof GameGiftResponse) {
                if (((GameGiftResponse) response).getGiftlist()!=null) {
                    gameGifts.addAll(((GameGiftResponse) response).getGiftlist());
                }
			}
		}
		gameGiftAdapter.notifyDataSetChanged();
		changeEmptyView();
	}
	
	private void changeEmptyView() {
	    // A non-empty list hides the whole empty view. An empty one swaps the loading layout for
	    // the fault layout; the refresh button shows the empty view again.
	    if (gameGifts != null && !gameGifts.isEmpty()) {
	        emptyView.setVisibility(View.GONE);
	    } else {
	        loadfaultLayout.setVisibility(View.VISIBLE);
	        loadingLayout.setVisibility(View.GONE);
	    }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	// Reloads the gift list, for example after a gift was claimed on the detail screen, when
    	// that screen returns result code 3.
    	if (resultCode == 3) {
    		getGift(curPage);
		}
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
		    // Unregisters this fragment as an observer; any exception is ignored so destruction
		    // still completes.
		    mContext.getBaseManager().deleteObserver(this);
		} catch (Exception e) {
		}
	}

}
