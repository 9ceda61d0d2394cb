/*
 * Registration screen that collects a mobile-number login name, a password and an SMS check code,
 * validates them, and runs the network calls on worker threads. Those threads are the check-code
 * request, the registration and a score fetch, and each reports back by posting a message code to
 * the single UI-thread Handler. The Handler shows toasts and starts a 90-second countdown after a
 * code is sent. On success it returns the user name and password to the caller through setResult
 * and finishes. isPosting guards against double registration, while isGetCheckCoding and
 * mLastGetCheckCodeTime throttle code requests.
 */
package com.sydara.jtls.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;
import com.sydara.jtls.util.PublicSystem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.ToolSystem;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.UserSystem;

import java.util.Timer;
import java.util.TimerTask;

public class JTRegister extends BaseActivity {

	/**
	 * Compared against ResultData.getErrorCode() in the worker threads, which translate them into
	 * the handler message codes below.
	 */
	private static final int ErrorCode_ErrorCheckCode = 1;
	private static final int ErrorCode_ExistUser = 2;

	private static final int ErrorCode_ErrorUserName = 3;
	private static final int ErrorCode_TimeLimit = 4;
	/**
	 * Values for msg.what; although these three are instance fields, final fields initialised with
	 * constants still count as compile-time constants, so the switch in handler can use them as
	 * case labels.
	 */
	private final int Msg_Fail = 0;

	private final int Msg_Succ = 1;
	private final int Msg_ExistUser = 2;
	private static final int MSG_GetScoreSucc = 3;
	private static final int MSG_GetCheckCodeSucc = 4;
	private static final int MSG_GetCheckCodeFail = 5;
	private static final int MSG_CheckCodeError = 6;
	private static final int MSG_NetworkError = 10;
	private static final int MSG_UnknownError = 11;
	private static final int MSG_RefreshTime = 12;
	private static final int MSG_TimeLimit = 13;

	private EditText etLoginName;
	private EditText etPassword;
	private EditText etCheckCode;
	private Button btnLogin;
	/**
	 * True from the moment Register() starts a RegThread until the handler processes that thread's
	 * result message.
	 */
	private boolean isPosting = false;
	private UserSystem manUser = new UserSystem();
	private ProgressDialog processDialog;
	private boolean mLogined = false;
	private MyApp appState;
	private Intent intent;
	private Bundle bundle;
	private SharedPreferences sharePre;
	private LinearLayout llBack;

	private Button back;
	private ToolSystem toolSystem;
	/**
	 * Set on the click before the thread starts and cleared inside the thread once the server call
	 * returns, whatever the outcome.
	 */
	private boolean isGetCheckCoding = false;
	/**
	 * Starts at 0, so the first request always passes the 90-second check; it is updated only on
	 * success, so a failed request can be retried at once.
	 */
	private long mLastGetCheckCodeTime = 0;
	/**
	 * Seconds left in the countdown; reset to 90 on each sent code and decremented once per timer
	 * tick.
	 */
	private long mWaitTime = 90;
	private Timer timer;
	private ImageView imgAgreement;
	/**
	 * Starts true, so the agreement checkbox is ticked by default and Register() accepts it
	 * without a tap.
	 */
	private boolean AgreementFlag = true;
	private TextView txtAgreement;
	private Button btnGetCheckCode;
	private Button btnLoginName;
	private Button btnPassword;
	private Button btnCheckCode;

	/**
	 * Starts true, so the password is first shown in clear text.
	 */
	private boolean isShowPassword = true;
	private Button btnPasswordFlag;

	private TextView tvLogin;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jt_register);
		setMainStatusBarHeight();
		TraceSystem.addTrace(this, "");
		// Only read in RegThread, for AREA_ID with a default of 0.
		sharePre = this.getSharedPreferences("WorkerRight", Activity.MODE_PRIVATE);
		toolSystem = new ToolSystem();

		intent = this.getIntent();
		bundle = intent.getExtras();
		processDialog = new ProgressDialog(this);
		processDialog.setMessage("正在处理中...");
		appState = (MyApp) getApplicationContext();
		etLoginName = (EditText) findViewById(R.id.etLoginName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etCheckCode = (EditText) findViewById(R.id.etCheckCode);

		imgAgreement = (ImageView) findViewById(R.id.imgAgreement);
		txtAgreement = (TextView) findViewById(R.id.txtAgreement);

		tvLogin = (TextView) findViewById(R.id.tvLogin);
		btnPasswordFlag = (Button) findViewById(R.id.btnPasswordFlag);

		btnGetCheckCode = (Button) findViewById(R.id.btnGetCheckCode);

		btnLoginName = (Button) findViewById(R.id.btnLoginName);
		btnPassword = (Button) findViewById(R.id.btnPassword);
		btnCheckCode = (Button) findViewById(R.id.btnCheckCode);

		// Run before any listener is attached so the eye icon and the password transformation
		// match the initial flags.
		showPasswordFlag();
		refreshAgreementImage();

		// Colour the titles enclosed in 《》 brackets
		String sAgreement = String.format(getText(R.string.agreement)
				.toString(), getText(R.string.app_name).toString());
		// Wraps each bracketed title in a coloured font tag, e.g. 《X》 becomes <font
		// color="#00b1a7">《X》</font>, which Html.fromHtml then renders.
		sAgreement = sAgreement.replace("《", "<font color=\"#00b1a7\">《").replace(
				"》", "》</font>");
		txtAgreement.setText(Html.fromHtml(sAgreement));

		// The caller's "loginName" extra wins; otherwise the device's own number is used if it is
		// a valid mobile number, else the field stays empty.
		String sUserName = "";
		if (bundle != null) {
			sUserName = bundle.getString("loginName");
		}
		if (sUserName != null && sUserName.length() > 0) {
			etLoginName.setText(sUserName);
		} else {
			etLoginName.setText(this.getMobileNum());
		}
		back = (Button) findViewById(R.id.btnBackReg);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JTRegister.this.finish();
				JTRegister.this.overridePendingTransition(0, R.anim.left2right);
			}
		});
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JTRegister.this.finish();
				JTRegister.this.overridePendingTransition(0, R.anim.left2right);
			}
		});
		tvLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openLogin();
			}
		});
		imgAgreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AgreementFlag = !AgreementFlag;
				refreshAgreementImage();
			}
		});
		txtAgreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent = new Intent(JTRegister.this, Agreement.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right2left, R.anim.hold);
			}
		});
		btnPasswordFlag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isShowPassword = !isShowPassword;
				etPassword.requestFocus();
				showPasswordFlag();
			}
		});
		etPassword.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Submits when Enter is released; returning false lets the key event continue to
				// normal handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					Register();
				}
				return false;
			}
		});
		btnGetCheckCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String sUserName = etLoginName.getText().toString();
				if (sUserName.length() < 1) {
					etLoginName.requestFocus();
					Toast
							.makeText(JTRegister.this, "必须输入登录名",
									Toast.LENGTH_SHORT).show();
					return;
				}
				if (!PublicSystem.IsMobile(sUserName)) {
					etLoginName.requestFocus();
					Toast.makeText(JTRegister.this, "登录名必须是手机号码",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (isGetCheckCoding) {
					Toast.makeText(JTRegister.this, "正在获取验证码中...",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The throttle uses the last successful request; e.g. a code sent at time t and a
				// tap at t+60 s gives 60000 < 90000 and is refused, while a tap at t+90 s is
				// allowed.
				if (System.currentTimeMillis() - mLastGetCheckCodeTime < 90 * 1000) {
					Toast.makeText(JTRegister.this, "离上次获得验证码90秒后才能再获取",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Set before the thread starts so a second tap during the request hits the
				// isGetCheckCoding check above.
				isGetCheckCoding = true;
				GetCheckCodeThread getCheckCodeThread = new GetCheckCodeThread(
						sUserName);
				getCheckCodeThread.start();
			}
		});
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Register();
			}
		});
		// Each field's focus toggles the selected state of its matching icon button.
		etLoginName.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				btnLoginName.setSelected(hasFocus);
			}
		});
		etPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				btnPassword.setSelected(hasFocus);
			}
		});
		etCheckCode.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				btnCheckCode.setSelected(hasFocus);
			}
		});
	}

	/**
	 * Saves the caret position and restores it after swapping the transformation method, so
	 * toggling visibility leaves the cursor where it was.
	 */
	private void showPasswordFlag() {
		int nAtIndex = etPassword.getSelectionStart();
		if (isShowPassword) {
			btnPasswordFlag
					.setBackgroundResource(R.drawable.jt_eye_open_normal);
			etPassword.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			btnPasswordFlag
					.setBackgroundResource(R.drawable.jt_eye_open_selected);
			etPassword.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		etPassword.setSelection(nAtIndex);
	}

	private void refreshAgreementImage() {
		if (AgreementFlag) {
			imgAgreement.setBackgroundResource(R.drawable.jt_checkbox_selected);
		} else {
			imgAgreement.setBackgroundResource(R.drawable.jt_checkbox_normal);
		}
	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs on the UI
	 * thread while the worker threads post to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Msg_Fail: {
				Toast.makeText(JTRegister.this, "注册失败，请重试。",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case Msg_Succ: {
				Toast.makeText(JTRegister.this, "注册成功", Toast.LENGTH_SHORT)
						.show();
				// Set by RegThread to {userName, password}, where the password is the entered text
				// before encryption.
				String[] msgData = (String[]) msg.obj;
				// The activity may have started without extras, so a fresh Bundle is made; the
				// result carries reg_ok, userName and password back to the caller with RESULT_OK.
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.putBoolean("reg_ok", true);
				bundle.putString("userName", msgData[0]);
				bundle.putString("password", msgData[1]);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(0, R.anim.left2right);
				break;
			}
			case Msg_ExistUser: {
				Toast.makeText(JTRegister.this, "该用户名已经存在，请用别的名称",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_CheckCodeError: {
				Toast.makeText(JTRegister.this, "验证码错误，请重新输入，或再次获取验证码",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_NetworkError: {
				Toast.makeText(JTRegister.this,
						getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case MSG_TimeLimit: {
				Toast.makeText(JTRegister.this, "不能频繁获取验证码，请在一分钟后再试",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_GetCheckCodeSucc: {
				Toast.makeText(JTRegister.this, "验证码已经用短信发给您了，请查收",
						Toast.LENGTH_SHORT).show();
				mWaitTime = 90;
				// First tick after 300 ms, then every second; after 90 ticks mWaitTime reaches 0
				// and the MSG_RefreshTime case cancels the timer.
				timer = new Timer();
				timer.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						mWaitTime--;
						handler.sendEmptyMessage(MSG_RefreshTime);
					}
				}, 300, 1000);
				// a running registration keeps its flag and dialog
				return;
			}
			case MSG_UnknownError: {
				Toast.makeText(JTRegister.this,
						getString(R.string.msg_unknown_error),
						Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_RefreshTime: {
				// E.g. mWaitTime 45 shows "45秒后再获取" with the button disabled; at 0 the original
				// label returns and the button is enabled.
				if (mWaitTime > 0) {
					btnGetCheckCode.setText(mWaitTime + "秒后再获取");
					btnGetCheckCode.setEnabled(false);
				} else {
					if (timer != null) {
						timer.cancel();
					}
					btnGetCheckCode
							.setText(getText(R.string.register_get_checkcode));
					btnGetCheckCode.setEnabled(true);
				}
				// Returns early so countdown ticks never clear isPosting or dismiss the dialog.
				return;
			}
			// Falls through to the reset after the switch.
			case MSG_GetCheckCodeFail:
				break;
			// Leaves the posting flag and dialog as they are, like the countdown ticks.
			case MSG_GetScoreSucc: {
				return;
			}
			}
			// The other messages, registration results among them, clear isPosting and dismiss
			// the progress dialog.
			isPosting = false;
			processDialog.dismiss();
		}
	};

	private class RegThread extends Thread {
		private String userName;
		private String password;
		private String checkCode;

		public RegThread(String userName, String password, String checkCode) {
			this.password = password;
			this.userName = userName;
			this.checkCode = checkCode;
		}

		/**
		 * The password is encrypted and Base64-encoded before sending; the device is identified by
		 * ANDROID_ID and the area comes from the saved AREA_ID.
		 */
		public void run() {
			Message msg;
			String strOKPwd = PublicSystem.encodeBase64(PublicSystem
					.encrypt(password));
			String deviceId = Settings.Secure.getString(
					getContentResolver(), Settings.Secure.ANDROID_ID);
			int areaId = sharePre.getInt("AREA_ID", 0);
			ResultData result = manUser.RegisterUser(userName,
					strOKPwd, deviceId, areaId, checkCode);

			if (result.isSucc()) {
				msg = new Message();
				msg.what = Msg_Succ;
				msg.obj = new String[] { userName, password };
				handler.sendMessage(msg);
			} else {
				// Each branch sends exactly one message, and every one of those cases reaches the
				// reset at the end of the handler, so isPosting is cleared after any result;
				// 999000 maps to the network error message.
				int nErrCode = result.getErrorCode();
				if (nErrCode == ErrorCode_ExistUser) {
					handler.sendEmptyMessage(Msg_ExistUser);
				} else if (nErrCode == ErrorCode_ErrorCheckCode) {
					handler.sendEmptyMessage(MSG_CheckCodeError);
				} else if (nErrCode == ErrorCode_TimeLimit) {
					handler.sendEmptyMessage(MSG_TimeLimit);
				} else if (nErrCode == 999000) {
					handler.sendEmptyMessage(MSG_NetworkError);
				} else {
					handler.sendEmptyMessage(MSG_UnknownError);
				}
			}
		}
	}

	/**
	 * Checks run in this order: name present, check code present, password present, name is a
	 * mobile number, password length, agreement ticked, then the posting guard. E.g. a
	 * five-character password fails the 6–20 check, which tests length only.
	 */
	private void Register() {
		String sUserName = etLoginName.getText().toString().trim();
		String sPassword = etPassword.getText().toString().trim();
		String sCheckCode = etCheckCode.getText().toString().trim();
		if (sUserName.length() < 1) {
			etLoginName.requestFocus();
			Toast.makeText(this, "必须输入登录名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (sCheckCode.length() < 1) {
			etCheckCode.requestFocus();
			Toast.makeText(this, "必须输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (sPassword.length() < 1) {
			etPassword.requestFocus();
			Toast.makeText(this, "必须输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!PublicSystem.IsMobile(sUserName)) {
			etLoginName.requestFocus();
			Toast.makeText(this, "登录名必须是手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (sPassword.length() < 6 || sPassword.length() > 20) {
			etPassword.requestFocus();
			Toast.makeText(this, "密码必须是6-20个英文字母或数字", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!AgreementFlag) {
			Toast.makeText(this, "必须同意服务协议才能注册", Toast.LENGTH_SHORT).show();
			return;
		}

		if (isPosting) {
			Toast.makeText(this, "正在注册中", Toast.LENGTH_SHORT).show();
			return;
		}
		// Cleared by the handler when the result message arrives.
		isPosting = true;
		processDialog.show();
		RegThread reg = new RegThread(sUserName, sPassword, sCheckCode);
		reg.start();
	}

	/**
	 * Strips a "+86" prefix and keeps the number only if IsMobile accepts it. Any exception, such
	 * as a null line number failing on startsWith, yields the empty string.
	 */
	private String getMobileNum() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String sPhoneNum = tm.getLine1Number();
			if (sPhoneNum.startsWith("+86")) {
				sPhoneNum = sPhoneNum.replace("+86", "");
			}
			if (PublicSystem.IsMobile(sPhoneNum)) {
				return sPhoneNum;
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Cancels the countdown so its task stops posting to the handler after the activity is gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press finishes with the slide-out animation; the event
		// is still passed to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(0, R.anim.left2right);
		}
		return super.onKeyDown(keyCode, event);
	}

	private class GetCheckCodeThread extends Thread {
		private String userName;

		public GetCheckCodeThread(String userName) {
			this.userName = userName;
		}

		/**
		 * The flag is cleared right after the server call, so the button accepts taps again even
		 * when the request failed. Only success records the time that drives the 90-second
		 * throttle.
		 */
		public void run() {
			ResultData result = manUser.getRegCheckCode(userName);
			isGetCheckCoding = false;
			if (result.isSucc()) {
				mLastGetCheckCodeTime = System.currentTimeMillis();
				handler.sendEmptyMessage(MSG_GetCheckCodeSucc);
				return;
			} else {
				// Unlike RegThread, there is no check-code-error mapping here; every other code
				// becomes MSG_UnknownError.
				if (result.getErrorCode() == ErrorCode_ExistUser) {
					handler.sendEmptyMessage(Msg_ExistUser);
					return;
				} else if (result.getErrorCode() == 999000) {
					handler.sendEmptyMessage(MSG_NetworkError);
					return;
				} else if (result.getErrorCode() == ErrorCode_TimeLimit) {
					handler.sendEmptyMessage(MSG_TimeLimit);
					return;
				} else {
					handler.sendEmptyMessage(MSG_UnknownError);
					return;
				}
			}
		}
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume: a register score of 0 or less triggers a background fetch,
		// otherwise MSG_GetScoreSucc is posted, which the handler ignores.
		int nRegScore = appState.getRegisterScore();

		if (nRegScore <= 0) {
			GetScore scoreThread = new GetScore();
			scoreThread.start();
		} else {
			handler.sendEmptyMessage(MSG_GetScoreSucc);
		}
		StatService.onResume(this);
	}

	private class GetScore extends Thread {
		public GetScore() {

		}

		public void run() {
			int[] nScores = toolSystem.getAllScore();
			// Needs at least four values, read in the order ask, recommend-download, register and
			// call-lawyer. With fewer values nothing is stored or posted, so the next resume
			// fetches again.
			if (nScores.length > 3) {
				appState.setAskScore(nScores[0]);
				appState.setRecommendDownloadScore(nScores[1]);
				appState.setRegisterScore(nScores[2]);
				appState.setCallLawyerScore(nScores[3]);

				handler.sendEmptyMessage(MSG_GetScoreSucc);
			}
		}
	}

	/**
	 * Opens the login screen on top of this one without finishing registration.
	 */
	private void openLogin() {
		Intent intent = new Intent(this, JTLogin.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right2left, R.anim.hold);
	}
}
