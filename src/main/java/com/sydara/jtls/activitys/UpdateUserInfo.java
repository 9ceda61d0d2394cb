/*
 * Loads and saves the real name off the main thread. onCreate starts one thread that fetches the
 * user info for appState's pno, and the save button starts another that sends the trimmed name.
 * Both threads report only through the handler. The handler either fills the field, or toasts
 * success, returns RESULT_OK and finishes, or toasts the network error and leaves the screen open
 * for another try.
 */
package com.sydara.jtls.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.UserInfo;
import com.sydara.jtls.util.UserSystem;
import com.sydara.jtls.util.Util;

/**
 * Edits the logged-in user's real name, which Set greets the user with.
 */
public class UpdateUserInfo extends BaseActivity {
	private static final int MSG_Loaded = 1;
	private static final int MSG_Saved = 2;
	private static final int MSG_Fail = 3;

	private MyApp appState;
	private UserSystem manUser = new UserSystem();
	private EditText etRealName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_user_info);
		appState = (MyApp) getApplicationContext();
		etRealName = (EditText) findViewById(R.id.etRealName);
		Util.setBackButtons(this);
		((Button) findViewById(R.id.btnSave)).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Util.hideSoftInput(UpdateUserInfo.this);
				// Read on the main thread before the worker starts, since the worker must not
				// touch the EditText.
				final String realName = etRealName.getText().toString().trim();
				new Thread() {
					public void run() {
						ResultData rd = manUser.updateUserInfo(appState.getPNo(), realName);
						handler.sendEmptyMessage(rd.isSucc() ? MSG_Saved : MSG_Fail);
					}
				}.start();
			}
		});
		new Thread() {
			public void run() {
				ResultData rd = manUser.getUserInfo(appState.getPNo());
				// A failed load sends no message, so the field stays empty.
				if (rd.isSucc()) {
					handler.obtainMessage(MSG_Loaded, rd.getData()).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Loaded:
				etRealName.setText(((UserInfo) msg.obj).getRealName());
				break;
			case MSG_Saved:
				Toast.makeText(UpdateUserInfo.this, "保存成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				break;
			case MSG_Fail:
				Toast.makeText(UpdateUserInfo.this, getText(R.string.network_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
