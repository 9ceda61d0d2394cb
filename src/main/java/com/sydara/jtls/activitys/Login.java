/*
 * Login screen that accepts a login name and password, or starts a QQ or WeChat authorization, and
 * ends with the session stored in the application object and in preferences. Password and QQ
 * logins run on worker threads (LoginThread, QQLoginThread) that call UserSystem and post a
 * LoginResult to the main-thread handler. The handler then opens mobile binding, calls setLogin,
 * or shows a message from getErrorMsg. The isPosting flag and the progress dialog are shared by
 * the click path and the handler: login sets both, and the handler clears them after any success
 * or failure message. onResume fetches score values on another thread, shows the registration
 * score in the remark text, and closes the screen if a user number is already set.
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
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.sydara.jtls.JTMainTab;
import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;
import com.sydara.jtls.Set;
import com.sydara.jtls.util.LoginResult;
import com.sydara.jtls.util.PublicSystem;
import com.sydara.jtls.util.ToolSystem;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.UserSystem;
import com.sydara.jtls.util.Util;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONObject;

public class Login extends Activity {

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult to decide which
	 * returned extras to read.
	 */
	private final int RC_Reg = 1;
	private final int RC_GetPassword = 2;
	private final int RC_ChangePassword = 3;
	/**
	 * Values of Message.what posted by the login threads and switched on in handler.
	 */
	private final int Msg_LoginFail = 0;
	private final int Msg_LoginSucc = 1;
	/**
	 * Blocks a second password login while one is running; set in login and LoginThread.run,
	 * cleared by the handler after a success or failure message.
	 */
	private boolean isPosting = false;

	private Intent intent;
	private Bundle bundle;
	private SharedPreferences sharePre;
	private ProgressDialog processDialog; // 创建进度条
	private EditText etLoginName, etPassword;// 用户名和密码输入框相关控件
	private Button btnReg, btnLogin, btnQQ, btnWX;// 按钮
	private TextView remark;
	private TextView tvForget;
	private Button back;
	private Button search;
	private Button set;
	private ImageButton btnPasswordFlag;
	private ToolSystem toolSystem;

	/**
	 * Static, so the QQ instance is created on the first QQ click and reused; mOpenID and
	 * mNickname keep the values from the QQ callbacks for QQLoginThread and mobile binding.
	 */
	public static Tencent mTencent;
	private static String mOpenID = "";
	private static String mNickname = "";

	private IWXAPI api = null;

	private MyApp appState;
	public static boolean isWeixinLogining = false;

	/**
	 * Toggled by the eye button; showPasswordFlag reads it to choose both the icon and the
	 * transformation.
	 */
	private boolean isShowPassword = false;

	// error code
	private static final int ErrorCode_NoUser = 1;
	private static final int ErrorCode_PasswordError = 2;

	/**
	 * Shares the handler's what space with Msg_LoginFail (0) and Msg_LoginSucc (1), so it must
	 * stay distinct from both.
	 */
	private static final int MSG_GetScoreSucc = 0x02;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		TraceSystem.addTrace(this, "");
		toolSystem = new ToolSystem();

		processDialog = new ProgressDialog(this);
		processDialog.setMessage("正在处理中...");

		intent = this.getIntent();
		bundle = intent.getExtras();

		isWeixinLogining = false;

		// Same preferences file that setLogin writes, so the last saved login name can prefill the
		// field.
		sharePre = getSharedPreferences("WorkerRight", Context.MODE_PRIVATE);

		appState = (MyApp) getApplicationContext();

		etLoginName = (EditText) this.findViewById(R.id.etLoginName);
		etPassword = (EditText) this.findViewById(R.id.etPassword);
		remark = (TextView) this.findViewById(R.id.remark);
		btnPasswordFlag = (ImageButton) this.findViewById(R.id.btnPasswordFlag);
		
		showPasswordFlag();

		// 从注册页面跳转过来时,处理传值
	    String userName = "", password = "";
	    if(bundle!=null) {
            userName = bundle.getString("username");
            password = bundle.getString("password");
        }
        
		// Only when both values are non-empty does a login start at once; otherwise the name field
		// is filled from the saved name.
		if (userName != null && userName.length() > 0 && password != null && password.length() > 0) {
			this.processDialog.show();
			LoginThread tLogin = new LoginThread(userName, password);
			tLogin.start();

			etLoginName.setText(userName);
		} else {
			etLoginName.setText(this.sharePre.getString("Login_User_Name", ""));
		}

		//返回
		back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.left2right);
			}
		});
		// 查询
		search = (Button) this.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this,JTFgal.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right2left, R.anim.hold);
			}
		});
		// 设置
		set = (Button) this.findViewById(R.id.set);
		set.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this,Set.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right2left, R.anim.hold);
			}
		});
		
		// 忘记密码按钮
		this.tvForget = (TextView) this.findViewById(R.id.tvForget);
		// Wraps the string resource in an HTML u tag to underline the link text.
		tvForget.setText(Html.fromHtml("<u>" + getString(R.string.login_button_forget) + "</u>"));
		this.tvForget.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getPassword();
			}
		});
	
		btnPasswordFlag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isShowPassword = !isShowPassword;
				etPassword.requestFocus();
				showPasswordFlag();
			}
		});

		// 注册按钮
		this.btnReg = (Button) this.findViewById(R.id.btnReg);

		btnReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openRegister(1);
			}
		});

		// qq登录按钮
		this.btnQQ = (Button) this.findViewById(R.id.btnQQ);

		this.btnQQ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Creates the Tencent instance lazily; with a valid session it skips authorization
				// and fetches the profile directly, which then starts QQLoginThread.
				if (mTencent == null) {
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				}

				if (mTencent != null) {
					// Dismissed by the cancel and error callbacks, by a missing openid, or by the
					// handler after QQLoginThread posts its result.
					processDialog.show();
					if (!mTencent.isSessionValid()) {
						mTencent.login(Login.this, "all", loginListener);
					} else {
						QQToken qqToken = mTencent.getQQToken();
						UserInfo info = new UserInfo(getApplicationContext(), qqToken);
						info.getUserInfo(getUserInfoListener);
					}
				}
			}
		});

		// 微信登录按钮
		this.btnWX = (Button) this.findViewById(R.id.btnWX);

		this.btnWX.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// regWeixin builds the API object only once; the auth request is sent only when
				// WeChat is installed and supports the API, otherwise a toast explains why.
				regWeixin();

				if (api != null) {
					if (!api.isWXAppInstalled()) {
						Toast.makeText(Login.this, "没有安装微信，请安装后再登录", Toast.LENGTH_SHORT).show();
					} else {

						if (!api.isWXAppSupportAPI()) {
							Toast.makeText(Login.this, "微信版本太低，请更新微信后再登录", Toast.LENGTH_SHORT).show();
						} else {
							final SendAuth.Req req = new SendAuth.Req();
							req.scope = "snsapi_userinfo";
							req.state = "wechat_login_cf";
							api.sendReq(req);
							JTLogin.isWeixinLogining = true;
						}
					}
				}
			}
		});

		this.etPassword.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter acts on key up only, so one press logs in once; returning false leaves the
				// event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_ENTER // Keyboard Enter
						&& event.getAction() == KeyEvent.ACTION_UP) {
					login();
				}

				return false;
			}
		});

		// 登录按钮
		this.btnLogin = (Button) findViewById(R.id.btnLogin);

		this.btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});

	}
	
	/**
	 * Saves the caret position before swapping the transformation method and restores it after, so
	 * the caret stays where the user left it.
	 */
	private void showPasswordFlag() {
		int index = etPassword.getSelectionStart();
		if (isShowPassword) {
			btnPasswordFlag.setBackgroundResource(R.drawable.password_show);
			etPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			btnPasswordFlag.setBackgroundResource(R.drawable.password_hide);
			etPassword
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
		
		etPassword.setSelection(index);
	}

	private void regWeixin() {
		if (api == null) {

			api = WXAPIFactory.createWXAPI(this, null);
			api.registerApp("YOUR_WX_APP_ID");
		}
	}

	/**
	 * Checks in order: empty name, empty password, then a running login. The name is trimmed but
	 * the password is taken as typed; for example a name of two spaces trims to empty and focuses
	 * the name field.
	 */
	private void login() {
		String str_user = etLoginName.getText().toString().trim();
		String str_pwd = etPassword.getText().toString();		
		
		if (str_user.length() < 1) {
			etLoginName.requestFocus();
			Toast.makeText(this, "必须输入登录名", Toast.LENGTH_SHORT).show();
		} else if (str_pwd.length() < 1) {
			etPassword.requestFocus();
			Toast.makeText(this, "必须输入密码", Toast.LENGTH_SHORT).show();
		} else if (isPosting) {
			Toast.makeText(this, "正在登录中", Toast.LENGTH_SHORT).show();
		} else {
			Util.hideSoftInput(this);
			isPosting = true;
			processDialog.show();
			LoginThread tLogin = new LoginThread(str_user, str_pwd);
			tLogin.start();
		}
	}

	/**
	 * The type value goes to JTRegister in the extras; its result comes back under RC_Reg.
	 */
	private void openRegister(int type) {
		// 打开注册页面
		Intent intent = new Intent(this, JTRegister.class);

		Bundle mBundle = new Bundle();
		mBundle.putInt("type", type);

		intent.putExtras(mBundle);

		startActivityForResult(intent, RC_Reg);
		overridePendingTransition(R.anim.right2left, R.anim.hold);
	}

	/**
	 * A registration result with reg_ok true logs in with the returned name and password; password
	 * reset and change results only fill in the name. Result codes other than RESULT_OK fall
	 * through the switch statements and do nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == RC_Reg) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle extras = data.getExtras();

				boolean reg_ok = extras.getBoolean("reg_ok", false);

				if (reg_ok) {
					String strUserName = extras.getString("userName");
					String strPwd = extras.getString("password");

					processDialog.show();
					LoginThread tLogin = new LoginThread(strUserName, strPwd);
					tLogin.start();

					etLoginName.setText(strUserName);
				}
				break;
			}
		} else if (requestCode == RC_GetPassword) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle extras = data.getExtras();

				boolean getpassword_ok = extras.getBoolean("getpassword_ok", false);

				if (getpassword_ok) {
					String strUserName = extras.getString("userName");

					etLoginName.setText(strUserName);
				}
				break;
			}
		} else if (requestCode == RC_ChangePassword) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle extras = data.getExtras();

				boolean changepwd_ok = extras.getBoolean("changepwd_ok", false);

				if (changepwd_ok) {
					String strUserName = extras.getString("userName");

					etLoginName.setText(strUserName);
				}
				break;
			}
		} else if (requestCode == 11101 || requestCode == 10102) {
			// QQ登录回调
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}
	}

	private void getPassword() {
		// 打开忘记密码页面
		Intent intent = new Intent(this, ChangePasswordByReset.class);

		Bundle mBundle = new Bundle();

		intent.putExtras(mBundle);
		startActivityForResult(intent, RC_GetPassword);
		overridePendingTransition(R.anim.right2left, R.anim.hold);
	}

	//设置登录状态
	private void setLogin(LoginResult result) {
		// Marks the main tab as logged in before any session values are stored.
		JTMainTab.LoginChecked = true;

		// With bRemember true, the login GUID is taken from the result and saved below along with
		// the name.
		boolean bRemember = true;

		Date time = new Date();
		// Local time formatted as year-month-day and 24-hour hours:minutes:seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strLoginTime = sdf.format(time);
		int userPNo = result.getPno();
		boolean isLawyer = result.isLawyer();
		String strLoginGuid = "";

		if (bRemember)
			strLoginGuid = result.getLoginGUID();


		// Session values go into the application object for other screens; the token time is
		// stored as epoch milliseconds next to the expiry value.
		appState.setPNo(userPNo);
		appState.setLoginName(result.getUserName());
		appState.setLoginTime(strLoginTime);
		appState.setMustBindMobile(result.isMustBindMobile());
		appState.setLawyer(isLawyer);
		appState.setAccessToken(result.getAccessToken());
		appState.setRefreshToken(result.getRefreshToken());
		appState.setTokenExpiresIn(result.getExpiresIn());
		appState.setLastGetTokenTime(System.currentTimeMillis());

		SharedPreferences.Editor sharedata = getSharedPreferences(
				"WorkerRight", Context.MODE_PRIVATE)
				.edit();

		if (bRemember) {
			sharedata.putInt("Login_User_PNo", userPNo);
			sharedata.putString("Login_User_Name", result.getUserName());
			// mPassword holds the encrypted, Base64-encoded form set by LoginThread, not the typed
			// text; QQ logins do not set it.
			sharedata.putString("Login_User_Pwd", mPassword);
			sharedata.putString("Login_Date", strLoginTime);
			sharedata.putString("Login_GUID", strLoginGuid);
			sharedata.putBoolean("Login_IsLawyer", isLawyer);
		} else {
			sharedata.putInt("Login_User_PNo", 0);
			sharedata.putString("Login_User_Name", "");
			sharedata.putString("Login_Date", "");
			sharedata.putString("Login_GUID", "");
			sharedata.putBoolean("Login_IsLawyer", false); //都设置为普通用户
		}

		sharedata.commit();

		HashSet<String> tags = new HashSet<String>();

		// Lawyers get the push tag lawyer and others all; the alias is the user number as a
		// string.
		if (isLawyer) {
			tags.add("lawyer");
		} else {
			tags.add("all");
		}

		JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(userPNo), tags);

		// When the screen was opened with extras, isLogined true is added and the same intent is
		// handed back through setResult.
		if (bundle != null){
			bundle.putBoolean("isLogined", true);
			intent.putExtras(bundle);
		}

		this.setResult(RESULT_OK, intent);

		Util.hideSoftInput(this);
		
		// Starts location updates after login, then closes this screen.
		appState.setLocationOption();
		appState.mLocationClient.start();
		
		finish();
	}

	/**
	 * Maps error codes to messages; an unknown code keeps its number, so code 5 gives the generic
	 * message ending in (code:5).
	 */
	private String getErrorMsg(int nErrorCode) {
		String result = "";

		if (nErrorCode == 999000)//网路错误
		{
			result = getText(R.string.network_error).toString();
		} else if (nErrorCode == ErrorCode_NoUser) {
			result = "登录失败，登录名不存在。如未注册过，请先注册";
		} else if (nErrorCode == ErrorCode_PasswordError) {
			result = "登录失败，密码错误";
		} else {
			result = "登录失败，请重新确认登录名和密码(code:" + nErrorCode + ")";
		}

		return result;
	}
	
	// 登录操作
	private class LoginThread extends Thread {
		private String userName;
		private String password;

		public LoginThread(String userName, String password) {
			this.password = password;
			this.userName = userName;
		}

		/**
		 * Encrypts the password with PublicSystem.encrypt and Base64-encodes it before CheckLogin;
		 * runs off the main thread, so results reach the UI only through handler.
		 */
		public void run() {
			isPosting = true;

			String strOKPwd = PublicSystem.encodeBase64(PublicSystem.encrypt(this.password));

			boolean bRemember = true;
			LoginResult result = manUser.CheckLogin(this.userName, strOKPwd,bRemember,appState.DeviceID);

			if (result.isSucc()) {
				// Written on this worker thread and read by setLogin on the main thread after the
				// message arrives.
				mPassword = strOKPwd;

				Message msg = new Message();
				msg.what = Msg_LoginSucc;
				msg.obj = result;

				handler.sendMessage(msg);
			} else {
				Message msg = new Message();

				msg.what = Msg_LoginFail;
				msg.obj = result;

				handler.sendMessage(msg);
			}
		}
	}
	
	// 取得消费积分
	private class GetScore extends Thread {
		public GetScore() {
			
		}

		public void run() {
			
			// Needs at least four values, read in order as ask, recommend download, register and
			// call lawyer; with fewer, nothing is stored and no message is posted, so the remark
			// is not updated.
			int[] scores = toolSystem.getAllScore();

            if (scores.length > 3) {
                appState.setAskScore(scores[0]);
                appState.setRecommendDownloadScore(scores[1]);
                appState.setRegisterScore(scores[2]);
                appState.setCallLawyerScore(scores[3]);

                handler.sendEmptyMessage(MSG_GetScoreSucc);
            }
		}
	}

	// QQ登录操作
	private class QQLoginThread extends Thread {
		private String openID;
		private String nickname;
		private int appID;
		private String deviceID;

		public QQLoginThread(String openID, String nickname, int appID, String deviceID) {
			this.openID = openID;
			this.nickname = nickname;
			this.appID = appID;
			this.deviceID = deviceID;
		}

		public void run() {

			// On success arg1 is set to 1 so the handler treats it as a QQ login and checks mobile
			// binding; failures leave arg1 at 0.
			LoginResult result = manUser.QQLogin(openID, nickname, appID, deviceID);

			if (result.isSucc()) {
				Message msg = new Message();
				msg.what = Msg_LoginSucc;
				msg.obj = result;
				msg.arg1 = 1;

				handler.sendMessage(msg);
			} else {
				Message msg = new Message();

				msg.what = Msg_LoginFail;
				msg.obj = result;

				handler.sendMessage(msg);
			}
		}
	}

	private String mPassword = "";
	private UserSystem manUser = new UserSystem();
	
	/**
	 * After QQ authorization, keeps the openid and requests the profile; null or empty responses
	 * are dropped in BaseUiListener before reaching here.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {

			mOpenID = values.optString("openid");

			QQToken qqToken = mTencent.getQQToken();
			UserInfo info = new UserInfo(getApplicationContext(), qqToken);
			info.getUserInfo(getUserInfoListener);
		}
	};

	IUiListener getUserInfoListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			JSONObject jsonObject = (JSONObject) response;
			mNickname = jsonObject.optString("nickname");

			// The openid is required but the nickname may be empty; without an openid the dialog
			// is closed and no login thread starts.
			if (mOpenID.trim().length() < 1) {
				Toast.makeText(Login.this, "没有取得用户信息，不能登录", Toast.LENGTH_SHORT).show();
				processDialog.dismiss();
			} else {
				// 登录操作
				QQLoginThread t = new QQLoginThread(mOpenID, mNickname, 120, appState.DeviceID);
				t.start();
			}
		}

		@Override
		public void onCancel() {
			processDialog.dismiss();
		}

		@Override
		public void onError(UiError arg0) {

			processDialog.dismiss();
		}
	};

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and call
	 * setLogin.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Msg_LoginSucc:

				LoginResult result = (LoginResult) msg.obj;

				// A QQ login that must bind a phone opens BindMobile with openid, user number and
				// token instead of setLogin, and this screen stays open.
				if (msg.arg1 == 1) {
					
					if (result.isMustBindMobile()) {
						Intent i = new Intent(Login.this, BindMobile.class);
						
						Bundle bundle = new Bundle();

						bundle.putString("openid", mOpenID);
						bundle.putInt("loginType", 1);
						bundle.putInt("userPNo", result.getPno());
						bundle.putString("access_token", result.getAccessToken());
						
						i.putExtras(bundle);
						
						
						startActivity(i);
						overridePendingTransition(R.anim.right2left,
								R.anim.hold);
						Toast.makeText(Login.this, "绑定手机完成注册，以获得更好的服务", Toast.LENGTH_LONG).show();
					} else {
						setLogin(result);
						Toast.makeText(Login.this, "QQ登录成功", Toast.LENGTH_SHORT).show();
					}
				} else {
					setLogin(result);
					Toast.makeText(Login.this, "登录成功", Toast.LENGTH_SHORT).show();
				}

				break;
			case Msg_LoginFail:

				LoginResult rd = (LoginResult) msg.obj;
				String errorMsg = getErrorMsg(rd.getErrorCode());

				Toast.makeText(Login.this, errorMsg, Toast.LENGTH_LONG).show();
				break;
			// 取得消费积分成功
			case MSG_GetScoreSucc:
				int nScore = appState.getRegisterScore();

				// Newlines in the remark resource become HTML breaks, and the score fills its
				// format placeholder in red; a score of 10 inserts <font color='red'>10</font>.
				remark.setText(Html.fromHtml(String.format(getText(
						R.string.login_remark).toString().replace("\n",
						"<br />"), "<font color='red'>" + nScore + "</font>")));
				remark.setVisibility(View.VISIBLE);
				// a running login keeps its flag and dialog
				return;
			}

			// Reached only after a success or failure message; clears the guard and dialog for the
			// next attempt.
			isPosting = false;
			processDialog.dismiss();
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes with the slide-out animation; repeats from a held key are
		// passed on without it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(0, R.anim.left2right);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Filters null and empty JSON responses before doComplete; cancel and error only close the
	 * dialog.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete(jsonResponse);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onCancel() {
			processDialog.dismiss();
		}

		@Override
		public void onError(UiError e) {

			processDialog.dismiss();
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Clears the static flag when this screen goes away.
		isWeixinLogining = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();	
		// A score of zero or less triggers a fetch; otherwise the cached value is shown by posting
		// the same message GetScore would.
		int nRegScore = appState.getRegisterScore();

		if (nRegScore <= 0) {
			GetScore ts = new GetScore();
			ts.start();
		} else {
			handler.sendEmptyMessage(MSG_GetScoreSucc);
		}

		StatService.onResume(this);

		// A positive user number means a login already exists, so the screen closes as soon as it
		// resumes.
		if (appState != null && appState.getPNo() > 0) {
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Any exception from dismiss is only printed, so a restart never fails on it.
		try{
			processDialog.dismiss();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
