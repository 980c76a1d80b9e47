package com.calvario.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.client.module.home.HomeActivity;
import com.calvario.appmarket.util.PreferencesUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests of several areas do on the device and its screens: sign in, install a package,
 * open the home tab, read a text, wait for a toast, for rows or for the failure view, show a row
 * and pull a list.
 */
public final class Screens {

	private Screens() {
	}

	/** A signed-in user, as the login screens store it. */
	public static void login() {
		PreferencesUtils prefs = PreferencesUtils.getInstance();
		prefs.saveSharedPreferences(RuntimeEnvironment.getApplication(), "sid", "u1001");
		prefs.saveSharedPreferences(RuntimeEnvironment.getApplication(), "sign", "s-u1001");
	}

	/** A user-installed package of the given version, with a launcher screen. */
	public static void install(String pkg, int versionCode) {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = versionCode + ".0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".MainActivity";
		launcher.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
	}

	/** The home tab of the started program, with its page loaded. */
	public static HomeActivity home(MainActivity main) {
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("home");
		final ListView list = (ListView) home.findViewById(R.id.listview_main_game);
		assertTrue("home page loaded", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		}));
		return home;
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Waits until this text is the latest toast. */
	public static void toast(final String text) {
		assertTrue("toast " + text + " (latest: " + ShadowToast.getTextOfLatestToast() + ")",
				Launch.until(new Launch.Condition() {
					@Override
					public boolean holds() {
						return text.equals(ShadowToast.getTextOfLatestToast());
					}
				}));
	}

	/** Waits until the screen shows its failure view, with the loading view hidden. */
	public static void failureView(final View screen) {
		assertTrue("the failure view shows", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return screen.findViewById(R.id.loadfaultLayout).getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals(View.GONE, screen.findViewById(R.id.loadingLayout).getVisibility());
	}

	public static void failureView(Activity screen) {
		failureView(screen.getWindow().getDecorView());
	}

	/** Waits until the list holds this many rows and shows some. */
	public static void rows(final AbsListView list, final int rows) {
		assertTrue("the list shows " + rows + " rows", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter().getCount() == rows && list.getChildCount() > 0;
			}
		}));
	}

	/**
	 * The view of the list's row at this position, scrolled into sight. A screen scrolls its list
	 * by itself 500 ms after a further page came, so the row is selected again until it shows.
	 */
	public static View row(final AbsListView list, final int position) {
		assertTrue("row " + position + " shown", Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				if (list.getChildAt(position - list.getFirstVisiblePosition()) != null) {
					return true;
				}
				list.setSelection(position);
				return false;
			}
		}));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Drags a finger over the pull view of this list: down from its head (once the list shows its
	 * first row from the top) or up from its foot (once it shows its last row whole), far enough
	 * to refresh. The edge row is selected again until it shows, as for {@link #row}.
	 */
	public static void pull(final ListView list, final boolean fromHead) {
		final int edge = fromHead ? 0 : list.getAdapter().getCount() - 1;
		assertTrue("the list shows its " + (fromHead ? "head" : "foot"), Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				int n = list.getChildCount();
				if (n > 0 && (fromHead ? list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0
						: list.getLastVisiblePosition() == edge && list.getChildAt(n - 1).getBottom() <= list.getHeight())) {
					return true;
				}
				list.setSelection(edge);
				return false;
			}
		}));
		ViewGroup ptr = (ViewGroup) list.getParent();
		float x = ptr.getWidth() / 2f;
		float y = fromHead ? 20 : ptr.getHeight() - 20;
		float dy = (fromHead ? 1 : -1) * 100 * ptr.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		float[] moved = { 0, dy / 2, dy, dy };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, y + moved[i], 0);
			ptr.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
