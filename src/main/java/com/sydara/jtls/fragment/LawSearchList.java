package com.sydara.jtls.fragment;

import android.support.v4.app.Fragment;

public class LawSearchList extends Fragment {
	public void search(String keys) {
	}
}
