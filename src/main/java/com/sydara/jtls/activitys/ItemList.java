/*
 * Base for paged list screens: subclasses supply load(page) and may override title(), remark() and
 * open(). onCreate reads the extras and builds the adapter and click listener. reload() then
 * fetches page 1 on a thread, and the handler passes the result to the adapter with this activity
 * as its PageLoader. The empty text is shown when no rows came back. Back finishes with the
 * slide-out animation.
 */
package com.sydara.jtls.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;
import com.sydara.jtls.util.DataItem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.Util;
import com.sydara.jtls.wradapter.DataItemAdapter;

/**
 * A screen listing a server list under a title, page by page as it is scrolled. A row shows the
 * item's title and remark(item); a tap opens open(item), by default the item's content.
 */
public abstract class ItemList extends BaseActivity implements DataItemAdapter.PageLoader {
	protected static final int PAGE_SIZE = 20;

	protected MyApp appState;
	/**
	 * Never null after onCreate, so subclasses may read extras from it in load() and title()
	 * without checking.
	 */
	protected Bundle bundle;
	private DataItemAdapter adapter;
	private TextView tvEmpty;

	protected String remark(DataItem item) {
		return item.getTime();
	}

	protected void open(DataItem item) {
		DataContent.open(this, item.getId(), 0);
	}

	/** The title: the mainTitle extra. */
	protected CharSequence title() {
		return bundle.getString("mainTitle");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_list);
		setMainStatusBarHeight();
		TraceSystem.addTrace(this, "");
		appState = (MyApp) getApplicationContext();
		bundle = getIntent().getExtras();
		// Without extras, an empty Bundle makes getInt give 0 and getString give null instead of
		// failing. This must happen before title() and reload(), which both read bundle.
		if (bundle == null) {
			bundle = new Bundle();
		}
		((TextView) findViewById(R.id.main_title)).setText(title());
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		Util.setBackButtons(this);
		ListView lv = (ListView) findViewById(R.id.lvItems);
		adapter = new DataItemAdapter(this) {
			// Forwards the adapter's remark to this activity's remark so that a subclass override
			// reaches every row.
			protected String remark(DataItem item) {
				return ItemList.this.remark(item);
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				open(adapter.getDataItem(pos));
			}
		});
		reload();
	}

	protected void reload() {
		new Thread() {
			public void run() {
				// load runs on this worker thread, so a subclass's load may block on the network.
				handler.obtainMessage(0, load(1)).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ResultData rd = (ResultData) msg.obj;
			// A failed load keeps the current rows and empty text.
			if (!rd.isSucc()) {
				Toast.makeText(ItemList.this, getText(R.string.network_error), Toast.LENGTH_SHORT).show();
				return;
			}
			adapter.setItems(rd, ItemList.this);
			// Checked after setItems, so the empty text appears only when the adapter holds no
			// rows.
			tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	};

	protected void close() {
		finish();
		overridePendingTransition(0, R.anim.left2right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled, so a held key does not close twice; other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
