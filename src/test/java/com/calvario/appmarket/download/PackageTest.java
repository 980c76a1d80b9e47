package com.calvario.appmarket.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.home.HomeActivity;
import com.calvario.appmarket.db.DownloadHistoryDBhelper;
import com.calvario.appmarket.receiver.BootService;
import com.calvario.appmarket.server.MarketServer;
import com.calvario.appmarket.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * J14, a game installed or removed: the system's broadcast reaches BootReceiver, BootService reports
 * it (144), the main and mine tabs check for upgrades again (131), the finished download of the game
 * is reported (134, counttype 3) and cleared, and the home tab offers to open the game; the receiver
 * in a process that has not opened the database yet.
 */
@RunWith(AppTestRunner.class)
public class PackageTest {

	@Rule
	public MarketServerRule market = new MarketServerRule();

	@Test
	public void installedDownloadIsClearedReportedAndOpens() throws Exception {
		Launch.network(true);
		MainActivity main = Launch.toMain();
		final HomeActivity home = Screens.home(main);
		final MarketServer server = market.server();
		JSONObject game = server.game("30");
		final String pkg = game.getString("pakg");
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(4);
		tabs.setCurrentTab(0);
		Downloads.newGameButton(home, 0).performClick();
		assertTrue(Downloads.until(pkg, DownloadThread.FINISHED));
		File apk = new File(Downloads.task(pkg).downloadInfo.fullPathName);
		assertTrue("main and mine checked", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return server.requests("131").size() >= 2;
			}
		}));
		final int checks = server.requests("131").size();

		// the installer puts the game on the device
		install(game);
		Intent service = broadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
		assertEquals(1, service.getIntExtra("flag", -1));
		JSONObject added = Downloads.last(server.requests("144"));
		assertEquals(pkg, added.getString("pakg"));
		assertEquals(1, added.getIntValue("flag"));
		assertEquals(game.getIntValue("gversion"), added.getIntValue("vc"));
		assertEquals(game.getString("vn"), added.getString("vn"));
		assertEquals(game.getString("gname"), added.getString("gname"));
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return Downloads.last(server.requests("134")).getIntValue("counttype") == 3
						&& server.requests("131").size() >= checks + 2;
			}
		}));
		JSONObject stat = Downloads.last(server.requests("134"));
		assertEquals("30", stat.getString("gid"));
		assertEquals(3, stat.getIntValue("counttype"));
		// main and mine tabs check for upgrades again, with the new game
		assertEquals(checks + 2, server.requests("131").size());
		assertTrue(Downloads.last(server.requests("131")).getJSONArray("glist").toJSONString().contains(pkg));
		// the download leaves the list, the history and the disk; the home tab opens the game
		assertNull(Downloads.task(pkg));
		assertFalse(Downloads.history().contains(pkg));
		assertFalse(apk.exists());
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return home.getString(R.string.down_play).equals(Downloads.label(home, 0));
			}
		}));

		// removed again: reported, and the home tab offers the download
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(pkg);
		service = broadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
		assertEquals(0, service.getIntExtra("flag", -1));
		assertEquals(0, Downloads.last(server.requests("144")).getIntValue("flag"));
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return home.getString(R.string.btn_download_text).equals(Downloads.label(home, 0));
			}
		}));
	}

	@Test
	public void receiverInAFreshProcessClearsTheHistory() throws Exception {
		JSONObject game = market.server().game("33");
		String pkg = game.getString("pakg");
		DownloadHistoryDBhelper.getInstance(RuntimeEnvironment.getApplication()).AddDownLoadHistory(pkg,
				game.getString("gname"), game.getString("gurl"), Util.bytes2kb(Util.getSize(game.getString("gsize"))), "33",
				game.getString("pic"));
		// the process ends; the game is installed while no screen runs
		Launch.freshProcess();
		install(game);
		broadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
		assertFalse(Downloads.history().contains(pkg));
	}

	/** The game's package on the device, as the installer leaves it. */
	private static void install(JSONObject game) {
		PackageInfo info = new PackageInfo();
		info.packageName = game.getString("pakg");
		info.versionCode = game.getIntValue("gversion");
		info.versionName = game.getString("vn");
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = game.getString("gname");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * The system's package broadcast: it finds the manifest receivers of the intent and runs each in
	 * a new instance (Robolectric's own delivery matches manifest filters by action only, so a
	 * "package:" intent would not arrive). The BootService it starts is run as the system would, until
	 * its report (144) reaches the server. Returns the service's intent.
	 */
	private Intent broadcast(String action, String pkg) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BootService.class.getName(), service.getComponent().getClassName());
		final int reports = market.server().requests("144").size();
		Robolectric.buildService(BootService.class, service).create().startCommand(0, 1);
		assertTrue("144 sent", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return market.server().requests("144").size() > reports;
			}
		}));
		return service;
	}
}
