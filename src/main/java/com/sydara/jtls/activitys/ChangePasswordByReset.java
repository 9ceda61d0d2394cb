/*
 * Resets a forgotten password using a code texted to the phone number the user types. getCheckCode
 * and resetPassword validate input on the UI thread, make their server call on a new thread, and
 * report back through the handler. sendFail turns failures into text. A successful reset returns
 * the mobile number to the caller; a successful code request starts a once-a-second Timer that
 * counts the resend button down from 90. isGetCheckCoding and isPosting stop a second request
 * while one is running, and the Timer is cancelled when it reaches zero or in onDestroy.
 */
package com.sydara.jtls.activitys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.R;
import com.sydara.jtls.util.PublicSystem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.UserSystem;
import com.sydara.jtls.util.Util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码：用手机验证码重新设置密码
 */
public class ChangePasswordByReset extends BaseActivity {
	/**
	 * Server error codes tested in sendFail; 999000 is mapped there to the network-error text
	 * without a constant.
	 */
	private static final int ErrorCode_NoUser = 1;
	private static final int ErrorCode_CheckCode = 4;// 重设：验证码错误；获取验证码：过于频繁
	/**
	 * Handler codes: MSG_Fail carries the message text in obj, and MSG_ResetSucc carries the
	 * mobile number.
	 */
	private static final int MSG_Fail = 0;
	private static final int MSG_ResetSucc = 1;
	private static final int MSG_GetCheckCodeSucc = 2;
	private static final int MSG_RefreshTime = 3;

	private EditText etLoginName, etCheckCode, etPassword;
	private Button btnGetCheckCode;
	private ProgressDialog processDialog;
	private UserSystem manUser = new UserSystem();
	/**
	 * isPosting is cleared by the handler after any message except MSG_RefreshTime;
	 * isGetCheckCoding is cleared on the worker thread.
	 */
	private boolean isPosting = false;
	private boolean isGetCheckCoding = false;
	/**
	 * Milliseconds of the last successful code request; starting at 0 lets the first request
	 * through at once.
	 */
	private long mLastGetCheckCodeTime = 0;
	/**
	 * Seconds left on the resend button; decremented on the Timer thread and read in the handler.
	 */
	private long mWaitTime = 90;
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_password_by_reset);
		setMainStatusBarHeight();
		TraceSystem.addTrace(this, "");

		processDialog = new ProgressDialog(this);
		processDialog.setMessage("正在处理中...");
		etLoginName = (EditText) findViewById(R.id.etLoginName);
		etCheckCode = (EditText) findViewById(R.id.etCheckCode);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnGetCheckCode = (Button) findViewById(R.id.btnGetCheckCode);

		Util.setBackButtons(this);
		btnGetCheckCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getCheckCode();
			}
		});
		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetPassword();
			}
		});
	}

	private boolean checkMobile(String mobile) {
		if (mobile.length() < 1) {
			etLoginName.requestFocus();
			Toast.makeText(this, "必须输入手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The length test comes first so that an empty field and a malformed number get different
		// messages.
		if (!PublicSystem.IsMobile(mobile)) {
			etLoginName.requestFocus();
			Toast.makeText(this, "登录名必须是手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void getCheckCode() {
		final String mobile = etLoginName.getText().toString().trim();
		if (!checkMobile(mobile)) {
			return;
		}
		if (isGetCheckCoding) {
			Toast.makeText(this, "正在获取验证码中...", Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: if a code was sent 60 s ago, 60000 < 90000, so the user is told to wait; at 90
		// s or more the request goes ahead.
		if (System.currentTimeMillis() - mLastGetCheckCodeTime < 90 * 1000) {
			Toast.makeText(this, "离上次获得验证码90秒后才能再获取", Toast.LENGTH_SHORT).show();
			return;
		}
		isGetCheckCoding = true;
		new Thread() {
			public void run() {
				ResultData result = manUser.getBindMobileCheckCode(mobile, 120);
				// Cleared whatever the result, so a failure allows an immediate retry; the resend
				// clock moves only on success.
				isGetCheckCoding = false;
				if (result.isSucc()) {
					mLastGetCheckCodeTime = System.currentTimeMillis();
					handler.sendEmptyMessage(MSG_GetCheckCodeSucc);
				} else {
					sendFail(result.getErrorCode(), "不能频繁获取验证码，请在一分钟后再试");
				}
			}
		}.start();
	}

	private void resetPassword() {
		final String mobile = etLoginName.getText().toString().trim();
		final String checkCode = etCheckCode.getText().toString().trim();
		final String password = etPassword.getText().toString().trim();
		if (!checkMobile(mobile)) {
			return;
		}
		if (checkCode.length() < 1) {
			etCheckCode.requestFocus();
			Toast.makeText(this, "必须输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() < 1) {
			etPassword.requestFocus();
			Toast.makeText(this, "必须输入新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Length is checked after trimming: 5 characters is refused, while 6 and 20 pass.
		if (password.length() < 6 || password.length() > 20) {
			etPassword.requestFocus();
			Toast.makeText(this, "密码必须是6-20个英文字母或数字", Toast.LENGTH_SHORT).show();
			return;
		}
		// This guard runs after validation, so bad input still gets its own toast while a reset is
		// in progress.
		if (isPosting) {
			Toast.makeText(this, "正在处理中", Toast.LENGTH_SHORT).show();
			return;
		}
		isPosting = true;
		processDialog.show();
		new Thread() {
			public void run() {
				ResultData result = manUser.resetPassword(mobile, checkCode,
						PublicSystem.encodeBase64(PublicSystem.encrypt(password)));
				if (result.isSucc()) {
					handler.obtainMessage(MSG_ResetSucc, mobile).sendToTarget();
				} else {
					sendFail(result.getErrorCode(), "验证码错误，请重新输入，或再次获取验证码");
				}
			}
		}.start();
	}

	/** msg4: the message for error code 4, which differs between the two calls. */
	private void sendFail(int nErrorCode, String msg4) {
		String errorMsg;
		// Example: code 1 gives the not-registered text, 4 gives the caller's msg4, and any other
		// code such as 7 gives the unknown-error text.
		if (nErrorCode == 999000) {
			errorMsg = getString(R.string.network_error);
		} else if (nErrorCode == ErrorCode_NoUser) {
			errorMsg = "该手机号码还没有注册";
		} else if (nErrorCode == ErrorCode_CheckCode) {
			errorMsg = msg4;
		} else {
			errorMsg = getString(R.string.msg_unknown_error);
		}
		// Called on worker threads; the text reaches the UI thread as the message's obj.
		handler.obtainMessage(MSG_Fail, errorMsg).sendToTarget();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Fail:
				Toast.makeText(ChangePasswordByReset.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MSG_ResetSucc:
				Toast.makeText(ChangePasswordByReset.this, "密码已重新设置，请用新密码登录", Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putBoolean("getpassword_ok", true);
				bundle.putString("userName", (String) msg.obj);
				// The caller gets its own intent back with getpassword_ok true and userName set to
				// the mobile number.
				setResult(RESULT_OK, getIntent().putExtras(bundle));
				finish();
				overridePendingTransition(0, R.anim.left2right);
				break;
			case MSG_GetCheckCodeSucc:
				Toast.makeText(ChangePasswordByReset.this, "验证码已经用短信发给您了，请查收", Toast.LENGTH_SHORT).show();
				mWaitTime = 90;
				// A new Timer for each successful request. The first tick comes after 300 ms, so
				// the button shows 89 almost at once and is re-enabled after about 89 s, when
				// mWaitTime reaches 0.
				timer = new Timer();
				timer.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						mWaitTime--;
						handler.sendEmptyMessage(MSG_RefreshTime);
					}
				}, 300, 1000);
				break;
			case MSG_RefreshTime:
				if (mWaitTime > 0) {
					btnGetCheckCode.setText(mWaitTime + "秒后再获取");
					btnGetCheckCode.setEnabled(false);
				} else {
					timer.cancel();
					btnGetCheckCode.setText(R.string.register_get_checkcode);
					btnGetCheckCode.setEnabled(true);
				}
				// Returns early so that a countdown tick does not clear isPosting or dismiss the
				// dialog of a reset in progress.
				return;
			}
			// Reached after a failure, a reset success or a code success; dismissing is harmless
			// when the dialog was not shown, as with a code request.
			isPosting = false;
			processDialog.dismiss();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer stays null until a code has been sent; cancelling stops ticks from posting to a
		// destroyed screen.
		if (timer != null) {
			timer.cancel();
		}
	}
}
