/*
 * Shows one game topic: a header with an introduction and a banner image, followed by a paged list
 * of games for the topic id gsid taken from the intent. initView reads the intent extras and
 * requests the first page, and it also requests the title data when gsid is set. Both answers
 * arrive in update, which fills ClassListDetail or stores introduction and bigpic, then sends
 * message 1. On message 1, mHandler redraws the list, ends the refresh and writes the header.
 * Message 0 only redraws rows and is sent on resume and on package changes. With openType 1,
 * finishing also starts MainActivity.
 */
package com.calvario.appmarket.client.module.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.client.main.BaseActivity;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.game.adapter.ClassifyDetailAdapter;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.ClassifyDetailResponse;
import com.calvario.appmarket.httpclient.response.VariousTitleResponse;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshBase;
import com.yi.lib.ui.PullToRefreshListView;

import java.util.ArrayList;

public class VariousDetailActivity extends BaseActivity implements View.OnClickListener {

	private ClassifyDetailAdapter classifyDetailAdapter;
	private int curPage = 1;
	private ArrayList<AllRankBean> ClassListDetail = new ArrayList<AllRankBean>();
	private Button btnRefresh;
	private View emptyView;
	private View loadingLayout;
	private View loadfaultLayout;
	/**
	 * Sent with the push statistic only when type is 1.
	 */
	private String pushid = "";
	/**
	 * When 1, a push statistic is reported on open and every opened game gets othertype 1 in its
	 * bundle.
	 */
	int type = 0;
	int openType = 0;
	private PullToRefreshListView variousdetail_pulllistview;
	/**
	 * bigpic and introduction stay null until a title response arrives, and are applied to the
	 * header on message 1.
	 */
	private String bigpic;
	private String introduction;
	private int varioustype;
	String typname;
	String gsid;
	LinearLayout layout_left_menu;
	LinearLayout layout_right_menu;
	TextView tv_title;
	TextView variousdetail_introduce;
	private ImageView variousdetail_imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views, listeners and requests are all set up in initView rather than here.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_variousdetail);

	}

	private void initData(int page) {
		// Ten games per page for topic gsid; the answer arrives in update.
		mManager.getClassifyDetaillist(mContext, page, 10,
				gsid,this);
	}
	
	private void getTitle(String gsid, int varioustype){
		// The title request also carries the device IMEI read through Util.
		mManager.getVariousTitle(mContext, gsid, varioustype, Util.getImei(mContext),this);
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		gsid = intent.getStringExtra("gsid");
		typname = intent.getStringExtra("typename");
		pushid = intent.getStringExtra("pushid");
		type = intent.getIntExtra("type", 0);
		openType = intent.getIntExtra("openType", 0);
		varioustype = intent.getIntExtra("varioustype", 0);
		if (type == 1) {
			mManager.PushStatistic(VariousDetailActivity.this, "140", pushid,
					"2", this);
		}
		// The first page request is sent before the list, adapter and header below are built;
		// update and mHandler use them.
		initData(curPage);

		layout_left_menu = (LinearLayout) findViewById(R.id.layout_left_menu);
		layout_left_menu.setOnClickListener(this);

		layout_right_menu = (LinearLayout) findViewById(R.id.layout_right_menu);
		layout_right_menu.setVisibility(View.GONE);

		tv_title = (TextView) findViewById(R.id.tv_title);

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.various_list_head, null);
		variousdetail_introduce = (TextView) view
				.findViewById(R.id.variousdetail_introduce);
		variousdetail_imageview = (ImageView) view
				.findViewById(R.id.variousdetail_imageview);
		// Every message 1 overwrites this text with introduction, which is still null if the title
		// response has not arrived yet.
		variousdetail_introduce.setText("最热单机游戏，小辣椒为大家推荐了非常有趣的单机游戏");
		tv_title.setText(typname);
		variousdetail_pulllistview = (PullToRefreshListView) findViewById(R.id.variousdetail_pulllistview);
		// Adding the header shifts every list position by one, which the click handler undoes.
		variousdetail_pulllistview.getRefreshableView().addHeaderView(view);
		classifyDetailAdapter = new ClassifyDetailAdapter(mContext,
				ClassListDetail, false,mDownloadManager);
		variousdetail_pulllistview.getRefreshableView().setAdapter(
				classifyDetailAdapter);
		variousdetail_pulllistview.getRefreshableView()
				.setOnScrollListener(
						new PauseOnScrollListener(ImageLoader.getInstance(),
								false, true));
		variousdetail_pulllistview.getRefreshableView()
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position 0 is the header view
						if (position > 0) {
							Bundle bundle = new Bundle();
							// Example: tapping position 3 opens the game at ClassListDetail index
							// 2.
							bundle.putString("gid",
									ClassListDetail.get(position-1).getId());
							if (type == 1) {
								bundle.putInt("othertype",1);
							}
							bundle.putInt("convertpage", 6);
							Util.startActivity(mContext,
									GameDetailActivity.class, bundle);
						}

					}
				});
		variousdetail_pulllistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefreshFromHead() {
						// Nothing is cleared here; update clears the list only when page 1
						// succeeds, so old items stay if the reload fails.
						curPage = 1;
						initData(curPage);
					}

					@Override
					public void onRefreshFromFoot() {
						// Advanced before the request; update steps it back if this page fails.
						curPage++;
						initData(curPage);
					}
				});

		emptyView = findViewById(R.id.empty_view);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadfaultLayout = findViewById(R.id.loadfaultLayout);
		variousdetail_pulllistview.getRefreshableView().setEmptyView(emptyView);
		
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emptyView.setVisibility(View.VISIBLE);
				loadfaultLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);

				// Retries curPage, which after a rollback is the page that failed.
				initData(curPage);
			}
		});
		// Without gsid no title request is sent, so the header keeps no image and its text is
		// cleared on the first message 1.
		if(gsid!=null){
			getTitle(gsid, varioustype);
		}
	}

	@Override
	public void finish() {
		// MainActivity is started before this activity closes.
		if (openType == 1) {
			Util.startRightActivity(this, MainActivity.class);
		}
		super.finish();
	}

	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Message 0 only redraws the rows; message 1 also ends the refresh, scrolls after
			// later pages and updates the header.
			case 0:
				classifyDetailAdapter.notifyDataSetChanged();
				break;
			case 1:
				classifyDetailAdapter.notifyDataSetChanged();
				variousdetail_pulllistview.onRefreshComplete();
				if (curPage > 1) {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							Resources r = getResources();

							variousdetail_pulllistview
							.getRefreshableView()
					.smoothScrollBy(
							(int) r.getDimension(R.dimen.listview_height),
							500);
						}
					}, 500);
				}
				variousdetail_introduce.setText(introduction);
				if (bigpic != null && !bigpic.isEmpty()) {
					// RGB_565 uses two bytes per pixel and IN_SAMPLE_INT decodes a downsampled
					// bitmap; the image is cached in memory and on disk.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.build();
					ImageLoader.getInstance().displayImage(bigpic,
							variousdetail_imageview, options, null);
				} 
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void update(Observable o, BaseResponse response) {
		if (response != null
				&& response.errorCode == 0) {
			if (response instanceof ClassifyDetailResponse) {
				// Clearing only on a successful page 1 makes a head refresh replace the list while
				// foot refreshes append to it.
				if (curPage == 1) {
					ClassListDetail.clear();
				}
				ClassifyDetailResponse r = (ClassifyDetailResponse) response;
				if (r.getClassifyDetailbeans() != null) {
					ClassListDetail.addAll(r.getClassifyDetailbeans());
				}
				// Runs only after a successful list response, so a failed request leaves the empty
				// view as it was.
				changeEmptyView();
			}else if(response instanceof  VariousTitleResponse){
				VariousTitleResponse r = (VariousTitleResponse) response;
				introduction = r.introduction;
                bigpic = r.bigpic;
			}
		} else if (curPage > 1 && response instanceof ClassifyDetailResponse) {
			// Same rollback as in the topic list: a failed page 3 returns curPage to 2.
			curPage--;
		}
			// Sent for every response, including failures and title or push-statistic answers, so
			// the header and refresh state update after each one.
			mHandler.sendEmptyMessage(1);

	}

	private void changeEmptyView() {

		// A successful page with no games also shows the failure layout.
		if (ClassListDetail == null || ClassListDetail.isEmpty()) {
			loadfaultLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left_menu:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume redraws the rows through message 0.
		onReflush();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onReflush() {
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void updatePackage(boolean isAdded, String packageName) {
		// Redraws rows, then passes the package change and mDownloadManager to
		// Util.aotoDeleteFileAfterInstalled.
		mHandler.sendEmptyMessage(0);
		Util.aotoDeleteFileAfterInstalled(mContext, isAdded, mDownloadManager,
				packageName);
	}

}
