package com.sydara.jtls.fragment;

import com.sydara.jtls.MyApp;
import com.sydara.jtls.util.QuestionSystem;
import com.sydara.jtls.util.RefreshListener;
import com.sydara.jtls.util.ResultData;

/** Everyone's questions: the same list as MyQuestionList from another source. */
public class AllQuestionList extends MyQuestionList {

	@Override
	protected ResultData load(MyApp appState) {
		return new QuestionSystem().getAllQuestionList(1, PAGE_SIZE);
	}

	@Override
	protected void onCount(RefreshListener listener, int count) {
		listener.onAllQuestionChange(count);
	}

	public void RefreshList() {
		reLoadInThread();
	}
}
