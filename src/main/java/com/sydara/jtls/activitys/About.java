/*
 * Shows the about screen, with the app version from Util.getVersionName after the Chinese label
 * for version, and wires the back buttons.
 */
package com.sydara.jtls.activitys;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.R;
import com.sydara.jtls.util.Util;

/**
 * 关于：应用名称和版本
 */
public class About extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.tvVersion)).setText("版本 " + Util.getVersionName(this));
		Util.setBackButtons(this);
	}
}
