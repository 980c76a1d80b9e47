/*
 * Covers the event screens. The event list is filled from the fixture's events. The event detail
 * shows a web page and a game header, has a collect toggle that is stored locally and sent as
 * request 157, a share panel whose use produces a second request 208 with task 4, and a download
 * button. One test restarts the process to check that the collected state is read back from disk,
 * and one pulls a page that fails. The last test reaches the web activity through the home wheel
 * and calls its JavaScript interface object directly, idling the main looper so that replies are
 * loaded before the checks.
 */
package com.calvario.appmarket.client.module.home;

import static com.calvario.appmarket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.client.ui.AdWheelView;
import com.calvario.appmarket.db.MyCollectedDBHelper;
import com.calvario.appmarket.server.HomeProtocols;
import com.calvario.appmarket.server.MarketServer;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J4, events: the event list (149), the event detail (page, collect 157, share with task 4 of 208,
 * download) and the web page with its JavaScript bridge.
 */
@RunWith(AppTestRunner.class)
public class HuoDongTest {

	/**
	 * A fresh rule and server for every test method; the collect and task requests are read from
	 * it.
	 */
	@Rule
	public MarketServerRule market = new MarketServerRule();

	/** The event list once its first page is shown. */
	private ListView events(HuoDongActivity screen) {
		// The event list uses the same huodonglist id as the game lists.
		final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.huodonglist)).getRefreshableView();
		// The expected count is the full size of the fixture's event list, so the first page holds
		// all of its events.
		final int count = market.server().list("events").size();
		assertTrue("events listed", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter().getCount() == count;
			}
		}));
		return list;
	}

	/** Opens the detail of an event by a tap on its row. */
	private static HuoDongDetailActivity open(HuoDongActivity screen, ListView list, int position) {
		// Builds the row with getView and clicks it, with the position also used as the id;
		// Launch.next then takes the started detail screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Launch.next(screen, HuoDongDetailActivity.class);
	}

	@Test
	public void eventDetailCollectsSharesAndDownloads() {
		Launch.network(true);
		// The user signs in first, so the home visit already reports a task; this is why the share
		// step below waits for two requests 208.
		Screens.login();
		HomeActivity home = Screens.home(Launch.toMain());
		home.findViewById(R.id.iv_activity).performClick();
		HuoDongActivity screen = Launch.next(home, HuoDongActivity.class);
		ListView list = events(screen);
		MarketServer server = market.server();
		JSONObject event = server.list("events").get(1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(event.getString("title"), text(row, R.id.appName));
		// The date line joins startdata and enddata with " 至 ", after the 活动时间： prefix.
		assertEquals("活动时间：" + event.getString("startdata") + " 至 " + event.getString("enddata"),
				text(row, R.id.exchangeData));

		// the detail shows the event's page and its game
		HuoDongDetailActivity detail = open(screen, list, 1);
		JSONObject game = server.game(event.getString("gid"));
		// The web view must have loaded exactly the event's url.
		assertEquals(event.getString("url"), shadowOf((WebView) detail.findViewById(R.id.mWebView)).getLastLoadedUrl());
		assertEquals(game.getString("gname"), text(detail, R.id.gametitle));
		// The player count is formatted with the same Util.saven helper the screen uses, followed
		// by 人在玩.
		assertEquals(Util.saven(game.getIntValue("num")) + "人在玩", text(detail, R.id.gamenum));

		// collect: kept on the device and told to the server
		detail.findViewById(R.id.collectedCB).performClick();
		// Collecting shows the toast text of R.string.collect.
		assertEquals(detail.getString(R.string.collect), ShadowToast.getTextOfLatestToast());
		assertTrue(MyCollectedDBHelper.getInstance(detail).hasRecord(game.getString("id")));
		JSONObject collect = market.requested("157", 1).get(0);
		assertEquals(game.getString("id"), collect.getString("gid"));
		// The server keeps collects as an array per imei, and the imei sent in request 157 must
		// map to an array holding the game id.
		assertTrue(server.state("collects").getJSONArray(collect.getString("imei")).contains(game.getString("id")));

		// share through the share panel; the share task is reported
		detail.findViewById(R.id.shareImage).performClick();
		// The share panel is the most recent popup; choosing qq must close it.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.qq).performClick();
		assertFalse(share.isShowing());
		// Two requests 208 are expected: the first is the visit task sent after signing in, the
		// second is the share task.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return market.server().requests("208").size() == 2;
			}
		}));
		// Index 1 is the share report, so its taskid must be 4.
		assertEquals("4", server.requests("208").get(1).getString("taskid"));

		// download
		detail.findViewById(R.id.downProgress).performClick();
		assertTrue(HomeTest.queued(game.getString("gurl")));
	}

	@Test
	public void collectedGameShowsCollectedOnFreshOpen() throws Exception {
		// Uses the game of the first event, which the second test opens at row 0.
		JSONObject game = market.server().game(market.server().list("events").get(0).getString("gid"));
		// Writes the collect record straight to the database before the restart; the arguments are
		// id, name, score, size, picture, url, package, player count and two empty strings.
		MyCollectedDBHelper.getInstance(RuntimeEnvironment.getApplication()).addRecord(game.getString("id"),
				game.getString("gname"), game.getString("score"), game.getString("gsize"), game.getString("pic"),
				game.getString("gurl"), game.getString("pakg"), game.getString("num"), "", "");
		// the program starts again: the collection is on disk, nothing has opened it yet
		Launch.freshProcess();
		// The event list is built directly here, without going through home.
		HuoDongActivity screen = Robolectric.buildActivity(HuoDongActivity.class).setup().get();
		HuoDongDetailActivity detail = open(screen, events(screen), 0);
		// The checkbox can only be checked on open if the detail screen reads the record from the
		// database.
		assertTrue(((CheckBox) detail.findViewById(R.id.collectedCB)).isChecked());
	}

	@Test
	public void eventsPageThatFailedIsAskedAgainOnTheNextPull() {
		HuoDongActivity screen = Robolectric.buildActivity(HuoDongActivity.class).setup().get();
		ListView list = events(screen);
		// failedPull makes the next-page pull for request 149 fail.
		market.failedPull(list, false, "149");

		// the failed pull has ended: the next one asks page 2 again
		HomeProtocols.register(market.server());
		Screens.pull(list, false);
		// Three requests 149 are read: page 1, the failed page 2, and the retry. The third must
		// ask for page 2 again.
		assertEquals(2, market.requested("149", 3).get(2).getIntValue("curpage"));
	}

	@Test
	public void webPageBridgeStartsADownload() {
		Launch.network(true);
		HomeActivity home = Screens.home(Launch.toMain());
		// Entry 3 of addlist is the wheel page at index 3, whose picture opens a web page at its
		// burl.
		JSONObject add = market.server().data().getJSONObject("home").getJSONArray("addlist").getJSONObject(3);
		AdWheelView wheel = (AdWheelView) home.findViewById(R.id.wheelview);
		HomeTest.wheelPage(wheel, 3, add.getString("name")).findViewById(R.id.iv_image).performClick();
		WebActivity web = Launch.next(home, WebActivity.class);
		WebView page = (WebView) web.findViewById(R.id.wb_activity);
		assertEquals(add.getString("burl"), shadowOf(page).getLastLoadedUrl());

		// the page asks for a game's state, then downloads it
		WebActivity.JavaScriptObject robot = (WebActivity.JavaScriptObject) shadowOf(page).getJavascriptInterface("robot");
		JSONObject game = market.server().game("9");
		String pkg = game.getString("pakg");
		robot.getPkg(pkg);
		// The bridge's reply is loaded into the page only after queued main-looper tasks run, so
		// the looper is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// Before the download, the expected reply for the package is responseResults with the
		// arguments 00,1.
		assertEquals("javascript:responseResults('" + pkg + "',00,1)", shadowOf(page).getLastLoadedUrl());
		robot.callFromJSBasicDataType(game.getString("gname"), game.getString("pic"), pkg, game.getString("gurl"),
				game.getString("id"), game.getString("gsize"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已经添加到下载队列", ShadowToast.getTextOfLatestToast());
		assertTrue(HomeTest.queued(game.getString("gurl")));
		// After the download, the page has been given a different reply, so the last loaded url no
		// longer ends in 00,1).
		assertFalse(shadowOf(page).getLastLoadedUrl().endsWith("00,1)"));
	}
}
