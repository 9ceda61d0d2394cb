/*
 * Searches questions by keyword. onCreate inserts a search bar into the list's parent layout. The
 * bar's button stores the trimmed text in keys, hides the keyboard and calls reload. load sends
 * keys with the page and PAGE_SIZE to the server. Rows reuse MyQuestionList's remark, and a tap
 * opens QuestionDetail.
 */
package com.sydara.jtls.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sydara.jtls.R;
import com.sydara.jtls.fragment.MyQuestionList;
import com.sydara.jtls.util.DataItem;
import com.sydara.jtls.util.QuestionSystem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.Util;

/**
 * The questions whose title or text holds the keyword typed above the list (none typed: all).
 */
public class QuestionSearch extends ItemList {
	private EditText etKeys;
	/**
	 * Empty until the first search, so any load before it sends an empty keyword.
	 */
	private String keys = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View bar = getLayoutInflater().inflate(R.layout.question_search_bar, null);
		((ViewGroup) findViewById(R.id.lvItems).getParent()).addView(bar, 1);
		etKeys = (EditText) bar.findViewById(R.id.etKeys);
		bar.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed, so a keyword made only of spaces counts as none.
				keys = etKeys.getText().toString().trim();
				Util.hideSoftInput(QuestionSearch.this);
				reload();
			}
		});
	}

	@Override
	protected CharSequence title() {
		return "搜索问题";
	}

	@Override
	public ResultData load(int page) {
		return new QuestionSystem().searchQuestion(keys, page, PAGE_SIZE);
	}

	@Override
	protected String remark(DataItem item) {
		return MyQuestionList.remark(item);
	}

	@Override
	protected void open(DataItem item) {
		QuestionDetail.open(this, item.getId());
	}
}
