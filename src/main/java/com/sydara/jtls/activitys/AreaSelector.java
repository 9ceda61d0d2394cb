/*
 * Lets the user pick an area and returns it to the caller. A background thread fills the
 * AreaSelect list from the server, then the handler asks it for a dialog. A pick in that dialog
 * fires the SetAreaListener, which returns RESULT_OK with AreaID and AreaName and finishes. A
 * failed load, a null dialog or cancelling the dialog all finish without a result. No layout is
 * set: the dialog is the whole interface.
 */
package com.sydara.jtls.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.R;
import com.sydara.jtls.controls.AreaSelect;
import com.sydara.jtls.listener.SetAreaEvent;
import com.sydara.jtls.listener.SetAreaListener;

/**
 * 设置地区：从服务器取地区列表，选中后返回 AreaID / AreaName
 */
public class AreaSelector extends BaseActivity {

	private static final int MSG_SetArea = 1;
	private static final int MSG_SetAreaListFail = 2;

	private AreaSelect as = new AreaSelect();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered before the loading thread starts, so the listener is in place before any
		// dialog can be shown.
		as.addSetAreaListener(new SetAreaListener() {
			public void doAction(SetAreaEvent event) {
				Intent data = new Intent();
				data.putExtra("AreaID", event.getAreaID());
				data.putExtra("AreaName", event.getAreaName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(as.SetAreaList(AreaSelector.this) ? MSG_SetArea : MSG_SetAreaListFail);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			AlertDialog.Builder builder = null;
			if (msg.what == MSG_SetArea) {
				builder = as.OpenSetArea(AreaSelector.this);
			}
			// Covers both a failed list load and OpenSetArea returning null, with the same message
			// followed by finish.
			if (builder == null) {
				Toast.makeText(AreaSelector.this, getText(R.string.msg_no_areadata), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			}).show();
		}
	};
}
