package com.calvario.appmarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pass-through shadows that let the real framework TabHost and LocalActivityManager run
 * (Robolectric's built-in TabHost shadows only record the tab specs and start no activity).
 * They are registered for every test and the start command in robolectric.properties.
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

	/** The tab activities call getParent() (their ActivityGroup): answer the real mParent that LocalActivityManager sets. */
	@Implements(Activity.class)
	public static class RealActivityParent extends ShadowActivity {

		@Override
		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}
}
