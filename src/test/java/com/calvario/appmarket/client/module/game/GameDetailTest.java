package com.calvario.appmarket.client.module.game;

import static com.calvario.appmarket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.bean.GameGift;
import com.calvario.appmarket.client.module.dialog.GiftActivity;
import com.calvario.appmarket.client.module.dialog.ReportDialog;
import com.calvario.appmarket.client.module.home.HomeActivity;
import com.calvario.appmarket.client.module.onlinegame.NetHuoDongDetailActivity;
import com.calvario.appmarket.db.MyCollectedDBHelper;
import com.calvario.appmarket.receiver.BootReceiver;
import com.calvario.appmarket.server.MarketServer;
import com.yi.lib.ui.PullToRefreshGridView;
import com.yi.lib.ui.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * J8, the game detail opened from a home row: GameDetailActivity (104, statistics 136) with its
 * header, tabs, screenshots, "everybody plays" (141), gifts (107) and activities (108) tabs,
 * rating (111), report (122, 112), collect (157), share (208 task 4) and the bottom download button.
 */
@RunWith(AppTestRunner.class)
public class GameDetailTest {

	@Rule
	public MarketServerRule market = new MarketServerRule();

	/** The detail of game 8, the third row of the home list, loaded. */
	static GameDetailActivity fromHome() {
		return fromHome(3, "8");
	}

	/** The detail of the game gid of a home row (the list header is position 0), loaded. */
	static GameDetailActivity fromHome(int position, String gid) {
		HomeActivity home = Screens.home(Launch.toMain());
		ListView list = (ListView) home.findViewById(R.id.listview_main_game);
		list.performItemClick(null, position, position);
		return loaded(Launch.next(home, GameDetailActivity.class), gid);
	}

	/** Waits until the detail shows the game gid. */
	static GameDetailActivity loaded(final GameDetailActivity detail, final String gid) {
		assertTrue("detail of " + gid + " loaded", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return detail.getGame() != null && gid.equals(detail.getGame().getId());
			}
		}));
		return detail;
	}

	/** The do-task request (208) of this task that reached the server. */
	static JSONObject task(final MarketServer server, final String taskid) {
		final JSONObject[] found = new JSONObject[1];
		assertTrue("208 task " + taskid, Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				for (JSONObject req : server.requests("208")) {
					if (taskid.equals(req.getString("taskid"))) {
						found[0] = req;
					}
				}
				return found[0] != null;
			}
		}));
		return found[0];
	}

	/** The detail's tab fragment of this type, its view created. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T tab(GameDetailActivity detail, int page, Class<T> type) {
		((ViewPager) detail.findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	/** Waits until the list has rows. */
	static ListView rows(final ListView list) {
		assertTrue("list filled", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}));
		return list;
	}

	@Test
	public void detailShowsHeaderTabsScreenshotsAndEverybodyPlays() {
		final GameDetailActivity detail = fromHome();
		MarketServer server = market.server();
		JSONObject game = server.game("8");
		List<JSONObject> views = market.requested("136", 1);
		assertEquals("8", views.get(views.size() - 1).getString("gid"));
		assertEquals(3, views.get(views.size() - 1).getIntValue("convertpage"));

		// header and the tabs the msg flags turn on ("0011": gifts and activities)
		assertEquals(game.getString("gname"), text(detail, R.id.tv_app_title));
		assertEquals(game.getString("gtypen"), text(detail, R.id.tv_app_type));
		assertEquals(detail.getString(R.string.game_size_text, game.getString("gsize")), text(detail, R.id.tv_app_size));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.id_stickynavlayout_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("礼包", pager.getAdapter().getPageTitle(1));
		assertEquals("活动", pager.getAdapter().getPageTitle(2));

		// the detail tab, filled through the indicator; a screenshot opens the gallery at it
		assertEquals("版本：" + game.getString("vn"), text(detail, R.id.tv_app_version));
		LinearLayout pictures = (LinearLayout) detail.findViewById(R.id.layout_pictures);
		assertEquals(3, pictures.getChildCount());
		pictures.getChildAt(1).performClick();
		Intent picture = shadowOf(detail).getNextStartedActivity();
		assertEquals(1, picture.getIntExtra("current", -1));
		assertEquals("http://img.appmarket.example/pic/g8_2.jpg", picture.getStringArrayListExtra("picList").get(1));
		ActivityController<GamePictureActivity> gallery = Robolectric.buildActivity(GamePictureActivity.class, picture).setup();
		ViewPager shown = (ViewPager) gallery.get().findViewById(R.id.game_picture_pager);
		assertEquals(3, shown.getAdapter().getCount());
		assertEquals(1, shown.getCurrentItem());
		// back to the detail
		gallery.pause().stop().destroy();

		// everybody plays: the other games of the category, most played first
		final GridView grid = ((PullToRefreshGridView) detail.findViewById(R.id.somebodyplay_gradview)).getRefreshableView();
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return grid.getAdapter().getCount() == 3;
			}
		}));
		assertEquals("3", server.requests("141").get(0).getString("pagesize"));
		// a cell of a game being downloaded, recycled for a game with no task, shows the download button
		Launch.network(true);
		View cell = grid.getAdapter().getView(1, null, grid);
		cell.findViewById(R.id.downLable).performClick();
		grid.getAdapter().getView(1, cell, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.downProgress).getVisibility());
		grid.getAdapter().getView(2, cell, grid);
		assertEquals(detail.getString(R.string.btn_download_text), text(cell, R.id.downLable));
		assertEquals(View.GONE, cell.findViewById(R.id.downProgress).getVisibility());
		// a cell reloads the detail for its game; its screenshots are the new game's
		grid.performItemClick(null, 0, 0);
		loaded(detail, "13");
		assertEquals(server.game("13").getString("gname"), text(detail, R.id.tv_app_title));
		assertEquals(2, pictures.getChildCount());
		pictures.getChildAt(0).performClick();
		picture = shadowOf(detail).getNextStartedActivity();
		assertEquals(2, picture.getStringArrayListExtra("picList").size());
		assertEquals("http://img.appmarket.example/pic/g13_1.jpg", picture.getStringArrayListExtra("picList").get(0));

		// "more" lists who plays it, ten a page (asked after the detail's three for the new game); a
		// row opens that game's detail
		Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return market.server().requests("141").size() == 2;
			}
		});
		detail.findViewById(R.id.tv_main_more).performClick();
		SomebodyPlayActivity more = Launch.next(detail, SomebodyPlayActivity.class);
		ListView list = rows(((PullToRefreshListView) more.findViewById(R.id.pullToRefreshListView)).getRefreshableView());
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("10", server.requests("141").get(server.requests("141").size() - 1).getString("pagesize"));
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("35", next.getStringExtra("gid"));
		assertEquals(4, next.getIntExtra("convertpage", 0));
	}

	@Test
	public void giftAndActivityTabsOpenTheirScreens() {
		GameDetailActivity detail = fromHome();
		MarketServer server = market.server();

		// gifts of the game (107); 领取 opens GiftActivity with the gift
		GameGiftTabFragment gifts = tab(detail, 1, GameGiftTabFragment.class);
		ListView giftList = rows((ListView) gifts.getView().findViewById(R.id.pullToRefreshListView));
		assertEquals(server.where("gifts", "gid", "8").size(), giftList.getAdapter().getCount());
		View row = giftList.getAdapter().getView(0, null, giftList);
		assertEquals(server.find("gifts", "3").getString("title"), text(row, R.id.game_name));
		row.findViewById(R.id.giftStateText).performClick();
		Intent claim = shadowOf(detail).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), claim.getComponent().getClassName());
		assertEquals("3", ((GameGift) claim.getSerializableExtra("gameGift")).getId());
		assertEquals("8", claim.getStringExtra("gid"));

		// activities of the game (108); a row opens the event page
		GameActivityTabFragment events = tab(detail, 2, GameActivityTabFragment.class);
		ListView eventList = rows((ListView) events.getView().findViewById(R.id.pullToRefreshListView));
		assertEquals(1, eventList.getAdapter().getCount());
		eventList.performItemClick(null, 0, 0);
		Intent event = shadowOf(detail).getNextStartedActivity();
		assertEquals(NetHuoDongDetailActivity.class.getName(), event.getComponent().getClassName());
		assertEquals(server.find("events", "2").getString("url"), event.getStringExtra("url"));
	}

	@Test
	public void ratingIsTakenOnceAndReportsTask3() {
		Screens.login();
		GameDetailActivity detail = fromHome();
		MarketServer server = market.server();

		detail.findViewById(R.id.scoreBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.sureBtn).performClick();
		assertEquals("请先对本游戏进行评分", ShadowToast.getTextOfLatestToast());
		((RatingBar) dialog.findViewById(R.id.appraiseRatingbar)).setRating(4);
		dialog.findViewById(R.id.sureBtn).performClick();
		assertFalse(dialog.isShowing());
		Screens.toast("评分成功");
		assertEquals("已评", text(detail, R.id.scoreBtn));
		assertEquals("4", server.requests("111").get(0).getString("gscore"));
		assertEquals("u1001", task(server, "3").getString("sid"));

		// the same device rates again
		detail.findViewById(R.id.scoreBtn).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.appraiseRatingbar)).setRating(2);
		dialog.findViewById(R.id.sureBtn).performClick();
		Screens.toast("已经评分");
		assertEquals(2, server.requests("111").size());
	}

	/** The report dialog of the detail, its reasons loaded (122). */
	static ReportDialog reportDialog(GameDetailActivity detail) {
		detail.findViewById(R.id.tv_report_title).performClick();
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return ShadowDialog.getLatestDialog() instanceof ReportDialog
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		return (ReportDialog) ShadowDialog.getLatestDialog();
	}

	/** Ticks the reason of the report dialog's grid at this position. */
	static void tick(ReportDialog dialog, int position) {
		GridView reasons = (GridView) dialog.findViewById(R.id.typeGV);
		View cell = reasons.getChildAt(position);
		if (cell == null) {
			cell = reasons.getAdapter().getView(position, null, reasons);
		}
		((CheckBox) cell.findViewById(R.id.typeCB)).setChecked(true);
	}

	@Test
	public void reportNeedsAReasonAndIsTakenOnce() {
		GameDetailActivity detail = fromHome();
		// a second screen of the same game, opened before the report
		GameDetailActivity earlier = loaded(
				Robolectric.buildActivity(GameDetailActivity.class, detail.getIntent()).setup().get(), "8");
		MarketServer server = market.server();

		ReportDialog dialog = reportDialog(detail);
		GridView reasons = (GridView) dialog.findViewById(R.id.typeGV);
		assertEquals(server.list("reporttypes").size(), reasons.getAdapter().getCount());
		dialog.findViewById(R.id.sureBtn).performClick();
		assertEquals("请选择您举报的原因", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(server.requests("112").isEmpty());
		tick(dialog, 1);
		dialog.findViewById(R.id.sureBtn).performClick();
		Screens.toast("举报成功");
		assertEquals("2", server.requests("112").get(0).getString("rtype"));
		// the detail is fetched again and shows the report
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return "已举报".equals(text(detail, R.id.tv_report_title));
			}
		}));

		// the earlier screen still offers the report; the server refuses a second one
		dialog = reportDialog(earlier);
		tick(dialog, 0);
		dialog.findViewById(R.id.sureBtn).performClick();
		Screens.toast("已经举报过，无法重复举报");
	}

	@Test
	public void collectAndShare() {
		Screens.login();
		GameDetailActivity detail = fromHome();
		MarketServer server = market.server();
		MyCollectedDBHelper collected = MyCollectedDBHelper.getInstance(detail);

		// collect: kept in the collected-games table and told to the server (157)
		detail.findViewById(R.id.collectedCB).performClick();
		assertEquals(detail.getString(R.string.collect), ShadowToast.getTextOfLatestToast());
		assertTrue(collected.hasRecord("8"));
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return market.server().requests("157").size() == 1;
			}
		}));
		assertEquals("8", server.requests("157").get(0).getString("gid"));
		detail.findViewById(R.id.collectedCB).performClick();
		assertEquals(detail.getString(R.string.uncollect), ShadowToast.getTextOfLatestToast());
		assertFalse(collected.hasRecord("8"));

		// share through the share panel (ShareSDK stand-in) and task 4 (208)
		detail.findViewById(R.id.shareImage).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.xinlang_layout).performClick();
		Screens.toast("分享到新浪微博成功");
		assertEquals("u1001", task(server, "4").getString("sid"));
	}

	@Test
	public void failedDetailStillTakesScoreShareAndReportTaps() {
		market.failing("104");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class).putExtra("gid", "8");
		GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, open).setup().get();
		Screens.failureView(detail);

		detail.findViewById(R.id.scoreBtn).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof GameDetailActivity.AppraiseDialog);
		detail.findViewById(R.id.shareImage).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		reportDialog(detail);
	}

	@Test
	public void bottomButtonDownloadsInstallsAndOpens() {
		Launch.network(true);
		// the smallest of the home's new games, a card of its new-games row
		HomeActivity home = Screens.home(Launch.toMain());
		final RecyclerView row = (RecyclerView) home.findViewById(R.id.rl_newgame);
		row.scrollToPosition(3);
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return row.getLayoutManager().findViewByPosition(3) != null;
			}
		}));
		row.getLayoutManager().findViewByPosition(3).performClick();
		final GameDetailActivity detail = loaded(Launch.next(home, GameDetailActivity.class), "33");
		final View bottom = detail.findViewById(R.id.bottom_layout);
		String pkg = market.server().game("33").getString("pakg");

		bottom.findViewById(R.id.downProgress).performClick();
		assertTrue("finished", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return detail.getString(R.string.down_install).equals(text(bottom, R.id.downLable));
			}
		}));
		// install: the system installer gets the APK
		bottom.findViewById(R.id.downProgress).performClick();
		Intent install = shadowOf(detail).getNextStartedActivity();
		while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
			install = shadowOf(detail).getNextStartedActivity();
		}
		assertNotNull("installer", install);
		assertTrue(install.getData().getPath().endsWith(".apk"));

		// the system installs the package and says so; the button opens the game
		installed(pkg);
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return detail.getString(R.string.down_play).equals(text(bottom, R.id.downLable));
			}
		}));
		bottom.findViewById(R.id.downProgress).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(pkg, open.getComponent().getPackageName());
	}

	/** The system installs a package with a launcher screen and broadcasts PACKAGE_ADDED. */
	static void installed(String pkg) {
		Context app = RuntimeEnvironment.getApplication();
		Screens.install(pkg, 0);
		// the screens' own receivers; the manifest's BootReceiver is named, as Robolectric registers
		// manifest receivers without their data scheme
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		app.sendBroadcast(added);
		app.sendBroadcast(new Intent(added).setClass(app, BootReceiver.class));
	}
}
