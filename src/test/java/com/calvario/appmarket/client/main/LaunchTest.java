package com.calvario.appmarket.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.R;
import com.calvario.appmarket.client.module.game.GameDetailActivity;
import com.calvario.appmarket.client.module.game.VariousDetailActivity;
import com.calvario.appmarket.client.module.home.HomeActivity;
import com.calvario.appmarket.client.module.home.WebActivity;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.util.Constants;
import com.yi.lib.utils.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The program's start: launcher, first-open dialog and its three answers, the guide fetched (156)
 * and shown on later launches for 3 s or opened by a tap, MainActivity with its five tabs.
 */
@RunWith(AppTestRunner.class)
public class LaunchTest {

	@Rule
	public MarketServerRule market = new MarketServerRule();

	private final File cache = new File(Constants.CACHE_PATH + "community-156.ca");
	private final File pic = new File(GuideActivity.PIC_PATH + GuideActivity.PIC_NAME);

	/**
	 * The storage paths are fixed for the JVM: start without a guide of an earlier test, and
	 * without a file in place of the cache folder (a cache written under an empty name, e.g. by
	 * protocol 141 or 139, leaves one).
	 */
	@Before
	public void noCachedGuide() {
		cache.delete();
		pic.delete();
		if (cache.getParentFile().isFile()) {
			cache.getParentFile().delete();
		}
	}

	@Test
	public void launcherLeadsToMainWithFiveTabs() {
		MainActivity main = Launch.toMain();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(main.getLocalActivityManager().getActivity("home") instanceof HomeActivity);
	}

	@Test
	public void firstOpenCancelClosesTheApp() {
		GuideActivity guide = Launch.launcher();
		Launch.answerFirstOpen(guide, false, false);
		shadowOf(guide).clearNextStartedActivities();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).peekNextStartedActivity());
	}

	@Test
	public void okWithoutTickOpensMainAndAsksAgainNextLaunch() {
		GuideActivity guide = Launch.launcher();
		Launch.answerFirstOpen(guide, true, false);
		Launch.next(guide, MainActivity.class);
		// asks again: answerFirstOpen fails unless the dialog is opened
		Launch.answerFirstOpen(Launch.launcher(), true, true);
	}

	@Test
	public void guideFetchedOnFirstOpenShowsForThreeSecondsOnLaterLaunches() {
		GuideActivity guide = Launch.launcher();
		Launch.answerFirstOpen(guide, true, true);
		Launch.next(guide, MainActivity.class);
		awaitCachedGuide(4);
		assertEquals(1, market.server().requests("156").size());

		shadowOf(guide).clearNextStartedActivities();
		GuideActivity later = Launch.launcher();
		assertNull("no first-open dialog", shadowOf(later).getNextStartedActivityForResult());
		assertNotNull(((ImageView) later.findViewById(R.id.guideView)).getDrawable());
		shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(later).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		Launch.next(later, MainActivity.class);
		assertTrue(later.isFinishing());
	}

	@Test
	public void tapOnGuideOpensItsTargetByStype() {
		String[] sids = { null, "8", "21", "http://www.appmarket.example/guide.html", "8" };
		// each launch shows the guide fetched by the one before, and fetches the next
		publish(1, sids[1]);
		GuideActivity guide = Launch.launcher();
		Launch.answerFirstOpen(guide, true, true);
		Launch.next(guide, MainActivity.class);
		awaitCachedGuide(1);
		for (int stype = 1; stype <= 4; stype++) {
			if (stype < 4) {
				publish(stype + 1, sids[stype + 1]);
			}
			guide = Launch.launcher();
			awaitCachedGuide(Math.min(stype + 1, 4));
			guide.findViewById(R.id.guideView).performClick();
			Intent started = shadowOf(guide).getNextStartedActivity();
			assertTrue(guide.isFinishing());
			switch (stype) {
			case 1:
				assertEquals(GameDetailActivity.class.getName(), started.getComponent().getClassName());
				assertEquals("8", started.getStringExtra("gid"));
				assertEquals(15, started.getIntExtra("convertpage", 0));
				assertEquals(1, started.getIntExtra("openType", 0));
				break;
			case 2:
				assertEquals(VariousDetailActivity.class.getName(), started.getComponent().getClassName());
				assertEquals("21", started.getStringExtra("gsid"));
				assertEquals(8, started.getIntExtra("varioustype", 0));
				break;
			case 3:
				assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(sids[3], started.getStringExtra("url"));
				break;
			case 4:
				assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
				assertTrue(DownloadManager.getInstance(RuntimeEnvironment.getApplication(), guide)
						.isHaveTask(market.server().game("8").getString("gurl")));
				assertEquals("为您下载推荐游戏（三国英雄传）", ShadowToast.getTextOfLatestToast());
				break;
			}
		}
		ShellTest.forgetDownload(market.server().game("8"));
	}

	@Test
	public void tapOnGuideOfUnknownStypeStillLeadsToMainAfterThreeSeconds() {
		publish(5, "8");
		GuideActivity guide = Launch.launcher();
		Launch.answerFirstOpen(guide, true, true);
		Launch.next(guide, MainActivity.class);
		awaitCachedGuide(5);

		shadowOf(guide).clearNextStartedActivities();
		GuideActivity later = Launch.launcher();
		later.findViewById(R.id.guideView).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(3000, TimeUnit.MILLISECONDS);
		Launch.next(later, MainActivity.class);
		assertTrue(later.isFinishing());
	}

	/** The guide the server publishes from now on: its target type and id. */
	private void publish(int stype, String sid) {
		JSONObject guide = market.server().data().getJSONArray("guide").getJSONObject(0);
		guide.put("stype", stype);
		guide.put("sid", sid);
	}

	/**
	 * Waits until the guide of this stype and its picture are cached: the fetch writes the guide,
	 * then its picture over the former one.
	 */
	private void awaitCachedGuide(final int stype) {
		assertTrue("guide cached", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				String cached = cache.exists() ? FileUtils.read(cache.getPath()) : null;
				return cached != null && cached.contains("\"stype\":" + stype) && pic.length() > 0;
			}
		}));
		Launch.workersDone();
	}
}
