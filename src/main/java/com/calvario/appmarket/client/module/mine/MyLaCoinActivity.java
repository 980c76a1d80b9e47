/*
 * Shows the user's coin balance above a paged list of coin-earning records, with links to a shop
 * screen and an earning screen. initView shows the cached balance and wires the pull-to-refresh
 * list to getData, which asks mManager for a page of ten records and passes this activity as the
 * observer. Replies arrive in update, which filters records into list and posts a message to
 * mHandler. mHandler then refreshes the adapter, ends the refresh animation and switches between
 * the loading, failure and hidden empty views. The refresh listener and update share curPage and
 * oldcurPage to choose the page to request and to decide whether a reply may be appended.
 */
package com.calvario.appmarket.client.module.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.Coin;
import com.calvario.appmarket.bean.Gradeinfo;
import com.calvario.appmarket.client.main.TitleBarActivity;
import com.calvario.appmarket.client.module.mine.adapter.GradeListAdapter;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.MyCoinResponse;
import com.calvario.appmarket.util.MLog;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshBase;
import com.yi.lib.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyLaCoinActivity extends TitleBarActivity{
	/**
	 * Handed to mAdapter by reference, so update changes it in place and mHandler then notifies
	 * the adapter.
	 */
	public ArrayList<Coin> list= new ArrayList<Coin>();
	private PullToRefreshListView grade_list;
	private TextView currency_count;//辣币数量
	private TextView buy_currencyTv;
	private ImageView buy_currencyIv;//获取辣币
    private Button btnRefresh;
    private View emptyView;
    private View loadingLayout;
    private View loadfaultLayout;
	private Gradeinfo mGradeInfo;
	private GradeListAdapter mAdapter;
	/**
	 * curPage is the page last requested; oldcurPage counts the pages appended since the last head
	 * refresh, and update appends only when curPage is greater than oldcurPage.
	 */
	private int curPage=1;
	private int oldcurPage=0;
    private LinearLayout personal_level_layout;
    private LinearLayout personal_info_layout;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_currency);
		  tvTitle.setText("我的辣币");
		  tvRightMenu.setBackground(getResources().getDrawable(R.drawable.lashop_selector));
   		layoutRightMenu.setVisibility(View.VISIBLE);
   		layoutRightMenu.setOnClickListener(this);
	     	
	   }
	
	  /**
	   * Sends the sid and sign stored in preferences, or empty strings when absent, with a page
	   * size of 10; the reply comes back through update.
	   */
	  private void getData(int page) {
			mManager.mycoin(mContext, "206", PreferencesUtils.getInstance().getStringValue(mContext, "sid", ""), PreferencesUtils.getInstance().getStringValue(mContext, "sign", ""), page, 10, this);
		}
		@SuppressLint("NewApi")
		@Override
		protected void initView() {
			grade_list = (PullToRefreshListView) findViewById(R.id.grade_list2);
			buy_currencyTv = (TextView) findViewById(R.id.buy_currencyTv);
			buy_currencyIv = (ImageView) findViewById(R.id.buy_currencyIv);
			currency_count = (TextView) findViewById(R.id.currency_count);
			// Shows the cached balance, or 0 when none is stored; fetched records do not change
			// this text.
			currency_count.setText(PreferencesUtils.getInstance().getStringValue(mContext, "lacount", "0"));
			buy_currencyTv.setOnClickListener(this);
			buy_currencyIv.setOnClickListener(this);
		    getData(curPage);
			mAdapter = new GradeListAdapter(this, list,false);
			grade_list.getRefreshableView().setAdapter(mAdapter);
			grade_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefreshFromHead() {
					// Resetting both counters makes the next successful reply clear list and
					// refill it from page 1.
					curPage = 1;
			        oldcurPage=0;
			        getData(curPage);
				}

				@Override
				public void onRefreshFromFoot() {
					// Requests the page after the last appended one, up to page 10: with
					// oldcurPage 3, curPage becomes 4; once oldcurPage reaches 10, curPage stays
					// 10, update's check 10 > 10 fails and nothing more is appended.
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
			grade_list.refreshableView.setEmptyView(emptyView);
			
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
			switch (v.getId()) {
			case R.id.layout_left_menu:
				finish();
				break;
			case R.id.layout_right_menu://进入辣币商城
				Util.startActivity(mContext, LaShopActivity.class);
				break;
			case R.id.buy_currencyTv://赚取辣币
				// Request code 3 is matched in onActivityResult.
				Util.startActivityForResult(this, EarnCurrencyActivity.class, 3); 
				break;
			case R.id.buy_currencyIv:
				Util.startActivityForResult(this, EarnCurrencyActivity.class, 3); 
				break;
			default:
				break;
			}
		}
			 
			private void completeRefresh() {
				grade_list.onRefreshComplete();
			}

		    /**
		     * Bound to the looper of the thread that builds the activity, so update can pass UI
		     * work here by message: what 0 follows a successful MyCoinResponse, and what 1 follows
		     * a null or failed response.
		     */
		    Handler mHandler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		        	switch (msg.what) {
					case 0:
						 mAdapter.notifyDataSetChanged();
						 // For pages after the first, waits 500 ms and then scrolls the list down
						 // by the listview_height dimension over 500 ms to bring the new rows into
						 // view; any exception thrown here is ignored.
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
		     * When list is empty, replaces the loading indicator with the failure layout inside
		     * the empty view; otherwise hides the empty view.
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
	        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	            MLog.e("MyLaCoin requestCode="+requestCode);
	            Intent intent=null;
	    		switch (requestCode) {
	    		case 3://从赚取辣币返回
	    			 if(data!=null){
	    				 // When the earning screen reports a finished task, this screen also
	    				 // finishes with RESULT_OK and Personal set to true, which passes the
	    				 // result on to its own caller.
	    				 boolean b= data.getExtras().getBoolean("Task");
	    				 if(b){
	    					 intent=new Intent();
	    					 intent.putExtra("Personal",true);
	    					 setResult(RESULT_OK,intent);
	    					 finish();
	    				 }
	    			 }
	    			break;
	    		 
	    		default:
	    			break; 
	    		}
	    		super.onActivityResult(requestCode, resultCode, data);
	        }

	 @Override
	    public void update(Observable observable, BaseResponse response) {
	        // A null response or a non-zero error code counts as a failure (what 1); a successful
	        // response of another type sends no message.
	        if (response != null && response.errorCode == 0) {
	        	if (response instanceof MyCoinResponse) {
	        		 
	                MyCoinResponse r=((MyCoinResponse)response);
	                // Worked case: on first load, curPage 1 > oldcurPage 0, so list is cleared,
	                // records are appended and oldcurPage becomes 1; a second reply for page 1
	                // then fails 1 > 1 and is dropped. An empty page appends nothing and leaves
	                // oldcurPage unchanged.
	                if(r.getCoin()!=null&&r.getCoin().size()>0&&curPage>oldcurPage) {//防止同一页重复加入数据

	                    if(curPage==1) {//刷新清空数据源
	                        list.clear();
	                    }
	                    List<Coin> mylist=r.getCoin();
	                    for(Coin coin:mylist){
	                    	// Keeps only records with a non-zero coin amount, so a page can add
	                    	// fewer than ten rows.
	                    	if(coin.getTaskmoney()!=0){
	                    	  list.add(coin);
	                    	}
	                    }
	                   oldcurPage++;
	                }
	            
					// Sent even when nothing was appended, so the refresh animation still ends.
					mHandler.sendEmptyMessage(0);
	            }
	        } else {
	            mHandler.sendEmptyMessage(1);
	        }
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        // Paired with the calls in onPause so both analytics agents record the time this
	        // screen is visible.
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
