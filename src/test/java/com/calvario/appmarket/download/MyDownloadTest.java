package com.calvario.appmarket.download;

import static com.calvario.appmarket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.mine.MyDownloadActivity;
import com.calvario.appmarket.db.DownloadHistoryDBhelper;
import com.calvario.appmarket.server.MarketServer;
import com.calvario.appmarket.util.Constants;
import com.calvario.appmarket.util.Util;
import com.yi.lib.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * J13, my downloads: the downloads of a former run restored from the history table (paused or
 * finished), start all / pause all, clearing the history, cancelling a row, and the grids of
 * games people also downloaded (209) and also liked (210).
 */
@RunWith(AppTestRunner.class)
public class MyDownloadTest {

	@Rule
	public MarketServerRule market = new MarketServerRule();

	@Test
	public void myDownloadsListsRestoredTasksAndManagesThem() throws Exception {
		Launch.network(true);
		MarketServer server = market.server();
		final JSONObject running = server.game("31");
		final JSONObject done = server.game("33");
		// a former run left half of one download and all of another
		formerDownload(running, Util.getSize(running.getString("gsize")) / 2);
		formerDownload(done, Util.getSize(done.getString("gsize")));

		MainActivity main = Launch.toMain();
		assertTrue("restored", Downloads.until(running.getString("pakg"), DownloadThread.PAUSED)
				&& Downloads.until(done.getString("pakg"), DownloadThread.FINISHED));
		main.findViewById(R.id.rightImage).performClick();
		final MyDownloadActivity screen = Launch.next(main, MyDownloadActivity.class);
		assertTrue("grids loaded", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return section(screen, "大家也喜欢") != null && section(screen, "大家还下载了") != null;
			}
		}));

		// running: the half download, paused; finished: the whole one
		View row = row(screen, "运行中(1)");
		assertEquals(running.getString("gname"), text(row, R.id.appName));
		assertEquals(screen.getString(R.string.down_is_pausing), text(row, R.id.downStatus));
		assertEquals(screen.getString(R.string.down_goon), text(row, R.id.btn_download));
		assertEquals(done.getString("gname"), text(row(screen, "已完成(1)"), R.id.appName));

		// the grids: most downloaded and best liked games
		JSONObject most = server.list("games").get(0);
		JSONObject best = most;
		for (JSONObject game : server.list("games")) {
			most = game.getLongValue("num") > most.getLongValue("num") ? game : most;
			best = game.getDoubleValue("score") > best.getDoubleValue("score") ? game : best;
		}
		View downloaded = ((ViewGroup) section(screen, "大家还下载了").findViewById(R.id.myGridView)).getChildAt(0);
		assertEquals(most.getString("gname"), text(downloaded, R.id.tv_app_title));
		assertEquals(Util.saven(most.getIntValue("num")) + "人下载", text(downloaded, R.id.download_people_count));
		View liked = ((ViewGroup) section(screen, "大家也喜欢").findViewById(R.id.myGridView)).getChildAt(0);
		assertEquals(best.getDoubleValue("score"),
				server.where("games", "gname", text(liked, R.id.tv_app_title)).get(0).getDoubleValue("score"), 0);

		// start all resumes from the file's end, pause all stops again
		final DownloadManager.DownloadTask task = Downloads.task(running.getString("pakg"));
		long half = new File(task.downloadInfo.fullPathName).length();
		TextView all = (TextView) section(screen, "运行中(1)").findViewById(R.id.rightBtn);
		assertEquals("全部开始", all.getText().toString());
		all.performClick();
		assertEquals("全部暂停", all.getText().toString());
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return !market.server().apkRanges(running.getString("gurl")).isEmpty();
			}
		}));
		assertEquals("bytes=" + half + "-", market.server().apkRanges(running.getString("gurl")).get(0));
		((TextView) section(screen, "运行中(1)").findViewById(R.id.rightBtn)).performClick();
		assertEquals(DownloadThread.PAUSED, task.downloadThread.getStatus());

		// clear the history, with the files
		((TextView) section(screen, "已完成(1)").findViewById(R.id.rightBtn)).performClick();
		confirm(true);
		assertEquals("清空历史", ShadowToast.getTextOfLatestToast());
		assertNull(Downloads.task(done.getString("pakg")));
		assertFalse(new File(Constants.DOWNLOAD_PATH + "g33.apk").exists());
		assertNull(section(screen, "已完成"));

		// cancel the running one, keeping its file
		row(screen, "运行中(1)").findViewById(R.id.cancel_leftbutton).performClick();
		confirm(false);
		assertNull(Downloads.task(running.getString("pakg")));
		assertTrue(new File(task.downloadInfo.fullPathName).exists());
		assertTrue(Downloads.history().isEmpty());
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return section(screen, "运行中") == null;
			}
		}));
	}

	/** The history row and the file that the engine had written for a game, size bytes of it. */
	private static void formerDownload(JSONObject game, long size) throws Exception {
		DownloadHistoryDBhelper.getInstance(RuntimeEnvironment.getApplication()).AddDownLoadHistory(
				game.getString("pakg"), game.getString("gname"), game.getString("gurl"),
				Util.bytes2kb(Util.getSize(game.getString("gsize"))), game.getString("id"), game.getString("pic"));
		String path = Constants.DOWNLOAD_PATH + FileUtils.getFileName(game.getString("gurl"));
		FileUtils.createFile(path);
		RandomAccessFile file = new RandomAccessFile(path, "rw");
		file.setLength(size);
		file.close();
	}

	/** The section of the page whose title starts so, or null. */
	private static View section(MyDownloadActivity screen, String title) {
		ViewGroup layout = (ViewGroup) screen.findViewById(R.id.downloadLayout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			TextView left = (TextView) layout.getChildAt(i).findViewById(R.id.leftBtn);
			if (left.getText().toString().startsWith(title)) {
				return layout.getChildAt(i);
			}
		}
		return null;
	}

	/** The first row of the list of a section, once laid out (the page is rebuilt as tasks change). */
	private static View row(final MyDownloadActivity screen, final String title) {
		final View[] row = new View[1];
		Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				View section = section(screen, title);
				row[0] = section == null ? null
						: ((ViewGroup) section.findViewById(R.id.listview_download_game)).getChildAt(0);
				return row[0] != null;
			}
		});
		return row[0];
	}

	/** Confirms the open confirm dialog, with its "delete the file" box ticked or not. */
	private static void confirm(boolean deleteFile) {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return dialog.isShowing() && dialog.findViewById(R.id.confirm_ok).getWidth() > 0;
			}
		}));
		((CheckBox) dialog.findViewById(R.id.confirm_check)).setChecked(deleteFile);
		dialog.findViewById(R.id.confirm_ok).performClick();
		assertFalse(dialog.isShowing());
	}
}
