/*
 * Static helpers used by the screens: sharing text, checking the network, reading the version
 * name, storing the server parameter, loading a local bitmap, hiding the keyboard, wiring back
 * buttons and copying a file. None of them keep state; SaveParameter is the only one writing
 * app-wide data, into MyApp and the WorkerRight preferences.
 */
package com.sydara.jtls.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.sharesdk.framework.PlatformActionListener;

import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

	/**
	 * Shares title and text (which ends with the download URL) through Android's share chooser.
	 * May be called off the main thread.
	 */
	public static void showShare(boolean silent, String platform, String title, String content, String url,
			final Context ctx, PlatformActionListener listener) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, content);
		// The chooser gets NEW_TASK so that a context that is not an activity, such as the
		// application, can start it.
		final Intent chooser = Intent.createChooser(send, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// startActivity is posted to the main looper, which is what lets this method be called
		// from a background thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ctx.startActivity(chooser);
			}
		});
	}

	public static boolean checkNetworkActive(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no active network and counts as offline.
		return info != null && info.isConnected();
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure, such as the package not being found, gives the empty string instead of
			// throwing.
			return "";
		}
	}

	/**
	 * The parameter is "version||apk url||share url": the URLs go to appState, the share URL also
	 * to the "downUrl" cache that ToolSystem.GetStringFromCache reads.
	 */
	public static void SaveParameter(MyApp appState, String content) {
		// split takes a regex, so each pipe is escaped; e.g. "2.1||a.apk||s" gives three parts,
		// apk a.apk and share s, while "2.1||a.apk" gives two and uses a.apk for both.
		String[] para = content.split("\\|\\|");
		// With fewer than two parts nothing is stored, and earlier values stay.
		if (para.length < 2) {
			return;
		}
		String shareUrl = para.length > 2 ? para[2] : para[1];
		appState.setApkUrl(para[1]);
		appState.setQQDownloadUrl(shareUrl);
		SharedPreferences.Editor editor = appState.getSharedPreferences("WorkerRight", Context.MODE_PRIVATE).edit();
		editor.putString("downUrl", shareUrl);
		// commit writes before returning, so GetStringFromCache sees the new value at once.
		editor.commit();
	}

	/** null when the file is missing or not an image. */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to use, so nothing is hidden.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** The title bar's back button (and llBack around it, where there is one) closes the screen to the right. */
	public static void setBackButtons(final Activity activity) {
		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
				// Called after finish so the closing screen slides out with left2right while the
				// screen below gets no entry animation.
				activity.overridePendingTransition(0, R.anim.left2right);
			}
		};
		// Every activity passed in must have a back view, or findViewById gives null and this line
		// throws.
		activity.findViewById(R.id.back).setOnClickListener(close);
		View llBack = activity.findViewById(R.id.llBack);
		if (llBack != null) {
			llBack.setOnClickListener(close);
		}
	}

	public static boolean copyFile(String from, String to) {
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				// Copies in 8 KB chunks until read returns -1; any IOException, a missing source
				// included, makes the method return false.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
