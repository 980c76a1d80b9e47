package com.calvario.appmarket.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import com.calvario.appmarket.AppTestRunner;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.MarketServerRule;
import com.calvario.appmarket.client.module.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The program's start: launcher, first-open dialog, MainActivity with its five tabs. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

	@Rule
	public MarketServerRule market = new MarketServerRule();

	@Test
	public void launcherLeadsToMainWithFiveTabs() {
		MainActivity main = Launch.toMain();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(main.getLocalActivityManager().getActivity("home") instanceof HomeActivity);
	}
}
