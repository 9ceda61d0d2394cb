/*
 * Lists the logged-in user's comments, with the comment text as the remark. A tap opens the
 * commented item by its DataID rather than by the comment's own id; title and paging follow
 * ItemList.
 */
package com.sydara.jtls.activitys;

import com.sydara.jtls.R;
import com.sydara.jtls.util.DataItem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.UserSystem;

/**
 * The logged-in user's comments under the titles of the items commented on; an item opens that
 * item's content.
 */
public class MyCommentList extends ItemList {

	@Override
	public ResultData load(int page) {
		return new UserSystem().getCommentList(appState.getPNo(), page, PAGE_SIZE);
	}

	@Override
	protected CharSequence title() {
		return getText(R.string.title_my_comment);
	}

	@Override
	protected String remark(DataItem item) {
		return item.getContent();
	}

	@Override
	protected void open(DataItem item) {
		DataContent.open(this, item.getDataID(), 0);
	}
}
