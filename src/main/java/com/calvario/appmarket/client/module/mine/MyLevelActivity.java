/*
 * Shows the user's level and experience progress, read from values cached in preferences, above a
 * paged list of experience-earning records. initView fills the header from stored integers and
 * then requests the first page through getData, which passes this activity as the observer so that
 * replies arrive in update. update keeps only records with non-zero experience and appends them to
 * list. mHandler then refreshes the adapter, ends the pull-to-refresh and switches between the
 * loading, failure and hidden empty views. Paging follows the same curPage and oldcurPage rule as
 * the coin screen: a head refresh restarts at page 1, and a foot refresh asks for the next page,
 * up to page 10.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.Coin;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.mine.adapter.GradeListAdapter;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.MyCoinResponse;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshBase;
import com.yi.lib.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyLevelActivity extends TitleBarActivity {
	/**
	 * Shared by reference with mAdapter; update changes it in place before mHandler notifies the
	 * adapter.
	 */
	public ArrayList<Coin> list = new ArrayList<Coin>();
	private PullToRefreshListView grade_list;
	private TextView level_text;// 等级
	private TextView level_experience_proportion;// 经验比例
	private TextView remain_experience;// 剩余经验
	private TextView grade_pre;// 当前级别
	private TextView grade_later;// 下一级别
    private Button btnRefresh;
    private View emptyView;
    private View loadingLayout;
    private View loadfaultLayout;
	private ProgressBar level_progressbar;// 进度条
	private PreferencesUtils mPreferencesUtils;
	private GradeListAdapter mAdapter;
	private int curPage = 1;
	/**
	 * curPage is the page last requested; oldcurPage counts the pages appended since the last head
	 * refresh.
	 */
	private int oldcurPage = 0;
	private LinearLayout personal_level_layout;
	private LinearLayout personal_info_layout;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_level);
		  tvTitle.setText("我的等级");
		  tvRightMenu.setBackground(getResources().getDrawable(R.drawable.icon_wenhao_selector));
	   		layoutRightMenu.setVisibility(View.VISIBLE);
	   		layoutRightMenu.setOnClickListener(this);
	   		
	}
	 
	private void getData(int page) {
		// Uses request code "205" with the stored sid and sign and a page size of 10; the reply is
		// delivered to update.
		mManager.mylevel(mContext, "205", PreferencesUtils.getInstance().getStringValue(mContext, "sid", ""), PreferencesUtils.getInstance().getStringValue(mContext, "sign", ""), page, 10, this);
	}
	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		mPreferencesUtils = PreferencesUtils.getInstance();
		level_text = (TextView) findViewById(R.id.level_text);
		level_experience_proportion = (TextView) findViewById(R.id.level_experience_proportion);
		remain_experience = (TextView) findViewById(R.id.remain_experience);
		grade_pre = (TextView) findViewById(R.id.grade_pre);
		grade_later = (TextView) findViewById(R.id.grade_later);
		level_progressbar = (ProgressBar) findViewById(R.id.level_progressbar);

		// Each stored value defaults to 1 when absent; the text uses exps and expup, while the
		// progress bar uses the separate expsmax and currentexps values.
		int level = mPreferencesUtils.getIntValue(mContext, "grade", 1);
		int EXPS = mPreferencesUtils.getIntValue(mContext, "exps", 1);
		int EXPUP = mPreferencesUtils.getIntValue(mContext, "expup", 1);
		int EXPSMAX = mPreferencesUtils.getIntValue(mContext, "expsmax", 1);// 进度条最大值
		int CURRENTEXPS = mPreferencesUtils.getIntValue(mContext, "currentexps", 1);// 当前经验值
		level_text.setText(level + "");
		level_experience_proportion.setText(EXPS + "/" + EXPUP);
		// Remaining experience is expup minus exps: with exps 30 and expup 100, the ratio reads
		// 30/100 and 70 remains.
		remain_experience.setText((EXPUP - EXPS) + "");
		grade_pre.setText(level + "");
		// The next level is shown as the current level plus one, with no upper bound.
		grade_later.setText((level + 1) + "");
		level_progressbar.setMax(EXPSMAX);
		level_progressbar.setProgress(CURRENTEXPS);
		
		getData(curPage);
		// Passes true where the coin screen passes false to the same adapter class.
		mAdapter = new GradeListAdapter(this, list,true);
		grade_list = (PullToRefreshListView) findViewById(R.id.grade_list);
		grade_list.getRefreshableView().setAdapter(mAdapter);
		grade_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefreshFromHead() {
				// Resetting both counters makes the next successful reply clear list before
				// refilling it.
				curPage = 1;
		        oldcurPage=0;
		        getData(curPage);
			}

			@Override
			public void onRefreshFromFoot() {
				// With oldcurPage 2, curPage becomes 3; once oldcurPage reaches 10, curPage is
				// left unchanged and the same page is requested again.
				if(oldcurPage<10){
		            curPage=oldcurPage+1;
		        }
				getData(curPage);
			}
		});
		
		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		grade_list.getRefreshableView().setEmptyView(emptyView);
		
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading state inside the empty view and requests the current
                // page again.
                emptyView.setVisibility(View.VISIBLE);
                loadfaultLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                getData(curPage);
            }
        });
	}

	@Override
	public void onClick(View v) {
		Bundle data;
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		case R.id.layout_right_menu:
		    data = new Bundle();
		    // The agreement and privacy screen is opened with state 3 in its extras.
		    data.putInt("state", 3);
			Util.startActivity(mContext, UserAgrementAndPrivacyActivity.class, data);
			break;
		 
		default:
			break;
		}
	}
    private void completeRefresh() {
		grade_list.onRefreshComplete();
	}

    /**
     * Bound to the looper of the thread that builds the activity: what 0 follows a successful
     * MyCoinResponse, and what 1 follows a null or failed response.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case 0:
				 mAdapter.notifyDataSetChanged();
				 // After a later page loads, waits 500 ms and then scrolls the list down by the
				 // listview_height dimension over 500 ms; any exception thrown is ignored.
				 if(curPage>1){
					 mHandler.postDelayed(new Runnable() {
	                        @Override
	                        public void run() {
	                        	try{
	                        	Resources r = getResources();
	                            float y_offset = r.getDimension(R.dimen.listview_height);
	                            grade_list.refreshableView.smoothScrollBy((int) y_offset, 500);
	                        }catch(Exception e){}
	                        }
	                    },500);
				 }
			     completeRefresh();
			     changeEmptyView();
				break;
			case 1:
				 if (mAdapter != null) {
	                    mAdapter.notifyDataSetChanged();
	                }
				 changeEmptyView();
	        	 completeRefresh();
				break;
			case 2:
				if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
				break;
        	default:
        		break;
        	}
        };
    };
    /**
     * An empty list turns the empty view into the failure layout with retry; a non-empty list
     * hides the empty view.
     */
    private void changeEmptyView() {
        if ((list == null || list.isEmpty())) {
            loadfaultLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

		 @Override
		public void update(Observable observable, BaseResponse response) {
	        // A null response or a non-zero error code is reported as what 1; a successful reply
	        // of another type sends nothing.
	        if (response != null && response.errorCode == 0) {
	        	if (response instanceof MyCoinResponse) {
	        		 
	                MyCoinResponse r=((MyCoinResponse)response);
	                // Appends only when curPage is ahead of oldcurPage, so a repeated reply for
	                // page 1 (1 > 1 fails) is dropped; an empty page does not advance oldcurPage.
	                if(r.getCoin()!=null&&r.getCoin().size()>0&&curPage>oldcurPage) {//防止同一页重复加入数据

	                    if(curPage==1) {//刷新清空数据源
	                        list.clear();
	                    }
	                    List<Coin> mylist=r.getCoin();
	                    for(Coin coin:mylist){
	                    	// Keeps only records that carry experience, so a page can add fewer
	                    	// rows than it returned.
	                    	if(coin.getTaskexp()!=0){
	                    	  list.add(coin);
	                    	}
	                    }
	                   oldcurPage++;
	                }
	            
					// Sent even when nothing was appended, so the refresh still completes and the
					// empty view is updated.
					mHandler.sendEmptyMessage(0);
	            }
	        } else {
	            mHandler.sendEmptyMessage(1);
	        }
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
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
