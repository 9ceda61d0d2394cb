/*
 * Shows who is logged in and logs them out. The user name comes from the username extra, or from
 * MyApp when the screen is opened without one; the real name comes only from the extra. logout
 * clears the login fields in MyApp and removes every Login_ key from the WorkerRight preferences.
 * It then sets the push alias to 0 with the single tag all, and finishes with RESULT_OK and the
 * original intent.
 */
package com.sydara.jtls.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.Util;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * 登录信息：显示当前登录的用户，可退出登录
 */
public class LoginInfo extends BaseActivity {
	private MyApp appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_info);
		setMainStatusBarHeight();
		TraceSystem.addTrace(this, "");
		appState = (MyApp) getApplicationContext();

		String userName = null, realName = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userName = bundle.getString("username");
			realName = bundle.getString("realname");
		}
		// 从主菜单打开时没有传用户名
		if (userName == null || userName.length() < 1) {
			userName = appState.getLoginName();
		}
		((TextView) findViewById(R.id.tvUserName)).setText(userName);
		((TextView) findViewById(R.id.tvRealName)).setText(realName);

		Util.setBackButtons(this);
		findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logout();
			}
		});
	}

	private void logout() {
		// These are the same values MyApp starts with, so the in-memory state matches a fresh
		// start with nobody logged in.
		appState.setPNo(0);
		appState.setLoginName("");
		appState.setLoginTime("");
		appState.setLawyer(false);
		appState.setMustBindMobile(false);
		appState.setAccessToken("");
		appState.setRefreshToken("");

		SharedPreferences sharePre = getSharedPreferences("WorkerRight", MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sharePre.edit();
		// Removals are only queued in the editor until commit, so iterating getAll() meanwhile is
		// unaffected; keys without the Login_ prefix are kept.
		for (String key : sharePre.getAll().keySet()) {
			if (key.startsWith("Login_")) {
				sharedata.remove(key);
			}
		}
		// commit writes synchronously, so the saved login is gone before the screen finishes.
		sharedata.commit();
		// as JTMainTab does for nobody logged in
		JPushInterface.setAliasAndTags(getApplicationContext(), "0", Collections.singleton("all"));

		Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK, getIntent());
		finish();
		overridePendingTransition(0, R.anim.left2right);
	}
}
