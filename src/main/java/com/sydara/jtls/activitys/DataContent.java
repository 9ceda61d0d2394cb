/*
 * Shows one data item's title, time and text, loaded on a background thread by
 * DataItemSystem.getDataContent with the id and dataType extras. Other screens start it through
 * open(), which adds the slide-in animation. On failure the handler shows a network-error toast
 * for code 999000 and a not-found toast for any other code, leaving the views empty.
 */
package com.sydara.jtls.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.R;
import com.sydara.jtls.util.DataItem;
import com.sydara.jtls.util.DataItemSystem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.Util;

/**
 * One item's title, date and text: extras id and dataType (2001 a hot point).
 */
public class DataContent extends BaseActivity {

	/**
	 * The transition is applied to the calling activity straight after startActivity, which is
	 * when Android picks it up for the new screen.
	 */
	public static void open(Activity from, int id, int dataType) {
		Intent intent = new Intent(from, DataContent.class);
		intent.putExtra("id", id);
		intent.putExtra("dataType", dataType);
		from.startActivity(intent);
		from.overridePendingTransition(R.anim.right2left, R.anim.hold);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.data_content);
		setMainStatusBarHeight();
		TraceSystem.addTrace(this, "");
		Util.setBackButtons(this);
		// Missing extras read as 0, and the request is still made with those values.
		final int id = getIntent().getIntExtra("id", 0);
		final int dataType = getIntent().getIntExtra("dataType", 0);
		new Thread() {
			public void run() {
				handler.obtainMessage(0, new DataItemSystem().getDataContent(id, dataType)).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ResultData rd = (ResultData) msg.obj;
			if (!rd.isSucc()) {
				Toast.makeText(DataContent.this, rd.getErrorCode() == 999000 ? getText(R.string.network_error)
						: "内容不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			// On success getData() is cast to DataItem; any other type would throw here.
			DataItem item = (DataItem) rd.getData();
			((TextView) findViewById(R.id.tvTitle)).setText(item.getTitle());
			((TextView) findViewById(R.id.tvTime)).setText(item.getTime());
			((TextView) findViewById(R.id.tvContent)).setText(item.getContent());
		}
	};
}
