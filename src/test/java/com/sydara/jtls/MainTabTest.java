/*
 * Checks the bottom bar of JTMainTab: three tabs hosted as local activities with home first, where
 * a click on either a tab's layout or its button switches the hosted activity, the selected button
 * and the label color.
 */
package com.sydara.jtls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sydara.jtls.activitys.JTAskLawyerMain;

import org.junit.Test;

public class MainTabTest extends AppTest {

	@Test
	public void startsOnHomeAndTheBottomBarSwitchesTabs() {
		JTMainTab main = start(JTMainTab.class);
		assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof JTHome);
		assertTrue(main.findViewById(R.id.btnTabHome).isSelected());

		main.findViewById(R.id.llTabAsk).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof JTAskLawyerMain);
		assertTrue(main.findViewById(R.id.btnTabAsk).isSelected());
		assertFalse(main.findViewById(R.id.btnTabHome).isSelected());
		int mainColor = main.getResources().getColor(R.color.jt_main_color);
		assertEquals(mainColor, ((TextView) main.findViewById(R.id.tvTabAsk)).getCurrentTextColor());

		main.findViewById(R.id.btnTabUserCenter).performClick();
		// Set is the app's own class in this package, not java.util.Set, which is not imported.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Set);
		assertTrue(main.findViewById(R.id.btnTabUserCenter).isSelected());
		assertEquals(mainColor, ((TextView) main.findViewById(R.id.tvTabUserCenter)).getCurrentTextColor());
		// Only the current tab's label keeps the main color; the label of the previous tab changes
		// back.
		assertTrue(((TextView) main.findViewById(R.id.tvTabAsk)).getCurrentTextColor() != mainColor);
	}
}
