/*
 * Exercises the rank tab against the rule's fake server. openRankTab switches the main TabHost to
 * tab 1 and stores the hosted RankActivity in a field that every helper and assertion reads, so
 * each test calls it first. rankList waits until a pager fragment has a view and returns the list
 * inside its pull-to-refresh wrapper. ranked sorts the server's data the way the rankings list it,
 * so expected names come from the data and not from fixed strings. The tests cover row clicks, the
 * download button, foot and head pulls, and recovery after failed replies.
 */
package com.calvario.appmarket.client.module.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.dialog.DownloadDialog;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.server.MarketServer;
import com.calvario.appmarket.server.RankProtocols;
import com.viewpagerindicator.TabPageIndicator;
import com.yi.lib.ui.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * J6, the rank tab: the all ranking (102) and the boutique ranking (153) switched by the
 * TabPageIndicator, paging by pulls, a row's download button and a row opening the game's detail.
 */
@RunWith(AppTestRunner.class)
public class RankTest {

	/**
	 * A new server for each test, so request counts such as the single 153 request start from
	 * zero.
	 */
	@Rule
	public MarketServerRule market = new MarketServerRule();

	/**
	 * Null until openRankTab sets it; rankList, forgetDownload and the started-intent checks all
	 * depend on it.
	 */
	private RankActivity rank;

	/** Opens the rank tab from the program's start and returns the list of ranking page 0. */
	private ListView openRankTab() {
		MainActivity main = Launch.toMain();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		rank = (RankActivity) main.getLocalActivityManager().getActivity("rank");
		return rankList(0);
	}

	/** The list of ranking page i, once the pager has made it. */
	private ListView rankList(int i) {
		ViewPager pager = (ViewPager) rank.findViewById(R.id.rank_pager);
		// The fragment for page i is polled until it has a view, so the list is read only once the
		// pager has built that page; the assertion fails if it never does.
		final Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return page.getView() != null;
			}
		}));
		// Rows, adapter and clicks belong to the refreshable view inside the
		// PullToRefreshListView, not to the wrapper.
		return ((PullToRefreshListView) page.getView().findViewById(R.id.lvcompanynews)).getRefreshableView();
	}

	private static String name(ListView list, int row) {
		// getChildAt counts only rows that are laid out, so the adapter row is shifted by the
		// first visible position: row 12 with row 10 first visible is child 2. A row that is off
		// screen gives null.
		View v = list.getChildAt(row - list.getFirstVisiblePosition());
		return ((TextView) v.findViewById(R.id.toplist_appname)).getText().toString();
	}

	/** The games of the data, most downloaded first, as the rankings list them. */
	private List<JSONObject> ranked(List<JSONObject> games) {
		// Sorts in place with the larger num first: Long.compare(b, a) puts num 900 before 500.
		// Collections.sort is stable, so games with equal num keep the server's order.
		Collections.sort(games, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("num"), a.getLongValue("num"));
			}
		});
		return games;
	}

	@Test
	public void rankingsListGamesOpenTheirDetailAndDownload() {
		MarketServer server = market.server();
		ListView all = openRankTab();
		List<JSONObject> top = ranked(server.list("games"));
		// The first page gives 10 rows, and the first 102 request asks for curpage 1.
		Screens.rows(all, 10);
		assertEquals(top.get(0).getString("gname"), name(all, 0));
		assertEquals(1, server.requests("102").get(0).getIntValue("curpage"));

		// a row opens the game's detail
		all.performItemClick(all.getChildAt(1), 1, 1);
		Intent detail = shadowOf(rank).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(top.get(1).getString("id"), detail.getStringExtra("gid"));
		assertEquals(7, detail.getIntExtra("convertpage", 0));

		// the download button, over mobile data: the dialog's "继续下载" starts it, and the
		// finished download is counted for the game with source "4"
		final String gid = top.get(0).getString("id");
		final TextView button = (TextView) all.getChildAt(0).findViewById(R.id.downLable);
		// Called before the click so the button reads 下载 whatever an earlier test left in the
		// singleton, and called again after the checks so later tests find the same.
		forgetDownload(all, top.get(0).getString("gurl"));
		button.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DownloadDialog && dialog.isShowing());
		// On this dialog, cancelBtn is the button that starts the download.
		dialog.findViewById(R.id.cancelBtn).performClick();
		assertTrue("the download finishes", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				for (JSONObject req : market.server().requests("134")) {
					// Any 134 request for this gid with location "4" and counttype 1 is enough;
					// requests for other games or with other values are skipped.
					if (gid.equals(req.getString("gid")) && "4".equals(req.getString("location"))
							&& req.getIntValue("counttype") == 1) {
						return true;
					}
				}
				return false;
			}
		}));
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				// The row's button must change to down_install once the finished download has been
				// counted.
				return rank.getString(R.string.down_install).equals(button.getText().toString());
			}
		}));
		forgetDownload(all, top.get(0).getString("gurl"));

		// the indicator's second tab shows the boutique ranking: the online games
		TabPageIndicator indicator = (TabPageIndicator) rank.findViewById(R.id.indicator);
		((ViewGroup) indicator.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) rank.findViewById(R.id.rank_pager)).getCurrentItem());
		ListView online = rankList(1);
		// The boutique list is expected to hold only games whose online is "1", ordered by num,
		// loaded by exactly one 153 request.
		List<JSONObject> onlineGames = ranked(server.where("games", "online", "1"));
		Screens.rows(online, onlineGames.size());
		assertEquals(onlineGames.get(0).getString("gname"), name(online, 0));
		assertEquals(1, server.requests("153").size());
	}

	@Test
	public void footPullAppendsTheNextPageAndHeadPullStartsAgain() {
		MarketServer server = market.server();
		ListView all = openRankTab();
		Screens.rows(all, 10);

		// A foot pull (false) appends: the list grows to 20, the latest 102 request asks for
		// curpage 2, and adapter row 10 is the 11th game by num.
		Screens.pull(all, false);
		Screens.rows(all, 20);
		assertEquals(2, last(server.requests("102")).getIntValue("curpage"));
		assertEquals(ranked(server.list("games")).get(10).getString("gname"),
				((AllRankBean) all.getAdapter().getItem(10)).getGname());

		// A head pull (true) loads again from curpage 1, so 20 rows become 10 and this third 102
		// request is asked for page 1.
		Screens.pull(all, true);
		Screens.rows(all, 10);
		assertEquals(3, server.requests("102").size());
		assertEquals(1, last(server.requests("102")).getIntValue("curpage"));
	}

	@Test
	public void footPullAfterAFailedPageAsksThatPageAgain() {
		MarketServer server = market.server();
		ListView all = openRankTab();
		Screens.rows(all, 10);
		market.failedPull(all, false, "102");

		// After the failed pull and RankProtocols.register on the server, the next foot pull still
		// asks for curpage 2, so the failed page is asked again and not skipped.
		RankProtocols.register(server);
		Screens.pull(all, false);
		Screens.rows(all, 20);
		assertEquals(2, last(server.requests("102")).getIntValue("curpage"));
		assertEquals(ranked(server.list("games")).get(10).getString("gname"),
				((AllRankBean) all.getAdapter().getItem(10)).getGname());
	}

	/**
	 * Drops the download of this APK from the DownloadManager singleton, which outlives a test, and
	 * redraws the rows, so the row offers "下载" whatever ran before.
	 */
	private void forgetDownload(ListView list, final String url) {
		// The singleton is fetched with null arguments, as Downloads.task does; tasks are matched
		// by their download URL.
		DownloadManager downloads = DownloadManager.getInstance(null, null);
		for (DownloadManager.DownloadTask task : downloads.getDownloadTask()) {
			if (url.equals(task.downloadInfo.url)) {
				downloads.getDownloadTask().remove(task);
			}
		}
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		final TextView button = (TextView) list.getChildAt(0).findViewById(R.id.downLable);
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return rank.getString(R.string.btn_download_text).equals(button.getText().toString());
			}
		}));
	}

	private static JSONObject last(List<JSONObject> requests) {
		// Returns the latest request; the list must not be empty.
		return requests.get(requests.size() - 1);
	}

	@Test
	public void failedReplyShowsTheFailureViewWhoseRefreshAsksAgain() {
		MarketServer server = market.server();
		// Request 102 is set to fail before the tab opens, so the first load shows the failure
		// view.
		market.failing("102");
		ListView all = openRankTab();
		// The list's grandparent is the page view that holds the failure view, the refresh button
		// and empty_view.
		View page = (View) all.getParent().getParent();
		Screens.failureView(page);

		RankProtocols.register(server);
		// Refresh sends a second 102 request, which fills 10 rows and hides empty_view.
		page.findViewById(R.id.btn_refresh).performClick();
		Screens.rows(all, 10);
		assertEquals(2, server.requests("102").size());
		assertEquals(View.GONE, page.findViewById(R.id.empty_view).getVisibility());
	}
}
