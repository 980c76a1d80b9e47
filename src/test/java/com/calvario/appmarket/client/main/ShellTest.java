/*
 * Checks what MainActivity does around its tabs once started through Launch.toMain against the
 * fake server of MarketServerRule: the header's hot word per tab, device registration, the upgrade
 * notification and badge, a download restored from history, and the quit dialog. Tests first set
 * device state such as permissions, location, installed packages, database rows and partial files,
 * then wait with Launch.until for the asynchronous results. The download engine and databases stay
 * for the JVM, so tests that add rows or tasks remove them at the end; forgetDownload serves
 * LaunchTest as well.
 */
package com.calvario.appmarket.client.main;

import static com.calvario.appmarket.Screens.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.module.mine.GameUpdateActivity;
import com.calvario.appmarket.client.module.mine.SettingActivity;
import com.calvario.appmarket.client.ui.QuitDialog;
import com.calvario.appmarket.db.DownloadHistoryDBhelper;
import com.calvario.appmarket.db.MyMessageDBHelper;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity's shell: tabs and header with the hot words (133), device registration (99), the
 * upgrade check (131) with its notification and badges, restored downloads, quit.
 */
@RunWith(AppTestRunner.class)
public class ShellTest {

	@Rule
	public MarketServerRule market = new MarketServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void headerShowsEachTabsHotWordAndOpensSearch() {
		final MainActivity main = Launch.toMain();
		final TextView word = (TextView) main.findViewById(R.id.et_search);
		final JSONArray hot = market.server().data().getJSONArray("hotwords");
		// The hot words arrive with one 133 reply; the wait ends when the home tab's header shows
		// the first of them.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return hot.getString(0).equals(word.getText().toString());
			}
		}));
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		View search = main.findViewById(R.id.game_search_Layout);
		// Tabs 1 to 3 show hot words 1 to 3 with the search bar visible; the header changes with
		// the tab at once, so no wait is needed here.
		for (int i = 1; i < 4; i++) {
			tabs.setCurrentTab(i);
			assertEquals(hot.getString(i), word.getText().toString());
			assertEquals(View.VISIBLE, search.getVisibility());
		}
		// The fifth tab hides the search bar with INVISIBLE, and its right image opens
		// SettingActivity.
		tabs.setCurrentTab(4);
		assertEquals(View.INVISIBLE, search.getVisibility());
		main.findViewById(R.id.rightImage).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());

		// The search bar passes the current tab's word as "hotwords": on tab 2 it is hot word 2.
		tabs.setCurrentTab(2);
		search.performClick();
		Intent searching = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), searching.getComponent().getClassName());
		assertEquals(hot.getString(2), searching.getStringExtra("hotwords"));
		assertEquals(1, market.server().requests("133").size());
	}

	@Test
	public void deviceRegisteredOnceAfterLocationAndPush() {
		// A granted fine-location permission and a planted network fix let registration carry
		// coordinates, sent as the strings "23.13" and "113.26".
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.26);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		final MainActivity main = Launch.toMain();
		// The wait ends once is_login is saved as true; by then exactly one 99 request must be
		// logged.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return Util.getSharedPreferences(main, "is_login", false);
			}
		}));
		List<JSONObject> registered = market.server().requests("99");
		assertEquals(1, registered.size());
		assertEquals("23.13", registered.get(0).getString("latitude"));
		assertEquals("113.26", registered.get(0).getString("longitude"));
		assertFalse(registered.get(0).getString("devicetoken").isEmpty());

		// the next start, with is_login saved: the push callback comes, no second 99
		Robolectric.buildActivity(MainActivity.class).setup();
		// The second activity's start is detected by the 131 log reaching two requests, one
		// upgrade check per start.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return market.server().requests("131").size() == 2;
			}
		}));
		// Ten rounds of idling the main looper with 50 ms real sleeps give background work about
		// half a second to send a late 99 before the count is checked.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(50);
		}
		assertEquals(1, market.server().requests("99").size());
	}

	@Test
	public void upgradableGamesNotifiedAndCountedOnMineBadge() {
		install("com.sanguo.yingxiong", 20); // catalogue 22
		install("com.jisu.saiche", 3); // catalogue 11
		install("com.mengchong.xiaoxiao", 11); // catalogue 11: up to date
		install("org.example.notes", 1); // not in the catalogue
		// The stored message adds to the Mine badge; unread counts every unread row in the
		// database, so the expected badge is the two upgradable games plus unread.
		MyMessageDBHelper.getInstance(app).AddMessage("shell-1", "消息", "内容", "", "", "1", "", "2016-10-01");
		final int unread = MyMessageDBHelper.getInstance(app).getNoReadMessage().size();

		final MainActivity main = Launch.toMain();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return shadowOf(nm).getNotification(101) != null
						&& String.valueOf(2 + unread).equals(main.myBv.getText().toString());
			}
		}));
		assertEquals(View.VISIBLE, main.myBv.getVisibility());
		Notification n = shadowOf(nm).getNotification(101);
		assertEquals("您有2款游戏可以升级", shadowOf(n).getContentTitle().toString());
		String text = shadowOf(n).getContentText().toString();
		// The content text names each game followed by a comma and ends with 可以更新; the order of
		// the two names is not checked.
		assertTrue(text, text.contains("三国英雄传,") && text.contains("极速赛车,") && text.endsWith("可以更新"));
		// The pending intent may hold several intents; the last one is the screen it opens.
		Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(GameUpdateActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());

		// what the check sent: the non-system packages with their versions
		JSONArray sent = market.server().requests("131").get(0).getJSONArray("glist");
		assertTrue(sent.toJSONString(), sent.toJSONString().contains(
				"\"gversion\":\"20\",\"pakg\":\"com.sanguo.yingxiong\""));
		// The message table lasts for the JVM, so the row is removed.
		MyMessageDBHelper.getInstance(app).deleteMessage("shell-1");
	}

	@Test
	public void pausedDownloadRestoredFromHistoryCountsOnTheBadge() throws IOException {
		JSONObject game = market.server().game("36");
		String url = game.getString("gurl");
		// A history row with a 3 MB total and a 1 KB partial file under the download folder stand
		// for an interrupted download.
		DownloadHistoryDBhelper.getInstance(app).AddDownLoadHistory(game.getString("pakg"), game.getString("gname"),
				url, Util.bytes2kb(3 * Constants.MB), "36", game.getString("pic"));
		File part = new File(Constants.DOWNLOAD_PATH + FileUtils.getFileName(url));
		part.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(part);
		out.write(new byte[1024]);
		out.close();

		final MainActivity main = Launch.toMain();
		final DownloadManager downloads = DownloadManager.getInstance(app, main);
		final String restored = url;
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				// Both must hold: the task restored for the URL and the download badge shown.
				return downloads.isHaveTask(restored) && main.downloadBv1.getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals(DownloadThread.PAUSED, downloads.getStatus(url));
		// At least one, since tasks of earlier tests in the same JVM may still count on the badge.
		assertTrue(Integer.parseInt(main.downloadBv1.getText().toString()) >= 1);
		forgetDownload(game);
	}

	@Test
	public void backOpensQuitDialogWhoseConfirmClosesTheApp() {
		MainActivity main = Launch.toMain();
		// Back opens QuitDialog without finishing; only its confirm button finishes the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit instanceof QuitDialog && quit.isShowing());
		assertFalse(main.isFinishing());
		quit.findViewById(R.id.sureBtn).performClick();
		assertTrue(main.isFinishing());
	}

	/**
	 * Leaves no task, file or history row of this game's download to later tests: the download
	 * engine and the databases are kept for the JVM.
	 */
	static void forgetDownload(JSONObject game) {
		Application app = RuntimeEnvironment.getApplication();
		String url = game.getString("gurl");
		DownloadManager downloads = DownloadManager.getInstance(app, app);
		// The task list is walked over a copy, since removing from the live list while iterating
		// it would throw ConcurrentModificationException.
		downloads.cancel(url);
		for (DownloadManager.DownloadTask task : new ArrayList<DownloadManager.DownloadTask>(
				downloads.getDownloadTask())) {
			if (url.equals(task.downloadInfo.url)) {
				downloads.getDownloadTask().remove(task);
			}
		}
		// The partial file and the history row are removed too, found by the URL's file name and
		// the package.
		new File(Constants.DOWNLOAD_PATH + FileUtils.getFileName(url)).delete();
		DownloadHistoryDBhelper.getInstance(app).deleteRecode(game.getString("pakg"));
	}

	private static void sleep(long ms) {
		try {
			// Wraps InterruptedException in an unchecked exception, so callers need no throws
			// clause.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
