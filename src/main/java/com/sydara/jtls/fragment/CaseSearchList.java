package com.sydara.jtls.fragment;

import android.support.v4.app.Fragment;

public class CaseSearchList extends Fragment {
	public void search(String keys) {
	}
}
