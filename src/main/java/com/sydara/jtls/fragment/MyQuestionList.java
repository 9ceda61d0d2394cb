package com.sydara.jtls.fragment;

import android.support.v4.app.Fragment;

public class MyQuestionList extends Fragment {
	public void reLoad() {
	}

	public void reLoadInThread() {
	}
}
