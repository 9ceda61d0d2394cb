/*
 * Lists push messages for a pno through UserSystem.getPushList under a fixed title, paged by
 * ItemList. A tap on a type-3 item opens QuestionDetail. Any other item opens DataContent, and
 * does nothing when its DataID is 0 or less.
 */
package com.sydara.jtls.activitys;

import com.sydara.jtls.R;
import com.sydara.jtls.util.DataItem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.UserSystem;

/**
 * The logged-in user's push messages, unread ones marked. An item opens as JTMainTab opens a
 * push: OpenType 3 the question DataID, otherwise the content DataID when there is one.
 */
public class PushList extends ItemList {

	@Override
	public ResultData load(int page) {
		// the pno extra of a push that opened this screen, else the logged-in user's
		int pno = bundle.getInt("pno");
		// Example: with no pno extra, getInt gives 0 and the logged-in pno is used instead.
		return new UserSystem().getPushList(pno > 0 ? pno : appState.getPNo(), page, PAGE_SIZE);
	}

	@Override
	protected CharSequence title() {
		return getText(R.string.title_menu_set_push);
	}

	@Override
	protected void open(DataItem item) {
		if (item.getType() == 3) {
			QuestionDetail.open(this, item.getDataID());
		} else if (item.getDataID() > 0) {
			DataContent.open(this, item.getDataID(), 0);
		}
	}
}
