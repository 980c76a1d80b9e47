/*
 * Covers the online-game gift screens against the test market server. It checks the paged gift
 * list, the gift detail with its claim, copy, collect, share and download buttons, and claims from
 * several simulated phones. It also checks GiftActivity opened from the gifts tab of a game
 * detail. Devices are told apart by the telephony device id that device sets, so switching it
 * between claims lets one test act as several phones on the same server state. openGiftList and
 * openDetail bring a screen to its loaded state before a test acts on it. waitCode waits for a
 * code to appear and then checks it, and further tests cover a failed page request and package add
 * and remove broadcasts.
 */
package com.calvario.appmarket.client.module.onlinegame;

import static com.calvario.appmarket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.bean.GameGift;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.dialog.DownloadDialog;
import com.calvario.appmarket.client.module.dialog.GiftActivity;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.game.GameGiftTabFragment;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.receiver.BootReceiver;
import com.calvario.appmarket.server.OnlineProtocols;
import com.calvario.appmarket.util.PreferencesUtils;
import com.yi.lib.ui.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10: the gift list (125), the gift detail (139) and claiming a code (121), also from GiftActivity. */
@RunWith(AppTestRunner.class)
public class GiftTest {

	/**
	 * The rule supplies the server whose gift data, recorded requests and failing protocols the
	 * tests use.
	 */
	@Rule
	public MarketServerRule market = new MarketServerRule();

	@Test
	public void giftListPagesAndDetailClaimsCopiesCollectsSharesAndDownloads() {
		NetGameGiftActivity gifts = openGiftList();
		final ListView list = ((PullToRefreshListView) gifts.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// The first page has ten gifts; pulling up asks for the next page, which adds the eleventh
		// row.
		assertEquals(10, list.getAdapter().getCount());
		Screens.pull(list, false);
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == 11;
			}
		}));
		// The last 125 request must ask for page 2, so paging advanced by one.
		assertEquals(2, market.server().requests("125").get(market.server().requests("125").size() - 1).getIntValue("curpage"));

		// a row's 领取 opens GiftActivity with the gift and its game
		Screens.row(list, 8).findViewById(R.id.giftStateText).performClick();
		Intent claim = shadowOf(gifts).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), claim.getComponent().getClassName());
		assertEquals("9", ((GameGift) claim.getSerializableExtra("gameGift")).getId());
		assertEquals("8", claim.getStringExtra("gid"));

		View first = Screens.row(list, 0);
		assertEquals("仙剑情缘新手礼包", text(first, R.id.giftTitleText));
		assertEquals("剩余：5", text(first, R.id.giftNumText));
		// A row click, unlike the claim button, opens the detail screen for that gift.
		list.performItemClick(first, 0, 0);
		final NetGameGiftDetailActivity detail = Launch.next(gifts, NetGameGiftDetailActivity.class);
		// The claim button only shows once the detail has loaded, so waiting for it keeps the
		// click from landing on an empty screen.
		waitVisible(detail, R.id.pulldownBtn);
		assertEquals("仙剑情缘", text(detail, R.id.tv_app_title));
		assertEquals("剩余：5", text(detail, R.id.giftNumText));

		detail.findViewById(R.id.pulldownBtn).performClick();
		// Once a code is shown the claim button is gone, so the same screen cannot claim twice.
		waitCode(detail, "XF373FLL");
		assertEquals(View.GONE, detail.findViewById(R.id.pulldownBtn).getVisibility());
		detail.findViewById(R.id.copycodeBtn).performClick();
		// Copying puts the shown code on the system clipboard and confirms with a toast.
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("XF373FLL", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("兑换码已复制到剪切板", ShadowToast.getTextOfLatestToast());

		// collect, share (signed in) and download the gift's game
		NetGameTest.collect((CheckBox) detail.findViewById(R.id.collectedCB));
		// A sid and sign in preferences make the user count as signed in, so sharing reports the
		// game (157) and task 4 (208).
		PreferencesUtils.getInstance().saveSharedPreferences(detail, "sid", "s1");
		PreferencesUtils.getInstance().saveSharedPreferences(detail, "sign", "g1");
		detail.findViewById(R.id.shareImage).performClick();
		assertEquals("7", market.requested("157", 1).get(0).getString("gid"));
		assertEquals("4", market.requested("208", 1).get(0).getString("taskid"));
		detail.findViewById(R.id.downProgress).performClick();
		// not on Wi-Fi: the reminder asks first and the user goes on over mobile data (an apk an
		// earlier test left in the download folder comes back as a paused task, resumed instead)
		Dialog reminder = ShadowDialog.getLatestDialog();
		// The latest dialog may be absent, already closed, or not a DownloadDialog, so only a
		// showing reminder is answered; its cancelBtn continues the download.
		if (reminder instanceof DownloadDialog && reminder.isShowing()) {
			reminder.findViewById(R.id.cancelBtn).performClick();
		}
		// The label turning to the install text means that the download finished.
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return "安装".equals(text(detail, R.id.downLable));
			}
		}));
	}

	@Test
	public void secondClaimFromOneDeviceAndClaimWhenNoCodeIsLeft() {
		// gift 7 has two codes; this device opens its detail twice
		NetGameGiftDetailActivity first = openDetail("7");
		NetGameGiftDetailActivity second = openDetail("7");
		first.findViewById(R.id.pulldownBtn).performClick();
		waitCode(first, "ASZXWRCV");
		// The server refuses the second claim from the same device even though codes remain.
		second.findViewById(R.id.pulldownBtn).performClick();
		Screens.toast("已经领取过该礼包，请到我的礼包查看");

		// device B sees the last code, device C takes it, then B claims
		device("device-b");
		// Device B loads the detail while one code is still left, so its screen shows 1 remaining
		// when C claims it.
		NetGameGiftDetailActivity late = openDetail("7");
		assertEquals("剩余：1", text(late, R.id.giftNumText));
		device("device-c");
		NetGameGiftDetailActivity other = openDetail("7");
		other.findViewById(R.id.pulldownBtn).performClick();
		waitCode(other, "PYMAX2F8");
		device("device-b");
		// B's claim after C's finds no code and is refused, even though B's screen still showed
		// one.
		late.findViewById(R.id.pulldownBtn).performClick();
		Screens.toast("该礼包已被领取完");

		// device C comes back: its code is shown and none is left
		device("device-c");
		// When C reopens the detail, its own code is shown, the count is 0 and there is no claim
		// button.
		NetGameGiftDetailActivity again = openDetail("7");
		waitCode(again, "PYMAX2F8");
		assertEquals("剩余：0", text(again, R.id.giftNumText));
		assertEquals(View.GONE, again.findViewById(R.id.pulldownBtn).getVisibility());
	}

	@Test
	public void giftActivityFromAGamesGiftsTabClaimsAndClosingReloadsTheTab() {
		// the detail of game 8 as a home row opens it, on its gifts tab
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
				.putExtra("gid", "8").putExtra("convertpage", 3);
		// The intent names game 8 and a convertpage extra; the test waits for the pager to have
		// three pages before it switches.
		GameDetailActivity game = Robolectric.buildActivity(GameDetailActivity.class, open).setup().get();
		final ViewPager pager = (ViewPager) game.findViewById(R.id.id_stickynavlayout_viewpager);
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
			}
		}));
		// Item 1 of the pager is the gifts tab, and its fragment is found by type among those the
		// manager holds.
		pager.setCurrentItem(1);
		GameGiftTabFragment tab = null;
		for (Fragment f : game.getSupportFragmentManager().getFragments()) {
			if (f instanceof GameGiftTabFragment) {
				tab = (GameGiftTabFragment) f;
			}
		}
		final ListView list = (ListView) tab.getView().findViewById(R.id.pullToRefreshListView);
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == 2;
			}
		}));
		// Building row 1 straight from the adapter does not depend on the list having laid out its
		// children.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("三国英雄传周年礼包", text(row, R.id.game_name));
		row.findViewById(R.id.giftStateText).performClick();

		// The claim button starts GiftActivity for a result, and the test builds it from the
		// recorded intent.
		ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
		GiftActivity dialog = Robolectric.buildActivity(GiftActivity.class, asked.intent).setup().get();
		dialog.findViewById(R.id.pulldownBtn).performClick();
		waitCode(dialog, "ZQ4M8TRA");
		// The claim (121) names gift 9 and game 8, taken from the row's extras.
		assertEquals("9", market.server().requests("121").get(0).getString("giftinfoid"));
		assertEquals("8", market.server().requests("121").get(0).getString("gid"));
		// The back key must finish GiftActivity, which is what returns its result to the game
		// detail.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isFinishing());

		// the tab asks for the game's gifts again and shows this one claimed
		final int asks = market.server().requests("107").size();
		// Only the result code is handed back, with no data, and that alone must make the tab
		// reload its gifts.
		shadowOf(game).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), null);
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				// The tab must ask again, keep its two rows, and show row 1 as claimed; all three
				// must hold together.
				return market.server().requests("107").size() > asks && list.getAdapter().getCount() == 2
						&& "已领取".equals(text(list.getAdapter().getView(1, null, list), R.id.giftStateText));
			}
		}));
	}

	@Test
	public void aFurtherGiftPageThatFailsIsAskedAgainOnTheNextPull() {
		ListView list = ((PullToRefreshListView) openGiftList().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// The first further page is made to fail; registering the online protocols again lets the
		// next pull succeed.
		market.failedPull(list, false, "125");
		OnlineProtocols.register(market.server());
		Screens.pull(list, false);
		// The third 125 request, after the first page and the failed one, must still ask for page
		// 2, so a failure does not advance the page.
		assertEquals(2, market.requested("125", 3).get(2).getIntValue("curpage"));
		Screens.rows(list, 11);
	}

	@Test
	public void anUninstalledGameOfTheGiftDetailIsDownloadedAgain() {
		Launch.network(true);
		NetGameGiftDetailActivity detail = openDetail("1");
		// The detail of gift 1 shows game 7, whose package name comes from the server's catalogue.
		String pkg = market.server().game("7").getString("pakg");
		Application app = RuntimeEnvironment.getApplication();
		Screens.install(pkg, 6);
		// setClass sends the broadcast straight to BootReceiver, and idling the main looper runs
		// it and the screen update before the label is read.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)).setClass(app, BootReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("打开", text(detail, R.id.downLable));

		// Removing the package and sending the matching broadcast must turn the open label back to
		// download.
		shadowOf(app.getPackageManager()).deletePackage(pkg);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)).setClass(app, BootReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载", text(detail, R.id.downLable));
		detail.findViewById(R.id.downProgress).performClick();
		// The click must add a task for the package, found by scanning every task the
		// DownloadManager holds.
		boolean queued = false;
		for (DownloadManager.DownloadTask task : DownloadManager.getInstance(null, null).getDownloadTask()) {
			queued |= pkg.equals(task.downloadInfo.pkg);
		}
		assertTrue(queued);
	}

	/** From the launcher to the home tab's gift icon, with the first page of gifts shown. */
	private NetGameGiftActivity openGiftList() {
		MainActivity main = Launch.toMain();
		// The home tab is a child activity of MainActivity, found in its LocalActivityManager
		// under "home".
		Activity home = main.getLocalActivityManager().getActivity("home");
		home.findViewById(R.id.iv_gift_home).performClick();
		NetGameGiftActivity gifts = Launch.next(home, NetGameGiftActivity.class);
		final ListView list = ((PullToRefreshListView) gifts.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// The list fills asynchronously, so the helper returns only once at least one gift row
		// exists.
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() > 0;
			}
		}));
		return gifts;
	}

	/** The detail as the gift list opens it, loaded. */
	private NetGameGiftDetailActivity openDetail(String giftid) {
		// Only the giftid extra is set, as the gift list sets it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetGameGiftDetailActivity.class).putExtra("giftid", giftid);
		final NetGameGiftDetailActivity detail = Robolectric.buildActivity(NetGameGiftDetailActivity.class, intent).setup().get();
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				// The bottom bar becoming visible marks the detail as loaded.
				return detail.findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE;
			}
		}));
		return detail;
	}

	/** Another phone: Util.getImei reads the device id. */
	private static void device(String id) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Setting the shadow TelephonyManager's device id changes the IMEI that later requests
		// report.
		shadowOf(tm).setDeviceId(id);
	}

	private static void waitVisible(final Activity activity, final int id) {
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				return activity.findViewById(id).getVisibility() == View.VISIBLE;
			}
		}));
	}

	private static void waitCode(final Activity activity, String code) {
		assertTrue(Launch.until(new Launch.Condition() {
			public boolean holds() {
				// Waiting only for a non-empty code before comparing makes a wrong code fail as a
				// mismatch and not as a timeout.
				return text(activity, R.id.exchangecodeEdit).length() > 0;
			}
		}));
		// The code layout must be visible once a code is shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.codeLayout).getVisibility());
		assertEquals(code, text(activity, R.id.exchangecodeEdit));
	}
}
