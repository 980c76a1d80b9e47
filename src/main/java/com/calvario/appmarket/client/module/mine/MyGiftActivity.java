/*
 * Lists the gifts for the current device and opens a detail screen for a tapped one. onCreate sets
 * the layout and calls getData, which sets the title and sends the list request with this activity
 * as observer. update then copies the returned gifts into the list the adapter was built on in
 * initView, and refreshes the adapter. That list is shared by the adapter and the item click
 * handler, so its positions must match the rows shown.
 */
package com.calvario.appmarket.client.module.mine;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.MyGift;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.mine.adapter.MineGiftAdapter;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.MyGiftResponse;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyGiftActivity extends TitleBarActivity implements View.OnClickListener {
    private MineGiftAdapter mineGiftAdapter;
    private RelativeLayout no_collect_layout;
    private TextView go_main;
    /**
     * Handed to MineGiftAdapter in initView. update changes it in place rather than replacing it,
     * so the adapter keeps reading the same list.
     */
    private List<MyGift> gifts = new ArrayList<MyGift>();
    private PullToRefreshListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_gift);
        getData();
    }

    @Override
    protected void initView() {
        go_main = (TextView) findViewById(R.id.go_main);
        go_main.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        go_main.getPaint().setAntiAlias(true);// 抗锯齿
        go_main.setOnClickListener(this);
        no_collect_layout = (RelativeLayout) findViewById(R.id.no_collect_layout);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mineGiftAdapter = new MineGiftAdapter(mContext, gifts);
        mListView.getRefreshableView().setAdapter(mineGiftAdapter);

        mListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int position, long arg3) {
                        Bundle bundle = new Bundle();
                        // The whole MyGift goes under the key "gift", which
                        // MyGiftDetailActivity.initData reads back, so the two keys must stay
                        // equal.
                        bundle.putSerializable("gift", gifts.get(position));
                        System.out.println("gifts.get(position)="
                                + gifts.get(position).getGscore());
                        Util.startActivity(mContext,
                                MyGiftDetailActivity.class, bundle);

                    }

                });

    }

    private void getData() {
        // tvTitle and layoutRightMenu come from TitleBarActivity and must be bound before this
        // runs.
        tvTitle.setText(getString(R.string.mine_gift));
        layoutRightMenu.setVisibility(View.GONE);
        // The response comes back through update because this activity is passed as the observer.
        mManager.getMyGift(mContext, 1, 10, Util.getImei(mContext), this);

    }

    @Override
    public void update(Observable o, BaseResponse response) {
        // Responses with a non-zero errorCode, or of another type, are ignored and leave the list
        // as it was.
        if (response != null && response.errorCode == 0) {
            if (response instanceof MyGiftResponse) {
                MyGiftResponse r = (MyGiftResponse) response;
                // A missing or empty list shows the placeholder layout and hides the list. gifts
                // is not cleared in this case, so earlier rows stay in the adapter.
                if (r.getGifts() == null || r.getGifts().isEmpty()
                        || r.getGifts().size() == 0) {
                    no_collect_layout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    // Clearing first makes the list hold exactly the latest response instead of
                    // appending to earlier results.
                    gifts.clear();
                    if (((MyGiftResponse) response).getGifts() != null) {
                        gifts.addAll(((MyGiftResponse) response).getGifts());
                    }
                    mineGiftAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_left_menu:
            finish();
            break;
        case R.id.go_main:
            // The underlined go_main text set up in initView opens LaShopActivity.
            Util.startActivity(mContext, LaShopActivity.class);
            break;
        default:
            break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each analytics agent gets onResume here and the matching onPause in onPause, so its
        // sessions follow the activity's visibility.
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
