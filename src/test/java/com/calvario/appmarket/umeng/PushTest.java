/*
 * Pushes are fed through PushAgent.deliver into MyPushIntentService, and the tests check what
 * follows: the message stored in MyMessageDBHelper, the two badges, the 140 reports kept in the
 * server's "pushstatistics" state, and the notification's layout and contentIntent. deliver builds
 * the message JSON, runs the service that was started by hand, and waits for notification 0 to
 * carry the push's title as ticker. Each test then sends or inspects the contentIntent. For
 * download pushes, the test runs PrometheusServices itself and reads the DownloadManager request
 * it queued. counted reads that server state, and badge finds the BadgeView placed next to a view.
 */
package com.calvario.appmarket.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.Message;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.game.ClassifyDetailActivity;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.game.OtherGameDetailActivity;
import com.calvario.appmarket.client.module.game.VariousDetailActivity;
import com.calvario.appmarket.client.module.mine.MineActivity;
import com.calvario.appmarket.client.module.onlinegame.NetGameGiftDetailActivity;
import com.calvario.appmarket.client.module.onlinegame.NetHuoDongDetailActivity;
import com.calvario.appmarket.db.MyMessageDBHelper;
import com.calvario.appmarket.receiver.PrometheusServices;
import com.jauker.widget.BadgeView;
import com.umeng.message.PushAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * J27: a push delivered to the service MainActivity registered is stored, counted on the badges
 * and by 140, and shown as a notification whose tap opens its target by ptype, or, for a game
 * with download "Y", downloads it in the background through the system's DownloadManager.
 */
@RunWith(AppTestRunner.class)
public class PushTest {

	@Rule
	public MarketServerRule market = new MarketServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Used by deliver to wait for, and then read, the posted notification.
	 */
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void downloadPushIsStoredCountedAndDownloadsInTheBackgroundThenInstalls() throws Exception {
		MainActivity main = Launch.toMain();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Switching to tab 4 makes the tab host start the mine activity, so getActivity("mime")
		// below finds it.
		tabs.setCurrentTab(4);
		MineActivity mine = (MineActivity) main.getLocalActivityManager().getActivity("mime");
		final TextView mainBadge = badge(tabs.getTabWidget().getChildTabViewAt(4).findViewById(R.id.myCountTips));
		final TextView mineBadge = badge(mine.findViewById(R.id.newsCountTips));
		JSONObject game = market.server().game("5");

		// The extras are key/value pairs. With "iswifi" set to "N", the download may also use
		// mobile data, which the allowed network types below confirm.
		Notification n = deliver("星际战机上线", "ptype", "1", "msgid", "p200", "id", "5", "download", "Y",
				"iswifi", "N", "gname", game.getString("gname"), "url", game.getString("gurl"),
				"pic", game.getString("pic"));
		// stored unread, counted on both badges and by 140 (arrived)
		List<Message> unread = MyMessageDBHelper.getInstance(app).getNoReadMessage();
		assertEquals(1, unread.size());
		assertEquals("p200", unread.get(0).getMesid());
		assertEquals("星际战机上线", unread.get(0).getTitle());
		// The badges and the 140 report are updated asynchronously, so the test polls. counted
		// needs count type "1" recorded for p200.
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return "1".equals(mainBadge.getText().toString()) && "1".equals(mineBadge.getText().toString())
						&& counted("p200", "1");
			}
		}));
		// the notification: its layout with the title and the fetched picture
		View shown = n.contentView.apply(app, null);
		assertEquals(R.layout.notification_layout, n.contentView.getLayoutId());
		assertEquals("星际战机上线", ((TextView) shown.findViewById(R.id.tatel_text)).getText().toString());
		assertNotNull(n.largeIcon);

		// the tap starts the background download
		n.contentIntent.send();
		// Sending the intent only records the service start, so the next line creates
		// PrometheusServices and runs it with that intent.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PrometheusServices.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(PrometheusServices.class, start).create().startCommand(0, 1);
		assertEquals("正在为您下载", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly one request must be queued; a second enqueue fails this.
		assertEquals(1, shadowOf(dm).getRequestCount());
		DownloadManager.Request request = shadowOf(dm).getRequest(0);
		assertEquals(game.getString("gurl"), shadowOf(request).getUri().toString());
		// The file is named after the game's name with ".apk", whatever directory precedes it.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/" + game.getString("gname") + ".apk"));
		assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE,
				shadowOf(request).getAllowedNetworkTypes());

		// the system completes it: the install starts and 140 counts it (4)
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return counted("p200", "4");
			}
		}));
		// The completed download opens the package installer on a file: URI with the APK MIME
		// type.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file", install.getData().getScheme());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void notificationOpensTheTargetOfItsTypeAndType10IsNotStored() {
		Launch.toMain();
		// A null in column 2 skips the id, pushid and type checks, and a null in column 3 skips
		// the extra check.
		String[][] cases = {
				// ptype, target, extra key and value the target reads
				{ "1", GameDetailActivity.class.getName(), "gid", "convertpage", "10" },
				{ "3", NetHuoDongDetailActivity.class.getName(), "gid", "title", "攻略详情" },
				{ "4", NetHuoDongDetailActivity.class.getName(), "gid", "title", "开服详情" },
				{ "5", NetGameGiftDetailActivity.class.getName(), "giftid", null, null },
				{ "6", NetHuoDongDetailActivity.class.getName(), "gid", "title", "活动详情" },
				{ "7", MainActivity.class.getName(), null, null, null },
				{ "8", VariousDetailActivity.class.getName(), "gsid", "typename", "合辑详情" },
				{ "9", ClassifyDetailActivity.class.getName(), "gsid", "typename", "分类详情" },
				{ "10", OtherGameDetailActivity.class.getName(), "gid", "convertpage", "13" } };
		for (String[] c : cases) {
			// Each case gets its own push id, so the stored messages can be told apart at the end.
			String pushid = "t" + c[0];
			// Every push here reuses notification 0. The differing titles ("推送" plus ptype) let
			// deliver tell the new notification from the previous one.
			Notification n = deliver("推送" + c[0], "ptype", c[0], "msgid", pushid, "id", "3",
					"url", "http://www.appmarket.example/notice/3.html", "pic", "http://img.appmarket.example/icon/g3.png");
			// These are the intents the PendingIntent will start, in order, so the target is
			// always the last one.
			Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
			// [MainActivity, target], but the type 10 opens its detail alone
			assertEquals(c[0], "10".equals(c[0]) ? 1 : 2, opens.length);
			Intent open = opens[opens.length - 1];
			assertEquals(c[0], c[1], open.getComponent().getClassName());
			if (c[2] != null) {
				assertEquals(c[0], "3", open.getStringExtra(c[2]));
				assertEquals(c[0], pushid, open.getStringExtra("pushid"));
				assertEquals(c[0], 1, open.getIntExtra("type", 0));
			}
			if (c[3] != null) {
				// The extra is read through String.valueOf because convertpage arrives as a number
				// and title as text. Comparing the text form covers both.
				assertEquals(c[0], c[4], String.valueOf(open.getExtras().get(c[3])));
			}
			if (c[1].equals(NetHuoDongDetailActivity.class.getName())) {
				assertEquals(c[0], "http://www.appmarket.example/notice/3.html", open.getStringExtra("url"));
			}
		}
		// every push but the type 10 is kept in the messages
		List<String> stored = new ArrayList<String>();
		for (Message m : MyMessageDBHelper.getInstance(app).getAllMessage()) {
			stored.add(m.getMesid());
		}
		// Nine cases were delivered and type 10 is not stored, which leaves 8.
		assertEquals(8, stored.size());
		assertTrue(stored.toString(), stored.contains("t9") && !stored.contains("t10"));
	}

	@Test
	public void downloadPushOffWifiOpensTheGameDetailInstead() throws Exception {
		Launch.toMain();
		// With the network off, the "iswifi" "Y" push below is expected to open the detail page
		// rather than download on mobile data.
		Launch.network(false);
		JSONObject game = market.server().game("5");
		Notification n = deliver("星际战机上线", "ptype", "1", "msgid", "p201", "id", "5", "download", "Y",
				"iswifi", "Y", "gname", game.getString("gname"), "url", game.getString("gurl"),
				"pic", game.getString("pic"));
		n.contentIntent.send();
		// Sends the tap, then runs the service it started, as in the first test.
		Robolectric.buildService(PrometheusServices.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertEquals("文件过大，开启WIFI后自动下载", ShadowToast.getTextOfLatestToast());
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("gid"));
		assertEquals("p201", detail.getStringExtra("pushid"));
		// Same convertpage value 10 as the ptype 1 case in the table test.
		assertEquals(10, detail.getIntExtra("convertpage", 0));
		// the download waits for Wi-Fi
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The request is still queued, but it is limited to Wi-Fi. getRequest(0) is the only
		// request this test makes.
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(shadowOf(dm).getRequest(0)).getAllowedNetworkTypes());
	}

	/**
	 * Delivers a push as the push service does (title and the extra's key/value pairs) and waits
	 * for the notification it posts.
	 */
	private Notification deliver(final String title, String... extra) {
		JSONObject ex = new JSONObject();
		// Extras must come in pairs; an odd count throws at extra[i + 1].
		for (int i = 0; i < extra.length; i += 2) {
			ex.put(extra[i], extra[i + 1]);
		}
		JSONObject body = new JSONObject();
		body.put("title", title);
		body.put("text", title + "，点击查看");
		JSONObject msg = new JSONObject();
		msg.put("body", body);
		msg.put("extra", ex);
		PushAgent.getInstance(app).deliver(msg.toJSONString());
		// deliver only records the start of MyPushIntentService, so the test creates and runs the
		// service itself.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MyPushIntentService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(MyPushIntentService.class, start).create().startCommand(0, 1);
		assertTrue(title, Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				// Waits until the notification under id 0 carries this push's title as ticker,
				// since an earlier push may have left one there.
				Notification n = shadowOf(nm).getNotification(0);
				return n != null && title.equals(String.valueOf(n.tickerText));
			}
		}));
		return shadowOf(nm).getNotification(0);
	}

	/** Whether 140 reached the server for the push with that count type. */
	private boolean counted(String pushid, String counttype) {
		// The state maps each push id to the array of count types reported for it. The value is
		// null until a first 140 arrives for that push.
		JSONArray types = market.server().state("pushstatistics").getJSONArray(pushid);
		return types != null && types.contains(counttype);
	}

	/** The badge laid over a view. */
	private static TextView badge(View target) {
		// The badge is a BadgeView placed in the same parent as the target. If there is none, the
		// test fails with "no badge".
		ViewGroup parent = (ViewGroup) target.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof BadgeView) {
				return (TextView) parent.getChildAt(i);
			}
		}
		throw new AssertionError("no badge");
	}
}
