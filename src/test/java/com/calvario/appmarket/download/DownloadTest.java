/*
 * Downloads games from the home tab's new-games row against the fake server and checks progress,
 * files and reports. Helpers in Downloads find a card's button, read its label and look up the
 * DownloadManager singleton's tasks by package. Launch.until polls while the download threads
 * work. Each test sets the network type and any preference before launching the main screen, then
 * clicks buttons and waits on labels or thread status. Finally it compares the file on disk, the
 * Range headers the server saw, and the recorded 134, 135 and 208 requests.
 */
package com.calvario.appmarket.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.dialog.DownloadDialog;
import com.calvario.appmarket.client.module.home.HomeActivity;
import com.calvario.appmarket.server.MarketServer;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/**
 * J12, downloading a game from the download buttons of the home tab's new-games row: progress,
 * finish, the check of the file, statistics 134 / 135, task 1 (208), the install screen and the
 * history row; the "downloadmax" limit with pause and resume from the breakpoint; the Wi-Fi
 * reminder and a download the server doesn't have.
 */
@RunWith(AppTestRunner.class)
public class DownloadTest {

	@Rule
	public MarketServerRule market = new MarketServerRule();

	@Test
	public void newGameDownloadsShowsProgressInstallsAndReports() {
		// Set before launching; the last test, which passes false instead, gets a DownloadDialog
		// before each download, and this one does not.
		Launch.network(true);
		// Signing in makes the 208 request carry sid u1001 and sign s-u1001.
		Screens.login();
		final HomeActivity home = Screens.home(Launch.toMain());
		final MarketServer server = market.server();
		JSONObject game = server.game("30");
		final String pkg = game.getString("pakg");

		Downloads.newGameButton(home, 0).performClick();
		// A one-element array lets the anonymous condition keep the last percentage it saw.
		final String[] progress = new String[1];
		assertTrue("finished", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				String label = Downloads.label(home, 0);
				// The pattern matches only 1% to 99%, a non-zero digit with an optional second
				// digit, so a recorded value proves progress was shown before the label became
				// down_install.
				if (label.matches("[1-9][0-9]?%")) {
					progress[0] = label;
				}
				return home.getString(R.string.down_install).equals(label);
			}
		}));
		assertNotNull("progress shown on the way", progress[0]);

		// the whole APK, handed to the installer
		File apk = new File(Downloads.task(pkg).downloadInfo.fullPathName);
		// gsize converted by Util.getSize must equal the file length, which shows the whole APK
		// was written.
		assertEquals(Util.getSize(game.getString("gsize")), apk.length());
		// installIntent pulls started activities until it finds a VIEW with the APK MIME type,
		// discarding the ones before it.
		Intent install = Downloads.installIntent();
		assertNotNull("install screen", install);
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(Downloads.history().contains(pkg));

		// statistics, and task 1 of the signed-in user
		assertTrue("reported", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				boolean task1 = false;
				for (JSONObject req : server.requests("208")) {
					// The flag is ORed over all 208 requests, so a single request with taskid 1,
					// sid u1001 and sign s-u1001 is enough.
					task1 |= "1".equals(req.getString("taskid")) && "u1001".equals(req.getString("sid"))
							&& "s-u1001".equals(req.getString("sign"));
				}
				return task1 && !server.requests("135").isEmpty() && !server.requests("134").isEmpty();
			}
		}));
		// The last 134 request reports the finish: gid 30, counttype 1, location "1".
		JSONObject finished = Downloads.last(server.requests("134"));
		assertEquals("30", finished.getString("gid"));
		assertEquals(1, finished.getIntValue("counttype"));
		assertEquals("1", finished.getString("location"));
		assertEquals("30", Downloads.last(server.requests("135")).getString("gid"));
	}

	@Test
	public void limitQueuesAndPauseResumesFromTheBreakpoint() {
		Launch.network(true);
		// Saved before launch, a downloadmax of 1 lets one download run at a time.
		PreferencesUtils.getInstance().saveSharedPreferences(RuntimeEnvironment.getApplication(), "downloadmax", 1);
		final HomeActivity home = Screens.home(Launch.toMain());
		MarketServer server = market.server();
		final String first = server.game("30").getString("pakg");
		String second = server.game("31").getString("pakg");

		// one download at a time: the second waits
		Downloads.newGameButton(home, 0).performClick();
		Downloads.newGameButton(home, 1).performClick();
		final DownloadManager.DownloadTask task = Downloads.task(first);
		assertTrue("downloading", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				// Bytes have arrived and the label ends in %, so the pause below hits a download
				// that is really running.
				return task.downloadThread.getDownloaded() > 0 && Downloads.label(home, 0).endsWith("%");
			}
		}));
		// The second card stays at down_wait while the first holds the only slot.
		assertEquals(home.getString(R.string.down_wait), Downloads.label(home, 1));

		// pause keeps the bytes so far and lets the waiting one start
		Downloads.newGameButton(home, 0).performClick();
		// Clicking the button of the running download pauses it, and the freed slot lets the
		// second one reach DOWNLOADING.
		assertEquals(DownloadThread.PAUSED, task.downloadThread.getStatus());
		assertTrue(Downloads.until(second, DownloadThread.DOWNLOADING));
		// the download stops after the read under way: the file stays as it is for a while
		final File file = new File(task.downloadInfo.fullPathName);
		// seen[0] is the last file length and seen[1] counts polls in a row at that length; the -1
		// start makes the first poll count as a change. The wait ends when the label is down_goon,
		// the length equals the thread's downloaded count, and it has stayed the same for 5 polls.
		final long[] seen = { -1, 0 };
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				seen[1] = file.length() == seen[0] ? seen[1] + 1 : 0;
				seen[0] = file.length();
				return home.getString(R.string.down_goon).equals(Downloads.label(home, 0))
						&& seen[0] == task.downloadThread.getDownloaded() && seen[1] >= 5;
			}
		}));
		long breakpoint = file.length();
		// The breakpoint lies strictly between 0 and the full size, so the download stopped part
		// way.
		assertTrue(breakpoint > 0 && breakpoint < task.downloadInfo.fileSize);

		// resume asks for the rest only
		Downloads.newGameButton(home, 0).performClick();
		assertTrue(Downloads.until(first, DownloadThread.FINISHED));
		// The server saw two requests for the URL: the first without a Range (the empty string)
		// and the resume with bytes=breakpoint-; with a breakpoint of 40960 that is bytes=40960-.
		assertEquals(Arrays.asList("", "bytes=" + breakpoint + "-"), server.apkRanges(task.downloadInfo.url));
		assertEquals(task.downloadInfo.fileSize, file.length());
	}

	@Test
	public void unknownSizeIsTakenFromTheReplySoPauseKeepsItUnfinished() {
		Launch.network(true);
		MainActivity main = Launch.toMain();
		JSONObject game = market.server().game("30");
		// an entry without gsize (as a guide may hand over): size 0 until the reply tells it
		DownloadInfo info = new DownloadInfo(game.getString("gurl"), Constants.DOWNLOAD_PATH, 0,
				game.getString("gname"), game.getString("pakg"), game.getString("pic"), "30", "1",
				XLJApplication.getCallback());
		DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication(), main);
		// The task is handed straight to the manager, without any button, so the only size it
		// knows is the 0 given above.
		final DownloadThread thread = new DownloadThread(manager, info);
		manager.addTask(new DownloadManager.DownloadTask(thread, info), main, false);
		assertTrue("downloading", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return thread.getDownloaded() > 0;
			}
		}));

		manager.pause(info.url);
		assertEquals(DownloadThread.PAUSED, thread.getStatus());
		// Launch.workersDone lets the paused thread wind down before resume is called.
		Launch.workersDone();
		manager.resume(info.url, main);
		assertTrue(Downloads.until(info.pkg, DownloadThread.FINISHED));
		// The size the thread ends with is gsize, taken from the reply, and the downloaded count
		// matches it, so the pause did not leave it unfinished.
		assertEquals(Util.getSize(game.getString("gsize")), thread.getSize());
		assertEquals(thread.getSize(), thread.getDownloaded());
	}

	@Test
	public void mobileDataAsksFirstAndAMissingFileEndsInError() {
		// With false, each download click first shows a DownloadDialog.
		Launch.network(false);
		final MarketServer server = market.server();
		// Game 31's URL now points at a file the server does not have.
		server.game("31").put("gurl", "http://dl.appmarket.example/apk/gone.apk");
		final HomeActivity home = Screens.home(Launch.toMain());
		String pkg = server.game("30").getString("pakg");
		String missing = server.game("31").getString("pakg");

		// "去设置" opens the settings and drops the download
		Downloads.newGameButton(home, 0).performClick();
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(asked instanceof DownloadDialog);
		// sureBtn closes the dialog, starts Settings.ACTION_SETTINGS and leaves no task for the
		// game.
		asked.findViewById(R.id.sureBtn).performClick();
		assertFalse(asked.isShowing());
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
		assertNull(Downloads.task(pkg));

		// "继续下载" downloads anyway; the server has no such file: error, with a retry button
		Downloads.newGameButton(home, 1).performClick();
		asked = ShadowDialog.getLatestDialog();
		assertTrue(asked instanceof DownloadDialog);
		// cancelBtn creates the task at once; it then ends in ERROR and the label turns to
		// down_try.
		asked.findViewById(R.id.cancelBtn).performClick();
		assertNotNull(Downloads.task(missing));
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return home.getString(R.string.down_try).equals(Downloads.label(home, 1));
			}
		}));
		assertEquals(DownloadThread.ERROR, Downloads.task(missing).downloadThread.getStatus());
		// The error is reported as a 134 request for gid 31 with counttype 0, where a finished
		// download sends 1.
		JSONObject error = Downloads.last(market.requested("134", 1));
		assertEquals("31", error.getString("gid"));
		assertEquals(0, error.getIntValue("counttype"));
	}
}
