/*
 * Lists a user's or device's advice with replies and lets the user send more. onCreate builds a
 * DataItemAdapter whose rows show time and content as the title, and the first reply or a no-reply
 * note as the remark; this activity is handed to setItems as the PageLoader whose load(page)
 * fetches pages. Network calls run on plain threads and report to the handler. The handler fills
 * the adapter, clears the box and reloads page 1 after a send, or shows a network-error toast.
 * pno() is evaluated on every call, so an intent pno always takes precedence.
 */
package com.sydara.jtls.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;
import com.sydara.jtls.util.AdviceSystem;
import com.sydara.jtls.util.DataItem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.Util;
import com.sydara.jtls.wradapter.DataItemAdapter;

/**
 * The advice of the logged-in user, or of this device when logged out (as Set counts it), each
 * with its reply, page by page as it is scrolled, and a box to send new advice. A push that opens
 * it gives its user's pno.
 */
public class Advice extends BaseActivity implements DataItemAdapter.PageLoader {
	/**
	 * Handler codes: MSG_Loaded carries the ResultData in obj, while MSG_Sent and MSG_Fail carry
	 * nothing.
	 */
	private static final int MSG_Loaded = 1;
	private static final int MSG_Sent = 2;
	private static final int MSG_Fail = 3;

	private MyApp appState;
	private AdviceSystem manAdvice = new AdviceSystem();
	private String mDeviceID;
	private EditText etContent;
	private DataItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advice);
		appState = (MyApp) getApplicationContext();
		mDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		etContent = (EditText) findViewById(R.id.etContent);
		adapter = new DataItemAdapter(this) {
			protected String title(DataItem item) {
				return item.getTime() + "  " + item.getContent();
			}

			protected String remark(DataItem item) {
				// Only the first reply is shown; an empty reply list gives the no-reply text
				// instead.
				return item.getReplies().isEmpty() ? "暂无回复" : "回复：" + item.getReplies().get(0).getContent();
			}
		};
		((ListView) findViewById(R.id.lvAdvice)).setAdapter(adapter);
		Util.setBackButtons(this);
		((Button) findViewById(R.id.btnSend)).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				final String content = etContent.getText().toString().trim();
				// The content is trimmed first, so input of only spaces counts as empty and
				// nothing is sent.
				if (content.length() < 1) {
					Toast.makeText(Advice.this, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
					return;
				}
				Util.hideSoftInput(Advice.this);
				new Thread() {
					public void run() {
						// Runs off the UI thread; the outcome goes back through the handler
						// because views may only be touched on the main thread.
						ResultData rd = manAdvice.addAdvice(pno(), mDeviceID, content);
						handler.sendEmptyMessage(rd.isSucc() ? MSG_Sent : MSG_Fail);
					}
				}.start();
			}
		});
		load();
	}

	private int pno() {
		// Example: a push with pno 57 lists user 57's advice. With no extra, getIntExtra gives 0
		// and the logged-in pno is used, which is itself 0 when logged out.
		int pno = getIntent().getIntExtra("pno", 0);
		return pno > 0 ? pno : appState.getPNo();
	}

	public ResultData load(int page) {
		// Pages are numbered from 1 and hold a fixed 20 items each.
		return manAdvice.getUserAdviceList(pno(), mDeviceID, page, 20);
	}

	private void load() {
		new Thread() {
			public void run() {
				ResultData rd = load(1);
				// A failed first page only shows the error toast; the list keeps whatever it held.
				if (rd.isSucc()) {
					handler.obtainMessage(MSG_Loaded, rd).sendToTarget();
				} else {
					handler.sendEmptyMessage(MSG_Fail);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Loaded:
				adapter.setItems((ResultData) msg.obj, Advice.this);
				break;
			case MSG_Sent:
				etContent.setText("");
				Toast.makeText(Advice.this, "提交成功，感谢您的建议", Toast.LENGTH_SHORT).show();
				// Reloading from page 1 after a successful send makes the new advice appear in the
				// list.
				load();
				break;
			case MSG_Fail:
				Toast.makeText(Advice.this, getText(R.string.network_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
