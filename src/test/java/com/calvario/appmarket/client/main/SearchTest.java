/*
 * Drives the search screen end to end against the fake server of MarketServerRule. Each test opens
 * the screen from MainActivity's header through openSearch, acts on its views, and waits with
 * Launch.until for the asynchronous replies. It then checks both the screen and the requests the
 * server logged under each protocol number. The row helpers reach only the rows a list currently
 * shows, found by subtracting getFirstVisiblePosition, so a position must be on screen before
 * click or texts use it. The field helper turns one integer key of each logged request into a list
 * in arrival order, e.g. "[1, 2]".
 */
package com.calvario.appmarket.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.bean.AllRankBean;
import com.calvario.appmarket.client.module.dialog.DownloadDialog;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.server.SearchProtocols;
import com.calvario.appmarket.util.PreferencesUtils;
import com.yi.lib.ui.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J11 search: hot area, suggestions, results with paging, downloads and task 2, no match, empty box. */
@RunWith(AppTestRunner.class)
public class SearchTest {

	/**
	 * JUnit builds a new test instance, and so a new rule, for each test method; the exact request
	 * counts and page lists below rely on the log holding only this test's requests.
	 */
	@Rule
	public MarketServerRule market = new MarketServerRule();

	@Test
	public void hotAreaSwapsPagesAndSuggestionsOpenOrSearch() throws Exception {
		// openSearch has already waited until the hot game grid shows a cell, so the adapter
		// counts below read filled adapters.
		final SearchActivity search = openSearch();
		// The header hands its current hot word to the screen as the "hotwords" extra.
		assertTrue(search.getIntent().hasExtra("hotwords"));
		AdapterView<?> words = (AdapterView<?>) search.findViewById(R.id.hot_word_list_grid);
		assertEquals(9, words.getAdapter().getCount());
		// the most downloaded game first; 换一换 asks pages 2, 3, 4 and then 1 again
		final AdapterView<?> games = (AdapterView<?>) search.findViewById(R.id.hot_game_list_grid);
		assertEquals(8, games.getAdapter().getCount());
		assertEquals("疯狂跑酷", texts(games, R.id.tv_app_title).get(0));
		// Each round notes the first title before the click and waits until it changes, which is
		// how the reply's arrival is detected; two pages starting with the same title would make
		// the wait time out.
		for (int i = 0; i < 4; i++) {
			final String before = texts(games, R.id.tv_app_title).get(0);
			search.findViewById(R.id.hot_search_swap).performClick();
			assertTrue(Launch.until(new Launch.Condition() {
				@Override
				public boolean holds() {
					return !texts(games, R.id.tv_app_title).get(0).equals(before);
				}
			}));
		}
		// The 145 log holds the first load as page 1, then one request per swap: 2, 3 and 4, and a
		// wrap back to 1, so the grid again begins with the first page's title.
		assertEquals("[1, 2, 3, 4, 1]", field(market.server().requests("145"), "curpage").toString());
		assertEquals("疯狂跑酷", texts(games, R.id.tv_app_title).get(0));

		// typing asks for suggestions: the hot word (searched) and the game (opened)
		final ListView suggestions = (ListView) search.findViewById(R.id.game_search_associate_list_view);
		((EditText) search.findViewById(R.id.et_search)).setText("三国");
		// Setting the text triggers the suggestion request; the wait needs the list shown and
		// exactly two rows, the hot word and the game.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return suggestions.isShown() && suggestions.getChildCount() == 2;
			}
		}));
		// The key travels URL-encoded in UTF-8 as gname, so the expected value is encoded the same
		// way.
		assertEquals(URLEncoder.encode("三国", "UTF-8"), market.server().requests("115").get(0).getString("gname"));
		assertEquals("[三国, 三国英雄传]", texts(suggestions, R.id.listview_search_text).toString());
		// Row 1 is the game suggestion: clicking it opens game 8's details instead of searching.
		click(suggestions, 1);
		assertGameOpened(search, "8");
		// Row 0 is the hot word: clicking it runs a search whose results take the place of the
		// suggestions.
		click(suggestions, 0);
		final PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.search_result_list_view);
		// PullToRefreshListView wraps the real ListView, so rows are counted on
		// getRefreshableView.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return results.isShown() && results.getRefreshableView().getChildCount() == 1;
			}
		}));
		assertEquals("[三国英雄传]", texts(results.getRefreshableView(), R.id.tv_app_title).toString());
		assertFalse(suggestions.isShown());
	}

	@Test
	public void resultsPageOnFootPullAndRowsDownloadOrOpen() throws Exception {
		// a logged-in user
		PreferencesUtils.getInstance().saveSharedPreferences(context(), "sign", "s1");
		// The saved sign and sid come back in the task 2 request checked at the end.
		PreferencesUtils.getInstance().saveSharedPreferences(context(), "sid", "u1");
		SearchActivity search = openSearch();
		searchTyped(search, "qi");
		final PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.search_result_list_view);
		final ListView list = results.getRefreshableView();
		// The wait uses the adapter count rather than shown children, because only some of the ten
		// rows of page 1 fit on screen.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return results.isShown() && list.getAdapter().getCount() == 10;
			}
		}));

		// at the last row, a pull from the foot asks page 2 of the same size: results 11 and 12
		Screens.pull(list, false);
		// Twelve rows means ten from page 1 plus the two results of page 2.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter().getCount() == 12;
			}
		}));
		// Both pages are asked with pagesize 10; only curpage moves, from 1 to 2.
		List<JSONObject> asked = market.server().requests("148");
		assertEquals("[1, 2]", field(asked, "curpage").toString());
		assertEquals("[10, 10]", field(asked, "pagesize").toString());
		// Screens.row scrolls position 11, the twelfth and last result, into sight before its
		// title is read.
		assertEquals("围棋入门", Screens.text(Screens.row(list, 11), R.id.tv_app_title));

		// a row's button downloads a game not yet in the list as a search result (source "10")
		DownloadManager downloads = DownloadManager.getInstance(null, null);
		// Walks up from the last shown row past rows whose package already has a task, so the
		// click below starts a new download; the row found must still be on screen for getChildAt.
		int row = list.getLastVisiblePosition();
		while (task(downloads, pakg(list, row)) != null) {
			row--;
		}
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.downLable).performClick();
		// Whether this dialog appears depends on the network state the app sees; either way a task
		// for the row's package must exist afterwards.
		if (ShadowDialog.getLatestDialog() instanceof DownloadDialog && ShadowDialog.getLatestDialog().isShowing()) {
			// not on Wi-Fi: download over mobile data
			ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
		}
		assertEquals("10", task(downloads, pakg(list, row)).downloadInfo.type);

		// the row opens the game and reports task 2
		click(list, 11);
		// assertGameOpened also checks convertpage 9, the value the search screen puts on the game
		// intents it starts.
		assertGameOpened(search, "36");
		// The task report is sent in the background after the click, so the 208 log is polled
		// until a request with taskid 2 appears.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return task2() != null;
			}
		}));
		assertEquals("s1", task2().getString("sign"));
		assertEquals("u1", task2().getString("sid"));
	}

	@Test
	public void failedResultPageEndsThePullAndIsAskedAgain() {
		SearchActivity search = openSearch();
		searchTyped(search, "qi");
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_result_list_view)).getRefreshableView();
		// Screens.rows waits for exactly ten rows with at least one shown: page 1 alone.
		Screens.rows(list, 10);
		market.failedPull(list, false, "148");

		// the failed pull has ended: the next one asks page 2 again
		SearchProtocols.register(market.server());
		// The log "[1, 2, 2]" shows the failed reply did not advance the page counter: this pull
		// asks page 2 again, not page 3.
		Screens.pull(list, false);
		Screens.rows(list, 12);
		assertEquals("[1, 2, 2]", field(market.server().requests("148"), "curpage").toString());
	}

	@Test
	public void searchWithNoMatchShowsNoticeAndHotAreaAgain() {
		SearchActivity search = openSearch();
		searchTyped(search, "zzz");
		final String notice = search.getString(R.string.search_null);
		// the notice comes 2 s after the empty reply
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				// Each poll moves the main looper's clock on by 200 ms, so the delayed toast is
				// reached in simulated time.
				shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
				return notice.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// With no match, the hot area comes back, and neither the suggestions nor the results stay
		// shown.
		assertTrue(search.findViewById(R.id.game_search_hot_search_area).isShown());
		assertFalse(search.findViewById(R.id.game_search_associate_list_view).isShown());
		assertFalse(search.findViewById(R.id.search_result_list_view).isShown());
	}

	@Test
	public void emptyFieldSearchesTheHint() throws Exception {
		SearchActivity search = openSearch();
		EditText box = (EditText) search.findViewById(R.id.et_search);
		String hint = box.getHint().toString();
		// The hint must equal the passed hot word only when one was passed; with an empty extra
		// the check is skipped.
		String passed = search.getIntent().getStringExtra("hotwords");
		if (!TextUtils.isEmpty(passed)) {
			assertEquals(passed, hint);
		}
		box.requestFocus();
		// Robolectric's activity answers getCurrentFocus() from its own field only
		shadowOf(search).setCurrentFocus(box);
		// With the box empty, the editor action searches the hint: exactly one 148 request carries
		// it as gname, and the box is filled with it.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return market.server().requests("148").size() == 1;
			}
		}));
		assertEquals(URLEncoder.encode(hint, "UTF-8"), market.server().requests("148").get(0).getString("gname"));
		assertEquals(hint, box.getText().toString());
	}

	/** The request of task 2 (a search click), if it reached the server. */
	private JSONObject task2() {
		// Returns the first 208 request whose taskid is "2", or null, so task2() stays null until
		// the report has arrived.
		for (JSONObject req : market.server().requests("208")) {
			if ("2".equals(req.getString("taskid"))) {
				return req;
			}
		}
		return null;
	}

	/** The search screen as the user opens it: the header's search bar of MainActivity. */
	private SearchActivity openSearch() {
		MainActivity main = Launch.toMain();
		main.findViewById(R.id.game_search_Layout).performClick();
		SearchActivity search = Launch.next(main, SearchActivity.class);
		final AdapterView<?> games = (AdapterView<?>) search.findViewById(R.id.hot_game_list_grid);
		// The hot game grid fills after its reply, so callers start from a screen with hot games
		// shown.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return games.isShown() && games.getChildCount() > 0;
			}
		}));
		return search;
	}

	/** Types the key, waits for the suggestions and presses the search button. */
	private void searchTyped(SearchActivity search, String key) {
		((EditText) search.findViewById(R.id.et_search)).setText(key);
		final View suggestions = search.findViewById(R.id.game_search_associate_list_view);
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return suggestions.isShown();
			}
		}));
		// The button is pressed only after the suggestion list shows, so each search starts from
		// the same screen state.
		search.findViewById(R.id.game_search_header_search_btn).performClick();
	}

	/**
	 * Turns an adapter position into a child index, e.g. position 11 with first visible position 4
	 * is child 7; an off-screen position gives a null row view.
	 */
	private static void click(AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	private static void assertGameOpened(SearchActivity search, String gid) {
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(gid, next.getStringExtra("gid"));
		assertEquals(9, next.getIntExtra("convertpage", 0));
	}

	private static String pakg(ListView list, int position) {
		// Reads the package from the adapter item, which works for rows off screen too; each item
		// must be an AllRankBean.
		return ((AllRankBean) list.getAdapter().getItem(position)).getPakg();
	}

	private static DownloadManager.DownloadTask task(DownloadManager downloads, String pakg) {
		// Linear scan of the manager's tasks by package; null when no task has it.
		for (DownloadManager.DownloadTask task : downloads.getDownloadTask()) {
			if (pakg.equals(task.downloadInfo.pkg)) {
				return task;
			}
		}
		return null;
	}

	/** The texts of one view in each shown row or cell. */
	private static List<String> texts(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		// Only children, i.e. rows or cells on screen, top to bottom; hidden rows are not
		// included.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static List<Integer> field(List<JSONObject> requests, String key) {
		List<Integer> values = new ArrayList<Integer>();
		for (JSONObject req : requests) {
			// getIntValue yields a primitive, so a request without the key shows up as 0.
			values.add(req.getIntValue(key));
		}
		return values;
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
