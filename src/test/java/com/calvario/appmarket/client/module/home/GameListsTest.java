/*
 * Covers two paged game lists opened from the home screen: first-published games (request 151) and
 * new games (request 150). Each test waits for a first page of ten rows, checks row texts, badges,
 * the download button and the row tap, then pulls for the next page. The requested page is read
 * from the last recorded request. A shared helper makes the page-2 pull fail once and checks that
 * the next pull asks for page 2 again.
 */
package com.calvario.appmarket.client.module.home;

import static com.calvario.appmarket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.server.HomeProtocols;
import com.calvario.appmarket.server.MarketServer;
import com.yi.lib.ui.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** J5: the first-published (151) and new (150) game lists, paged, with download buttons. */
@RunWith(AppTestRunner.class)
public class GameListsTest {

	/**
	 * A fresh rule and server for every test method; the page numbers are read from the requests
	 * this server records.
	 */
	@Rule
	public MarketServerRule market = new MarketServerRule();

	/** The list of a screen once it holds count rows. */
	private static ListView rows(Activity screen, final int count) {
		// Both list screens use the same huodonglist id; the inner ListView is taken from the
		// pull-to-refresh wrapper.
		final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.huodonglist)).getRefreshableView();
		// Polls until the adapter count equals count exactly, so too many rows fails just like too
		// few.
		assertTrue(count + " rows", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter().getCount() == count;
			}
		}));
		return list;
	}

	/**
	 * Reads the last recorded request of this number, so after several pulls it gives the latest
	 * page asked. It throws if nothing was recorded.
	 */
	private static int requestedPage(MarketServer server, String no) {
		List<JSONObject> requests = server.requests(no);
		// curpage is the page number the client put in the request.
		return requests.get(requests.size() - 1).getIntValue("curpage");
	}

	@Test
	public void firstPublishedGamesPageBadgeAndDownload() {
		Launch.network(true);
		HomeActivity home = Screens.home(Launch.toMain());
		home.findViewById(R.id.iv_first).performClick();
		FirstPublishActivity screen = Launch.next(home, FirstPublishActivity.class);
		MarketServer server = market.server();
		// The fixture's ordered first-published game ids; row n is expected to show game ids[n].
		List<Object> ids = server.data().getJSONObject("home").getJSONArray("firstpublish");
		ListView list = rows(screen, 10);

		// a game without gifts or events shows no badge, one with gifts the gift badge
		JSONObject plain = server.game(ids.get(0));
		// getView with a null convertView builds a new row for position 0, independent of what is
		// on screen.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(plain.getString("gname"), text(row, R.id.tv_app_title));
		assertEquals(plain.getString("gtypen"), text(row, R.id.tv_app_type));
		assertEquals(plain.getString("gsize") + "M", text(row, R.id.tv_app_size));
		// Game ids[0] has neither gifts nor events, so both badges must be GONE.
		assertEquals(View.GONE, row.findViewById(R.id.iv_gift_pic).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.sport_image).getVisibility());
		// First confirms that the fixture gives ids[1] at least one gift, so that the visible
		// badge checked next has a reason to appear.
		assertTrue(server.where("gifts", "gid", ids.get(1)).size() > 0);
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_gift_pic)
				.getVisibility());

		// its download button queues it; the row opens the game
		row.findViewById(R.id.downLable).performClick();
		assertTrue(HomeTest.queued(plain.getString("gurl")));
		// Position 0 with id 0; the started GameDetailActivity must carry that game's id as gid.
		list.performItemClick(row, 0, 0);
		assertEquals(plain.getString("id"), HomeTest.started(screen, GameDetailActivity.class).getStringExtra("gid"));

		// the next page
		Screens.pull(list, false);
		// The second page brings the list to every first-published id in the fixture.
		rows(screen, ids.size());
		// The pull must have asked for page 2.
		assertEquals(2, requestedPage(server, "151"));
	}

	@Test
	public void newGamesNewestFirstPaged() {
		Launch.network(true);
		HomeActivity home = Screens.home(Launch.toMain());
		home.findViewById(R.id.bt_showmore).performClick();
		MoreNewGameActivity screen = Launch.next(home, MoreNewGameActivity.class);
		MarketServer server = market.server();
		ListView list = rows(screen, 10);
		// Newest first: game 33 is expected in row 0, and game 21 in row 2.
		JSONObject newest = server.game("33");
		assertEquals(newest.getString("gname"), text(list.getAdapter().getView(0, null, list),
				R.id.tv_app_title));
		View third = list.getAdapter().getView(2, null, list);
		JSONObject game = server.game("21");
		assertEquals(game.getString("gname"), text(third, R.id.tv_app_title));
		third.findViewById(R.id.downLable).performClick();
		assertTrue(HomeTest.queued(game.getString("gurl")));

		Screens.pull(list, false);
		// Ten more rows make 20 after page 2.
		rows(screen, 20);
		assertEquals(2, requestedPage(server, "150"));
	}

	@Test
	public void firstPublishedPageThatFailedIsAskedAgainOnTheNextPull() {
		// 12 rows after the retry: 10 from page 1 plus the 2 left in the first-published fixture,
		// the same total the first test reaches with ids.size().
		failedPageIsAskedAgain(R.id.iv_first, FirstPublishActivity.class, "151", 12);
	}

	@Test
	public void newGamesPageThatFailedIsAskedAgainOnTheNextPull() {
		// 20 rows after the retry: 10 from page 1 plus a full second page of 10.
		failedPageIsAskedAgain(R.id.bt_showmore, MoreNewGameActivity.class, "150", 20);
	}

	/** Opens the list behind this home button and lets its page 2 fail once. */
	private void failedPageIsAskedAgain(int button, Class<? extends Activity> screenClass, String no, int rowsAfter) {
		Launch.network(true);
		HomeActivity home = Screens.home(Launch.toMain());
		home.findViewById(button).performClick();
		Activity screen = Launch.next(home, screenClass);
		MarketServer server = market.server();
		ListView list = rows(screen, 10);
		// failedPull makes the page-2 pull for this request number fail.
		market.failedPull(list, false, no);

		// the failed pull has ended: the next one asks page 2 again
		HomeProtocols.register(server);
		Screens.pull(list, false);
		rows(screen, rowsAfter);
		// The page is still 2: the failed pull must not have moved the page counter forward.
		assertEquals(2, requestedPage(server, no));
	}
}
