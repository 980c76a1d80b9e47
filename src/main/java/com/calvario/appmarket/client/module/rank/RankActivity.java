/*
 * Hosts the two rank lists as pages of a ViewPager with a tab strip, and shows an optional
 * floating shortcut button. onCreate sets the layout and asks mManager.getTouchMe for the button's
 * data. update stores the HomeTouchMeResponse in re and shows the button when that response has a
 * relevance value and an icon. onResume and the download and package callbacks post message 1,
 * which calls onBaseReflush on both fragments so their rows redraw. A tap on the button opens a
 * game, category or other detail screen, chosen by re's relevance value.
 */
package com.calvario.appmarket.client.module.rank;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.BaseActivity;
import com.calvario.appmarket.client.main.BaseFragment;
import com.calvario.appmarket.client.module.game.ClassifyDetailActivity;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.game.VariousDetailActivity;
import com.calvario.appmarket.download.DownloadInfo;
import com.calvario.appmarket.httpclient.Observable;
import com.calvario.appmarket.httpclient.response.BaseResponse;
import com.calvario.appmarket.httpclient.response.HomeTouchMeResponse;
import com.calvario.appmarket.util.Util;

import java.util.ArrayList;

/**
 * 排行页Activity，包含综合排行和精品排行两个页面
 */
public class RankActivity extends BaseActivity implements
		View.OnClickListener {
	private TabPageIndicator indicator;
	private ViewPager pager;
	/**
	 * CONTENT and ICONS are indexed by page position, in the same order that initView adds the
	 * fragments.
	 */
	private static final String[] CONTENT = new String[] { "综合排行", "精品排行" };
	private static final int[] ICONS = new int[] { R.drawable.menu_allrank_select,
		R.drawable.menu_netgane_select};
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

	/**
	 * 悬浮窗相关部分
	 */
	// 悬浮按钮
	private ImageView iv_floatbutton;
	// 悬浮按钮返回内容
	private HomeTouchMeResponse re;

	/**
	 * Refreshing through this handler runs the fragment redraws on the handler's thread rather
	 * than the thread of the callback that asked for them.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 更新listview
			case 1:
				// This acts only once initView has added both fragments. Before that the list is
				// empty and the message is dropped.
				if (fragments!=null&&fragments.size()==2) {
					fragments.get(0).onBaseReflush();
					fragments.get(1).onBaseReflush();
				}
				break;
			}

		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_rank);
		// The reply arrives in update, which sets re and may show the floating button.
		mManager.getTouchMe(mContext, "5", this);
	}
	@Override
	protected void initView() {
		pager = (ViewPager) findViewById(R.id.rank_pager);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The add order fixes the tab order: page 0 is AllRankFragment and page 1 is
		// OnlineRankFragment, matching CONTENT and ICONS.
		AllRankFragment fragment1 = new AllRankFragment();
		OnlineRankFragment fragment2 = new OnlineRankFragment();
		fragments.add(fragment1);
		fragments.add(fragment2);
		// The adapter is given the same fragments list that the handler walks when it calls
		// onBaseReflush.
		GoogleMusicAdapter daAdapter = new GoogleMusicAdapter(getSupportFragmentManager(),
				fragments);
		pager.setAdapter(daAdapter);
		indicator.setViewPager(pager);
		iv_floatbutton = (ImageView) findViewById(R.id.iv_floatbutton);
		iv_floatbutton.setOnClickListener(this);
	}
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
		// Both lists redraw on every return to this screen.
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * 捕获back事件,让Activity不结束,属于阻断事件，源Activity将该按键事件拿走,后面将得不到该按键信息，即不会传递给view和button
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For back, this returns false without calling super, so the base Activity back handling
		// does not run from this method. Every other key goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 悬浮按钮被点击
		case R.id.iv_floatbutton:
			// 游戏 1 ,分类
			String relevlance = re.getRelevance();
			// The relevance number picks the target. 1 opens a game detail with re's rid as gid, 2
			// a category detail with rid as gsid, and 3 a various-detail screen with varioustype
			// 4. Any other number does nothing.
			int type = Integer.parseInt(relevlance);
			Intent intent;
			switch (type) {
			case 1: {
				intent = new Intent(mContext, GameDetailActivity.class);
				intent.putExtra("gid", re.getRid());
				intent.putExtra("convertpage", 14);
				startActivity(intent);
			}
				break;
			// 分类 2
			case 2: {
				intent = new Intent(mContext, ClassifyDetailActivity.class);
				intent.putExtra("gsid", re.getRid());
				intent.putExtra("typename", "游戏分类");
				startActivity(intent);

			}
				break;
			case 3: {
				intent = new Intent(mContext, VariousDetailActivity.class);
				intent.putExtra("gsid", re.getRid());
				intent.putExtra("typename", "戳一戳");
				intent.putExtra("varioustype", 4);
				startActivity(intent);
			}
				break;
			}

		}

	}

	/**
	 * Pager adapter over the shared fragments list. getCount comes from CONTENT, so the fragments
	 * list and ICONS must hold at least as many entries as CONTENT for getItem and getIconResId to
	 * stay in range.
	 */
	class GoogleMusicAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		FragmentManager fm;
		ArrayList<BaseFragment> fragments;

		public GoogleMusicAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the title index in range. For positions 0 and 1 it is just the
			// position.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}
	}

	@Override
	public void onReflush() {

	}
	@Override
	public void update(Observable observable, BaseResponse response) {
		// Only a successful HomeTouchMeResponse is kept. re is stored even when relevance is
		// empty, but the button is shown only when relevance is present.
		if (response != null
				&& response.errorCode == 0
				&& response instanceof HomeTouchMeResponse) {
			re = (HomeTouchMeResponse) response;
			if (re.getRelevance() != null && !re.getRelevance().isEmpty()) {
				createFloatView(re);
			}
		}
	}

	/**
	 * 创建悬浮窗
	 */
	private void createFloatView(HomeTouchMeResponse re) {
		// The button becomes visible only with a non-empty icon URI and after initView has found
		// the view. The shared ImageLoader loads the icon into it.
		if (re.getFicon() != null && !TextUtils.isEmpty(re.getFicon())
				&& iv_floatbutton != null) {
			iv_floatbutton.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(re.getFicon(),
					iv_floatbutton, null, null);
		}
	}
	@Override
	public void onReflush(DownloadInfo download) {
		// Download progress events refresh both fragments through message 1.
		mHandler.sendEmptyMessage(1);
	}
	@Override
	public void updatePackage(boolean isAdded, String packageName) {
		// Refreshes both fragments when a package is added or removed, then passes the event to
		// Util.aotoDeleteFileAfterInstalled along with the download manager.
		mHandler.sendEmptyMessage(1);
		Util.aotoDeleteFileAfterInstalled(this, isAdded, mDownloadManager, packageName);		
	}
}
