/*
 * Tests of the user-centre screen Set and the lists it opens, against the test server's accounts.
 * Set runs either inside JTMainTab's tab host or alone through setController, which closeSet tears
 * down after each test. Pausing and resuming that controller acts as a return from a child screen
 * and makes Set reload its counts and new flags. The helpers read list rows as MoreItem, tap rows,
 * and start the screen each tap asked for.
 */
package com.sydara.jtls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.jtls.activitys.Advice;
import com.sydara.jtls.activitys.DataContent;
import com.sydara.jtls.activitys.Favorite;
import com.sydara.jtls.activitys.MyCommentList;
import com.sydara.jtls.activitys.PushList;
import com.sydara.jtls.activitys.QuestionDetail;
import com.sydara.jtls.activitys.UpdateUserInfo;
import com.sydara.jtls.util.MoreItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UserCentreTest extends AppTest {
	/**
	 * Set only by startSet; it stays null when a test opens Set through JTMainTab.
	 */
	private ActivityController<Set> setController;

	/**
	 * Takes the separately started Set through pause, stop and destroy, so it does not keep
	 * running into the next test.
	 */
	@After
	public void closeSet() {
		if (setController != null) {
			setController.pause().stop().destroy();
		}
	}

	/** Set on its own, kept so that a test can resume it as returning from a screen does. */
	private Set startSet() {
		// setup() creates, starts, resumes and shows the activity, so its lists are bound when
		// this returns.
		setController = Robolectric.buildActivity(Set.class).setup();
		return setController.get();
	}

	/**
	 * Marks the app as logged in as account 1001 directly, without a server login.
	 */
	private void logIn() {
		app().setPNo(1001);
		app().setLoginName("13800138000");
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static String remark(Activity a, int listId, int pos) {
		return ((MoreItem) list(a, listId).getAdapter().getItem(pos)).getRemark();
	}

	private static boolean isNew(Activity a, int listId, int pos) {
		return ((MoreItem) list(a, listId).getAdapter().getItem(pos)).isNewFlag();
	}

	/** Taps row pos of a list and answers the screen it started. */
	private static Intent tap(Activity a, int listId, int pos) {
		// Cleared first, so the returned intent is the one this tap started, or null if it started
		// none.
		shadowOf(a).clearNextStartedActivities();
		list(a, listId).performItemClick(null, pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps row pos of a list, checks that it opened type and starts that screen as it was asked to. */
	private <T extends Activity> T open(Activity a, int listId, int pos, Class<T> type) {
		Intent intent = tap(a, listId, pos);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Starting the screen with the tap's intent passes its extras, such as id, to the new
		// screen.
		return start(type, intent);
	}

	/**
	 * -1 is the default when the intent has no id extra, so a missing id fails for any expected id
	 * other than -1.
	 */
	private static void assertOpens(Intent intent, Class<?> type, int id) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getIntExtra("id", -1));
	}

	@Test
	public void userCentreShowsTheServersCountsLoggedOutAndIn() throws Exception {
		// The server counts a guest's advice by this ANDROID_ID; sendingAdviceRaisesTheCount
		// checks it on the stored advice.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-guest");
		JTMainTab main = start(JTMainTab.class);
		main.findViewById(R.id.llTabUserCenter).performClick();
		final Set guest = (Set) main.getLocalActivityManager().getCurrentActivity();
		// Row 3 of lvSystem is the advice count and row 0 the update. These and the register score
		// come from separate server answers, so all are awaited together.
		waitFor(() -> "1 个".equals(remark(guest, R.id.lvSystem, 3)) && app().getRegisterScore() == 20
				&& remark(guest, R.id.lvSystem, 0).contains("有新版本"));
		assertTrue(isNew(guest, R.id.lvSystem, 0));
		assertEquals(View.VISIBLE, guest.findViewById(R.id.llLogin).getVisibility());
		assertEquals(View.GONE, guest.findViewById(R.id.llPersonal).getVisibility());
		assertEquals(View.GONE, guest.findViewById(R.id.llHD).getVisibility());
		assertEquals("未登录", remark(guest, R.id.lvPersonal, 1));
		assertFalse(isNew(guest, R.id.lvSystem, 3));
		// A refresh broadcast with Type 6 marks the advice row as new.
		app().sendBroadcast(new Intent("BroadcastAction_RefreshAdviceList120").putExtra("Type", 6));
		waitFor(() -> isNew(guest, R.id.lvSystem, 3));

		logIn();
		// Area 3 is stored before Set starts, so row 2 of lvSystem reads 上海 in the checks below.
		app().getSharedPreferences("WorkerRight", 0).edit().putInt("AREA_ID", 3).putString("AREA_Name", "上海")
				.commit();
		// A fresh Set, started after the login, shows the logged-in layout.
		final Set set = startSet();
		waitFor(() -> "您好,张三".equals(remark(set, R.id.lvPersonal, 1)));
		assertEquals(View.GONE, set.findViewById(R.id.llLogin).getVisibility());
		// lvHD rows 0 to 2 and lvPersonal row 0 hold this account's counts from the server. lvHD
		// row 2, which opens PushList, is flagged new.
		assertEquals("3 个", remark(set, R.id.lvHD, 0));
		assertEquals("2 个", remark(set, R.id.lvHD, 1));
		assertEquals("3 个", remark(set, R.id.lvHD, 2));
		assertTrue(isNew(set, R.id.lvHD, 2));
		assertEquals("2 个", remark(set, R.id.lvPersonal, 0));
		assertEquals("上海", remark(set, R.id.lvSystem, 2));
		assertEquals("2 个", remark(set, R.id.lvSystem, 3));
		assertTrue(isNew(set, R.id.lvSystem, 3));
		assertEquals(3, app().getAskCount());

		shadowOf(set).clearNextStartedActivities();
		// Row 1 of lvSystem shares. The started intent is a chooser that wraps the share intent in
		// EXTRA_INTENT, and its text begins with server constant 111201.
		list(set, R.id.lvSystem).performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		Intent share = shadowOf(set).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.store.consts.get(111201)));
	}

	@Test
	public void theListsShowTheAccountsItemsAndOpenThem() throws Exception {
		logIn();
		final Set set = startSet();
		// Both new flags are awaited before anything opens, so the later checks that they clear
		// show a real change.
		waitFor(() -> isNew(set, R.id.lvHD, 2) && isNew(set, R.id.lvSystem, 3));

		final Favorite fav = open(set, R.id.lvPersonal, 0, Favorite.class);
		waitFor(() -> list(fav, R.id.lvItems).getCount() == 2);
		assertEquals(fav.getString(R.string.title_menu_set_favorite),
				((TextView) fav.findViewById(R.id.main_title)).getText().toString());
		assertEquals("中华人民共和国劳动合同法 第十条", ((MoreItem) list(fav, R.id.lvItems).getItemAtPosition(0)).getTitle());
		assertOpens(tap(fav, R.id.lvItems, 1), DataContent.class, 1);

		final MyCommentList comments = open(set, R.id.lvHD, 1, MyCommentList.class);
		waitFor(() -> list(comments, R.id.lvItems).getCount() == 2);
		assertEquals("和我的情况一样，有参考价值。", remark(comments, R.id.lvItems, 0));
		assertOpens(tap(comments, R.id.lvItems, 0), DataContent.class, 41);

		final PushList pushes = open(set, R.id.lvHD, 2, PushList.class);
		waitFor(() -> list(pushes, R.id.lvItems).getCount() == 3);
		assertTrue(isNew(pushes, R.id.lvItems, 0));
		assertFalse(isNew(pushes, R.id.lvItems, 1));
		assertOpens(tap(pushes, R.id.lvItems, 0), QuestionDetail.class, 101);
		assertOpens(tap(pushes, R.id.lvItems, 1), DataContent.class, 34);
		// The third push row starts nothing, so tap answers null.
		assertNull(tap(pushes, R.id.lvItems, 2));
		// Pausing and resuming acts as returning from PushList; Set reloads, and the pushes row is
		// no longer new.
		setController.pause().resume();
		waitFor(() -> !isNew(set, R.id.lvHD, 2));

		final Advice advice = open(set, R.id.lvSystem, 3, Advice.class);
		waitFor(() -> list(advice, R.id.lvAdvice).getCount() == 2);
		setController.pause().resume();
		waitFor(() -> !isNew(set, R.id.lvSystem, 3));
	}

	@Test
	public void aPushOpensItsUsersListsBeforeTheLoginIsChecked() throws Exception {
		// Each case holds the OpenType extra, the screen it opens, that screen's list, and the
		// rows expected for DataID 1001.
		Object[][] cases = { { 2, PushList.class, R.id.lvItems, 3 }, { 5, Advice.class, R.id.lvAdvice, 2 } };
		for (Object[] c : cases) {
			JTMainTab main = start(JTMainTab.class,
					new Intent(app(), JTMainTab.class).putExtra("OpenType", (Integer) c[0]).putExtra("DataID", 1001));
			@SuppressWarnings("unchecked")
			final Activity screen = start((Class<Activity>) c[1], shadowOf((Activity) main).getNextStartedActivity());
			// No account is logged in, yet the list below loads the rows for DataID 1001.
			assertEquals(0, app().getPNo());
			waitFor(() -> list(screen, (Integer) c[2]).getCount() == (Integer) c[3]);
		}
	}

	@Test
	public void sendingAdviceRaisesTheCount() throws Exception {
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-guest");
		final Set set = startSet();
		waitFor(() -> "1 个".equals(remark(set, R.id.lvSystem, 3)));

		final Advice advice = open(set, R.id.lvSystem, 3, Advice.class);
		waitFor(() -> list(advice, R.id.lvAdvice).getCount() == 1);
		assertEquals("回复：已优化图片大小，谢谢反馈。", remark(advice, R.id.lvAdvice, 0));

		// With etContent empty, send only shows the prompt toast.
		advice.findViewById(R.id.btnSend).performClick();
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		((EditText) advice.findViewById(R.id.etContent)).setText("希望增加夜间模式。");
		advice.findViewById(R.id.btnSend).performClick();
		waitFor(() -> list(advice, R.id.lvAdvice).getCount() == 2);
		// The new advice is row 0, and with no reply yet its remark is 暂无回复.
		assertTrue(((MoreItem) list(advice, R.id.lvAdvice).getItemAtPosition(0)).getTitle().endsWith("希望增加夜间模式。"));
		assertEquals("暂无回复", remark(advice, R.id.lvAdvice, 0));
		// Read under the store's lock; the device ID saved with the advice is the ANDROID_ID set
		// above.
		synchronized (server.store) {
			assertEquals("dev-guest", server.store.advice.get(server.store.advice.size() - 1).deviceID);
		}

		// Resuming Set reloads the advice count, now 2.
		setController.pause().resume();
		waitFor(() -> "2 个".equals(remark(set, R.id.lvSystem, 3)));
	}

	@Test
	public void editingTheRealNameChangesTheGreeting() throws Exception {
		logIn();
		final Set set = startSet();
		waitFor(() -> "您好,张三".equals(remark(set, R.id.lvPersonal, 1)));

		final UpdateUserInfo edit = open(set, R.id.lvPersonal, 2, UpdateUserInfo.class);
		final EditText name = (EditText) edit.findViewById(R.id.etRealName);
		// The form fills in with the account's real name, and the new name is typed only after
		// that.
		waitFor(() -> "张三".equals(name.getText().toString()));
		name.setText("张律");
		edit.findViewById(R.id.btnSave).performClick();
		// Save finishes the screen with RESULT_OK, and the server then holds the new name.
		waitFor(() -> edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("张律", server.store.account(1001).realName);

		// Only the resume makes Set reload, so the greeting changes after it.
		setController.pause().resume();
		waitFor(() -> "您好,张律".equals(remark(set, R.id.lvPersonal, 1)));
	}
}
