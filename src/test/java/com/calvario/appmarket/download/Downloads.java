package com.calvario.appmarket.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvario.appmarket.Launch;
import com.calvario.appmarket.R;
import com.calvario.appmarket.bean.DownLoadHistory;
import com.calvario.appmarket.client.module.home.HomeActivity;
import com.calvario.appmarket.db.DownloadHistoryDBhelper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the download tests share: the home tab's new-games row, and looks at the engine's tasks,
 * the history table and the started install.
 */
final class Downloads {

	private Downloads() {
	}

	/** The download button of a card of the new-games row (0 = the newest game). */
	static TextView newGameButton(HomeActivity home, int position) {
		RecyclerView row = (RecyclerView) home.findViewById(R.id.rl_newgame);
		View card = row.getLayoutManager().findViewByPosition(position);
		return (TextView) card.findViewById(R.id.downLable);
	}

	/** The text of that button. */
	static String label(HomeActivity home, int position) {
		return newGameButton(home, position).getText().toString();
	}

	/** The latest of these requests. */
	static JSONObject last(List<JSONObject> requests) {
		return requests.get(requests.size() - 1);
	}

	/** The engine's task for this package, or null. */
	static DownloadManager.DownloadTask task(String pkg) {
		for (DownloadManager.DownloadTask task : DownloadManager.getInstance(null, null).getDownloadTask()) {
			if (pkg.equals(task.downloadInfo.pkg)) {
				return task;
			}
		}
		return null;
	}

	/** Waits until the task of this package has the status. */
	static boolean until(final String pkg, final int status) {
		return Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				DownloadManager.DownloadTask task = task(pkg);
				return task != null && task.downloadThread.getStatus() == status;
			}
		});
	}

	/** The packages of the download_history rows. */
	static List<String> history() {
		List<String> pkgs = new ArrayList<String>();
		for (DownLoadHistory row : DownloadHistoryDBhelper.getInstance(RuntimeEnvironment.getApplication())
				.getAllDownLoadHistory()) {
			pkgs.add(row.pkg);
		}
		return pkgs;
	}

	/** The install screen started for an APK, or null. */
	static Intent installIntent() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction())
					&& "application/vnd.android.package-archive".equals(intent.getType())) {
				return intent;
			}
		}
		return null;
	}
}
