package com.calvario.appmarket;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.calvario.appmarket.client.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (not part of the normal test run: surefire's default includes don't match it):
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-in server, launches GuideActivity as the launcher does, answers the first-open
 * dialog with OK, follows to MainActivity, prints the visible texts of the screen and writes a
 * picture of it to target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Rule
	public MarketServerRule market = new MarketServerRule();

	@Test
	public void start() throws Exception {
		final MainActivity main = Launch.toMain();
		Launch.until(new Launch.Condition() {
			@Override
			public boolean holds() {
				View home = ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentView();
				return home != null && home.findViewById(R.id.loadingLayout) != null
						&& !home.findViewById(R.id.loadingLayout).isShown();
			}
		});
		View decor = main.getWindow().getDecorView();
		System.out.println("=== " + main.getClass().getSimpleName() + " ===");
		dump(decor);
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File out = new File("target/start.png");
		FileOutputStream fo = new FileOutputStream(out);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
		fo.close();
		System.out.println("screen picture: " + out.getAbsolutePath());
	}

	private static void dump(View v) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				System.out.println(t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i));
			}
		}
	}
}
