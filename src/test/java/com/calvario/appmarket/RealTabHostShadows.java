package com.calvario.appmarket;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Pass-through shadows that let the real framework TabHost and LocalActivityManager run
 * (Robolectric's built-in TabHost shadows only record the tab specs and start no activity).
 * Register them with @Config(shadows = { RealTabHostShadows.RealTabHost.class,
 * RealTabHostShadows.RealTabSpec.class, RealTabHostShadows.NoSdkSandbox.class }).
 */
public final class RealTabHostShadows {

	private RealTabHostShadows() {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** ActivityThread.performLaunchActivity (SDK 34+) asks the package manager about SDK-sandbox activities. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {

		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
			return false;
		}
	}
}
