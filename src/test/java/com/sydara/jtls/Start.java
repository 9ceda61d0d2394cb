/*
 * Runs the app's full start-up once against the test server and prints what resulted instead of
 * asserting it. A file-based image decode runs first, then JTMainTab starts and the test waits for
 * the parameter, menus, constants and a run log. Finally it prints the visible texts and the app
 * state and draws the window into a PNG.
 */
package com.sydara.jtls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): the server stand-in, then the launcher JTMainTab through MyApp with the
 * real tabs; the start-up work runs, then the texts on screen, the server's records and the
 * app's state are printed and a screenshot is written to target/start.png. Not part of the test
 * run: `mvn -q test -Dtest=Start`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in: " + server.baseUrl());
		// the native graphics' first file decode on this thread, not on the banner's download threads
		File warm = new File(app().getCacheDir(), "warm.png");
		try (FileOutputStream out = new FileOutputStream(warm)) {
			// Writes the bundled icon to a PNG in the cache, so the following decodeFile has a
			// real file to read.
			BitmapFactory.decodeResource(app().getResources(), R.drawable.icon).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BitmapFactory.decodeFile(warm.getPath());
		JTMainTab main = start(JTMainTab.class);
		final MyApp app = app();
		try {
			waitFor(() -> app.isParaLoaded() && app.isMenuLoaded() && JTMainTab.constList.size() > 0
					&& server.store.runLogs.size() > 0);
		} catch (AssertionError e) {
			// A timeout is only reported, so the prints and the screenshot still run and show
			// whatever had loaded by then.
			System.out.println("start-up work not finished within 10 s");
		}
		// This gives work that finishes just after the condition held another half second before
		// anything is read.
		Thread.sleep(500);
		waitFor(() -> true);

		System.out.println("--- texts on screen ---");
		printTexts(main.getWindow().getDecorView());
		System.out.println("--- server stand-in ---");
		System.out.println("device setups: " + server.store.setups.size() + ", run logs: " + server.store.runLogs.size());
		System.out.println("--- app ---");
		System.out.println("parameter loaded: " + app.isParaLoaded() + ", apk URL: " + app.getApkUrl());
		System.out.println("constants: " + JTMainTab.constList.size() + ", menus loaded: " + app.isMenuLoaded());
		System.out.println("area: " + main.getSharedPreferences("WorkerRight", 0).getString("AREA_Name", ""));
		System.out.println("logged in user: " + app.getPNo());

		// 360dp by 640dp at xhdpi (2 pixels per dp) is 720 by 1280 pixels, so EXACTLY forces the
		// window to the screen size the qualifiers set.
		View v = main.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 1280);
		Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// This is a relative path, so the file lands in target under the directory the test runs
		// in.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	/**
	 * Walks the view tree depth first and prints each non-empty TextView text; buttons and edit
	 * fields count, as they are TextViews. A view whose isShown is false, through itself or a
	 * hidden or detached ancestor, is skipped along with its whole subtree.
	 */
	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
