package com.calvario.appmarket.client.module.mine;

import static com.calvario.appmarket.Screens.text;
import static com.calvario.appmarket.Screens.toast;
import static com.calvario.appmarket.client.module.mine.MineTabTest.mine;
import static com.calvario.appmarket.client.module.mine.MineTabTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.client.main.GuideActivity;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.dialog.LaShopGiftActivity;
import com.calvario.appmarket.client.module.mine.adapter.LaShopAdapter;
import com.calvario.appmarket.server.ProfileProtocols;
import com.yi.lib.ui.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Tasks (J21): the task list with its done state, a task done in the app paying its coins once;
 * the coin shop (J22): the guest list, an exchange refused for too few coins and then made, and
 * the coin and experience history.
 */
@RunWith(AppTestRunner.class)
public class TaskShopTest {

	@Rule
	public MarketServerRule market = new MarketServerRule();

	@Test
	public void aTaskPaysItsCoinsOnce() {
		MainActivity main = Launch.toMain();
		signIn(main);
		ActivityController<MyLaCoinActivity> coins = coins(main);
		coins.get().findViewById(R.id.buy_currencyTv).performClick();
		ActivityController<EarnCurrencyActivity> earn = open(coins.get(), EarnCurrencyActivity.class);
		waitText(earn.get(), R.id.complete, "0/5");
		assertEquals("每日登录", text(earn.get(), R.id.TextView01));
		assertEquals("做任务", text(earn.get(), R.id.text02));

		// the home page of the next start of the app does task 5
		relaunch();
		toast("完成任务，获得1辣币");
		// and of the start after: no coins, nothing to tell
		relaunch();
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return market.server().requests("208").size() == 2;
			}
		}));
		// a second for the reply to arrive
		Launch.until(new Launch.Condition() {
			int rounds;

			@Override
			public boolean holds() {
				return ++rounds > 20;
			}
		});
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(1, market.server().state("accounts").getJSONObject("1").getIntValue("money"));

		earn.pause().resume();
		waitText(earn.get(), R.id.complete, "1/5");
		assertEquals("已完成", text(earn.get(), R.id.text02));
		assertEquals("做任务", text(earn.get(), R.id.text1));
	}

	@Test
	public void exchangeTakesCoinsAndStock() {
		MainActivity main = Launch.toMain();
		Activity mine = mine(main);
		mine.findViewById(R.id.lashopLayout).performClick();
		ActivityController<LaShopActivity> shop = open(mine, LaShopActivity.class);
		ListView list = ((PullToRefreshListView) shop.get().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// a guest: 224 without a session is empty, the guest list (226) is shown
		View emoji = row(list, 4, "辣椒表情包");
		assertEquals("", market.server().requests("224").get(0).getString("sid"));
		assertEquals(1, market.server().requests("226").size());
		assertEquals("3", text(emoji, R.id.surplus_count));
		emoji.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
		LoginActivity login = Launch.next(shop.get(), LoginActivity.class);
		ShadowToast.reset();
		login.findViewById(R.id.bt_qq).performClick();
		toast("第三方登录成功");

		shop.pause().resume();
		row(list, 4, "辣椒表情包").performClick();
		ActivityController<LaShopGiftActivity> gift = open(shop.get(), LaShopGiftActivity.class);
		gift.get().findViewById(R.id.pulldownBtn).performClick();
		toast("辣币不足，快去做任务赚取辣币吧");

		// a task done (the home page of the next start) pays 1 coin, the price
		relaunch();
		toast("完成任务，获得1辣币");
		gift.get().findViewById(R.id.pulldownBtn).performClick();
		final View codeLayout = gift.get().findViewById(R.id.codeLayout);
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return codeLayout.getVisibility() == View.VISIBLE;
			}
		}));
		JSONObject account = market.server().state("accounts").getJSONObject("1");
		assertEquals(account.getJSONObject("exchanges").getString("5"), text(gift.get(), R.id.exchangecodeEdit));
		assertEquals(0, account.getIntValue("money"));

		shop.pause().resume();
		final ListView rows = list;
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return "2".equals(text(row(rows, 4, "辣椒表情包"), R.id.surplus_count));
			}
		}));
		TextView state = (TextView) row(list, 4, "辣椒表情包").findViewById(R.id.giftStateText);
		assertEquals("已兑换", state.getText().toString());
		assertEquals(shop.get().getResources().getColor(R.color.gray), state.getCurrentTextColor());

		// the history: the coin spent and the coin earned; the experience of the task
		MainActivity later = relaunch();
		ActivityController<MyLaCoinActivity> coins = coins(later);
		ListView coinList = ((PullToRefreshListView) coins.get().findViewById(R.id.grade_list2)).getRefreshableView();
		assertEquals("消费1辣币", text(row(coinList, 0, "兑换辣椒表情包"), R.id.get_experience));
		assertEquals("获得1辣币", text(row(coinList, 1, "完成任务：每日登录"), R.id.get_experience));
		Activity mineLater = mine(later);
		mineLater.findViewById(R.id.edit_head_portrait).performClick();
		PersonalCenterActivity personal = Launch.next(mineLater, PersonalCenterActivity.class);
		personal.findViewById(R.id.personal_level_layout).performClick();
		MyLevelActivity level = Launch.next(personal, MyLevelActivity.class);
		ListView levelList = ((PullToRefreshListView) level.findViewById(R.id.grade_list)).getRefreshableView();
		assertEquals("获得1经验", text(row(levelList, 0, "完成任务：每日登录"), R.id.get_experience));
		assertEquals(1, levelList.getAdapter().getCount());
	}

	@Test
	public void aFailedShopRefreshEndsSoTheNextPullAsksAgain() {
		Activity mine = mine(Launch.toMain());
		mine.findViewById(R.id.lashopLayout).performClick();
		ActivityController<LaShopActivity> shop = open(mine, LaShopActivity.class);
		ListView list = ((PullToRefreshListView) shop.get().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		row(list, 4, "辣椒表情包");
		market.failing("226");
		Screens.pull(list, true);
		toast("获取数据失败");

		ProfileProtocols.register(market.server());
		Screens.pull(list, true);
		market.requested("226", 3);
	}

	/** The coin screen: the mine tab, once it shows the user, then the personal center. */
	private static ActivityController<MyLaCoinActivity> coins(MainActivity main) {
		final Activity mine = mine(main);
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return mine.findViewById(R.id.ll_1).getVisibility() == View.VISIBLE;
			}
		}));
		mine.findViewById(R.id.edit_head_portrait).performClick();
		PersonalCenterActivity personal = Launch.next(mine, PersonalCenterActivity.class);
		personal.findViewById(R.id.la_coin_layout).performClick();
		return open(personal, MyLaCoinActivity.class);
	}

	/** The app started again from the launcher: after the guide's 3 s, MainActivity and its home tab. */
	private static MainActivity relaunch() {
		GuideActivity guide = Launch.launcher();
		shadowOf(guide).clearNextStartedActivities();
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		return Launch.next(guide, MainActivity.class);
	}

	/** The activity that this one started last, built and kept under a controller. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Row pos of the list once it is shown with this title (shop) or info (history). */
	private static View row(final ListView list, final int pos, final String title) {
		final int id = list.getAdapter() instanceof LaShopAdapter ? R.id.game_name : R.id.perform_task;
		assertTrue(title, Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				list.setSelection(pos);
				View row = list.getChildAt(pos - list.getFirstVisiblePosition());
				return row != null && title.equals(text(row, id));
			}
		}));
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static void waitText(final Activity screen, final int id, final String text) {
		assertTrue(text + " (shown: " + text(screen, id) + ")", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return text.equals(text(screen, id));
			}
		}));
	}
}
