/*
 * Lists the favourites of the logged-in pno through UserSystem.getFavoriteList, under a fixed
 * title rather than the mainTitle extra; rows, taps and paging follow ItemList.
 */
package com.sydara.jtls.activitys;

import com.sydara.jtls.R;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.UserSystem;

/**
 * The logged-in user's favourites; an item opens its content.
 */
public class Favorite extends ItemList {

	@Override
	public ResultData load(int page) {
		return new UserSystem().getFavoriteList(appState.getPNo(), page, PAGE_SIZE);
	}

	@Override
	protected CharSequence title() {
		return getText(R.string.title_menu_set_favorite);
	}
}
