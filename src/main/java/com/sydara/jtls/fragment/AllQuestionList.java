package com.sydara.jtls.fragment;

import android.support.v4.app.Fragment;

public class AllQuestionList extends Fragment {
	public void RefreshList() {
	}
}
