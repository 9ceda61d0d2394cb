/*
 * Tests the ask-a-lawyer screen JTAskLawyerMain with its question lists, QuestionDetail and
 * QuestionSearch, all fed by the stub server's question store. Tests log in by calling setPNo on
 * the app, post through the form, and wait for the tab labels to show the counts the server
 * returns. The lists are read through static fragment fields of JTAskLawyerMain or through the
 * pager's fragment tag. Refused posts, a failing network, drafts kept across screens, and
 * refreshes after another ask screen closes or after the refresh broadcast are covered as well.
 */
package com.sydara.jtls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.jtls.activitys.ImageSelect;
import com.sydara.jtls.activitys.JTAskLawyerMain;
import com.sydara.jtls.activitys.JTLogin;
import com.sydara.jtls.activitys.QuestionDetail;
import com.sydara.jtls.activitys.QuestionSearch;
import com.sydara.jtls.util.MoreItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

public class QuestionTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(String fragmentField) {
		// Reads a static field of JTAskLawyerMain, so it returns whatever fragment was last stored
		// there, not one tied to a given screen.
		Fragment f = ReflectionHelpers.getStaticField(JTAskLawyerMain.class, fragmentField);
		return (ListView) f.getView().findViewById(R.id.lvItems);
	}

	private static String row(ListView lv, int pos) {
		return ((MoreItem) lv.getAdapter().getItem(pos)).getTitle();
	}

	@Test
	public void aPostedQuestionWithPicturesShowsInMyQuestionsAndCountsOnTheTab() throws Exception {
		app().setPNo(1001);
		final JTAskLawyerMain ask = start(JTAskLawyerMain.class);
		// The stub server holds three questions for pno 1001.
		waitFor(() -> text(ask, R.id.tvMy).equals("我的问题(3)"));

		File pic = File.createTempFile("pic", ".jpg");
		pic.deleteOnExit();
		// A three-byte file, so the upload can be compared byte for byte on the server.
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		ask.findViewById(R.id.btnPic).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(ask).getNextStartedActivityForResult();
		assertEquals(ImageSelect.class.getName(), pick.intent.getComponent().getClassName());
		// Hands back a picker result directly; the path list uses the same || separator the picker
		// returns.
		shadowOf(ask).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("selectfile", pic.getPath() + "||"));
		assertEquals("添加图片(1)", text(ask, R.id.btnPic));

		((EditText) ask.findViewById(R.id.etTitle)).setText("工资被拖欠怎么办？");
		((EditText) ask.findViewById(R.id.etContent)).setText("公司拖欠两个月工资。");
		ask.findViewById(R.id.btnPost).performClick();
		waitFor(() -> text(ask, R.id.tvMy).equals("我的问题(4)"));
		// A successful post switches the pager to item 1.
		assertEquals(1, ((ViewPager) ask.findViewById(R.id.mViewPager)).getCurrentItem());
		ApiServer.Question q;
		synchronized (server.store) {
			// Read under the store's lock; the newest question is last in the list.
			q = server.store.questions.get(server.store.questions.size() - 1);
		}
		assertEquals(1001, q.pno);
		assertEquals("公司拖欠两个月工资。", q.text);
		assertArrayEquals(new byte[] { 1, 2, 3 }, q.pics.get(0));
		assertEquals("工资被拖欠怎么办？", row(list("mMyQuestionList"), 0));
		// The app's ask count follows the new total of four, and the form is cleared, picture
		// count included.
		assertEquals(4, app().getAskCount());
		assertEquals("", text(ask, R.id.etTitle));
		assertEquals("添加图片", text(ask, R.id.btnPic));
	}

	@Test
	public void theAskTabRefreshesAfterASecondAskScreenClosed() throws Exception {
		app().setPNo(1001);
		JTMainTab main = start(JTMainTab.class);
		main.findViewById(R.id.llTabAsk).performClick();
		final JTAskLawyerMain ask = (JTAskLawyerMain) main.getLocalActivityManager().getCurrentActivity();
		// The ask screen here is hosted inside the main tab; the square shows five questions and
		// the user's list three.
		waitFor(() -> text(ask, R.id.tvAll).equals("问题广场(5)") && text(ask, R.id.tvMy).equals("我的问题(3)"));

		main.findViewById(R.id.llTabHome).performClick();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.rlAsk).performClick();
		// A second ask screen is started from the home page; closing it with back and destroying
		// it must not stop the hosted screen from refreshing.
		ActivityController<JTAskLawyerMain> second = Robolectric.buildActivity(JTAskLawyerMain.class,
				shadowOf((Activity) main).getNextStartedActivity()).setup();
		second.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		second.pause().stop().destroy();

		synchronized (server.store) {
			// A newer question is added on the server directly, so only a reload can show it.
			server.store.questions.add(new ApiServer.Question(200, 1002, 0, "新问题", "2030-01-01 00:00:00", "内容"));
		}
		main.findViewById(R.id.llTabAsk).performClick();
		ask.findViewById(R.id.llAll).performClick();
		waitFor(() -> text(ask, R.id.tvAll).equals("问题广场(6)"));
		// The square list is the pager's page 2, found by its FragmentPagerAdapter tag.
		ListView all = (ListView) ask.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mViewPager + ":2").getView().findViewById(R.id.lvItems);
		// The first row is the new question, so the rows run newest first.
		assertEquals("新问题", row(all, 0));

		ask.findViewById(R.id.llAsk).performClick();
		((EditText) ask.findViewById(R.id.etTitle)).setText("工资被拖欠怎么办？");
		((EditText) ask.findViewById(R.id.etContent)).setText("公司拖欠两个月工资。");
		ask.findViewById(R.id.btnPost).performClick();
		// Posting from the hosted screen still updates both its label and the app's count.
		waitFor(() -> text(ask, R.id.tvMy).equals("我的问题(4)") && app().getAskCount() == 4);
	}

	@Test
	public void aQuestionIdOpensItInTheForm() throws Exception {
		app().setPNo(1001);
		// The id extra loads that question's title and body into the form.
		final JTAskLawyerMain ask = start(JTAskLawyerMain.class, new Intent().putExtra("id", 102));
		waitFor(() -> text(ask, R.id.etTitle).equals("交通事故对方全责，误工费怎么算？"));
		assertEquals("我被追尾受伤，请假一个月，误工费按什么标准？", text(ask, R.id.etContent));
	}

	@Test
	public void aRestoredScreenRefreshesItsListsOnTheRefreshBroadcast() throws Exception {
		ActivityController<JTAskLawyerMain> c = Robolectric.buildActivity(JTAskLawyerMain.class).setup();
		try {
			// After recreate, the screen's receiver must be registered again for the broadcast
			// below to refresh its lists.
			final JTAskLawyerMain ask = c.recreate().get();
			waitFor(() -> text(ask, R.id.tvAll).equals("问题广场(5)"));
			synchronized (server.store) {
				server.store.questions.add(new ApiServer.Question(200, 1002, 0, "新问题", "2030-01-01 00:00:00", "内容"));
			}
			ask.sendBroadcast(new Intent("BroadcastAction_RefreshQuestionList120"));
			waitFor(() -> text(ask, R.id.tvAll).equals("问题广场(6)"));
		} finally {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void allQuestionsAreCountedOnTheirTab() throws Exception {
		final JTAskLawyerMain ask = start(JTAskLawyerMain.class);
		// Logged out, the user's count is 0 while the square still shows all five questions.
		waitFor(() -> text(ask, R.id.tvAll).equals("问题广场(5)") && text(ask, R.id.tvMy).equals("我的问题(0)"));
		assertEquals(5, list("mAllQuestionList").getAdapter().getCount());
	}

	@Test
	public void aQuestionOpensWithItsAnswers() throws Exception {
		final JTAskLawyerMain ask = start(JTAskLawyerMain.class);
		final ListView all = list("mAllQuestionList");
		waitFor(() -> all.getAdapter().getCount() == 5);
		assertEquals("劳动合同到期不续签有补偿吗？", row(all, 1));
		all.performItemClick(null, 1, 1);
		Intent open = shadowOf(ask).getNextStartedActivity();
		// Row 1 of the square is question 104 on the server.
		assertEquals(104, open.getIntExtra("id", 0));
		final QuestionDetail detail = start(QuestionDetail.class, open);
		final LinearLayout answers = (LinearLayout) detail.findViewById(R.id.llAnswers);
		waitFor(() -> answers.getChildCount() == 2);
		assertEquals("合同下月到期，公司说不续签了。", text(detail, R.id.tvContent));
		// Each answer is a TextView holding the lawyer's name, a full-width space and the time,
		// then the answer text on its own line.
		assertEquals("李律师　2024-05-09 16:00:00\n公司不续签的，应当支付经济补偿。",
				((TextView) answers.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.tvNoAnswer).getVisibility());

		final QuestionDetail none = start(QuestionDetail.class, new Intent().putExtra("id", 102));
		// Question 102 has no answers, so the no-answer text becomes visible.
		waitFor(() -> none.findViewById(R.id.tvNoAnswer).getVisibility() == View.VISIBLE);
	}

	@Test
	public void searchFindsQuestionsByKeyword() throws Exception {
		JTAskLawyerMain ask = start(JTAskLawyerMain.class);
		ask.findViewById(R.id.btnSearch).performClick();
		final QuestionSearch search = start(QuestionSearch.class, shadowOf(ask).getNextStartedActivity());
		final ListView lv = (ListView) search.findViewById(R.id.lvItems);
		// Before any keyword is entered, the search screen lists all five questions.
		waitFor(() -> lv.getAdapter().getCount() == 5);
		((EditText) search.findViewById(R.id.etKeys)).setText("劳动合同");
		search.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("劳动合同到期不续签有补偿吗？", row(lv, 0));
		assertEquals("公司不签劳动合同怎么办？", row(lv, 1));
		// The remark joins the answer count and the question's time with a full-width space.
		assertEquals("1个回答　2024-05-06 09:12:00", ((MoreItem) lv.getAdapter().getItem(1)).getRemark());
		lv.performItemClick(null, 1, 1);
		assertEquals(101, shadowOf(search).getNextStartedActivity().getIntExtra("id", 0));
	}

	@Test
	public void aPostIsRefusedLoggedOutOrEmpty() throws Exception {
		ActivityController<JTAskLawyerMain> c = Robolectric.buildActivity(JTAskLawyerMain.class).setup();
		JTAskLawyerMain ask = c.get();
		((EditText) ask.findViewById(R.id.etTitle)).setText("标题");
		((EditText) ask.findViewById(R.id.etContent)).setText("内容");
		final Button post = (Button) ask.findViewById(R.id.btnPost);
		// Logged out, the post button shows a login label, and a click opens the login screen
		// instead of posting.
		assertEquals("登录后提问", post.getText().toString());
		post.performClick();
		assertEquals(JTLogin.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());

		app().setPNo(1001);
		// Cycling through restart makes the screen notice the login and relabel the button.
		c.pause().stop().restart().start().resume();
		assertEquals("提交问题", post.getText().toString());
		((EditText) ask.findViewById(R.id.etContent)).setText(" ");
		// Content of only a space counts as empty: a toast appears, nothing is launched, and no
		// question reaches the server.
		post.performClick();
		assertEquals("请填写问题标题和内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ask).getNextStartedActivity());
		synchronized (server.store) {
			assertEquals(5, server.store.questions.size());
		}

		((EditText) ask.findViewById(R.id.etContent)).setText("内容");
		server.stop();
		post.performClick();
		// The button is disabled while a post is in flight, so waiting for it to come back means
		// the failed request has finished.
		waitFor(() -> post.isEnabled());
		assertEquals(ask.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// A failed post keeps the form filled.
		assertEquals("标题", text(ask, R.id.etTitle));
		c.pause().stop().destroy();
	}

	@Test
	public void theDraftIsKeptOnBackAndRestored() throws Exception {
		JTAskLawyerMain ask = start(JTAskLawyerMain.class);
		((EditText) ask.findViewById(R.id.etTitle)).setText("草稿标题");
		((EditText) ask.findViewById(R.id.etContent)).setText("草稿内容");
		ask.findViewById(R.id.btnPic).performClick();
		shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("selectfile", "/a.jpg||/b.jpg||"));
		// Back keeps the title, content and picked pictures as a draft, and a new screen restores
		// all three.
		ask.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		JTAskLawyerMain again = start(JTAskLawyerMain.class);
		assertEquals("草稿标题", text(again, R.id.etTitle));
		assertEquals("草稿内容", text(again, R.id.etContent));
		assertEquals("添加图片(2)", text(again, R.id.btnPic));
	}
}
