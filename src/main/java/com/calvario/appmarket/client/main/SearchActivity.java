/*
 * Runs the search screen, which switches among four views: the hot area with its games and words
 * grids, a suggestion list, a paged result list and an empty view. Typing asks for suggestions.
 * Submitting, or picking a hot word or a suggestion, asks for page 1 of results, and pulling the
 * result list's foot asks for later pages. Every server reply comes back through update, which
 * branches on the response type, refills the lists shared with the adapters and hands result
 * display to mHandler. curPage, oldcurPage and isSerchResult are shared across these paths and are
 * reset together whenever a new search starts.
 */
package com.calvario.appmarket.client.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jauker.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.calvario.appmarket.R;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.bean.DownloadCountEvent;
import com.calvario.appmarket.bean.HotGameBean;
import com.calvario.appmarket.bean.HotWordBean;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.mine.MyDownloadActivity;
import com.calvario.appmarket.client.ui.MyGridView;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.GetDoTaskResponse;
import com.calvario.appmarket.httpclient.response.SearchHotGridviewResponse;
import com.calvario.appmarket.httpclient.response.SearchListResponse;
import com.calvario.appmarket.httpclient.response.SearchResultResponse;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshBase;
import com.yi.lib.ui.PullToRefreshListView;
import com.yi.lib.utils.GToast;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

/**
 * 搜索页面
 * */
public class SearchActivity extends BaseActivity implements View.OnClickListener,TextWatcher,AdapterView.OnItemClickListener,AbsListView.OnScrollListener,IDownCallback {
	ImageView leftImage;
	ImageView delete_btn;
	PullToRefreshListView result_list;
	ListView associate_list;

	/** 热门游戏表格 */
	MyGridView hot_game_Grid;
	/** 热门搜索词表格 */
	MyGridView hot_word_Grid;
	/**换一换**/
	Button hot_search_swap;

	EditText et_search;
	TextView hot_game_list_title;
	TextView hot_word_list_title;
	View hot_search_area;
	private View emptyView;
	/**
	 * 热门搜索游戏适配器
	 * */
	private HotGameGridAdapter hot_game_GridAdapter;
	private HotWordGridAdapter hot_word_GridAdapter;
	/**
	 * 联想搜索适配器
	 * */
	private SearchAssociateListAdapter associateListAdapter;
	/** 搜索结果列表适配器 */
	private SearchResultListAdapter resultListAdapter;

	/** 热门搜索游戏表格数据 */
	private ArrayList<HotGameBean> hot_gameList = new ArrayList<HotGameBean>();
	/** 热门搜索词表格数据 */
	private ArrayList<HotWordBean> hot_wordList = new ArrayList<HotWordBean>();
	/** 联想搜索列表数据 */
	private ArrayList<AllRankBean> search_associate_list = new ArrayList<AllRankBean>();
	/** 搜索结果列表数据 */
	private ArrayList<AllRankBean> search_result_list = new ArrayList<AllRankBean>();
	/**
	 * Page asked for by the latest result request. Every new search sets it to 1, and a foot pull
	 * sets it to oldcurPage + 1.
	 */
	private int curPage = 1;
	/**
	 * Count of result pages already appended. A reply is appended only while curPage exceeds this
	 * count, so a second reply for the same page adds nothing.
	 */
	private int oldcurPage = 0;
	/**
	 * Hot-grid page, cycled from 1 to 4 by the swap button.
	 */
	private int hotPage = 1;
	private BadgeView downloadBv1;
	private TextView downloadCountTips;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Registered here and unregistered in onDestroy. In between, onUserEvent gets
		// download-count events on the main thread.
		EventBus.getDefault().register(this);
		// Asks for hot page 1 at start. The reply, handled in update, fills both grids and shows
		// the hot area.
		mManager.getSearchHotgridview(mContext, "145", hotPage, this);
	}

	@Override
	protected void initView() {
		emptyView = findViewById(R.id.empty_view);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(this);
		// The keyboard's search key hides the keyboard and runs the same search as the header
		// button. Other actions return false, so their default handling goes on.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					searchHandle();
					handled = true;
				}
				return handled;
			}
		});

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// A hotwords extra becomes the hint. searchHandle falls back to the hint when the field is
		// empty, so submitting a blank field searches that word.
		if(extras != null){
			String hotwords = extras.getString("hotwords");
			if(hotwords != null && !TextUtils.isEmpty(hotwords)){
				et_search.setHint(hotwords);
			}
		}

		delete_btn = (ImageView) findViewById(R.id.game_search_header_delete_btn);
		delete_btn.setOnClickListener(this);
		leftImage = (ImageView)findViewById(R.id.leftImage);
		leftImage.setOnClickListener(this);
		leftImage.setImageResource(R.drawable.nav_back_selector);
		findViewById(R.id.rightImage).setOnClickListener(this);
		findViewById(R.id.game_search_header_search_btn)
				.setOnClickListener(this);
		downloadCountTips = (TextView) findViewById(R.id.downloadCountTips);
		downloadBv1 = new BadgeView(this);
		downloadBv1.setTargetView(downloadCountTips);
		downloadBv1.setBackground(12, Color.RED);
		downloadBv1.setTextSize(8);
		// The starting count comes from the application, and later changes arrive through
		// onUserEvent.
		downloadBv1.setBadgeCount(((XLJApplication)getApplicationContext()).getDownloadingCount());
		hot_game_list_title = (TextView) findViewById(R.id.hot_game_list_title);
		hot_word_list_title = (TextView) findViewById(R.id.hot_word_list_title);
		hot_search_area = findViewById(R.id.game_search_hot_search_area);
		hot_game_Grid = (MyGridView) findViewById(R.id.hot_game_list_grid);
		hot_word_Grid = (MyGridView) findViewById(R.id.hot_word_list_grid);

		hot_search_swap=(Button) findViewById(R.id.hot_search_swap);
		hot_search_swap.setOnClickListener(this);

		// Each adapter holds the same list object as its field here, so update refills the lists
		// in place and then only needs notifyDataSetChanged.
		hot_game_GridAdapter = new HotGameGridAdapter(mContext, hot_gameList, mDownloadManager);
		hot_game_Grid.setAdapter(hot_game_GridAdapter);
		hot_game_Grid.setOnItemClickListener(this);

		hot_word_GridAdapter = new HotWordGridAdapter(mContext, hot_wordList);
		hot_word_Grid.setAdapter(hot_word_GridAdapter);
		hot_word_Grid.setOnItemClickListener(this);

		associate_list = (ListView) findViewById(R.id.game_search_associate_list_view);
		associateListAdapter = new SearchAssociateListAdapter(mContext,
				search_associate_list);
		associate_list.setAdapter(associateListAdapter);
		associate_list.setOnItemClickListener(this);
		// Scrolling the suggestion list hides the keyboard through onScrollStateChanged.
		associate_list.setOnScrollListener(this);

		result_list = (PullToRefreshListView) findViewById(R.id.search_result_list_view);
		resultListAdapter = new SearchResultListAdapter(mContext,
				search_result_list, mDownloadManager);
		result_list.getRefreshableView().setAdapter(resultListAdapter);
		result_list.getRefreshableView().setOnItemClickListener(
				this);
		// Image loading pauses only during a fling, because the second flag is false and the third
		// is true. It keeps loading during a slow scroll.
		result_list.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		result_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefreshFromHead() {
				// A head pull restarts at page 1, so that page's reply clears the list before
				// appending.
				curPage = 1;
				oldcurPage = 0;
				getData(curPage);
			}

			@Override
			public void onRefreshFromFoot() {
				// Asks for the page after the last one appended, capped at 10. For example,
				// oldcurPage 3 gives curPage 4. Once oldcurPage reaches 10, curPage stays 10, and
				// the repeated page-10 reply is not appended because 10 is not greater than 10.
				if(oldcurPage < 10){
					curPage = oldcurPage + 1;
				}
				getData(curPage);
			}
		});
	}

	private void getData(int note){
		String key = et_search.getText().toString();
		// Every page asks for 10 rows, as a new search does, so curpage counts pages of one size.
		mManager.getSearchResult(mContext, note, 10, URLEncoder.encode(key), this);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(DownloadCountEvent downloadCountEvent){
		int downloadingCount = downloadCountEvent.getDownloadingCount();
		if (downloadingCount > 99) {
			downloadBv1.setTextSize(6);
		}
		downloadBv1.setBadgeCount(downloadingCount);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot_search_swap:
				// Cycles the hot page 1, 2, 3, 4, 1. At 4 it is reset to 0, and the pre-increment
				// then sends 1.
				if(hotPage==4) hotPage=0;
				mManager.getSearchHotgridview(mContext, "145", ++hotPage, this);
			break;
		case R.id.leftImage:
			finish();
			break;
		case R.id.rightImage:
			Util.startActivity(this, MyDownloadActivity.class);
			break;
		case R.id.game_search_header_search_btn:
			searchHandle();
			break;
		case R.id.game_search_header_delete_btn:
			// Clearing the text fires afterTextChanged with an empty field, which resets
			// isSerchResult and brings back the hot area.
			et_search.setText("");
		default:
			break;
		}
	}

	private void searchHandle(){
		String key = et_search.getText().toString();
		// An empty field searches the hint instead, which may be the hotwords extra set in
		// initView.
		if(key.length() == 0){
			key = et_search.getHint().toString();
		}
		// This is set before setText because setText fires afterTextChanged at once, and the flag
		// makes it skip a suggestion request for the submitted text.
		isSerchResult = true;
		et_search.setText(key);
		et_search.setSelection(key.length());
		// The empty view stays up until a result reply hides it through mHandler.
		emptyView.setVisibility(View.VISIBLE);
		// Resetting both counters makes the coming reply count as page 1, which clears the old
		// results before the new ones are added.
		curPage = 1;
		oldcurPage = 0;
		mManager.getSearchResult(mContext, curPage, 10, URLEncoder.encode(key), this);
	}

	@Override
	public void update(Observable o, BaseResponse response) {
		if (response != null && response.errorCode == 0) {
			if (response instanceof SearchHotGridviewResponse) {
				SearchHotGridviewResponse hotgridviewResponse = (SearchHotGridviewResponse) response;
				// Games and words are replaced together, and only when the reply carries at least
				// one game. The hot area then takes the place of whichever list was showing.
				if (hotgridviewResponse.gethotGames() != null
						&& hotgridviewResponse.gethotGames().size() > 0) {
					hot_gameList.clear();
					hot_gameList.addAll(hotgridviewResponse.gethotGames());
					hot_game_GridAdapter.notifyDataSetChanged();

					hot_wordList.clear();
					hot_wordList.addAll(hotgridviewResponse.getHotWords());
					hot_word_GridAdapter.notifyDataSetChanged();
					emptyView.setVisibility(View.GONE);
					result_list.setVisibility(View.GONE);
					associate_list.setVisibility(View.GONE);
					hot_search_area.setVisibility(View.VISIBLE);

					// Each grid title is hidden while its grid has no entries.
					if(hot_gameList != null && hot_gameList.size() <= 0){
						hot_game_list_title.setVisibility(View.GONE);
					}else{
						hot_game_list_title.setVisibility(View.VISIBLE);
					}

					if(hot_wordList != null && hot_wordList.size() <= 0){
						hot_word_list_title.setVisibility(View.GONE);
					}else{
						hot_word_list_title.setVisibility(View.VISIBLE);
					}
				}else{
					// When the reply has no games, the earlier grid contents stay. The hot area is
					// hidden only when both lists are already empty.
					emptyView.setVisibility(View.GONE);
					result_list.setVisibility(View.GONE);
					associate_list.setVisibility(View.GONE);
					if(hot_gameList != null && hot_gameList.size() <= 0 && hot_wordList != null && hot_wordList.size() <= 0){
						hot_search_area.setVisibility(View.GONE);
					}
				}
			} else if (response instanceof SearchListResponse) {
				SearchListResponse listResponse = (SearchListResponse) response;
				if (listResponse.getSearchListBeans() != null
						&& listResponse.getSearchListBeans().size() > 0) {
					search_associate_list.clear();
					search_associate_list.addAll(listResponse
							.getSearchListBeans());
					associateListAdapter.notifyDataSetChanged();
					associate_list.setVisibility(View.VISIBLE);
					hot_search_area.setVisibility(View.GONE);
				} else {
					// With no suggestions, the typed text itself becomes the only row, as a new
					// bean that carries just that name.
					AllRankBean allRankBean = new AllRankBean();
					allRankBean.setGname(et_search.getText().toString());
					search_associate_list.clear();
					search_associate_list.add(allRankBean);
					associateListAdapter.notifyDataSetChanged();
					associate_list.setVisibility(View.VISIBLE);
					hot_search_area.setVisibility(View.GONE);
				}
			} else if (response instanceof SearchResultResponse) {
				SearchResultResponse resultResponse = (SearchResultResponse) response;
				if (resultResponse.getSearchListBeans() != null
						&& resultResponse.getSearchListBeans().size() > 0) {
					// Only a page not yet taken is appended, and page 1 clears earlier results
					// first. For example, a new search sets 1 and 0, and its reply appends and
					// makes oldcurPage 1. A foot pull then sets curPage 2, and that reply appends
					// and makes oldcurPage 2.
					if (curPage > oldcurPage) {
						if(curPage == 1){
							search_result_list.clear();
						}
						search_result_list.addAll(resultResponse.getSearchListBeans());
						oldcurPage++;
					}
					// Display goes through mHandler message 0 whether or not rows were appended.
					mHandler.sendEmptyMessage(0);
				} else {
					// An empty page leads to message 2 after 2000 ms. oldcurPage is not advanced,
					// so the next foot pull asks for that same page again.
					mHandler.sendEmptyMessageDelayed(2, 2000);
				}
			}else if(response instanceof GetDoTaskResponse){
				GetDoTaskResponse dotask = (GetDoTaskResponse)response;
				// A toast appears only for code 0 with a non-empty message other than the literal
				// sign error text.
				if((dotask.getMycode() == 0) && dotask.getMsg() != null && !dotask.getMsg().isEmpty() && !"sign error".equals(dotask.getMsg())){
					Toast.makeText(mContext, "" + dotask.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// If the hot request fails, all four views are hidden. If a result request fails, only
			// the pull indicator is ended. Any other failure, and a null response, changes
			// nothing.
			if (response instanceof SearchHotGridviewResponse) {
				emptyView.setVisibility(View.GONE);
				result_list.setVisibility(View.GONE);
				associate_list.setVisibility(View.GONE);
				hot_search_area.setVisibility(View.GONE);
			} else if (response instanceof SearchResultResponse && result_list != null) {
				result_list.onRefreshComplete();
			}
		}
	}

	/**
	 * The handler is created with the activity on the main thread, so its work runs there. Message
	 * 0 shows the result list, 1 redraws every adapter, and 2 handles an empty result page.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				resultListAdapter.notifyDataSetChanged();
				// For later pages, the list scrolls down by one listview_height after 500 ms, over
				// 500 ms, moving toward the rows just appended.
				if(curPage > 1){
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Resources rs = getResources();
							int listviewHeight = (int) rs.getDimension(R.dimen.listview_height);
							result_list.getRefreshableView().smoothScrollBy(listviewHeight, 500);
						}
					}, 500);
				}
				if(result_list != null){
					result_list.onRefreshComplete();
				}
				// The result list takes the place of every other view.
				result_list.getRefreshableView().setVisibility(View.VISIBLE);
				result_list.setVisibility(View.VISIBLE);
				associate_list.setVisibility(View.GONE);
				hot_search_area.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				break;
			case 1:
				// Message 1 comes from updatePackage and the throttled onReflush.
				refreshGameList(null);
				break;
			case 2:
				// The first page shows the notice and the hot area again. An empty later page just
				// ends the pull.
				if (curPage < 2) {
					GToast.show(SearchActivity.this, getResources().getString(R.string.search_null));
					result_list.setVisibility(View.GONE);
					associate_list.setVisibility(View.GONE);
					hot_search_area.setVisibility(View.VISIBLE);
				}
				emptyView.setVisibility(View.GONE);
				if(result_list != null){
					result_list.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * True while the field holds a submitted search, and afterTextChanged then skips suggestion
	 * requests. Only an empty field sets it back to false, so editing the text after a search
	 * fetches no suggestions until the field is cleared.
	 */
	boolean isSerchResult = false;
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// A non-empty change asks for page 1 of up to 20 suggestions unless a search is showing.
		// An empty field brings back the hot area and hides the other three views.
		if (s.length() > 0) {
			delete_btn.setVisibility(View.VISIBLE);
			String key = et_search.getText().toString();
			if(!isSerchResult){
				mManager.getSearchList(mContext, 1, 20, URLEncoder.encode(key), this);
			}
		} else {
			isSerchResult = false;
			delete_btn.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			result_list.setVisibility(View.GONE);
			associate_list.setVisibility(View.GONE);
			hot_search_area.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked source is told apart by its adapter, and the matching list is indexed by the
		// same position.
		if(parent.getAdapter() == hot_game_GridAdapter){
			Bundle bundle = new Bundle();
			bundle.putString("gid", hot_gameList.get(position).getId());
			bundle.putInt("convertpage",9);
			Util.startActivity(mContext, GameDetailActivity.class, bundle);
		}else if(parent.getAdapter() == hot_word_GridAdapter){
			// A hot word starts a new search the way searchHandle does, using the word instead of
			// the field text.
			isSerchResult = true;
			String gname = hot_wordList.get(position).getWords();
			et_search.setText(gname);
			et_search.setSelection(gname.length());
			emptyView.setVisibility(View.VISIBLE);
			curPage = 1;
			oldcurPage = 0;
			mManager.getSearchResult(mContext, curPage, 10, URLEncoder.encode(gname), this);
		}else if(parent.getAdapter() == associateListAdapter){
				String flag = search_associate_list.get(position).getFlag();
				// Flag 1 opens the game's detail screen, and flag 0 searches its name. Any other
				// flag only hides the keyboard.
				if("1".equals(flag)){
					Bundle bundle = new Bundle();
					bundle.putString("gid", search_associate_list.get(position).getId());
					bundle.putInt("convertpage",9);
					Util.startActivity(mContext, GameDetailActivity.class, bundle);
				}else if("0".equals(flag)){
					isSerchResult = true;
					String gname = search_associate_list.get(position).getGname();
					et_search.setText(gname);
					et_search.setSelection(gname.length());
					emptyView.setVisibility(View.VISIBLE);
					curPage = 1;
					oldcurPage = 0;
					mManager.getSearchResult(mContext, curPage, 10, URLEncoder.encode(gname), this);
				}
			hideIME(et_search);
		}else if(parent.getAdapter() == resultListAdapter){
			Bundle bundle = new Bundle();
			bundle.putString("gid", search_result_list.get(position).getId());
			bundle.putInt("convertpage",9);
			Util.startActivity(mContext, GameDetailActivity.class, bundle);
		}
		// After any item click, a task report is sent when both sign and sid are stored. Its reply
		// is the GetDoTaskResponse handled in update.
		String pfsign = Util.getPfData(mContext, "sign");
		String sid = Util.getPfData(mContext, "sid");
		if(pfsign != null && !pfsign.isEmpty() && sid != null && !sid.isEmpty()){
			mManager.getDoTask(mContext, "208", pfsign, sid, "2", Util.getImei(mContext), this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// Both grids are rebuilt from their current lists each time the screen returns.
		hot_game_GridAdapter.notifyDataSetChanged();
		hot_word_GridAdapter.notifyDataSetChanged();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	private void refreshGameList(Object object) {
		// Redraws the hot game grid, the suggestion list and the result list in one pass.
		hot_game_GridAdapter.notifyDataSetChanged();
		associateListAdapter.notifyDataSetChanged();
		resultListAdapter.notifyDataSetChanged();
	}

	private boolean flush = true;


	@Override
	public void updatePackage(boolean isAdded,String pkgName) {
		// The redraw goes through mHandler message 1 rather than straight to the adapters, so it
		// runs on the main thread.
		mHandler.sendEmptyMessage(1);
		Util.aotoDeleteFileAfterInstalled(mContext, isAdded, mDownloadManager, pkgName);
	}

	@Override
	public void onReflush() {

	}

	/**
	 * Time of the last forwarded refresh, starting at construction. For example, after a send at
	 * time T, a callback at T+40 ms is dropped and one at T+130 ms is forwarded.
	 */
	long startTime = new Date().getTime();
	@Override
	public void onReflush(DownloadInfo download) {
		if(flush){
			long now = new Date().getTime();
			// throttle list refreshes to at most one per 100 ms
			if((now - startTime) >= 100){
				startTime = now;
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This listener is set only on the suggestion list. Any scroll state change there hides
		// the keyboard if it is showing.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Drops pending messages and the delayed scroll runnable so that none of them run after
		// the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
