package com.calvario.appmarket.client.module.home;

import static com.calvario.appmarket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.game.ClassifyDetailActivity;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.game.VariousDetailActivity;
import com.calvario.appmarket.client.ui.AdWheelView;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.server.MarketServer;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * J3, the home tab: the home page (146) with its wheel, recommend list and new-games row, the
 * poke-me button (158) of the home, rank, classify and online tabs, the first-open popup (147)
 * and the daily visit task (208 task 5).
 */
@RunWith(AppTestRunner.class)
public class HomeTest {

	@Rule
	public MarketServerRule market = new MarketServerRule();


	/** Whether the download manager holds a task for this address. */
	static boolean queued(String url) {
		for (DownloadManager.DownloadTask task : DownloadManager.getInstance(null, null).getDownloadTask()) {
			if (url.equals(task.downloadInfo.url)) {
				return true;
			}
		}
		return false;
	}

	/** The next activity started, checked for its class. */
	static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The page of the wheel that shows this title (app name or special title), the wheel turned to
	 * its index. A click on a page acts on the wheel's current index, and the wheel turns by itself
	 * every 3 s: it is turned again until it stays there.
	 */
	static View wheelPage(final AdWheelView wheel, final int index, String title) {
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				if (wheel.mViewPager.getCurrentItem() == index) {
					return true;
				}
				wheel.setCurrentItem(index);
				return false;
			}
		}));
		for (int i = 0; i < wheel.mViewPager.getChildCount(); i++) {
			View page = wheel.mViewPager.getChildAt(i);
			TextView name = (TextView) page.findViewById(R.id.tv_ad_title);
			TextView special = (TextView) page.findViewById(R.id.tv_ad_special_title);
			if (title.equals(name.getText().toString()) || title.equals(special.getText().toString())) {
				return page;
			}
		}
		throw new AssertionError("no wheel page " + title);
	}

	@Test
	public void homePageShowsWheelRecommendsAndNewGames() {
		Launch.network(true);
		MainActivity main = Launch.toMain();
		HomeActivity home = Screens.home(main);
		MarketServer server = market.server();
		JSONObject app = server.game("7");

		// wheel: an app card with name, size, rating and download button; its button queues the game
		AdWheelView wheel = (AdWheelView) home.findViewById(R.id.wheelview);
		assertEquals(4, wheel.getCount());
		View card = wheelPage(wheel, 1, app.getString("gname"));
		assertEquals(app.getString("gsize") + "M", text(card, R.id.tv_game_size));
		assertEquals(app.getFloatValue("score"), ((RatingBar) card.findViewById(R.id.rb_chili_ratingbar)).getRating(),
				0.01f);
		assertEquals(home.getString(R.string.btn_download_text), text(card, R.id.tv_downLable));
		card.findViewById(R.id.tv_downLable).performClick();
		assertTrue(queued(app.getString("gurl")));
		// its picture opens the game; a special's button opens its topic
		card.findViewById(R.id.iv_image).performClick();
		assertEquals("7", started(home, GameDetailActivity.class).getStringExtra("gid"));
		View topic = wheelPage(wheel, 2, "经典必玩合集");
		assertEquals("查看", text(topic, R.id.tv_downLable));
		topic.findViewById(R.id.tv_downLable).performClick();
		Intent various = started(home, VariousDetailActivity.class);
		assertEquals("21", various.getStringExtra("gsid"));
		assertEquals(5, various.getIntExtra("varioustype", 0));

		// recommend list under the header: a game row opens the game, a topic row its topic
		ListView list = (ListView) home.findViewById(R.id.listview_main_game);
		assertEquals(1 + server.data().getJSONObject("home").getJSONArray("clist").size(), list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(server.game("1").getString("gname"), text(row, R.id.tv_app_title));
		assertEquals(server.game("1").getString("gsize") + "M", text(row, R.id.tv_app_size));
		list.performItemClick(row, 1, 1);
		assertEquals("1", started(home, GameDetailActivity.class).getStringExtra("gid"));
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent topicRow = started(home, VariousDetailActivity.class);
		assertEquals("21", topicRow.getStringExtra("gsid"));
		assertEquals("经典必玩", topicRow.getStringExtra("typename"));

		// new games row: the newest games, a card opens its game
		RecyclerView newGames = (RecyclerView) home.findViewById(R.id.rl_newgame);
		assertEquals(6, newGames.getAdapter().getItemCount());
		View first = newGames.getChildAt(0);
		assertEquals(server.game("30").getString("gname"), text(first, R.id.tv_app_title));
		first.performClick();
		assertEquals("30", started(home, GameDetailActivity.class).getStringExtra("gid"));

		// a guest's visit reports no task
		assertTrue(server.requests("208").isEmpty());
	}

	@Test
	public void pokeMeButtonOfEachTabOpensItsTarget() {
		MainActivity main = Launch.toMain();
		Screens.home(main);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		String[] tags = { "home", "rank", "game", "online" };
		String[] locations = { "1", "5", "3", "2" };
		Class<?>[] targets = { GameDetailActivity.class, GameDetailActivity.class, VariousDetailActivity.class,
				ClassifyDetailActivity.class };
		String[] keys = { "gid", "gid", "gsid", "gsid" };
		for (int i = 0; i < tags.length; i++) {
			tabs.setCurrentTab(i);
			Activity screen = main.getLocalActivityManager().getActivity(tags[i]);
			final View button = screen.findViewById(R.id.iv_floatbutton);
			assertTrue(tags[i] + " shows the button", Launch.until(new Launch.Condition() {
				@Override
				public boolean holds() {
					return button.getVisibility() == View.VISIBLE;
				}
			}));
			button.performClick();
			JSONObject touch = market.server().where("touchme", "location", locations[i]).get(0);
			assertEquals(touch.getString("rid"), started(screen, targets[i]).getStringExtra(keys[i]));
		}
		assertEquals(4, market.server().requests("158").size());
	}

	@Test
	public void firstOpenPopupDownloadsTheChosenGames() {
		Launch.network(true);
		MainActivity main = Launch.toMain();
		final HomeActivity home = Screens.home(main);
		assertTrue("popup shown", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return pop != null && pop.isShowing();
			}
		}));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = pop.getContentView();
		List<Object> offered = market.server().data().getJSONObject("home").getJSONArray("firstopen");
		GridView grid = (GridView) content.findViewById(R.id.gridView1);
		assertEquals(offered.size(), grid.getCount());

		// nothing chosen: the popup stays and asks for a choice
		content.findViewById(R.id.downLoad).performClick();
		assertEquals("请选择几个必备的游戏", ShadowToast.getTextOfLatestToast());
		assertTrue(pop.isShowing());

		// two chosen: both are downloaded
		((CheckBox) grid.getChildAt(0).findViewById(R.id.myCheckBox)).performClick();
		((CheckBox) grid.getChildAt(1).findViewById(R.id.myCheckBox)).performClick();
		assertEquals("2", text(content, R.id.downloadCount));
		content.findViewById(R.id.downLoad).performClick();
		assertFalse(pop.isShowing());
		assertTrue(queued(market.server().game(offered.get(0)).getString("gurl")));
		assertTrue(queued(market.server().game(offered.get(1)).getString("gurl")));
		// the popup is not offered again for this version
		assertTrue(PreferencesUtils.getInstance().getIntValue(home, "is_first_open", 0) != 0);
	}

	@Test
	public void signedInVisitReportsTaskFive() {
		Screens.login();
		MainActivity main = Launch.toMain();
		Screens.home(main);
		JSONObject task = market.requested("208", 1).get(0);
		assertEquals("5", task.getString("taskid"));
		assertEquals("u1001", task.getString("sid"));
		assertEquals("s-u1001", task.getString("sign"));
		assertEquals(Util.getImei(main), task.getString("imei"));
	}
}
