package com.sydara.jtls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sydara.jtls.activitys.DataContent;
import com.sydara.jtls.activitys.JTAskLawyerMain;
import com.sydara.jtls.activitys.JTFgal;
import com.sydara.jtls.activitys.JTPczy;
import com.sydara.jtls.tool.BitmapManager;
import com.sydara.jtls.util.DatabaseManager;

import java.io.File;

import org.junit.Test;

import stubserver.ApiServer;

public class HomeTest extends AppTest {

	/** Pages of the banner that show an image from the server (320 px wide; the loading image is 720). */
	private static int served(ViewFlipper vf) {
		int n = 0;
		for (int i = 0; i < vf.getChildCount(); i++) {
			if (((BitmapDrawable) ((ImageView) vf.getChildAt(i)).getDrawable()).getBitmap().getWidth() == 320) {
				n++;
			}
		}
		return n;
	}

	/** The banner's one visible page, or -1 when not exactly one is visible. */
	private static int shown(ViewFlipper vf) {
		int shown = -1;
		for (int i = 0; i < vf.getChildCount(); i++) {
			if (vf.getChildAt(i).getVisibility() == View.VISIBLE) {
				// A second visible page sets -2, which the return turns into -1: pages 0 and 2
				// visible give -1, and only page 1 visible gives 1.
				shown = shown == -1 ? i : -2;
			}
		}
		return shown < 0 ? -1 : shown;
	}

	private static int dots(JTHome home) {
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.point_layout);
		int n = 0;
		for (int i = 0; i < dots.getChildCount(); i++) {
			n += dots.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	/** A finger down at fromX, moved to toX and lifted within 20 ms: a fling, or a tap when they are equal. */
	private static void touch(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t, so they form one gesture: a 200 px move in 20 ms
		// for 300 to 100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerShowsTheServersHotPointsAndFetchesEachImageOnce() throws Exception {
		JTMainTab main = start(JTMainTab.class);
		JTHome home = (JTHome) main.getLocalActivityManager().getCurrentActivity();
		final ViewFlipper vf = (ViewFlipper) home.findViewById(R.id.vfTop);
		waitFor(() -> served(vf) == 3);
		assertEquals(3, vf.getChildCount());
		assertEquals(3, dots(home));
		// The downloaded list is written to history, read back here with the same arguments the
		// other tests save under.
		assertTrue(new DatabaseManager(app()).getHistoryDataXml(0, 6000).contains("hot_3.png"));

		File[] cached = new File[3];
		for (int i = 0; i < 3; i++) {
			cached[i] = new File(BitmapManager.getCacheFolder() + "hot_" + (i + 1) + ".png");
			// Each cached file is stamped with time 1000; if the second start rewrote one, its
			// time would change, so the check at the end shows each image was fetched once.
			assertTrue(cached[i].setLastModified(1000));
		}
		synchronized (server.store) {
			server.store.hots.add(new ApiServer.Hot(4, "新热点", "hot_4.png", "2024-05-04", "正文"));
		}
		// setHotPoint(null) drops the list the app holds, so the second start has to ask the
		// server, which now has a fourth item.
		app().setHotPoint(null);
		// No saved list: the second start binds once, from the download, as a start whose history is read first does.
		new DatabaseManager(app()).saveHistory(0, 6000, "", 0);
		final ViewFlipper vf2 = (ViewFlipper) start(JTHome.class).findViewById(R.id.vfTop);
		waitFor(() -> vf2.getChildCount() == 4 && served(vf2) == 4);
		for (File f : cached) {
			assertEquals(1000, f.lastModified());
		}
	}

	@Test
	public void aColdStartWithoutTheServerShowsTheSavedHotPoints() throws Exception {
		new DatabaseManager(app()).saveHistory(0, 6000, "<Result Succ=\"1\"><Item ID=\"1\" Title=\"a\" ImageFile=\"hot_1.png\"/>"
				+ "<Item ID=\"2\" Title=\"b\" ImageFile=\"hot_2.png\"/></Result>", 1);
		// With the server gone only history can supply items and no image is served, so served
		// stays 0 while two pages and two dots appear.
		server.stop();
		final JTHome home = start(JTHome.class);
		final ViewFlipper vf = (ViewFlipper) home.findViewById(R.id.vfTop);
		waitFor(() -> vf.getChildCount() == 2);
		assertEquals(2, dots(home));
		assertEquals(0, served(vf));
	}

	@Test
	public void flingMovesTheBannerAndATapOpensTheShownItem() throws Exception {
		JTHome home = start(JTHome.class);
		final ViewFlipper vf = (ViewFlipper) home.findViewById(R.id.vfTop);
		waitFor(() -> vf.getChildCount() == 3);
		View top = home.findViewById(R.id.rlTop);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.point_layout);
		assertEquals(0, shown(vf));

		// A leftward fling moves to the next page and enables only that page's dot.
		touch(top, 300, 100);
		assertEquals(1, shown(vf));
		assertTrue(dots.getChildAt(1).isEnabled() && !dots.getChildAt(0).isEnabled());
		// Two rightward flings from page 1 go to page 0 and then wrap round to the last page, 2.
		touch(top, 100, 300);
		touch(top, 100, 300);
		assertEquals(2, shown(vf));
		assertTrue(dots.getChildAt(2).isEnabled());

		// Equal x is a tap, which opens DataContent for the shown page's item, here id 3, with
		// dataType 2001.
		touch(top, 200, 200);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(DataContent.class.getName(), open.getComponent().getClassName());
		assertEquals(3, open.getIntExtra("id", 0));
		assertEquals(2001, open.getIntExtra("dataType", 0));

		final DataContent content = start(DataContent.class, open);
		waitFor(() -> ((TextView) content.findViewById(R.id.tvTitle)).getText().toString().equals("律师在线答疑"));
		assertEquals("2024-05-03", ((TextView) content.findViewById(R.id.tvTime)).getText().toString());
		assertTrue(((TextView) content.findViewById(R.id.tvContent)).getText().toString().startsWith("每周三晚律师在线"));
	}

	@Test
	public void aBannerReloadedAfterAFlingStartsAgainAtItsFirstItem() throws Exception {
		new DatabaseManager(app()).saveHistory(0, 6000, "<Result Succ=\"1\"><Item ID=\"1\" Title=\"a\" ImageFile=\"hot_1.png\"/>"
				+ "<Item ID=\"2\" Title=\"b\" ImageFile=\"hot_2.png\"/></Result>", 1);
		JTHome home;
		final ViewFlipper vf;
		// Holding the store keeps the server from answering, so the banner first shows the two
		// saved items and the fling lands on page 1 before the fresh list arrives.
		synchronized (server.store) {
			home = start(JTHome.class);
			vf = (ViewFlipper) home.findViewById(R.id.vfTop);
			waitFor(() -> vf.getChildCount() == 2);
			touch(home.findViewById(R.id.rlTop), 300, 100);
			assertEquals(1, shown(vf));
		}
		// The server's three items rebuild the banner, which starts again at page 0, so the tap
		// opens item 1.
		waitFor(() -> vf.getChildCount() == 3);
		assertEquals(0, shown(vf));
		touch(home.findViewById(R.id.rlTop), 200, 200);
		assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("id", 0));
	}

	@Test
	public void askCountAndShortcuts() throws Exception {
		app().setQuestionCount(0);
		JTMainTab main = start(JTMainTab.class);
		TextView count = (TextView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.tvAskCount);
		// With a count of 0 the generic text shows; after 12 is set, leaving the home tab and
		// returning redraws the text with the number.
		assertEquals("专业律师在线解答您的问题", count.getText().toString());
		app().setQuestionCount(12);
		main.findViewById(R.id.llTabAsk).performClick();
		main.findViewById(R.id.btnTabHome).performClick();
		assertEquals("已有12人咨询", count.getText().toString());

		JTHome home = start(JTHome.class);
		home.findViewById(R.id.rlAsk).performClick();
		assertEquals(JTAskLawyerMain.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btnPczy).performClick();
		assertEquals(JTPczy.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.rlFgal).performClick();
		assertEquals(JTFgal.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBannerHoldsAtMostFiveHotPoints() throws Exception {
		synchronized (server.store) {
			for (int id = 4; id <= 6; id++) {
				server.store.hots.add(new ApiServer.Hot(id, "热点" + id, "hot_" + id + ".png", "2024-05-04", ""));
			}
		}
		JTHome home = start(JTHome.class);
		final ViewFlipper vf = (ViewFlipper) home.findViewById(R.id.vfTop);
		waitFor(() -> vf.getChildCount() > 0);
		assertEquals(5, vf.getChildCount());
		assertEquals(5, dots(home));
	}
}
