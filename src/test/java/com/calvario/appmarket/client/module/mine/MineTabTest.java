/*
 * Robolectric tests of the mine tab itself. One test shows the logged-out view, signs in and
 * checks the profile, then changes the server's session to check the expired-login path. The other
 * seeds an outdated installed game and an unread message, checks both badges, opens each entry and
 * compares the coin and experience rankings. mine() reselects tab 0 then tab 4 so the tab resumes
 * and asks for the profile again; signIn and the tests depend on it for every refresh.
 */
package com.calvario.appmarket.client.module.mine;

import static com.calvario.appmarket.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.Screens;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.db.MyMessageDBHelper;
import com.calvario.appmarket.util.PreferencesUtils;
import com.calvario.appmarket.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The mine tab (J20): the logged-out view, the profile of 204 for a signed-in user and an expired
 * login (-2); the upgrade and message badges, the entries, and the coin and experience rankings.
 */
@RunWith(AppTestRunner.class)
public class MineTabTest {

	@Rule
	public MarketServerRule market = new MarketServerRule();

	@Test
	public void profileOfASignedInUserUntilTheLoginExpires() {
		// Before signing in, the login view shows, the profile is hidden, and no profile request
		// has been sent.
		MainActivity main = Launch.toMain();
		final Activity mine = mine(main);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_login).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.ll_1).getVisibility());
		assertTrue(market.server().requests("204").isEmpty());

		signIn(main);
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return mine.findViewById(R.id.ll_1).getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals(View.GONE, mine.findViewById(R.id.ll_login).getVisibility());
		assertEquals("QQ用户1", text(mine, R.id.userid));
		assertEquals("1", text(mine, R.id.level_text));
		// Experience reads current/threshold: 0 of the 10 needed for the next level, which also
		// becomes the progress bar's maximum and the stored expup.
		assertEquals("0/10", text(mine, R.id.exprience_text));
		assertEquals(10, ((ProgressBar) mine.findViewById(R.id.level_progressbar)).getMax());
		assertEquals("QQ用户1", Util.getPfData(mine, "user_name"));
		assertEquals("0", Util.getPfData(mine, "lacount"));
		assertEquals(10, PreferencesUtils.getInstance().getIntValue(mine, "expup", 0));

		// the server no longer knows the session (a login elsewhere)
		market.server().state("accounts").getJSONObject("1").put("sid", "elsewhere");
		// Toasts are reset so the check sees only the toast from this visit.
		ShadowToast.reset();
		// Coming back to the tab sends the profile request again, now with a stale session.
		mine(main);
		Screens.toast("登录过期，请重新登录");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_login).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.ll_1).getVisibility());
		// After expiry the login view returns, and the last user name stays on screen.
		assertEquals("QQ用户1", text(mine, R.id.userid));
	}

	@Test
	public void badgesEntriesAndRankings() {
		// an older version of a catalogue game is installed, and a push message is unread
		JSONObject game = market.server().game("8");
		PackageInfo old = new PackageInfo();
		old.packageName = game.getString("pakg");
		// The installed version code is one below the catalogue's gversion, which makes game 8
		// outdated.
		old.versionCode = game.getIntValue("gversion") - 1;
		old.versionName = "0.9";
		old.applicationInfo = new ApplicationInfo();
		old.applicationInfo.packageName = old.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
		MyMessageDBHelper.getInstance(RuntimeEnvironment.getApplication())
				.AddMessage("m1", "新游上线", "快来试试", "", "", "1", "8", "2016-05-01");

		MainActivity main = Launch.toMain();
		final Activity mine = mine(main);
		assertTrue(Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return "您有游戏更新啦！".equals(text(mine, R.id.update_info));
			}
		}));
		ViewGroup icons = (ViewGroup) mine.findViewById(R.id.game_picLayout);
		// One outdated game gives exactly one icon in the update strip.
		assertEquals(1, icons.getChildCount());
		assertTrue(icons.getChildAt(0) instanceof ImageView);
		assertEquals("1", badge(mine, R.id.updateCountTips));
		assertEquals("1", badge(mine, R.id.newsCountTips));

		int[] entries = { R.id.edit_head_portrait, R.id.updateLayout, R.id.giftLayout, R.id.markLayout,
				R.id.newsLayout, R.id.lashopLayout, R.id.mygameLayout, R.id.range };
		Class<?>[] screens = { LoginActivity.class, GameUpdateActivity.class, MyGiftActivity.class,
				MyMarkActivity.class, MyNewsActivity.class, LaShopActivity.class, MyGameActivity.class };
		// The loop covers the first seven entries. The ranking entry, the eighth, is opened after
		// the loop, since its screen is checked with Launch.next.
		for (int i = 0; i < screens.length; i++) {
			mine.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		}
		mine.findViewById(R.id.range).performClick();
		RangeActivity range = Launch.next(mine, RangeActivity.class);
		ranks(range, "辣椒达人", "辣币:3560", "夜猫玩家", "辣币:2100");
		((RadioButton) range.findViewById(R.id.rb_exp)).setChecked(true);
		ranks(range, "辣椒达人", "经验:620", "游戏小王子", "经验:410");
		// Switching to the experience ranking leaves a single request under "154".
		assertEquals(1, market.server().requests("154").size());
	}

	/** Waits until the shown ranking list starts with these rows (name, figure, name, figure). */
	private static void ranks(final Activity range, final String... rows) {
		// Polls until the shown list has at least two rows and rows 0 and 1 match the pairs
		// (rows[0], rows[1]) and (rows[2], rows[3]); the failure message names the first expected
		// row.
		assertTrue(rows[0] + " " + rows[1], Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				ListView list = shownList(range.findViewById(R.id.range_content));
				if (list == null || list.getAdapter().getCount() < 2) {
					return false;
				}
				for (int i = 0; i < 2; i++) {
					View row = list.getAdapter().getView(i, null, list);
					if (!rows[2 * i].equals(text(row, R.id.tv_user_name)) || !rows[2 * i + 1].equals(text(row, R.id.tv_range))) {
						return false;
					}
				}
				return true;
			}
		}));
	}

	/**
	 * Depth-first search for the first ListView that is shown; isShown prunes hidden subtrees, so
	 * the list of the hidden ranking is never picked.
	 */
	private static ListView shownList(View v) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = shownList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The count of the badge laid over this view ("" when hidden). */
	private static String badge(Activity screen, int target) {
		// The badge is taken as the last child of the target view's parent.
		ViewGroup frame = (ViewGroup) screen.findViewById(target).getParent();
		TextView badge = (TextView) frame.getChildAt(frame.getChildCount() - 1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/** The mine tab as the user comes back to it (from another tab): it resumes and asks 204 again. */
	static Activity mine(MainActivity main) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Switching to tab 0 first forces a tab change even when tab 4 is already current.
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(4);
		return main.getLocalActivityManager().getActivity("mime");
	}

	/** Signs in with QQ from the mine tab's login button. */
	static void signIn(MainActivity main) {
		Activity mine = mine(main);
		mine.findViewById(R.id.bt_login).performClick();
		LoginActivity login = Launch.next(mine, LoginActivity.class);
		// Toasts are reset so the login's toast is the one checked next.
		ShadowToast.reset();
		login.findViewById(R.id.bt_qq).performClick();
		Screens.toast("第三方登录成功");
		// Coming back to the mine tab makes it ask for the signed-in profile.
		mine(main);
	}
}
