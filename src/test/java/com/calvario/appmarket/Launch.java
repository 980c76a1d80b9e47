package com.calvario.appmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;

import com.calvario.appmarket.client.main.GuideActivity;
import com.calvario.appmarket.client.main.MainActivity;
import com.calvario.appmarket.application.XLJApplication;
import com.calvario.appmarket.client.module.dialog.FirstOpenDialog;
import com.calvario.appmarket.db.DBHelper;
import com.calvario.appmarket.db.DownloadHistoryDBhelper;
import com.calvario.appmarket.db.MyCollectedDBHelper;
import com.calvario.appmarket.db.MyDBHelper;
import com.calvario.appmarket.db.MyMessageDBHelper;
import com.calvario.appmarket.download.DownloadManager;
import com.calvario.appmarket.util.Constants;

import com.yi.lib.db.LibDBHelper;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Starts the program as the launcher does, under Robolectric: GuideActivity, its first-open dialog,
 * then the activity it hands on to. Replies come on worker threads, so {@link #until} idles the main
 * looper until a condition holds. Each test is a new process ({@link #freshProcess}).
 */
public final class Launch {

	/** A condition {@link #until} waits for. */
	public interface Condition {
		boolean holds();
	}

	private Launch() {
	}

	/** Idles the main looper (and lets worker threads run) until the condition holds, for 15 s at most. */
	public static boolean until(Condition condition) {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Waits until no thread but the test's has run the app's code for a while (downloads,
	 * requests, the guide's fetch; the stand-in server's own threads aside), 10 s at most.
	 */
	public static void workersDone() {
		for (int i = 0, quiet = 0; i < 500 && (quiet = workerRuns() ? 0 : quiet + 1) < 3; i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean workerRuns() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : e.getValue()) {
				String c = frame.getClassName();
				if (c.startsWith("com.yi.lib.")
						|| c.startsWith("com.calvario.appmarket.") && !c.startsWith("com.calvario.appmarket.server.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** GuideActivity started by the launcher intent. */
	public static GuideActivity launcher() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
	}

	/**
	 * Answers the first-open dialog that the guide opened: OK (with or without the box ticked) or
	 * cancel, and hands its result back to the guide.
	 */
	public static void answerFirstOpen(GuideActivity guide, boolean ok, boolean tick) {
		ShadowActivity.IntentForResult asked = shadowOf(guide).getNextStartedActivityForResult();
		assertNotNull("the first-open dialog is opened", asked);
		assertEquals(FirstOpenDialog.class.getName(), asked.intent.getComponent().getClassName());
		FirstOpenDialog dialog = Robolectric.buildActivity(FirstOpenDialog.class, asked.intent).setup().get();
		((CheckBox) dialog.findViewById(R.id.cb_haveread)).setChecked(tick);
		dialog.findViewById(ok ? R.id.bt_ok : R.id.bt_cancel).performClick();
		shadowOf(guide).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), null);
	}

	/**
	 * Builds the activity of this type that the given one started last, as the system would. The
	 * record of started activities is shared: it waits until the latest one is of this type.
	 */
	public static <T extends Activity> T next(Activity from, final Class<T> type) {
		final ShadowActivity shadow = shadowOf(from);
		until(new Condition() {
			@Override
			public boolean holds() {
				Intent next = shadow.peekNextStartedActivity();
				return next != null && next.getComponent() != null
						&& type.getName().equals(next.getComponent().getClassName());
			}
		});
		Intent intent = shadow.getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " is started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** From the launcher to MainActivity, through the first-open dialog answered OK with the box ticked. */
	public static MainActivity toMain() {
		GuideActivity guide = launcher();
		answerFirstOpen(guide, true, true);
		MainActivity main = next(guide, MainActivity.class);
		// the record of started activities is shared: drop the dialog's, so that next() sees main's own
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/**
	 * Robolectric gives each test a new application, but static fields live on: the download engine,
	 * the database helpers and the event bus would hold a former test's context and screens. Drops
	 * them, with the files of former downloads, as a new process starts without them.
	 */
	public static void freshProcess() throws Exception {
		Class<?>[] singletons = { EventBus.class, DownloadManager.class, LibDBHelper.class, DBHelper.class,
				DownloadHistoryDBhelper.class, MyDBHelper.class, MyCollectedDBHelper.class, MyMessageDBHelper.class };
		for (Class<?> c : singletons) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		XLJApplication.setIDownCallback(null);
		File[] files = new File(Constants.DOWNLOAD_PATH).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** The device is on Wi-Fi (true) or on mobile data only (false). */
	public static void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED));
	}
}
