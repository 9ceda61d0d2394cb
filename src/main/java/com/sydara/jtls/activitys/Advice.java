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
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;
import com.sydara.jtls.util.AdviceSystem;
import com.sydara.jtls.util.DataItem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The advice of the logged-in user, or of this device when logged out (as Set counts it), each
 * with its reply, and a box to send new advice. A push that opens it gives its user's pno.
 */
public class Advice extends BaseActivity {
	private static final int MSG_Loaded = 1;
	private static final int MSG_Sent = 2;
	private static final int MSG_Fail = 3;

	private MyApp appState;
	private AdviceSystem manAdvice = new AdviceSystem();
	private String mDeviceID;
	private EditText etContent;
	private ListView lvAdvice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advice);
		appState = (MyApp) getApplicationContext();
		mDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		etContent = (EditText) findViewById(R.id.etContent);
		lvAdvice = (ListView) findViewById(R.id.lvAdvice);
		Util.setBackButtons(this);
		((Button) findViewById(R.id.btnSend)).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				final String content = etContent.getText().toString().trim();
				if (content.length() < 1) {
					Toast.makeText(Advice.this, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
					return;
				}
				Util.hideSoftInput(Advice.this);
				new Thread() {
					public void run() {
						ResultData rd = manAdvice.addAdvice(pno(), mDeviceID, content);
						handler.sendEmptyMessage(rd.isSucc() ? MSG_Sent : MSG_Fail);
					}
				}.start();
			}
		});
		load();
	}

	private int pno() {
		int pno = getIntent().getIntExtra("pno", 0);
		return pno > 0 ? pno : appState.getPNo();
	}

	private void load() {
		new Thread() {
			public void run() {
				ResultData rd = manAdvice.getUserAdviceList(pno(), mDeviceID, 1, 20);
				if (rd.isSucc()) {
					handler.obtainMessage(MSG_Loaded, rd.getData()).sendToTarget();
				} else {
					handler.sendEmptyMessage(MSG_Fail);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Loaded:
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (DataItem item : (List<DataItem>) msg.obj) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("advice", item.getTime() + "  " + item.getContent());
					row.put("reply", item.getReplies().isEmpty() ? "暂无回复" : "回复：" + item.getReplies().get(0).getContent());
					rows.add(row);
				}
				lvAdvice.setAdapter(new SimpleAdapter(Advice.this, rows, android.R.layout.simple_list_item_2,
						new String[] { "advice", "reply" }, new int[] { android.R.id.text1, android.R.id.text2 }));
				break;
			case MSG_Sent:
				etContent.setText("");
				Toast.makeText(Advice.this, "提交成功，感谢您的建议", Toast.LENGTH_SHORT).show();
				load();
				break;
			case MSG_Fail:
				Toast.makeText(Advice.this, getText(R.string.network_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
