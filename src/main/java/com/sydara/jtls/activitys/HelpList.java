/*
 * Shows one constant text, fetched by id on a background thread with ToolSystem.GetConstContent
 * and unpacked from XML by readContentXML. The handler only puts the resulting string into the
 * view. The title comes from the mainTitle extra, or the help title when that extra is absent.
 */
package com.sydara.jtls.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.R;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.ToolSystem;
import com.sydara.jtls.util.Util;

/**
 * One constant text under a title: extras id (default the help text) and mainTitle.
 */
public class HelpList extends BaseActivity {
	private TextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_list);
		final int id = getIntent().getIntExtra("id", 111113);
		String title = getIntent().getStringExtra("mainTitle");
		((TextView) findViewById(R.id.main_title)).setText(title != null ? title : getText(R.string.title_menu_set_help));
		tvContent = (TextView) findViewById(R.id.tvContent);
		Util.setBackButtons(this);
		new Thread() {
			public void run() {
				ToolSystem toolSystem = new ToolSystem();
				ResultData data = toolSystem.GetConstContent(id);
				// On failure the network-error text is shown in the content view itself rather
				// than as a toast, so the screen never stays blank.
				handler.obtainMessage(0, data.isSucc() ? toolSystem.readContentXML(data.getData().toString())
						: getString(R.string.network_error)).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			tvContent.setText((String) msg.obj);
		}
	};
}
