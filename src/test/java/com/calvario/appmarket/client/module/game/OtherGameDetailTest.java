/*
 * Drives a game detail screen opened by a push notification, with Robolectric, against the market
 * server that the rule sets up. The main test follows a push intent through several steps: the
 * filled-in detail screen, a download run by OtherGameService and watched through its
 * notification, the install intent, and the launch of the installed package, ending with the push
 * statistics requests. A second test makes request 104 fail and expects the failure view. A third
 * test calls the service directly, first with a null intent and then with an intent that carries
 * only a url. Asynchronous steps are awaited by polling Launch.until with conditions that read
 * button text or notification state, so each phase starts only after the previous one has settled.
 */
package com.calvario.appmarket.client.module.game;

import static com.calvario.appmarket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.server.MarketServer;
import com.calvario.appmarket.umeng.OtherGameService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * J8, the push-opened detail: OtherGameDetailActivity (convertpage 13) shows the 104 reply and
 * downloads through OtherGameService, whose notification shows the progress and whose broadcast
 * turns the button to 安装; the installed package turns it to 进入游戏.
 */
@RunWith(AppTestRunner.class)
public class OtherGameDetailTest {

	/**
	 * JUnit builds a new instance of this class, and so a new rule and server, for every test
	 * method; the asserts read the requests recorded by that server.
	 */
	@Rule
	public MarketServerRule market = new MarketServerRule();

	@Test
	public void pushOpenedDetailDownloadsThroughItsServiceAndOpensTheGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MarketServer server = market.server();
		JSONObject game = server.game("3");

		// the intent of a push of type 10
		Intent push = new Intent(app, OtherGameDetailActivity.class);
		// The gid selects game 3, the same record that server.game("3") returns for the expected
		// values.
		push.putExtra("gid", "3");
		// The convertpage and pushid extras are not shown on screen; they are checked later in the
		// bodies of requests 136 and 140.
		push.putExtra("convertpage", 13);
		push.putExtra("type", 1);
		push.putExtra("pushid", "p77");
		// setup() runs the create, start and resume callbacks, so the detail request is already
		// sent when the polling starts.
		final OtherGameDetailActivity detail = Robolectric.buildActivity(OtherGameDetailActivity.class, push).setup().get();
		// The title stays empty until the detail reply has been applied, so a non-empty title is
		// the sign that the screen is filled.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return text(detail, R.id.text_title).length() > 0;
			}
		}));
		assertEquals(game.getString("gname"), text(detail, R.id.text_title));
		assertEquals("大小：" + game.getString("gsize") + "M", text(detail, R.id.text_size));
		// The picture strip of game 3 must hold exactly two child views.
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.layout_pictures)).getChildCount());
		// The first request 136 must carry the convertpage extra unchanged.
		assertEquals(13, market.requested("136", 1).get(0).getIntValue("convertpage"));
		assertEquals("p77", market.requested("140", 1).get(0).getString("pushid"));

		// download: the button starts the service, whose notification shows the progress
		final Button button = (Button) detail.findViewById(R.id.downlaod_button);
		button.performClick();
		// The click does not download anything itself. It starts OtherGameService, which
		// Robolectric only records, so the recorded intent is taken here and run by hand below.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(OtherGameService.class.getName(), start.getComponent().getClassName());
		assertEquals(game.getString("gurl"), start.getStringExtra("url"));
		// startCommand(0, 1) passes flags 0 and start id 1, so the service's onStartCommand runs
		// with the url extra.
		Robolectric.buildService(OtherGameService.class, start).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The polling loop appends a snapshot of notification 11 on every pass. Intermediate
		// progress texts are kept here even though each update replaces the previous notification.
		final List<String> shown = new ArrayList<String>();
		assertTrue("downloaded", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				Notification n = shadowOf(nm).getNotification(11);
				if (n != null) {
					shown.add(shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());
				}
				// Polling stops once the button reads 安装, which the service's completion broadcast
				// sets.
				return "安装".equals(button.getText().toString());
			}
		}));
		boolean progress = false;
		for (String text : shown) {
			// The pattern needs digits right before the percent sign: "正在下载 45%" matches, "正在下载 %"
			// does not. At least one snapshot must match.
			progress |= text.matches("正在下载 [0-9]+%");
		}
		// The whole list is the failure message, so a failing run shows every text that was seen.
		assertTrue(shown.toString(), progress);
		// The last snapshot must be the completion title and text, joined by the single space
		// added in the polling loop.
		assertEquals("下载完成 下载完成请安装", shown.get(shown.size() - 1));

		// install, then the installed game opens from the button
		button.performClick();
		// Once the download is finished, the same button starts an ACTION_VIEW intent whose data
		// path ends in .apk.
		Intent install = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith(".apk"));
		// The button changes to 进入游戏 only after the package counts as installed, which is why the
		// wait comes after this call.
		GameDetailTest.installed(game.getString("pakg"));
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return "进入游戏".equals(button.getText().toString());
			}
		}));
		button.performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertNotNull(open);
		// The launch intent must target the game's package name, taken from its pakg field.
		assertEquals(game.getString("pakg"), open.getComponent().getPackageName());
		// push statistics: opened, download clicked, downloaded
		List<String> counts = new ArrayList<String>();
		// Three requests 140 are read; their counttype values are collected in the order they were
		// received.
		for (JSONObject req : market.requested("140", 3)) {
			counts.add(req.getString("counttype"));
		}
		// The list's string form is compared, so both the order and the count of the values
		// matter.
		assertEquals("[2, 3, 4]", counts.toString());
	}

	@Test
	public void failedDetailShowsTheFailureView() {
		// Request 104 is set to fail before the activity exists, so the first detail load already
		// gets the failure.
		market.failing("104");
		Intent push = new Intent(RuntimeEnvironment.getApplication(), OtherGameDetailActivity.class).putExtra("gid", "3");
		OtherGameDetailActivity detail = Robolectric.buildActivity(OtherGameDetailActivity.class, push).setup().get();
		Screens.failureView(detail);
	}

	@Test
	public void serviceRestartedWithoutIntentIsIgnoredAndAStartWithoutSizeQueuesTheDownload() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is created without any start intent, as the system would do when restarting
		// it.
		OtherGameService service = Robolectric.buildService(OtherGameService.class).create().get();
		// the system restarts the sticky service with no intent
		service.onStartCommand(null, 0, 1);
		String url = market.server().game("3").getString("gurl");
		// This intent carries only the url, with no size extra, under start id 2.
		service.onStartCommand(new Intent(app, OtherGameService.class).putExtra("url", url), 0, 2);
		// The url must end up as a download task in DownloadManager.
		assertTrue(DownloadManager.getInstance(app, app).isExist(url));
	}
}
