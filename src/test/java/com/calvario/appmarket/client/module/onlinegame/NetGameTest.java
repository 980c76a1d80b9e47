/*
 * Drives the online-games tab and a pushed announcement against the fake market server from the
 * rule, then checks list rows, started intents and the requests the server recorded. The first
 * test switches the main TabHost to its fourth tab and waits for the list to fill. It then selects
 * each wheel page in turn, clicks it and reads the intent that click starts. The second test feeds
 * a JSON message to the push agent and runs the push service on the intent that started. It builds
 * the detail activity from the posted notification, then waits for the server's push statistics
 * and for the request sent when the collect box is ticked.
 */
package com.calvario.appmarket.client.module.onlinegame;

import static com.calvario.appmarket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONArray;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.game.ClassifyDetailActivity;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.game.VariousDetailActivity;
import com.calvario.appmarket.client.ui.NetGameAdWheelView;
import com.calvario.appmarket.umeng.MyPushIntentService;
import com.umeng.message.PushAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J9: the online-games tab (113) and the announcement / event detail opened from a push (140). */
@RunWith(AppTestRunner.class)
public class NetGameTest {

	/**
	 * A fresh MarketServerRule for each test gives it its own server, whose recorded requests and
	 * state the assertions read.
	 */
	@Rule
	public MarketServerRule market = new MarketServerRule();

	@Test
	public void onlineTabShowsWheelAndBothListsAndWheelPagesOpenTheirTargets() {
		MainActivity main = Launch.toMain();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// The tab's content is an activity that the main activity hosts in its
		// LocalActivityManager under the id "online", so it is fetched from there and not from the
		// view tree.
		NetGameActivity online = (NetGameActivity) main.getLocalActivityManager().getActivity("online");
		final ListView list = (ListView) online.findViewById(R.id.listview_online_game);
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				// The list starts with only the wheel header, so a count above 1 means the reply
				// has been bound; Launch.until gives false if that never happens.
				return list.getAdapter().getCount() > 1;
			}
		}));
		// the wheel header, 4 games under 热门网游, then 5 under 精品网游
		assertEquals(10, list.getAdapter().getCount());
		// Position 1 is the first game after the header, and its row carries the 热门网游 section
		// title.
		View hot = list.getAdapter().getView(1, null, list);
		assertEquals("热门网游", text(hot, R.id.rnameText));
		assertEquals("仙剑情缘", text(hot, R.id.tv_app_title));
		// Position 5 is 1 header plus 4 hot games, so it is the first boutique game, whose own
		// header is shown with the 精品网游 title.
		View boutique = list.getAdapter().getView(5, null, list);
		assertEquals(View.VISIBLE, boutique.findViewById(R.id.header).getVisibility());
		assertEquals("精品网游", text(boutique, R.id.rnameText));
		assertEquals("部落战争", text(boutique, R.id.tv_app_title));

		NetGameAdWheelView wheel = (NetGameAdWheelView) online.findViewById(R.id.wheelview);
		ViewPager pager = (ViewPager) wheel.findViewById(R.id.wheel_container);
		assertEquals(3, wheel.getCount());
		// After each setCurrentItem the click goes to pager child 0, and the intent it starts
		// shows which page answered: page 0 opens GameDetailActivity with gid 7, and page 1 opens
		// ClassifyDetailActivity with gsid 3.
		wheel.setCurrentItem(0);
		pager.getChildAt(0).performClick();
		// getNextStartedActivity removes the intent it returns, so each check sees only the intent
		// from the click just made.
		Intent game = shadowOf(online).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("7", game.getStringExtra("gid"));
		wheel.setCurrentItem(1);
		pager.getChildAt(0).performClick();
		Intent classify = shadowOf(online).getNextStartedActivity();
		assertEquals(ClassifyDetailActivity.class.getName(), classify.getComponent().getClassName());
		assertEquals("3", classify.getStringExtra("gsid"));
		// the topic page opens the topic by its id
		wheel.setCurrentItem(2);
		pager.getChildAt(0).performClick();
		// The topic id is not read from an extra here; it is read from the first recorded 132
		// request once VariousDetailActivity has started.
		Launch.next(online, VariousDetailActivity.class);
		assertEquals("23", market.requested("132", 1).get(0).getString("id"));
	}

	@Test
	public void pushedAnnouncementOpensDetailWithGameBarAndCountsThePush() {
		Launch.toMain();
		Application app = RuntimeEnvironment.getApplication();
		final String url = "http://www.appmarket.example/notice/1.html";
		// The body carries title, text and url; the extra carries ptype 2, msgid p100, game id 7
		// and the same url, and p100 is the key read later from the pushstatistics state.
		PushAgent.getInstance(app).deliver("{\"body\":{\"title\":\"仙剑情缘停服维护\",\"text\":\"3月5日停服维护\",\"url\":\"" + url + "\"},"
				+ "\"extra\":{\"ptype\":\"2\",\"msgid\":\"p100\",\"id\":\"7\",\"url\":\"" + url + "\","
				+ "\"pic\":\"http://img.appmarket.example/icon/g7.png\"}}");
		// The push agent only starts the service, so the test builds MyPushIntentService from that
		// started intent and runs its start command itself.
		Robolectric.buildService(MyPushIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return shadowOf(nm).getAllNotifications().size() > 0;
			}
		}));
		// the user taps the notification
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The test builds the detail activity from the second intent saved in the notification's
		// content PendingIntent.
		Intent open = shadowOf(n.contentIntent).getSavedIntents()[1];
		final NetHuoDongDetailActivity detail = Robolectric.buildActivity(NetHuoDongDetailActivity.class, open).setup().get();
		// The game title arrives from a server reply, so the test waits for it before checking the
		// title bar, the web view's URL and the bottom game bar.
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return "仙剑情缘".equals(text(detail, R.id.gametitle));
			}
		}));
		assertEquals("公告详情", text(detail, R.id.tv_title));
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.mWebView)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_bar).getVisibility());
		// arrived (1, from the push service) and opened (2, from the detail)
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				JSONArray types = market.server().state("pushstatistics").getJSONArray("p100");
				// The state may not hold p100 yet, hence the null check; two entries mean both
				// counts have arrived, and the next assertion finds "2" among them.
				return types != null && types.size() >= 2;
			}
		}));
		assertTrue(market.server().state("pushstatistics").getJSONArray("p100").contains("2"));

		// The game id 7 from the push extra must reach the first 157 request, which is sent by
		// ticking the collect box.
		collect((CheckBox) detail.findViewById(R.id.collectedCB));
		assertEquals("7", market.requested("157", 1).get(0).getString("gid"));
	}

	/**
	 * Ticks the collect box. The collect database helper is a singleton that outlives one test, so
	 * a game collected by an earlier test shows ticked: untick it first.
	 */
	static void collect(CheckBox box) {
		if (box.isChecked()) {
			box.performClick();
		}
		box.performClick();
	}
}
