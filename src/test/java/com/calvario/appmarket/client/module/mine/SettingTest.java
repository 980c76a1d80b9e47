/*
 * Exercises the settings area reached from the mine tab's gear against the test market server. The
 * first test changes three download settings and checks that they persist by building a second
 * SettingActivity. It then starts a new process on mobile data and checks that update all obeys
 * them: no reminder dialog, one task downloading while the other only starts, and both stopping
 * once the app is left. The second test checks that feedback needs text, counts characters and
 * reaches the server. The third checks the about screen's intents and the three text pages loaded
 * from assets. The private settings helper makes the fifth tab current and clicks its gear.
 */
package com.calvario.appmarket.client.module.mine;

import static com.calvario.appmarket.Screens.install;
import static com.calvario.appmarket.Screens.text;
import static com.calvario.appmarket.client.module.mine.MineListsTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.ToggleButton;

import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.dialog.DownloadDialog;
import com.calvario.appmarket.download.DownloadThread;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

/**
 * J26: settings (toggles and download limit read by the download engine, update check), feedback
 * (201), about, and the user agreement, privacy and level texts.
 */
@RunWith(AppTestRunner.class)
public class SettingTest {

	/**
	 * The rule supplies the server that the tests read game data, recorded 201 requests and stored
	 * feedback from.
	 */
	@Rule
	public MarketServerRule market = new MarketServerRule();

	/**
	 * The application context is used for preferences, version names and intents without any
	 * activity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsAreKeptAndRuleDownloadsAfterARestart() throws Exception {
		// Installed version codes below the catalogue's (30 against 39, 1 against 3) leave two
		// games outdated, so update all later has two tasks to schedule.
		install("com.zuqiu.jingli", 30); // game 20: catalogue 39
		install("com.doushou.qi", 1); // game 33: catalogue 3
		SettingActivity setting = settings(Launch.toMain());
		assertEquals("当前版本" + Util.getVersionName(app), text(setting, R.id.tv_version));
		setting.findViewById(R.id.update).performClick();
		Screens.toast("当前为最新版本,无更新");

		// no background downloads, no mobile-data reminder, one download at a time
		setting.findViewById(R.id.togbuton_allow_BDDownload).performClick();
		setting.findViewById(R.id.togbuton_nowiFiremind).performClick();
		setting.findViewById(R.id.rl_download_max).performClick();
		AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
		// Picking the first item of the limit dialog sets a maximum of one download, as the label
		// then shows.
		shadowOf(limit).clickOnItem(0);
		assertEquals("1", text(setting, R.id.tv_down_num));
		// The default passed is 1, so reading 0 proves that the toggle click wrote the value
		// rather than nothing being stored.
		assertEquals(0, PreferencesUtils.getInstance().getIntValue(app, "allow_BDDownload", 1));
		// A second, freshly built SettingActivity can only know the settings from storage, so its
		// toggles and label check persistence and not the first screen's views.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((ToggleButton) again.findViewById(R.id.togbuton_allow_BDDownload)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.togbuton_nowiFiremind)).isChecked());
		assertEquals("1", text(again, R.id.tv_down_num));

		// the next start, on mobile data: update all asks nothing and runs one download at a time
		Launch.freshProcess();
		Launch.network(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GameUpdateActivity updates = MineListsTest.fromMine(main, R.id.updateLayout, GameUpdateActivity.class);
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return updates.findViewById(R.id.bottom_layout).isShown();
			}
		}));
		updates.findViewById(R.id.updateAll).performClick();
		// The mobile-data reminder is off, so clicking update all must not raise a DownloadDialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
		final DownloadThread first = task(market.server().game("20").getString("gurl")).downloadThread;
		final DownloadThread second = task(market.server().game("33").getString("gurl")).downloadThread;
		// With a limit of one, one task must be DOWNLOADING and the other only at START. Taking
		// min and max leaves open which game went first, and this holds only because START is
		// lower than DOWNLOADING.
		assertEquals(DownloadThread.START, Math.min(first.getStatus(), second.getStatus()));
		assertEquals(DownloadThread.DOWNLOADING, Math.max(first.getStatus(), second.getStatus()));

		// leaving the program pauses the running download and takes the waiting one off the queue
		main.finish();
		// After MainActivity finishes, the higher of the two statuses must come down to PAUSED, so
		// no task keeps downloading.
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return Math.max(first.getStatus(), second.getStatus()) == DownloadThread.PAUSED;
			}
		}));
	}

	@Test
	public void feedbackNeedsATextAndIsSent() {
		SettingActivity setting = settings(Launch.toMain());
		setting.findViewById(R.id.feedback).performClick();
		FeedBackActivity feedback = Launch.next(setting, FeedBackActivity.class);
		// Sending with an empty content field must be refused with a toast and nothing sent.
		feedback.findViewById(R.id.tv_right_menu).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.et_content)).setText("下载经常中断");
		((EditText) feedback.findViewById(R.id.et_num)).setText("13800000000");
		// The counter shows the characters left: six typed leave 194, so the limit is 200.
		assertEquals("194", text(feedback, R.id.tv_leftnum));
		feedback.findViewById(R.id.tv_right_menu).performClick();
		Screens.toast("感谢您的反馈，我们已经收到");
		// A successful send closes the screen, and exactly one 201 carries the content and contact
		// fields.
		assertTrue(feedback.isFinishing());
		assertEquals(1, market.server().requests("201").size());
		assertEquals("下载经常中断", market.server().requests("201").get(0).getString("info"));
		assertEquals("13800000000", market.server().requests("201").get(0).getString("contact"));
		// The server keeps feedback under the device's IMEI, so one entry there means the sent
		// request was stored once.
		assertEquals(1, market.server().state("feedback").getJSONArray(Util.getImei(app)).size());
	}

	@Test
	public void aboutShowsTheVersionAndOpensDialerAndWebsiteAndTheTextsShow() throws Exception {
		SettingActivity setting = settings(Launch.toMain());
		setting.findViewById(R.id.setting_about_layout).performClick();
		AboutActivity about = Launch.next(setting, AboutActivity.class);
		assertEquals("版本号：V" + Util.getVersionName(app) + " Build", text(about, R.id.versionName_text));
		about.findViewById(R.id.btn_AirlinesPhone).performClick();
		// The phone button starts an ACTION_DIAL intent, which opens the dialer without calling,
		// and the test reads it from the shadow's record of started activities.
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		about.findViewById(R.id.btn_officialWebsite).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.appmarket.example", web.getDataString());

		// state 1 to 3 as the register screens and the level screen start it
		String[][] texts = { { "用户协议", "useragrement.htm" }, { "隐私政策", "privacy.htm" },
				{ "等级及奖励说明", "level.html" } };
		// The state extra selects the page: state n uses texts[n - 1], so state 2 must show the
		// privacy title and load privacy.htm.
		for (int state = 1; state <= 3; state++) {
			Bundle extras = new Bundle();
			extras.putInt("state", state);
			Intent intent = new Intent(app, UserAgrementAndPrivacyActivity.class).putExtras(extras);
			UserAgrementAndPrivacyActivity page = Robolectric.buildActivity(UserAgrementAndPrivacyActivity.class,
					intent).setup().get();
			String[] expected = texts[state - 1];
			assertEquals(expected[0], text(page, R.id.tv_title));
			WebView view = (WebView) page.findViewById(R.id.wb_info);
			// The WebView shadow only records the URL it was asked to load, so the test opens the
			// asset itself to check its content.
			assertEquals("file:///android_asset/" + expected[1], shadowOf(view).getLastLoadedUrl());
			InputStream in = page.getAssets().open(expected[1]);
			// With the \A delimiter the Scanner's single token is the whole stream, so next()
			// returns the full file.
			String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			// The HTML is passed as the failure message, so a missing heading prints the page it
			// searched.
			assertTrue(html, html.contains("<h3>" + expected[0] + "</h3>"));
		}
	}

	/** The gear of the mine tab opens the settings. */
	private static SettingActivity settings(MainActivity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		// The mine tab is made current first, so the rightImage clicked is its gear and
		// SettingActivity is the next started activity.
		main.findViewById(R.id.rightImage).performClick();
		return Launch.next(main, SettingActivity.class);
	}
}
