/*
 * Lists the items of the category in the pid extra, PAGE_SIZE per page, with each item's time as
 * the remark unless ShowTime is false; title, tapping and paging come from ItemList.
 */
package com.sydara.jtls.activitys;

import com.sydara.jtls.util.DataItem;
import com.sydara.jtls.util.DataItemSystem;
import com.sydara.jtls.util.ResultData;

/**
 * The items of one category: extras pid, mainTitle, and ShowTime (false hides the dates).
 */
public class DataList extends ItemList {

	@Override
	public ResultData load(int page) {
		return new DataItemSystem().getDataList(bundle.getInt("pid"), page, PAGE_SIZE);
	}

	@Override
	protected String remark(DataItem item) {
		return bundle.getBoolean("ShowTime", true) ? item.getTime() : "";
	}
}
