/*
 * Shows the service agreement from its layout, sets the status bar height, records a trace with an
 * empty argument and wires the back buttons; nothing is fetched from the server.
 */
package com.sydara.jtls.activitys;

import android.os.Bundle;
import android.view.Window;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.R;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.Util;

/**
 * 服务协议
 */
public class Agreement extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.agreement);
		setMainStatusBarHeight();
		TraceSystem.addTrace(this, "");

		Util.setBackButtons(this);
	}
}
