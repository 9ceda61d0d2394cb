/*
 * search stores the keywords and loads page 1 of type() on a new thread, then hands the result to
 * a main-thread Handler. If the fragment still has an activity and the load succeeded, the handler
 * gives the rows to the adapter with this fragment as PageLoader. It then reports type() and the
 * total. The list is built in code, and a tap opens DataContent.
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
import android.widget.Toast;

import com.sydara.jtls.R;
import com.sydara.jtls.activitys.DataContent;
import com.sydara.jtls.listener.RefreshCountListener;
import com.sydara.jtls.util.DataItemSystem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.wradapter.DataItemAdapter;

/**
 * The laws matching a search, page by page as it is scrolled; the total goes to the activity's
 * RefreshCountListener.
 */
public class LawSearchList extends Fragment implements DataItemAdapter.PageLoader {
	private DataItemAdapter adapter;
	/**
	 * Stays null until search is first called.
	 */
	private String keys;

	/** The search type, also the count's type: 2 laws, 1 cases. */
	protected int type() {
		return 2;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView lv = new ListView(getActivity());
		// An id lets the list keep its state, which the pager's saved state of a hidden page needs.
		lv.setId(R.id.lvItems);
		lv.setBackgroundResource(R.color.white);
		adapter = new DataItemAdapter(getActivity());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				DataContent.open(getActivity(), adapter.getDataItem(pos).getId(), 0);
			}
		});
		return lv;
	}

	public ResultData load(int page) {
		// Always 20 rows a page, with the keywords of the latest search.
		return new DataItemSystem().searchData(type(), keys, page, 20);
	}

	public void search(String keys) {
		this.keys = keys;
		new Thread() {
			public void run() {
				handler.obtainMessage(0, load(1)).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ResultData rd = (ResultData) msg.obj;
			// The fragment was detached while loading, so the result is dropped.
			if (getActivity() == null) {
				return;
			}
			// A failed search keeps the rows already shown.
			if (!rd.isSucc()) {
				Toast.makeText(getActivity(), getText(R.string.network_error), Toast.LENGTH_SHORT).show();
				return;
			}
			adapter.setItems(rd, LawSearchList.this);
			((RefreshCountListener) getActivity()).onCountChange(type(), rd.getTotalCount());
		}
	};
}
