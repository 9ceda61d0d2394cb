/*
 * A three-page question screen: a form for asking (AddQuestion), the user's own questions and all
 * questions, shown in a ViewPager under custom tab headers. selectTab keeps the pager page, the
 * highlighted header and the soft keyboard in step, and the page-change listener calls it again
 * when the user swipes. Extras choose the starting tab, a question to edit, the question type and
 * whether the back control shows. The pages report back through RefreshListener to update tab
 * counts and to switch tabs after posting, and a broadcast reloads both lists. Page references are
 * static and set in instantiateItem, so they point at the pages the pager currently holds.
 */
package com.sydara.jtls.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydara.jtls.BaseFragmentActivity;
import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;
import com.sydara.jtls.fragment.AddQuestion;
import com.sydara.jtls.fragment.AllQuestionList;
import com.sydara.jtls.fragment.MyQuestionList;
import com.sydara.jtls.util.RefreshListener;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.Util;

public class JTAskLawyerMain extends BaseFragmentActivity implements RefreshListener  {
	private ViewPager mViewPager;

	private Button btnBack;
	private Button btnSearch;
	private LinearLayout llBack;
	private LinearLayout llSearch;
	private LinearLayout llAsk;
	private LinearLayout llAskActive;
	private LinearLayout llAll;
	private LinearLayout llAllActive;
	private LinearLayout llMy;
	private LinearLayout llMyActive;
	private TextView tvAsk;
	private TextView main_title;
	private TextView tvMy;
	private TextView tvAll;

	private int currentIndicatorLeft = 0;

	private TabFragmentPagerAdapter mAdapter;
	/**
	 * Static, so these hold the pages last made or restored by a pager, possibly by an earlier
	 * instance of this screen. Each is null until its page is created.
	 */
	private static AddQuestion mPostQuestion = null;
	private static MyQuestionList mMyQuestionList = null;
	private static AllQuestionList mAllQuestionList = null;
	private DataReceiver dataReceiver;

	private Intent intent;
	private Bundle bundle;
	private final int RC_Ask = 2;
	private int mCurrentSelected = 0;
	private int mQuestionTypeID = 0;
	private String mQuestionTypeName = "";
	private MyApp appState;
	/**
	 * A positive value is the number of a question to open in the ask form for editing; 0 means a
	 * new question.
	 */
	private int mEditQuestionPNo = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.jt_ask_lawyer_main);

		btnBack = (Button) findViewById(R.id.back);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		llAsk = (LinearLayout) findViewById(R.id.llAsk);
		llAskActive = (LinearLayout) findViewById(R.id.llAskActive);
		llAll = (LinearLayout) findViewById(R.id.llAll);
		llAllActive = (LinearLayout) findViewById(R.id.llAllActive);
		llMy = (LinearLayout) findViewById(R.id.llMy);
		llMyActive = (LinearLayout) findViewById(R.id.llMyActive);
		tvAsk = (TextView) findViewById(R.id.tvAsk);
		tvMy = (TextView) findViewById(R.id.tvMy);
		tvAll = (TextView) findViewById(R.id.tvAll);
		main_title = (TextView) findViewById(R.id.main_title);
		appState = ((MyApp) getApplicationContext());
		setMainStatusBarHeight();
		TraceSystem.addTrace(JTAskLawyerMain.this, "");
		intent = getIntent();
		bundle = intent.getExtras();
		if (bundle != null) {
			mCurrentSelected = bundle.getInt("index");// 0咨询，1我的问题，2问题广场
			// getInt gives 0 for a missing key, so without these extras the ask tab opens with no
			// type and nothing to edit.
			mEditQuestionPNo = bundle.getInt("id");
			mQuestionTypeID = bundle.getInt("typeID");
			mQuestionTypeName = bundle.getString("typeName");
			boolean bBack = bundle.getBoolean("showBack");
			// INVISIBLE rather than GONE, so the hidden back control still takes its place in the
			// header.
			llBack.setVisibility(bBack ? View.VISIBLE : View.INVISIBLE);
			if (mQuestionTypeName == null) {
				mQuestionTypeName = "";
			}
			if (mQuestionTypeID == 1) {
				main_title.setText(this.getText(R.string.nszgh_gsts_gszx));
			}
		}

		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BroadcastAction_RefreshQuestionList120");
		// Registered here and released in onDestroy, so it receives broadcasts for as long as this
		// screen exists.
		registerReceiver(dataReceiver, filter);

		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		// With three pages, a limit of 2 keeps every page alive whichever one is showing, so the
		// static page references stay on live fragments.
		mViewPager.setOffscreenPageLimit(2);
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

		setListener();
		// A positive id opens that question in the ask tab for editing; getItem loads it into the
		// form when the pager builds that page.
		if (mEditQuestionPNo > 0) {
			selectTab(0);
		}

		llBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		llSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSearch();
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSearch();
			}
		});
		llSearch.setOnTouchListener(new View.OnTouchListener() {
			// Mirrors the press on the surrounding layout onto the search button's look; returning
			// false lets the layout's click listener still open the search.
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnSearch.setSelected(true);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnSearch.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					btnSearch.setSelected(false);
				}
				return false;
			}
		});

		llAsk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTab(0);
			}
		});
		llMy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTab(1);
			}
		});

		llAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTab(2);
			}
		});

		// Index 0 is already the pager's first page, so only the other tabs need selecting; when
		// both an edit id and an index are given, this later call decides the tab.
		if (mCurrentSelected > 0) {
			selectTab(mCurrentSelected);
		}
	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				Util.hideSoftInput(JTAskLawyerMain.this);
				// The all-questions list reloads each time its page is shown.
				if (position == 2) {
					if (mAllQuestionList != null) {
						mAllQuestionList.RefreshList();
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void close() {
		finish();
		JTAskLawyerMain.this.overridePendingTransition(0, R.anim.left2right);
	}

	/**
	 * setCurrentItem fires onPageSelected when the page changes, which calls this again with the
	 * same index; that second call does not change the page, so it ends there. Indexes other than
	 * 0 to 2 move the pager but leave the headers unchanged.
	 */
	private void selectTab(int indexNo) {
		mViewPager.setCurrentItem(indexNo);
		Util.hideSoftInput(JTAskLawyerMain.this);

		switch (indexNo) {
		case 0:
			llAskActive.setVisibility(View.VISIBLE);
			llMyActive.setVisibility(View.INVISIBLE);
			llAllActive.setVisibility(View.INVISIBLE);
			llAskActive.requestFocus();
			tvAsk.setTextColor(getResources().getColor(R.color.jt_main_color));
			tvMy.setTextColor(getResources().getColor(R.color.jt_tab_text));
			tvAll.setTextColor(getResources().getColor(R.color.jt_tab_text));
			break;
		case 1:
			llAskActive.setVisibility(View.INVISIBLE);
			llMyActive.setVisibility(View.VISIBLE);
			llAllActive.setVisibility(View.INVISIBLE);
			llMyActive.requestFocus();
			tvAsk.setTextColor(getResources().getColor(R.color.jt_tab_text));
			tvMy.setTextColor(getResources().getColor(R.color.jt_main_color));
			tvAll.setTextColor(getResources().getColor(R.color.jt_tab_text));
			break;
		case 2:
			llAskActive.setVisibility(View.INVISIBLE);
			llMyActive.setVisibility(View.INVISIBLE);
			llAllActive.setVisibility(View.VISIBLE);
			llAllActive.requestFocus();
			tvAsk.setTextColor(getResources().getColor(R.color.jt_tab_text));
			tvMy.setTextColor(getResources().getColor(R.color.jt_tab_text));
			tvAll.setTextColor(getResources().getColor(R.color.jt_main_color));
			break;
		}

	}

	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft = null;
			switch (position) {
			case 0:
				mPostQuestion = new AddQuestion();
				mPostQuestion.setQuestionTypeID(mQuestionTypeID);
				if (mEditQuestionPNo > 0) {
					mPostQuestion.loadQuestion(mEditQuestionPNo);
				}
				ft = mPostQuestion;
				break;
			case 1:
				mMyQuestionList = new MyQuestionList();
				ft = mMyQuestionList;
				break;
			default:
				mAllQuestionList = new AllQuestionList();
				ft = mAllQuestionList;
				break;
			}
			return ft;
		}

		/**
		 * Pages restored with the screen don't pass through getItem, so the references are taken
		 * here, where both new and restored pages come.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment ft = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				mPostQuestion = (AddQuestion) ft;
			} else if (position == 1) {
				mMyQuestionList = (MyQuestionList) ft;
			} else {
				mAllQuestionList = (AllQuestionList) ft;
			}
			return ft;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the ask form's draft before the screen closes; other keys go straight to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (mPostQuestion != null) {
				mPostQuestion.saveQuestionCache();
			}
			finish();
			JTAskLawyerMain.this.overridePendingTransition(0,
					R.anim.left2right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Forwards the restart to the ask page when one exists.
		if (mPostQuestion != null) {
			mPostQuestion.onRestart();
		}
	}

	@Override
	public void onMyQuestionChange(int count) {
		// Counts of 100 or more show as "99+"; for example 120 gives "(99+)" and 5 gives "(5)",
		// while the full count is stored in the application state.
		String strNum = count < 100 ? String.valueOf(count) : "99+";
		tvMy.setText(this.getText(R.string.jt_my_question) + "(" + strNum
				+ ")");

		appState.setQuestionCount(count);
	}

	@Override
	public void onPostQuestion(String title, String content) {
		// After a question is posted, the user's own list is shown and reloaded.
		selectTab(1);
		if (mMyQuestionList != null) {
			mMyQuestionList.reLoad();
		}
	}

	private class DataReceiver extends BroadcastReceiver {
		/**
		 * Any matching broadcast switches to the user's own tab whenever that page exists, then
		 * reloads both lists that exist.
		 */
		public void onReceive(Context context, Intent intent) {
			if (mMyQuestionList != null) {
				mCurrentSelected = 1;
				selectTab(mCurrentSelected);
				mMyQuestionList.reLoadInThread();
			}
			if (mAllQuestionList != null) {
				mAllQuestionList.RefreshList();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dataReceiver);
	}

	@Override
	public void onAllQuestionChange(int count) {
		// Uses the same "99+" cut-off as the user's own count but stores nothing in the
		// application state.
		String strNum = count < 100 ? String.valueOf(count) : "99+";
		tvAll.setText(this.getText(R.string.jt_all_question) + "(" + strNum
				+ ")");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openSearch() {
		Intent intent = new Intent(this, QuestionSearch.class);
		startActivity(intent);
		JTAskLawyerMain.this.overridePendingTransition(R.anim.right2left,
				R.anim.hold);
	}
}
