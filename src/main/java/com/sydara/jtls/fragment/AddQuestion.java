package com.sydara.jtls.fragment;

import android.support.v4.app.Fragment;

public class AddQuestion extends Fragment {
	public void setQuestionTypeID(int typeID) {
	}

	public void loadQuestion(int id) {
	}

	public void saveQuestionCache() {
	}

	public void onRestart() {
	}
}
