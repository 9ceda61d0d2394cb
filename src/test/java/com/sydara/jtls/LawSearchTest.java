/*
 * Drives the law-reference screens under Robolectric against the stub API server. The category
 * menu JTPczy opens DataList, whose rows open DataContent, and the search screen JTFgal fills a
 * laws tab and a cases tab from one keyword. Each test clicks views, then waits on the
 * asynchronous loads before it checks titles, counts and started intents. addData and scrollToEnd
 * test paging together: the first grows the server's store beyond one page, and the second scrolls
 * until the list holds every row.
 */
package com.sydara.jtls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.jtls.activitys.DataContent;
import com.sydara.jtls.activitys.DataList;
import com.sydara.jtls.activitys.JTAskLawyerMain;
import com.sydara.jtls.activitys.JTFgal;
import com.sydara.jtls.activitys.JTPczy;
import com.sydara.jtls.util.DatabaseManager;
import com.sydara.jtls.util.MoreItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

public class LawSearchTest extends AppTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list of the search page at position (0 laws, 1 cases). */
	private static ListView page(JTFgal fgal, int position) {
		// Finds the fragment by the tag FragmentPagerAdapter gives it, android:switcher:<pager
		// id>:<position>, and takes the first child of its root as the list; the pager must
		// already have created that page, or the lookup fails on null.
		return (ListView) ((ViewGroup) fgal.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + position).getView()).getChildAt(0);
	}

	private static String title(ListView lv, int row) {
		return ((MoreItem) lv.getAdapter().getItem(row)).getTitle();
	}

	private static ClickableSpan[] hotWords(JTFgal fgal) {
		CharSequence text = ((TextView) fgal.findViewById(R.id.txtQuery)).getText();
		// Returns an empty array while the hot-word text is still plain, so a caller polling for a
		// count sees 0 instead of a cast failure.
		return text instanceof Spannable ? ((Spannable) text).getSpans(0, text.length(), ClickableSpan.class)
				: new ClickableSpan[0];
	}

	@Test
	public void aCategoryOpensItsItemsAndAnItemItsContent() throws Exception {
		JTPczy menu = start(JTPczy.class);
		menu.findViewById(R.id.llScjd).performClick();
		Intent open = shadowOf(menu).getNextStartedActivity();
		assertEquals(DataList.class.getName(), open.getComponent().getClassName());
		DataList list = start(DataList.class, open);
		assertEquals("伤残鉴定", text(list, R.id.main_title));
		final ListView lv = (ListView) list.findViewById(R.id.lvItems);
		// The category holds two rows on the stub server, and the list fills asynchronously, hence
		// the wait.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("伤残等级与赔偿系数", title(lv, 0));
		assertEquals("伤残鉴定的时机", title(lv, 1));

		// Position 1, id 1 and no view select the second row, whose content screen is checked
		// next.
		lv.performItemClick(null, 1, 1);
		final DataContent content = start(DataContent.class, shadowOf(list).getNextStartedActivity());
		waitFor(() -> text(content, R.id.tvTitle).equals("伤残鉴定的时机"));
		assertEquals("伤残鉴定应在治疗终结后进行，过早鉴定结论可能不准确。", text(content, R.id.tvContent));

		// The same menu sends the ask-lawyer entry to JTAskLawyerMain, while the last entry only
		// shows a toast.
		menu.findViewById(R.id.llAskLawyer).performClick();
		assertEquals(JTAskLawyerMain.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.llPcjsq).performClick();
		assertEquals("功能还在完善中...", ShadowToast.getTextOfLatestToast());
	}

	/** Adds n items to the server: category pid, of kind (2 laws), titled prefix 1..n. */
	private void addData(int n, int pid, int kind, String prefix) {
		// Holds the store's lock, as every other access in these tests does; ids run from 901 to
		// 900+n, so 23 rows take 901..923.
		synchronized (server.store) {
			for (int i = 1; i <= n; i++) {
				server.store.data.add(new ApiServer.Data(900 + i, pid, kind, prefix + i, "2020-01-01", ""));
			}
		}
	}

	/** Shows the last row until the list holds n rows, and answers the titles of all of them. */
	private static java.util.Set<String> scrollToEnd(ListView lv, int n) throws Exception {
		// Each poll selects the last row so the list reaches its end and asks for the next page,
		// and it stops once the count is n: for example 20 rows, then 25 after a second page of 5.
		waitFor(() -> {
			lv.setSelection(lv.getCount() - 1);
			return lv.getCount() == n;
		});
		// A set, so a row loaded twice shows up as a size below n.
		java.util.Set<String> titles = new java.util.HashSet<String>();
		for (int i = 0; i < n; i++) {
			titles.add(title(lv, i));
		}
		return titles;
	}

	@Test
	public void aLongCategoryLoadsItsNextPageAtItsEnd() throws Exception {
		JTPczy menu = start(JTPczy.class);
		menu.findViewById(R.id.llScjd).performClick();
		Intent open = shadowOf(menu).getNextStartedActivity();
		// Puts 23 rows under the menu's category, whose id comes from the pid extra, beside the 2
		// it already holds: 25 in all, more than one page of 20.
		addData(23, open.getIntExtra("pid", 0), 0, "条目");
		final ListView lv = (ListView) start(DataList.class, open).findViewById(R.id.lvItems);
		waitFor(() -> lv.getCount() == 20);
		java.util.Set<String> titles = scrollToEnd(lv, 25);
		assertTrue(titles.contains("伤残鉴定的时机") && titles.contains("条目23") && titles.size() == 25);
	}

	@Test
	public void aKeywordSearchFillsBothTabsWithTheirCounts() throws Exception {
		final JTFgal fgal = start(JTFgal.class);
		// An empty keyword is refused with a toast before any request is made.
		fgal.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		((EditText) fgal.findViewById(R.id.etKeys)).setText("劳动合同");
		fgal.findViewById(R.id.btnSearch).performClick();
		// Both tab labels carry their result counts, and the pages fill only after the search
		// returns.
		waitFor(() -> text(fgal, R.id.tvFg).equals("法规(2)") && text(fgal, R.id.tvAl).equals("案例(2)"));
		assertEquals("中华人民共和国劳动合同法 第八十二条", title(page(fgal, 0), 0));
		assertEquals("劳动合同期满不续签补偿案", title(page(fgal, 1), 0));

		page(fgal, 1).performItemClick(null, 1, 1);
		Intent open = shadowOf(fgal).getNextStartedActivity();
		assertEquals(DataContent.class.getName(), open.getComponent().getClassName());
		// The second case row carries id 41 on the stub server, and that id is passed on in the id
		// extra.
		assertEquals(41, open.getIntExtra("id", 0));
	}

	@Test
	public void theIndexOpensTheCaseTabAndARestoredScreenSearches() throws Exception {
		// The index extra 1 selects the case tab at startup, as the pager's item and the visible
		// active marker show.
		ActivityController<JTFgal> c = Robolectric.buildActivity(JTFgal.class, new Intent().putExtra("index", 1)).setup();
		try {
			JTFgal first = c.get();
			assertEquals(1, ((ViewPager) first.findViewById(R.id.mViewPager)).getCurrentItem());
			assertEquals(View.VISIBLE, first.findViewById(R.id.llAlActive).getVisibility());
			assertEquals(View.INVISIBLE, first.findViewById(R.id.llFgActive).getVisibility());

			// After recreate, the fragment manager restores the pager's fragments, and the search
			// must still reach them.
			final JTFgal fgal = c.recreate().get();
			((EditText) fgal.findViewById(R.id.etKeys)).setText("劳动合同");
			fgal.findViewById(R.id.btnSearch).performClick();
			waitFor(() -> text(fgal, R.id.tvFg).equals("法规(2)") && text(fgal, R.id.tvAl).equals("案例(2)"));
		} finally {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void aSearchTabLoadsItsNextPageAtItsEnd() throws Exception {
		// 25 law rows (kind 2) whose titles contain the keyword, plus the 2 matching rows already
		// stored, give 27 hits, with 20 on the first page.
		addData(25, 0, 2, "劳动合同法规");
		final JTFgal fgal = start(JTFgal.class);
		((EditText) fgal.findViewById(R.id.etKeys)).setText("劳动合同");
		fgal.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> text(fgal, R.id.tvFg).equals("法规(27)") && page(fgal, 0).getCount() == 20);
		// All 27 distinct titles arrive once scrolling reaches the end, so the next page held
		// exactly the remaining 7.
		assertEquals(27, scrollToEnd(page(fgal, 0), 27).size());
	}

	@Test
	public void aTappedHotWordRunsTheSearch() throws Exception {
		start(JTMainTab.class);
		// Starting the main tab loads the server's constants into JTMainTab.constList, and the
		// sizes matching means they are all in.
		waitFor(() -> JTMainTab.constList.size() == server.store.consts.size());
		final JTFgal fgal = start(JTFgal.class);
		ClickableSpan[] words = hotWords(fgal);
		assertEquals(3, words.length);
		// Tapping the second of the three spans fills the keyword box and starts the search
		// without the search button.
		words[1].onClick(fgal.findViewById(R.id.txtQuery));
		assertEquals("离婚", text(fgal, R.id.etKeys));
		waitFor(() -> text(fgal, R.id.tvFg).equals("法规(1)") && text(fgal, R.id.tvAl).equals("案例(1)"));
		assertEquals("离婚后房屋分割纠纷案", title(page(fgal, 1), 0));
	}

	@Test
	public void withoutTheLoadedConstantsHotWordsComeFromTheServerThenHistory() throws Exception {
		final JTFgal fgal = start(JTFgal.class);
		// Without loaded constants, the words come from the server and are also stored in history,
		// newline-joined in server order.
		waitFor(() -> hotWords(fgal).length == 3
				&& new DatabaseManager(app()).getHistoryDataXml(111502, 5000).equals("劳动合同\n离婚\n交通事故"));

		// With the server down, a new screen still shows three words, taken from what was stored.
		server.stop();
		final JTFgal offline = start(JTFgal.class);
		waitFor(() -> hotWords(offline).length == 3);
	}
}
