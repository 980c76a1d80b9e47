/*
 * Robolectric tests drive the classify grid and the topics screens against the market server held
 * by the rule, checking both what the screens show and which requests the server recorded. Each
 * test opens a screen through Launch and waits with Screens.rows until the rows arrive. It then
 * clicks a row, follows the next started activity and compares row text and request fields with
 * the server's data. The helpers open the classify tab, unwrap pull-to-refresh lists and tap a
 * game row, checking that the tap launches GameDetailActivity.
 */
package com.calvario.appmarket.client.module.game;

import static com.calvario.appmarket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.server.MarketServer;
import com.calvario.appmarket.server.Protocol;
import com.calvario.appmarket.server.RankProtocols;
import com.yi.lib.ui.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * J7, the classify tab: the category grid (101) opens a category's games (119); the topics (160)
 * open a topic's header (132) and games (119 with the topic id).
 */
@RunWith(AppTestRunner.class)
public class ClassifyTest {

	/**
	 * Supplies the MarketServer whose data and recorded requests the assertions compare against;
	 * failing and requested are also reached through this rule.
	 */
	@Rule
	public MarketServerRule market = new MarketServerRule();

	/**
	 * Switches the main TabHost to index 2 and takes the child activity registered as "game"; the
	 * cast requires that tab to host a GameActivity.
	 */
	private GameActivity openClassifyTab() {
		MainActivity main = Launch.toMain();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		return (GameActivity) main.getLocalActivityManager().getActivity("game");
	}

	/**
	 * Clicks and child lookups must go to the wrapped ListView, not to the pull-to-refresh
	 * container.
	 */
	private static ListView pullList(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** Taps the list's row at position and returns the GameDetailActivity intent it sent. */
	private static Intent openGame(Activity screen, ListView list, int position) {
		// getChildAt indexes visible children only, so the adapter position is shifted by the
		// first visible one; position 1 with first visible 0 is child 1.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		// Pops the launched intent; a tap that started nothing yields null and fails on
		// getComponent.
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
		return detail;
	}

	@Test
	public void categoryGridOpensTheCategoryGames() {
		MarketServer server = market.server();
		GameActivity game = openClassifyTab();
		AbsListView grid = (AbsListView) game.findViewById(R.id.mygradview);
		List<JSONObject> categories = server.list("categories");
		// Waits until one cell per server category is shown before child 1 is read.
		Screens.rows(grid, categories.size());
		JSONObject category = categories.get(1);
		assertEquals(category.getString("typename"), text(grid.getChildAt(1), R.id.classinf_name_txt));

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ClassifyDetailActivity detail = Launch.next(game, ClassifyDetailActivity.class);
		assertEquals(category.getString("typename"), ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		ListView list = pullList(detail, R.id.classifydetail_pulllistview);
		// The server's games with this category's typeid, expected in the same order as the list
		// rows.
		List<JSONObject> games = server.where("games", "typeid", category.getString("id"));
		Screens.rows(list, games.size());
		assertEquals(games.get(0).getString("gname"), text(list.getChildAt(0), R.id.toplist_appname));
		JSONObject req = server.requests("119").get(0);
		assertEquals(category.getString("id"), req.getString("gsid"));
		// The first 119 request asks for page 1 with the category id as gsid.
		assertEquals(1, req.getIntValue("curpage"));

		// This list has no header, so row 1 matches games.get(1); a classify-detail launch carries
		// convertpage 5.
		Intent open = openGame(detail, list, 1);
		assertEquals(games.get(1).getString("id"), open.getStringExtra("gid"));
		assertEquals(5, open.getIntExtra("convertpage", 0));
	}

	@Test
	public void topicOpensItsHeaderAndGames() {
		MarketServer server = market.server();
		// Topics are reached from the home tab's iv_special button, not from the classify tab.
		Activity home = Launch.toMain().getLocalActivityManager().getActivity("home");
		home.findViewById(R.id.iv_special).performClick();
		VariousActivity topics = Launch.next(home, VariousActivity.class);
		ListView list = pullList(topics, R.id.mygradview);
		List<JSONObject> data = server.list("topics");
		Screens.rows(list, data.size());
		JSONObject topic = data.get(1);
		assertEquals(topic.getString("typename"), text(list.getChildAt(1), R.id.tv_title));

		list.performItemClick(list.getChildAt(1), 1, 1);
		final VariousDetailActivity detail = Launch.next(topics, VariousDetailActivity.class);
		final String intro = topic.getString("introduction");
		// The introduction arrives asynchronously, so the header text is polled until it matches.
		assertTrue("the header shows the topic", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return intro.equals(((TextView) detail.findViewById(R.id.variousdetail_introduce)).getText().toString());
			}
		}));
		JSONObject title = server.requests("132").get(0);
		assertEquals(topic.getString("id"), title.getString("id"));
		assertEquals(2, title.getIntValue("varioustype"));

		// the header is row 0, the games follow
		ListView games = pullList(detail, R.id.variousdetail_pulllistview);
		List<JSONObject> topicGames = server.where("games", "topics", topic.getString("id"));
		// One extra row for the header, which is why row 1 opens topicGames.get(0), with
		// convertpage 6.
		Screens.rows(games, topicGames.size() + 1);
		assertEquals(topic.getString("id"), server.requests("119").get(0).getString("gsid"));
		Intent open = openGame(detail, games, 1);
		assertEquals(topicGames.get(0).getString("id"), open.getStringExtra("gid"));
		assertEquals(6, open.getIntExtra("convertpage", 0));
	}

	@Test
	public void rowTappedRightAfterAPullFromTheHeadWaitsForTheReloadedTopics() {
		MarketServer server = market.server();
		Activity home = Launch.toMain().getLocalActivityManager().getActivity("home");
		home.findViewById(R.id.iv_special).performClick();
		VariousActivity topics = Launch.next(home, VariousActivity.class);
		ListView list = pullList(topics, R.id.mygradview);
		int count = server.list("topics").size();
		Screens.rows(list, count);

		// a tap on a row before page 1 comes back
		View row = list.getChildAt(1);
		// Starts a reload from the head, then taps the row at once, before page 1 returns.
		Screens.pull(list, true);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down and up share time t and hit the row's centre in list coordinates, so the list
			// sees a plain tap.
			MotionEvent e = MotionEvent.obtain(t, t, action, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		// The second 160 request must still be page 1, the reload, so the tap did not ask for a
		// next page.
		assertEquals(1, market.requested("160", 2).get(1).getIntValue("curpage"));
		Screens.rows(list, count);
	}

	@Test
	public void failedOrEmptyReplyShowsTheFailureViewWhoseRefreshAsksAgain() {
		MarketServer server = market.server();
		// With 101 failing, the classify tab opens on its failure view.
		market.failing("101");
		GameActivity game = openClassifyTab();
		Screens.failureView(game);

		// restored: the refresh fills the grid; then a category's games come back empty
		RankProtocols.register(server);
		server.on("119", new Protocol() {
			@Override
			public JSONObject handle(JSONObject req) {
				JSONObject reply = MarketServer.ok();
				reply.put("list", new JSONArray());
				return reply;
			}
		});
		game.findViewById(R.id.btn_refresh).performClick();
		AbsListView grid = (AbsListView) game.findViewById(R.id.mygradview);
		Screens.rows(grid, server.list("categories").size());
		// Two 101 requests: the failed one and the refresh.
		assertEquals(2, server.requests("101").size());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ClassifyDetailActivity detail = Launch.next(game, ClassifyDetailActivity.class);
		Screens.failureView(detail);
		// Registering again after the override lets 119 return games, which the row count below
		// confirms.
		RankProtocols.register(server);
		detail.findViewById(R.id.btn_refresh).performClick();
		Screens.rows(pullList(detail, R.id.classifydetail_pulllistview),
				server.where("games", "typeid", server.list("categories").get(0).getString("id")).size());
		// Two 119 requests: the empty reply and the refresh.
		assertEquals(2, server.requests("119").size());
	}
}
