/*
 * Update tests run from the user-centre screen Set. Tapping the first system row, once its version
 * text arrives, opens a 版本更新 confirm dialog, and its positive button replaces it with a progress
 * dialog. The first test holds apkHold to read the progress text mid-download. It then checks that
 * a file with no matching signature is discarded, while one signed like the app goes to the
 * package installer. The other tests cover sharing before updating and an unchanged version.
 */
package com.sydara.jtls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.jtls.util.MoreItem;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTest {

	@Before
	public void mountCard() {
		// Every test reports external storage as mounted, because the download is written under
		// its directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opens the user centre from JTMainTab and taps the update item once its version is known. */
	private Set tapUpdate() throws Exception {
		JTMainTab main = start(JTMainTab.class);
		main.findViewById(R.id.btnTabUserCenter).performClick();
		// After the user-centre tab is clicked, the tab host's current child activity is Set.
		Set set = (Set) main.getLocalActivityManager().getCurrentActivity();
		final ListView lv = (ListView) set.findViewById(R.id.lvSystem);
		final MoreItem update = (MoreItem) lv.getAdapter().getItem(0);
		// Row 0's remark fills in only once the version check answers, so the tap waits for it.
		waitFor(() -> update.getRemark() != null && update.getRemark().length() > 0);
		lv.performItemClick(null, 0, 0);
		// Runs the main-looper work the tap posted, so the dialog or toast exists when the caller
		// looks.
		shadowOf(Looper.getMainLooper()).idle();
		return set;
	}

	/**
	 * Checks that the latest dialog is the update confirm and presses its positive button. It then
	 * waits until a different dialog is the latest and returns that one, the progress dialog.
	 */
	private AlertDialog confirmDownload() throws Exception {
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void downloadShowsProgressThenInstallsOnlyAFileSignedLikeTheApp() throws Exception {
		final File apk = new File(Environment.getExternalStorageDirectory(), "sydara/download/120_2.0.apk");
		final File tmp = new File(apk.getParent(), "120_2.0.tmp");
		// Example: a 1000-byte apk gives half 500 and the text "500/1000    50%". 2 * half equals
		// the length only when the length is even.
		int half = server.store.apk.length / 2;
		Set set = tapUpdate();
		// The lock is released in finally, so a failed wait cannot leave apkHold held for the
		// steps after it.
		server.store.apkHold.lock();
		try {
			final TextView tvMsg = (TextView) confirmDownload().findViewById(R.id.tvMsg);
			String expected = half + "/" + 2 * half + "    50%";
			waitFor(() -> expected.equals(tvMsg.getText().toString()));
		} finally {
			server.store.apkHold.unlock();
		}
		// Before any signature is set up, the finished download leaves no showing dialog, no
		// temporary or final file and no started activity.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing() && !tmp.exists() && !apk.exists());
		assertNull(shadowOf(set).getNextStartedActivity());

		ShadowPackageManager pm = shadowOf(set.getPackageManager());
		// The installed package and the archive at the apk path both get signature 0a0b0c, so the
		// downloaded file now matches the app.
		PackageInfo own = new PackageInfo();
		own.packageName = set.getPackageName();
		own.signatures = new Signature[] { new Signature("0a0b0c") };
		pm.getInternalMutablePackageInfo(own.packageName).signatures = own.signatures;
		pm.setPackageArchiveInfo(apk.getAbsolutePath(), own);
		final Set next = tapUpdate();
		confirmDownload();
		// The install intent is started from the new Set only after the download, so its arrival
		// is awaited.
		waitFor(() -> shadowOf(next).peekNextStartedActivity() != null);
		Intent install = shadowOf(next).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals(server.store.apk.length, apk.length());
	}

	@Test
	public void aRecommendBeforeTheUpdateLeavesItTheServersAddress() throws Exception {
		// Opened on its own, before the main tabs loaded the parameter: there is no share address yet.
		final Set set = start(Set.class);
		final ListView lv = (ListView) set.findViewById(R.id.lvSystem);
		final MoreItem update = (MoreItem) lv.getAdapter().getItem(0);
		waitFor(() -> update.getRemark() != null && update.getRemark().length() > 0);
		// Row 1 shares before row 0 is tapped, and the share start is awaited so the update runs
		// after it.
		lv.performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		lv.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog progress = confirmDownload();
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void theSameVersionIsUpToDate() throws Exception {
		// The server now reports 1.0, which the expected toast shows to be the installed version.
		server.store.version = "1.0";
		tapUpdate();
		assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
	}
}
