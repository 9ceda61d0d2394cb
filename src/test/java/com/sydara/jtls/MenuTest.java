/*
 * Exercises the options menu and exit paths of JTMainTab and the screens they open: About, Advice,
 * login, sharing the app, area picking and the push entry points. Menu items are clicked by id
 * through the Robolectric shadow, and started activities are read back one at a time from the
 * shadow's queue. assertLeaves lets the exit paths reach System.exit without ending the test JVM.
 */
package com.sydara.jtls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import com.sydara.jtls.activitys.About;
import com.sydara.jtls.activitys.Advice;
import com.sydara.jtls.activitys.AreaSelector;
import com.sydara.jtls.activitys.JTAskLawyerMain;
import com.sydara.jtls.activitys.JTLogin;
import com.sydara.jtls.activitys.LoginInfo;
import com.sydara.jtls.activitys.PushList;
import com.sydara.jtls.activitys.QuestionDetail;
import com.sydara.jtls.util.DatabaseManager;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTest {
	// JTMainTab's MenuID_*
	private static final int EXIT = Menu.FIRST, ABOUT = Menu.FIRST + 1, ADVICE = Menu.FIRST + 2,
			LOGIN = Menu.FIRST + 3, SET_AREA = Menu.FIRST + 4, RECOMMEND = Menu.FIRST + 5;

	private static ShadowActivity sh(Activity a) {
		return shadowOf(a);
	}

	private static String opened(Activity a) {
		// Takes the next started intent off the queue, so each call consumes one launch.
		return sh(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuOpensAboutAdviceAndLoginByLoginState() {
		JTMainTab main = start(JTMainTab.class);
		ShadowActivity menu = sh(main);
		menu.clickMenuItem(ABOUT);
		assertEquals(About.class.getName(), opened(main));
		menu.clickMenuItem(ADVICE);
		assertEquals(Advice.class.getName(), opened(main));
		menu.clickMenuItem(LOGIN);
		assertEquals(JTLogin.class.getName(), opened(main));
		// Once setPNo has run, the same item opens LoginInfo instead of the login screen.
		app().setPNo(1001);
		menu.clickMenuItem(LOGIN);
		assertEquals(LoginInfo.class.getName(), opened(main));

		About about = start(About.class);
		// About shows the version label, and its back view finishes the screen.
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void recommendSharesTheTextAndDownloadUrlThenFallsBackOnHistory() throws Exception {
		final JTMainTab main = start(JTMainTab.class);
		waitFor(() -> app().isParaLoaded());
		// The shared text is constant 111201 followed by the server's download link for the apk.
		String expected = server.store.consts.get(111201) + server.baseUrl() + "download/jtls.apk";
		sh(main).clickMenuItem(RECOMMEND);
		waitFor(() -> sh(main).peekNextStartedActivity() != null);
		// The started intent is a chooser, and the ACTION_SEND it wraps sits in its EXTRA_INTENT.
		Intent send = sh(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(expected, send.getStringExtra(Intent.EXTRA_TEXT));

		// Waits until the fetched text is saved in history, then clears the cached text and stops
		// the server, so the second share must rebuild the same text from history.
		waitFor(() -> new DatabaseManager(app()).getHistoryDataXml(111201, 5000).length() > 0);
		app().setRecommendContent("");
		server.stop();
		sh(main).clickMenuItem(RECOMMEND);
		waitFor(() -> sh(main).peekNextStartedActivity() != null);
		send = sh(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(expected, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void setAreaSavesThePickedArea() throws Exception {
		JTMainTab main = start(JTMainTab.class);
		final SharedPreferences prefs = app().getSharedPreferences("WorkerRight", 0);
		waitFor(() -> prefs.getInt("AREA_ID", 0) == 1);// the first start's area by IP
		sh(main).clickMenuItem(SET_AREA);
		ShadowActivity.IntentForResult request = sh(main).getNextStartedActivityForResult();
		assertEquals(AreaSelector.class.getName(), request.intent.getComponent().getClassName());

		AreaSelector selector = start(AreaSelector.class, request.intent);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Item 1 of the area dialog is area 2, and picking it finishes the selector with
		// RESULT_OK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(selector.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		// The result is handed back by hand, and the main tab stores the area's id and name under
		// these preference keys.
		sh(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		assertEquals(2, prefs.getInt("AREA_ID", 0));
		assertEquals("北京", prefs.getString("AREA_Name", ""));
	}

	@Test
	public void areaSelectorFinishesWhenCancelledOrWithoutAreas() throws Exception {
		AreaSelector selector = start(AreaSelector.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Lets the cancel handling queued on the main looper run before the test checks that the
		// selector finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(selector.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());

		synchronized (server.store) {
			// With no areas from the server, the selector finishes by itself and shows the no-area
			// toast.
			server.store.areas.clear();
		}
		final AreaSelector empty = start(AreaSelector.class);
		waitFor(() -> empty.isFinishing());
		assertEquals(app().getString(R.string.msg_no_areadata), ShadowToast.getTextOfLatestToast());
	}

	/** Runs leave with System.exit turned into an exception, then checks that the app went. */
	private static void assertLeaves(JTMainTab main, Runnable leave) {
		// Turns System.exit into a SecurityException and allows every other permission check, so
		// the exit path can run inside the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			leave.run();
			// Reached only if leave returned without exiting; the AssertionError that fail throws
			// is not caught by the catch below.
			fail("did not exit");
		} catch (SecurityException e) {
		} finally {
			// Removed in finally, so later tests run without the exit guard.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void exitLeavesOnConfirm() {
		final JTMainTab main = start(JTMainTab.class);
		sh(main).clickMenuItem(EXIT);
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
		assertLeaves(main, () -> {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idles the main looper so the dialog's click handling runs before the exit is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
		});
	}

	@Test
	public void backTwiceLeaves() {
		final JTMainTab main = start(JTMainTab.class);
		final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only warns with a toast, and the second, sent right after it, leaves.
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出法律助手", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertLeaves(main, () -> main.dispatchKeyEvent(back));
	}

	@Test
	public void pushOpenTypesOpenTheirScreens() {
		// Each row holds an OpenType, the expected screen, the extra that screen receives and its
		// value. DataID 7 comes through as that value, except that type 0 opens the ask screen
		// with index 1.
		Object[][] cases = { { 0, JTAskLawyerMain.class, "index", 1 }, { 2, PushList.class, "pno", 7 },
				{ 3, QuestionDetail.class, "id", 7 }, { 5, Advice.class, "pno", 7 } };
		for (Object[] c : cases) {
			int type = (Integer) c[0];
			JTMainTab main = start(JTMainTab.class,
					new Intent(app(), JTMainTab.class).putExtra("OpenType", type).putExtra("DataID", 7));
			Intent opened = sh(main).getNextStartedActivity();
			assertEquals(((Class<?>) c[1]).getName(), opened.getComponent().getClassName());
			assertEquals(c[3], opened.getIntExtra((String) c[2], -1));
			// Types 2 and 5 also switch the main tab to Set.
			assertEquals(type == 2 || type == 5, main.getLocalActivityManager().getCurrentActivity() instanceof Set);
		}
	}
}
