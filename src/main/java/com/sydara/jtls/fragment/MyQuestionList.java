/*
 * Each reload fetches page 1 on a new thread and passes the ResultData to a main-thread Handler.
 * If the fragment is still added and the load succeeded, the adapter gets the rows with this
 * fragment as PageLoader. tvEmpty then shows when there are no rows, and onCount reports the
 * total. Subclasses change only load and onCount, and remark is shared with QuestionSearch.
 */
package com.sydara.jtls.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;
import com.sydara.jtls.activitys.QuestionDetail;
import com.sydara.jtls.util.DataItem;
import com.sydara.jtls.util.QuestionSystem;
import com.sydara.jtls.util.RefreshListener;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.wradapter.DataItemAdapter;

/**
 * The logged-in user's questions (newest first, page by page as it is scrolled); the total goes to
 * the activity, a RefreshListener. A tap opens the question with its answers. The list reloads
 * whenever its page is shown; JTAskLawyerMain may still call one of a screen that has closed, and
 * that one loads nothing.
 */
public class MyQuestionList extends Fragment implements DataItemAdapter.PageLoader {
	protected static final int PAGE_SIZE = 20;

	private MyApp appState;
	private DataItemAdapter adapter;
	private ListView lvItems;
	private TextView tvEmpty;

	public ResultData load(int page) {
		// appState is set in onCreateView, so load needs that to have run.
		return new QuestionSystem().getMyQuestionList(appState.getPNo(), page, PAGE_SIZE);
	}

	protected void onCount(RefreshListener listener, int count) {
		listener.onMyQuestionChange(count);
	}

	/** A row's remark: answer count and time. */
	public static String remark(DataItem item) {
		// Example: 3 answers give "3个回答", then a full-width space and the time.
		return item.getCount() + "个回答　" + item.getTime();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appState = (MyApp) getActivity().getApplicationContext();
		View v = inflater.inflate(R.layout.question_list, container, false);
		tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
		lvItems = (ListView) v.findViewById(R.id.lvItems);
		adapter = new DataItemAdapter(getActivity()) {
			protected String remark(DataItem item) {
				return MyQuestionList.remark(item);
			}
		};
		lvItems.setAdapter(adapter);
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				QuestionDetail.open(getActivity(), adapter.getDataItem(pos).getId());
			}
		});
		// The first load comes with the view.
		reLoadInThread();
		return v;
	}

	/** Back to the top of the list, then loads it again. */
	public void reLoad() {
		// Needs the view; setSelection(0) scrolls to the first row.
		lvItems.setSelection(0);
		reLoadInThread();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager may set the hint before the fragment is resumed, and onCreateView makes the
		// first load in that case. So only a resumed fragment reloads here.
		if (isVisibleToUser && isResumed()) {
			reLoadInThread();
		}
	}

	public void reLoadInThread() {
		if (!isAdded()) {
			return;
		}
		new Thread() {
			public void run() {
				handler.obtainMessage(0, load(1)).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The fragment may have been removed while the thread ran, and getActivity would then
			// be null.
			if (!isAdded()) {
				return;
			}
			ResultData rd = (ResultData) msg.obj;
			// A failed load keeps the rows and the empty state already shown.
			if (!rd.isSucc()) {
				Toast.makeText(getActivity(), getText(R.string.network_error), Toast.LENGTH_SHORT).show();
				return;
			}
			adapter.setItems(rd, MyQuestionList.this);
			tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			onCount((RefreshListener) getActivity(), rd.getTotalCount());
		}
	};
}
