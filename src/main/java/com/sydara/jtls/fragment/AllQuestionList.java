/*
 * Reuses MyQuestionList's view and handler, changing only load's source and the listener method
 * that gets the total. RefreshList reloads page 1 and does nothing while the fragment is not
 * added.
 */
package com.sydara.jtls.fragment;

import com.sydara.jtls.util.QuestionSystem;
import com.sydara.jtls.util.RefreshListener;
import com.sydara.jtls.util.ResultData;

/** Everyone's questions: the same list as MyQuestionList from another source. */
public class AllQuestionList extends MyQuestionList {

	@Override
	public ResultData load(int page) {
		return new QuestionSystem().getAllQuestionList(page, PAGE_SIZE);
	}

	@Override
	protected void onCount(RefreshListener listener, int count) {
		listener.onAllQuestionChange(count);
	}

	public void RefreshList() {
		reLoadInThread();
	}
}
