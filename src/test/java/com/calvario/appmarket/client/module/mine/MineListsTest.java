/*
 * Robolectric tests that drive the mine tab's list screens against the fake server of
 * MarketServerRule. Each test seeds state first: server claims, database rows or installed
 * packages. It then opens a screen with fromMine, waits for the list to fill, clicks rows and
 * buttons, and checks the views, started intents, toasts, clipboard, database rows and the
 * requests the server recorded. fromMine shows MainActivity's tab at index 4 and clicks an entry
 * of the embedded activity stored as "mime". task finds a DownloadManager task by URL, so download
 * checks can read its source type.
 */
package com.calvario.appmarket.client.module.mine;

import static com.calvario.appmarket.Screens.install;
import static com.calvario.appmarket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.bean.Message;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.dialog.ReportDialog;
import com.calvario.appmarket.client.module.game.ClassifyDetailActivity;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.game.VariousDetailActivity;
import com.calvario.appmarket.client.module.onlinegame.NetGameGiftDetailActivity;
import com.calvario.appmarket.client.module.onlinegame.NetHuoDongDetailActivity;
import com.calvario.appmarket.db.MyCollectedDBHelper;
import com.calvario.appmarket.db.MyMessageDBHelper;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;
import com.yi.lib.ui.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The mine tab's lists: my gifts and a gift's detail (J23, 120), collected games and messages
 * (J24, databases), installed games (J25, 130) and game updates (J25, 131).
 */
@RunWith(AppTestRunner.class)
public class MineListsTest {

	/**
	 * JUnit rule whose server() holds the game catalogue and the state the tests seed, and records
	 * each request by its key for later checks.
	 */
	@Rule
	public MarketServerRule market = new MarketServerRule();

	/**
	 * Robolectric's Application, used for the IMEI, the database helpers and the download manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void myGiftsListTheClaimedGiftWhoseDetailCopiesCollectsSharesAndDownloads() {
		// this device claimed gift 1 (game 7) through 121
		JSONObject gift = market.server().find("gifts", "1");
		// The first code of gift 1 is the one the claim records, so the detail screen must show it
		// and the clipboard must receive it.
		String code = gift.getJSONArray("codes").getString(0);
		JSONObject claims = new JSONObject();
		// The claim maps this device's IMEI to the code, which puts gift 1 in the list of this
		// device's gifts.
		claims.put(Util.getImei(app), code);
		market.server().state("giftclaims").put("1", claims);
		// Network is switched on before launch so that the list asks the server.
		Launch.network(true);

		MainActivity main = Launch.toMain();
		MyGiftActivity gifts = fromMine(main, R.id.giftLayout, MyGiftActivity.class);
		final ListView list = ((PullToRefreshListView) gifts.findViewById(R.id.listview)).getRefreshableView();
		// The list fills in the background, so the test waits for one row before it reads any.
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == 1;
			}
		}));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("仙剑情缘新手礼包", text(row, R.id.appName));
		assertTrue(text(row, R.id.tv_timeout).endsWith("天后结束"));
		assertEquals("兑换期限：2026-12-01 至 2027-12-31", text(row, R.id.exchangeData));
		// The first recorded list request must carry this device's IMEI as phid, the key the claim
		// was stored under.
		assertEquals(Util.getImei(app), market.server().requests("120").get(0).getString("phid"));

		list.performItemClick(row, 0, 0);
		final MyGiftDetailActivity detail = Launch.next(gifts, MyGiftDetailActivity.class);
		assertEquals("仙剑情缘", text(detail, R.id.tv_app_title));
		assertEquals(code, text(detail, R.id.exchangecodeEdit));
		detail.findViewById(R.id.copycodeBtn).performClick();
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button must place the code as the first item of the primary clip.
		assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());

		// collect, then share signed in: 157 and the share task 208 reach the server
		detail.findViewById(R.id.collectedCB).performClick();
		assertEquals("已添加到我的收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(MyCollectedDBHelper.getInstance(app).hasRecord("7"));
		// sid and sign are stored before sharing, so the share runs as a signed-in user and the
		// task request is recorded along with the share.
		PreferencesUtils.getInstance().saveSharedPreferences(detail, "sid", "s1");
		PreferencesUtils.getInstance().saveSharedPreferences(detail, "sign", "g1");
		detail.findViewById(R.id.shareImage).performClick();
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return market.server().requests("157").size() == 1 && market.server().requests("208").size() == 1;
			}
		}));
		assertEquals("7", market.server().requests("157").get(0).getString("gid"));
		// The task request recorded after the share carries task id "4".
		assertEquals("4", market.server().requests("208").get(0).getString("taskid"));

		// download the game: a task of source "11", finished as 安装
		detail.findViewById(R.id.downProgress).performClick();
		// task fails the test with an AssertionError if the click queued no download for game 7's
		// gurl.
		DownloadManager.DownloadTask task = task(market.server().game("7").getString("gurl"));
		assertEquals("11", task.downloadInfo.type);
		// The label turns to 安装 only once the download has finished, so the test waits for it.
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return "安装".equals(text(detail, R.id.downLabelText));
			}
		}));
	}

	@Test
	public void collectedGamesListWithEditSelectAllAndDelete() {
		// Three catalogue games are collected in the order 3, 5, 20; addRecord takes the fields in
		// this order.
		MyCollectedDBHelper db = MyCollectedDBHelper.getInstance(app);
		for (String id : new String[] { "3", "5", "20" }) {
			JSONObject g = market.server().game(id);
			db.addRecord(id, g.getString("gname"), g.getString("score"), g.getString("gsize"), g.getString("pic"),
					g.getString("gurl"), g.getString("pakg"), g.getString("person"), g.getString("vn"),
					g.getString("gtypen"));
		}
		MainActivity main = Launch.toMain();
		MyMarkActivity mark = fromMine(main, R.id.markLayout, MyMarkActivity.class);
		ListView list = (ListView) mark.findViewById(R.id.minemark_listview);
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		// the latest collected first
		View first = adapter.getView(0, null, list);
		// Game 20 was added last, so it is row 0.
		assertEquals("足球经理", text(first, R.id.toplist_appname));
		assertEquals("6.7MB", text(first, R.id.appsize_text));
		list.performItemClick(first, 0, 0);
		Intent open = shadowOf(mark).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("20", open.getStringExtra("gid"));
		// The detail intent is opened with convertpage 3 for a game from the collection.
		assertEquals(3, open.getIntExtra("convertpage", 0));

		// edit: tick the first game; its row, recycled for the second, leaves it ticked
		mark.findViewById(R.id.tv_right_menu).performClick();
		assertEquals(View.VISIBLE, mark.findViewById(R.id.bottom_layout).getVisibility());
		// A fresh row for position 0 is created and its box is ticked.
		View row = adapter.getView(0, null, list);
		row.findViewById(R.id.checkBox).performClick();
		// The ticked view is rebound to position 1; its box must come out unticked, which shows
		// the ticks are kept by position, not by view.
		adapter.getView(1, row, list);
		assertFalse(((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
		// The delete label counts the ticked rows: one, game 20.
		assertEquals("删除(1)", text(mark, R.id.deleteText));
		mark.findViewById(R.id.deleteText).performClick();
		// Deleting game 20 leaves 3 - 1 = 2 rows, hides the bottom bar and removes the database
		// record.
		assertEquals(2, adapter.getCount());
		assertEquals(View.GONE, mark.findViewById(R.id.bottom_layout).getVisibility());
		assertFalse(db.hasRecord("20"));
		assertTrue(db.hasRecord("5"));

		// edit, select all, delete: nothing is left
		mark.findViewById(R.id.tv_right_menu).performClick();
		// The toggle selects all rows.
		mark.findViewById(R.id.toggleCb).performClick();
		// Idling the main looper lets posted work run before the delete label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除(2)", text(mark, R.id.deleteText));
		mark.findViewById(R.id.deleteText).performClick();
		assertEquals(0, db.getAll().size());
		// With no collections left, the empty-state layout is shown.
		assertEquals(View.VISIBLE, mark.findViewById(R.id.no_collect_layout).getVisibility());
	}

	@Test
	public void messagesListedWithDatesOpenTheirTargetsAndDelete() {
		// one stored push message of each type 1..9, as MyPushIntentService stores them
		MyMessageDBHelper db = MyMessageDBHelper.getInstance(app);
		// Message t has id "m" + t, type t, target "g" + t and date "03-0" + t; t stays below 10,
		// so the month-day stays two digits.
		for (int t = 1; t <= 9; t++) {
			db.AddMessage("m" + t, "消息" + t, "内容" + t, "", "http://www.appmarket.example/news/" + t + ".html",
					String.valueOf(t), "g" + t, "03-0" + t + " 10:00");
		}
		MainActivity main = Launch.toMain();
		MyNewsActivity news = fromMine(main, R.id.newsLayout, MyNewsActivity.class);
		ListView list = (ListView) news.findViewById(R.id.minenews_listview);
		ListAdapter adapter = list.getAdapter();
		// Rows run newest first, so message 9 is row 0.
		assertEquals(9, adapter.getCount());
		View first = adapter.getView(0, null, list);
		assertEquals("消息9", text(first, R.id.news_title));
		assertEquals("内容9", text(first, R.id.news_text));
		assertEquals("03-09 10:00", text(first, R.id.news_date));
		// The unread marker shows while the message is unread.
		assertEquals(View.VISIBLE, first.findViewById(R.id.news_note).getVisibility());

		// each type opens its screen with the extras that screen reads; 7 has no content
		Object[][] routes = {
				{ GameDetailActivity.class, "gid", null, null },
				{ NetHuoDongDetailActivity.class, "gid", "title", "公告详情" },
				{ NetHuoDongDetailActivity.class, "gid", "title", "攻略详情" },
				{ NetHuoDongDetailActivity.class, "gid", "title", "开服详情" },
				{ NetGameGiftDetailActivity.class, "giftid", null, null },
				{ NetHuoDongDetailActivity.class, "gid", "title", "活动详情" },
				{ null, null, null, null },
				{ VariousDetailActivity.class, "gsid", "typename", "合辑详情" },
				{ ClassifyDetailActivity.class, "gsid", "typename", "分类详情" } };
		// Each route holds the screen class, the extra that names the target, and an optional
		// extra name with its expected value; a null class means no screen opens. Position is 9 -
		// t because rows run newest first: t = 1 is row 8 and t = 9 is row 0.
		for (int t = 1; t <= 9; t++) {
			int position = 9 - t;
			list.performItemClick(adapter.getView(position, null, list), position, position);
			// getNextStartedActivity gives null when no activity was started, which the type 7
			// case checks.
			Intent open = shadowOf(news).getNextStartedActivity();
			Object[] route = routes[t - 1];
			if (route[0] == null) {
				assertNull(open);
				assertEquals("该消息没有内容", ShadowToast.getTextOfLatestToast());
				continue;
			}
			assertEquals(((Class<?>) route[0]).getName(), open.getComponent().getClassName());
			assertEquals("g" + t, open.getStringExtra((String) route[1]));
			assertEquals("m" + t, open.getStringExtra("pushid"));
			// Every opened screen gets the extra type 1 along with the push id.
			assertEquals(1, open.getIntExtra("type", 0));
			if (route[2] != null) {
				assertEquals(route[3], open.getStringExtra((String) route[2]));
			}
		}
		// Opening each message marks it read, so none stay unread and row 0's marker turns
		// invisible.
		assertEquals(0, db.getNoReadMessage().size());
		assertEquals(View.INVISIBLE, adapter.getView(0, null, list).findViewById(R.id.news_note).getVisibility());

		// edit: tick the first two (a recycled row keeps the first ticked) and delete them
		news.findViewById(R.id.tv_right_menu).performClick();
		// Row 0 is ticked, then its view is rebound to row 1 and ticked again. The tick on row 0
		// is kept, so the label reads 2 and messages m9 and m8 are the ones deleted.
		View row = adapter.getView(0, null, list);
		row.findViewById(R.id.checkBox).performClick();
		adapter.getView(1, row, list);
		row.findViewById(R.id.checkBox).performClick();
		assertEquals("删除(2)", text(news, R.id.deleteText));
		news.findViewById(R.id.deleteText).performClick();
		// 9 - 2 = 7 rows remain, in the adapter and in the database.
		assertEquals(7, adapter.getCount());
		List<String> left = new ArrayList<String>();
		for (Message m : db.getAllMessage()) {
			left.add(m.getMesid());
		}
		assertEquals(7, left.size());
		assertFalse(left.contains("m9") || left.contains("m8"));
		assertEquals(View.GONE, news.findViewById(R.id.bottom_layout).getVisibility());
	}

	@Test
	public void myGamesListInstalledCatalogueGamesToExpandOpenReportAndUninstall() {
		// Packages are installed with these version codes; the third matches no catalogue game.
		install("com.zuqiu.jingli", 39); // game 20
		install("com.doushou.qi", 3); // game 33
		install("org.example.notes", 1); // not in the catalogue
		MainActivity main = Launch.toMain();
		final MyGameActivity games = fromMine(main, R.id.mygameLayout, MyGameActivity.class);
		final ListView list = ((PullToRefreshListView) games.findViewById(R.id.listview)).getRefreshableView();
		// Only catalogue games are listed, so three installed packages give two rows.
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == 2;
			}
		}));
		// The first request under "130" lists every installed package, including the one outside
		// the catalogue; the message argument shows the sent JSON on failure.
		JSONArray sent = market.server().requests("130").get(0).getJSONArray("glist");
		assertTrue(sent.toJSONString(), sent.toJSONString().contains("org.example.notes"));
		// Row order isn't fixed, so p is the position of the row named 足球经理 (game 20).
		int p = "足球经理".equals(text(list.getAdapter().getView(0, null, list), R.id.nameText)) ? 0 : 1;
		View row = list.getAdapter().getView(p, null, list);
		assertEquals("大小：6.7MB", text(row, R.id.sizeText));
		assertEquals(View.GONE, row.findViewById(R.id.detailLayout).getVisibility());
		// Expanding the row is checked by rebinding the same view, which must now show the detail
		// layout with game 20's introduction.
		row.findViewById(R.id.expandImage).performClick();
		row = list.getAdapter().getView(p, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.detailLayout).getVisibility());
		assertEquals(market.server().game("20").getString("introduction"), text(row, R.id.descText));

		row.findViewById(R.id.playBtn).performClick();
		// Play starts an intent aimed at the installed package.
		assertEquals("com.zuqiu.jingli", shadowOf(games).getNextStartedActivity().getComponent().getPackageName());
		row.findViewById(R.id.layout).performClick();
		Intent detail = shadowOf(games).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("20", detail.getStringExtra("gid"));

		// report with a reason (122 reasons, 112 report)
		row.findViewById(R.id.detail_leftbutton).performClick();
		// The report dialog may appear only after its reasons have loaded, so the test waits for a
		// showing ReportDialog.
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() instanceof ReportDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		Dialog report = ShadowDialog.getLatestDialog();
		GridView reasons = (GridView) report.findViewById(R.id.typeGV);
		((CheckBox) reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.typeCB)).setChecked(true);
		report.findViewById(R.id.sureBtn).performClick();
		Screens.toast("举报成功");
		// The report request names game 20.
		assertEquals("20", market.server().requests("112").get(0).getString("gid"));

		row.findViewById(R.id.detail_rightbutton).performClick();
		Dialog uninstall = ShadowDialog.getLatestDialog();
		// The uninstall dialog names the game in its prompt.
		assertEquals("是否卸载足球经理", text(uninstall.getWindow().getDecorView(), R.id.uninstalled_tip_text));
		uninstall.findViewById(R.id.uninstalled_right_button).performClick();
		// Confirming closes the dialog and starts the system delete intent for the package URI.
		assertFalse(uninstall.isShowing());
		Intent delete = shadowOf(games).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.zuqiu.jingli", delete.getDataString());
	}

	@Test
	public void gameUpdatesListNewerVersionsAndUpdateOneThenAll() {
		// Games 20 and 33 are installed below their catalogue versions, and game 3 is up to date,
		// so two rows are expected.
		install("com.zuqiu.jingli", 30); // game 20: catalogue 39
		install("com.doushou.qi", 1); // game 33: catalogue 3
		install("com.fengkuang.paoku", 7); // game 3: up to date
		Launch.network(true);
		MainActivity main = Launch.toMain();
		final GameUpdateActivity updates = fromMine(main, R.id.updateLayout, GameUpdateActivity.class);
		final ListView list = ((PullToRefreshListView) updates.findViewById(R.id.myListView)).getRefreshableView();
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == 2;
			}
		}));
		assertEquals(View.VISIBLE, updates.findViewById(R.id.bottom_layout).getVisibility());
		assertEquals("全部更新（14.30M）", text(updates, R.id.updateAll));
		// Row order isn't fixed, so p is the position of game 20's row.
		int p = "足球经理".equals(text(list.getAdapter().getView(0, null, list), R.id.nameText)) ? 0 : 1;
		View row = list.getAdapter().getView(p, null, list);
		// The row shows the installed version, then the catalogue version name.
		assertEquals("版本:30.0->4.9.2", text(row, R.id.sizeText));

		// one game, then all: each game once, source "12"
		row.findViewById(R.id.downLable).performClick();
		String one = market.server().game("20").getString("gurl");
		assertEquals("12", task(one).downloadInfo.type);
		// After the single update, update-all must not queue game 20 a second time: 2 tasks in
		// all, both of source "12".
		updates.findViewById(R.id.updateAll).performClick();
		List<DownloadManager.DownloadTask> tasks = DownloadManager.getInstance(app, updates).getDownloadTask();
		assertEquals(2, tasks.size());
		assertEquals("12", task(market.server().game("33").getString("gurl")).downloadInfo.type);
		// The loop walks a copy, so cancelling does not change the list it walks.
		for (DownloadManager.DownloadTask t : new ArrayList<DownloadManager.DownloadTask>(tasks)) {
			DownloadManager.getInstance(app, updates).cancel(t.downloadInfo.url);
		}
	}

	/** The mine tab of the program, and the screen one of its entries opens. */
	static <T extends Activity> T fromMine(MainActivity main, int entry, Class<T> type) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		// The mine tab's activity is looked up by the id "mime" in MainActivity's
		// LocalActivityManager.
		Activity mine = main.getLocalActivityManager().getActivity("mime");
		mine.findViewById(entry).performClick();
		// Launch.next gives the screen of the given type that the entry's click started.
		return Launch.next(mine, type);
	}

	/** The download task of the address. */
	static DownloadManager.DownloadTask task(String url) {
		Application app = RuntimeEnvironment.getApplication();
		// Linear search by URL through the tasks of the download manager; the first match is
		// returned.
		for (DownloadManager.DownloadTask t : DownloadManager.getInstance(app, app).getDownloadTask()) {
			if (url.equals(t.downloadInfo.url)) {
				return t;
			}
		}
		// A missing task fails the test instead of returning null.
		throw new AssertionError("no task for " + url);
	}
}
