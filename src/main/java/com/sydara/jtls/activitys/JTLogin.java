/*
 * Runs the login screen: it takes a login name and password, or starts QQ or WeChat authorization,
 * and turns a successful result into stored session state. Password and QQ logins each run on a
 * worker thread (LoginThread, QQLoginThread). The thread calls UserSystem and posts a LoginResult
 * to the shared handler, which on the main thread either shows the mapped error or calls setLogin.
 * setLogin copies the result into MyApp and the WorkerRight preferences, registers the JPush alias
 * and tags, sets RESULT_OK and finishes. WeChat login instead polls MyApp every two seconds for a
 * positive PNo, and onResume also finishes once a PNo is present. isPosting and processDialog are
 * shared by every path, and the handler resets them after every message except the score one.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.sydara.jtls.BaseActivity;
import com.sydara.jtls.JTMainTab;
import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 登录页面<br>
 */
public class JTLogin extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct from each other and from the two codes forwarded to the Tencent SDK.
	 */
	private final int RC_Reg = 1;
	private final int RC_GetPassword = 2;// 找回密码
	private final int RC_ChangePassword = 3;
	/**
	 * All four message codes (0 to 3) share one switch in the handler, so a new code must not
	 * reuse any of them.
	 */
	private final int Msg_LoginFail = 0;// 登陆失败
	private final int Msg_LoginSucc = 1;// 登陆成功
	/**
	 * Matched in getErrorMsg; any other code is shown with its number, and 999000 gets the
	 * network-error text.
	 */
	private static final int ErrorCode_NoUser = 1;// 未注册会员
	private static final int ErrorCode_PasswordError = 2;// 密码错误
	private static final int MSG_GetScoreSucc = 2;// 获取积分成功
	private static final int MSG_GetWXLoginSucc = 3;// 微信登录成功

	private Intent intent;
	private Bundle bundle;
	private EditText etLoginName, etPassword;
	private LinearLayout llLoginQQ, llLoginWeixin, llBack;
	private Button back, btnLogin, btnLoginName, btnPassword, btnPasswordFlag;
	private TextView tvForget, tvRegister;
	private SharedPreferences sharePre;
	private MyApp appState;
	private Timer timerGetLoginResult;
	/**
	 * True while a password login is running; Login refuses a second attempt until the handler
	 * clears it after a success or failure message.
	 */
	private boolean isPosting = false;
	private IWXAPI api = null;// 微信接口
	private ProgressDialog processDialog;
	/**
	 * Static, so it is created on the first QQ click and kept across instances of this screen;
	 * loginListener and the user-info path read its token.
	 */
	public static Tencent mTencent;// 腾讯SDK,QQ登录
	/**
	 * Set by loginListener and read by getUserInfoListener and the bind-mobile extras; an empty
	 * value means no openid was received, and the QQ login is refused.
	 */
	private static String mOpenID = "";
	private static String mNickname = "";
	private ToolSystem toolSystem;
	/**
	 * Cleared in onCreate and onDestroy, and set just after the WeChat auth request is sent.
	 */
	public static boolean isWeixinLogining = false;// 是否微信登录中，正在登录为true。
	private boolean isShowPassword = false;
	private UserSystem manUser = new UserSystem();
	/**
	 * Encoded password kept by LoginThread on success and written to preferences by setLogin; it
	 * stays empty for a QQ login in a fresh instance.
	 */
	private String mPassword = "";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jt_login);
		setMainStatusBarHeight();
		TraceSystem.addTrace(this,"");
		
		toolSystem = new ToolSystem();
		
        processDialog = new ProgressDialog(this);
		processDialog.setMessage("正在处理中...");
		
		intent = this.getIntent();
		bundle = intent.getExtras();
		// A new screen never starts in the WeChat-pending state, even if an earlier instance left
		// the static flag set.
		isWeixinLogining = false;

		sharePre = this.getSharedPreferences("WorkerRight", MODE_PRIVATE);
		appState = ((MyApp) this.getApplicationContext());
		etLoginName = (EditText) this.findViewById(R.id.etLoginName);
		etPassword = (EditText) this.findViewById(R.id.etPassword);
		btnPasswordFlag = (Button) findViewById(R.id.btnPasswordFlag);
		llLoginWeixin = (LinearLayout) findViewById(R.id.llLoginWeixin);
		llLoginQQ = (LinearLayout) findViewById(R.id.llLoginQQ);
		btnLoginName = (Button) findViewById(R.id.btnLoginName);
		btnPassword = (Button) findViewById(R.id.btnPassword);
		this.tvRegister = (TextView) this.findViewById(R.id.tvRegister);
		
		showPasswordFlag();
		String userName = "", password = "";
		// Extras with both a username and a password log in at once; a missing or empty value in
		// either falls through to prefilling the last stored name.
		if (bundle != null) {
			userName = bundle.getString("username");
			password = bundle.getString("password");
		}
		if (userName != null && userName.length() > 0 && password != null
				&& password.length() > 0) {
			processDialog.show();

			LoginThread tLogin = new LoginThread(userName, password);
			tLogin.start();
			etLoginName.setText(userName);
		} else {
			String loginName = sharePre.getString("Login_User_Name", "").trim();
			// Stored names ending in either of these two suffixes are not put into the name field.
			if (!loginName.endsWith("@demo-one.example") && !loginName.endsWith("@demo-two.example")){
				etLoginName.setText(sharePre.getString("Login_User_Name", ""));// 上次登录的用户名
			}
		}
		
		// 返回的按钮
		back = (Button) this.findViewById(R.id.btnBackReg);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				JTLogin.this.overridePendingTransition(0, R.anim.left2right);
			}
		});
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				JTLogin.this.overridePendingTransition(0, R.anim.left2right);
			}
		});
		tvForget = (TextView) findViewById(R.id.tvForget);
		tvForget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getPassword();
			}
		});
		
		btnPasswordFlag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the flag and reapplies the transformation; focus moves to the
				// password field first.
				isShowPassword = !isShowPassword;
				etPassword.requestFocus();
				showPasswordFlag();
			}
		});

		// 快速注册
		this.tvRegister.setOnClickListener(new TextView.OnClickListener() {

			@Override
			public void onClick(View v) {
				openRegister(1);
			}
		});
		this.llLoginQQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The instance is created at most once per process; if creation returns null, the
				// click does nothing.
				if (mTencent == null){
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				}
				if (mTencent != null){
					processDialog.show();
					// Without a valid session the SDK login runs, and loginListener then fetches
					// user info. With one, user info is fetched directly, and the openid already
					// held in the static mOpenID is used.
					if (!mTencent.isSessionValid()) {
						mTencent.login(JTLogin.this, "all", loginListener);
					} else {
						QQToken qqToken = mTencent.getQQToken();
						UserInfo info = new UserInfo(getApplicationContext(),
								qqToken);
						info.getUserInfo(getUserInfoListener);
					}
				}
			}
		});
		this.llLoginWeixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Registers the WeChat API on first use; the install and version checks happen
				// before any dialog is shown.
				regWeixin();
				if (api != null){
					if (!api.isWXAppInstalled()) {
						Toast.makeText(JTLogin.this, "没有安装微信，请安装后再登录",
								Toast.LENGTH_SHORT).show();
					} else if (!api.isWXAppSupportAPI()) {
						Toast.makeText(JTLogin.this, "微信版本太低，请更新微信后再登录", Toast.LENGTH_SHORT).show();
					} else {
						processDialog.show();
						final SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_login_cf";
						api.sendReq(req);
						
						// Completion is detected by polling MyApp for a positive PNo, not by a
						// callback in this class.
						isWeixinLogining = true;// 微信登录中
						startCheckWXLoginResult();
					}
				}
			}
		});
		
		this.etPassword.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter logs in, so the down and up of one press don't start
				// two logins; returning false lets the field handle the key as usual.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					Login();
				}
				return false;
			}
		});

		// 登录按钮
		btnLogin = (Button) this.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Login();
			}
		});

		this.etLoginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Highlights the icon beside each field while that field has focus.
				btnLoginName.setSelected(hasFocus);
			}
		});
		this.etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				btnPassword.setSelected(hasFocus);
			}
		});
	}

	/**
	 * Polls on the Timer's own thread, first after 1 ms and then every 2000 ms, and posts
	 * MSG_GetWXLoginSucc whenever MyApp shows a positive PNo; the handler cancels the timer. Any
	 * earlier timer is cancelled first, so repeated clicks leave only one poller.
	 */
	private void startCheckWXLoginResult(){
		if (timerGetLoginResult != null){
			timerGetLoginResult.cancel();
		}
		timerGetLoginResult = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				if (appState != null && appState.getPNo() > 0){
					handler.sendEmptyMessage(MSG_GetWXLoginSucc);
				}
			}
		};
		timerGetLoginResult.scheduleAtFixedRate(task, 1, 2000);
	}
	
	private void showPasswordFlag(){
		// Changing the transformation method can move the cursor, so its position is saved here
		// and restored afterwards; a cursor after 5 characters stays after 5.
		int index = etPassword.getSelectionStart();
		if (isShowPassword){
			btnPasswordFlag.setBackgroundResource(R.drawable.jt_eye_open_normal);
			etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			btnPasswordFlag.setBackgroundResource(R.drawable.jt_eye_open_selected);
			etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		etPassword.setSelection(index);
	}
	
	/**
	 * 微信注册登录
	 */
	private void regWeixin(){
		// Creates and registers the API only once; later calls reuse it.
		if (api == null){
			api = WXAPIFactory.createWXAPI(this, null);
			api.registerApp("YOUR_WEIXIN_APP_ID");
		}
	}
	
	/**
	 * 登录
	 */
	private void Login() {
		// The name is trimmed but the password is not, so spaces in a password are sent as typed.
		String str_user = etLoginName.getText().toString().trim();// 登录名
		String str_pwd = etPassword.getText().toString();
		if (str_user.length() < 1) {
			etLoginName.requestFocus();
			Toast.makeText(this, "必须输入登录名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (str_pwd.length() < 1) {
			etPassword.requestFocus();
			Toast.makeText(this, "必须输入密码", Toast.LENGTH_SHORT).show();
			return;
		}

		// Checks run in the order name, password, in-progress, so a blank field is reported even
		// while a login is running.
		if (isPosting) {
			Toast.makeText(this, "正在登录中", Toast.LENGTH_SHORT).show();
			return;
		} else {
			Util.hideSoftInput(this);
			isPosting = true;
			processDialog.show();

			// The handler resets isPosting and the dialog when the thread posts its result.
			LoginThread tLogin = new LoginThread(str_user, str_pwd);
			tLogin.start();
		}
	}

	/**
	 * 打开注册-第一步
	 */
	private void openRegister(int type) {
		// type is passed through in the extras; the register link always passes 1.
		Intent intent = new Intent(this, JTRegister.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		intent.putExtras(bundle);

		startActivityForResult(intent, RC_Reg);
		this.overridePendingTransition(R.anim.right2left, R.anim.hold);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Assumes data carries extras whenever the result is RESULT_OK; a successful registration
		// logs in at once with the returned name and password.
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
			default:
				break;
			}
		} else
			if (requestCode == RC_GetPassword) {
				switch (resultCode) {
				case Activity.RESULT_OK:
					Bundle extras = data.getExtras();
					boolean getpassword_ok = extras.getBoolean("getpassword_ok", false);
					if (getpassword_ok) {
						String strUserName = extras.getString("userName");
						etLoginName.setText(strUserName);
					}
					break;
				default:
					break;
				}
			} else
				if (requestCode == RC_ChangePassword) {
					switch (resultCode) {
					case Activity.RESULT_OK:
						Bundle extras = data.getExtras();
						boolean changepwd_ok = extras.getBoolean("changepwd_ok", false);
						if (changepwd_ok) {
							String strUserName = extras.getString("userName");
							etLoginName.setText(strUserName);
						}
						break;
					default:
						break;
					}
				} 
				else if (requestCode == 11101 
						|| requestCode == 10102) {// qq登录
					com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
				}
	}
	
	/**
	 * 获取密码
	 */
	private void getPassword() {
		// Opens the reset screen with an empty bundle; the result comes back under RC_GetPassword.
		Intent intent = new Intent(this, ChangePasswordByReset.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);

		startActivityForResult(intent, RC_GetPassword);
		this.overridePendingTransition(R.anim.right2left, R.anim.hold);
	}
	
	/**
	 * 登录成功后在sharePre中设置数据
	 * @param result
	 */
	private void setLogin(LoginResult result){
		// bRemember is fixed at true, so the GUID is always taken from the result and the else
		// branch that blanks the preferences is never taken.
		JTMainTab.LoginChecked = true;
		boolean bRemember = true;
		Date time = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strLoginTime = sdf.format(time);
		int userPNo = result.getPno();
		boolean isLawyer = result.isLawyer();
		String strLoginGuid = "";
		if (bRemember) {
			strLoginGuid = result.getLoginGUID();
		}
		// Copies the result into MyApp; the token time is taken now, when the result is applied,
		// not when the server answered.
		appState.setPNo(userPNo);// 用户Pno
		appState.setLoginName(result.getUserName());// 登录名
		appState.setLoginTime(strLoginTime);// 登陆时间
		appState.setMustBindMobile(result.isMustBindMobile());
		appState.setLawyer(isLawyer);
		appState.setAccessToken(result.getAccessToken());
		appState.setRefreshToken(result.getRefreshToken());
		appState.setTokenExpiresIn(result.getExpiresIn());
		appState.setLastGetTokenTime(System.currentTimeMillis());

		SharedPreferences.Editor sharedata = this.getSharedPreferences(
				"WorkerRight", Context.MODE_PRIVATE).edit();
		if (bRemember) {
			sharedata.putInt("Login_User_PNo", userPNo);
			sharedata.putString("Login_User_Name", result.getUserName());
			// mPassword holds the encoded form built by LoginThread, not the typed text.
			sharedata.putString("Login_User_Pwd", mPassword);
			sharedata.putString("Login_Date", strLoginTime);
			sharedata.putString("Login_GUID", strLoginGuid);
			sharedata.putBoolean("Login_IsLawyer", isLawyer);
		} else {
			sharedata.putInt("Login_User_PNo", 0);
			sharedata.putString("Login_User_Name", "");
			sharedata.putString("Login_Date", "");
			sharedata.putString("Login_GUID", "");
			sharedata.putBoolean("Login_IsLawyer", false);
		}
		// commit writes synchronously, so the values are saved before the activity finishes.
		sharedata.commit();
		
		//设置标签及别名
		HashSet<String> tags = new HashSet<String>();
		// The push alias is the PNo as text, for example PNo 1234 gives alias "1234", and the
		// single tag is lawyer or all.
		if (isLawyer){
			tags.add("lawyer");
		}else{
			tags.add("all");
		}
		JPushInterface.setAliasAndTags(getApplicationContext(), 
				String.valueOf(userPNo), tags);
		
		// isLogined is added only when the activity was started with extras; the caller always
		// gets RESULT_OK with the launching intent.
		if (bundle != null) {
			bundle.putBoolean("isLogined", true);// 登陆判断
			intent.putExtras(bundle);
		}
		this.setResult(Activity.RESULT_OK, intent);
		Util.hideSoftInput(this);//隐藏软件盘		
		// Location tracking starts here, after the login state is saved and before finishing.
		appState.setLocationOption();// 开启定位
		appState.mLocationClient.start();
		finish();
	}
	
	/**
	 * 获取错误编码对应信息
	 * @param nErrorCode
	 * @return
	 */
	private String getErrorMsg(int nErrorCode){
		// Maps 999000 to the network_error string, 1 and 2 to fixed texts, and anything else to a
		// generic text carrying the code; for example code 7 ends in "(code:7)".
		String result;
		if (nErrorCode == 999000) {
			result = this.getText(R.string.network_error).toString();
		}else if (nErrorCode == ErrorCode_NoUser){
			result = "登录失败，登录名不存在。如未注册过，请先注册";
		}else if (nErrorCode == ErrorCode_PasswordError){
			result = "登录失败，密码错误";
		}else {
			result = "登录失败，请重新确认登录名和密码(code:"+nErrorCode+")";
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The static WeChat flag and the poller are cleared so neither outlives this screen.
		isWeixinLogining = false;// 初始化微信登录状态
		if (timerGetLoginResult != null){
			timerGetLoginResult.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Acts only on the first event of a held key; super still handles the key as well.
			if (event.getRepeatCount() == 0) {
				this.finish();
				JTLogin.this.overridePendingTransition(0, R.anim.left2right);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Score settings are fetched in the background only when MyApp has no positive register
		// score. Otherwise the handler's score case is posted, which returns without touching the
		// dialog or isPosting.
		int nRegScore = appState.getRegisterScore();
		if (nRegScore <= 0){//积分设置中没有则重新获取一下
			GetScore ts = new GetScore();//获取积分设置
			ts.start();
		}else{
			handler.sendEmptyMessage(MSG_GetScoreSucc);
		}
		
		StatService.onResume(this);
		//已经登录
		if (appState != null && appState.getPNo() > 0){
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Any dialog left showing while the screen was stopped is dismissed on return; a failure
		// is only printed.
		try {
			processDialog.dismiss();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Receives the QQ login result through BaseUiListener, which drops null or empty responses; it
	 * stores the openid and requests user info with the SDK token.
	 */
	private IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			mOpenID = values.optString("openid");
		
			QQToken qqToken = mTencent.getQQToken();
			UserInfo info = new UserInfo(getApplicationContext(), qqToken);
			info.getUserInfo(getUserInfoListener);
		}
	};
	
	/**
	 * Last step of QQ login: it reads the nickname and, if an openid is present, starts
	 * QQLoginThread with it, 120 as appID and the device id.
	 */
	private IUiListener getUserInfoListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {			
			JSONObject json = (JSONObject) response;
			mNickname = json.optString("nickname");
			if (mOpenID.trim().length() < 1) {
				Toast.makeText(JTLogin.this, "没有取得用户信息，不能登录",
						Toast.LENGTH_SHORT).show();
				processDialog.dismiss();
				return;
			}
			
			QQLoginThread t = new QQLoginThread(mOpenID, mNickname, 120, appState.DeviceID);
			t.start();
		}

		@Override
		public void onError(UiError arg0) {
			processDialog.dismiss();
		}

		@Override
		public void onCancel() {
			processDialog.dismiss();
		}		
	};
		
	/**
	 * Base for the Tencent callbacks: error and cancel close the dialog, and doComplete, which
	 * subclasses override, runs only for a non-empty JSON response.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (response == null) {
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
		public void onError(UiError e) {
			processDialog.dismiss();
		}

		@Override
		public void onCancel() {
			processDialog.dismiss();
		}
	}
	
	/**
	 * Runs the QQ server login off the main thread; success messages carry arg1 = 1 so the handler
	 * can tell them from password logins.
	 */
	private class QQLoginThread extends Thread{
		private String openID, nickname, deviceID;
		private int appID;
		public QQLoginThread(String openID, String nickname, int appID, String deviceID){
			this.openID = openID;
			this.nickname = nickname;
			this.appID = appID;
			this.deviceID = deviceID;
		}
		
		@Override
		public void run() {
			LoginResult result = manUser.QQLogin(openID, nickname, appID, deviceID);
			if (result.isSucc()) {
				Message msg = new Message();
				msg.what = Msg_LoginSucc;
				msg.obj = result;
				msg.arg1 = 1;
				handler.sendMessage(msg);				
			}else{
				Message msg = new Message();
				msg.what = Msg_LoginFail;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Runs a password login off the main thread and posts the LoginResult to the handler.
	 */
	private class LoginThread extends Thread {
		private String password, userName;

		public LoginThread(String userName, String password) {
			this.password = password;
			this.userName = userName;
		}

		@Override
		public void run() {
			// Set here as well because the automatic logins from onCreate and onActivityResult
			// skip Login, where the flag is otherwise set.
			isPosting = true;
			// The password is encrypted and then Base64-encoded; only this encoded form is passed
			// to CheckLogin.
			String strOKPwd = PublicSystem.encodeBase64(PublicSystem
					.encrypt(password));
			boolean bRemember = true;
		
			LoginResult result = manUser.CheckLogin(userName, strOKPwd, bRemember, appState.DeviceID);
			if (result.isSucc()) {
				// Stored before the message is sent, so setLogin on the main thread finds it.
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
	
	/**
	 * 获取所有积分
	 */
	private class GetScore extends Thread {
		
		public GetScore() {
			
		}
		
		public void run() {
			int[] scores = toolSystem.getAllScore();
			// At least four entries are needed because indexes 0 to 3 are read; a shorter array
			// leaves MyApp unchanged and posts nothing.
			if (scores.length > 3){
				appState.setAskScore(scores[0]);//提问
				appState.setRecommendDownloadScore(scores[1]);//推荐下载
				appState.setRegisterScore(scores[2]);//注册
				appState.setCallLawyerScore(scores[3]);//电話咨詢律師
				handler.sendEmptyMessage(MSG_GetScoreSucc);
			}
		}
	}
	
	/**
	 * Created on the main thread with the activity, so results from the worker threads and the
	 * timer reach the UI through here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String errorMsg;
			switch (msg.what) {
			case Msg_LoginSucc:// ok
				LoginResult result = (LoginResult) msg.obj;
				// arg1 = 1 marks a QQ login, and only that path checks for forced mobile binding.
				if (msg.arg1 == 1){
					if (result.isMustBindMobile()){//强制绑定手机
						Intent i = new Intent(JTLogin.this, BindMobile.class);
						Bundle b = new Bundle();
						b.putString("openid", mOpenID);
						b.putInt("loginType", 1);//qq登录
						b.putInt("userPNo", result.getPno());
						b.putString("access_token", result.getAccessToken());
						i.putExtras(b);
						startActivity(i);
						overridePendingTransition(R.anim.right2left,R.anim.hold);
						Toast.makeText(JTLogin.this, "绑定手机完成注册，以获得更好的服务", Toast.LENGTH_LONG).show();
						// break leaves the switch without calling setLogin, so this screen stays
						// open with no session stored, while the dialog is still dismissed below.
						break;
					}else{
						Toast.makeText(JTLogin.this, "QQ登录成功",
								Toast.LENGTH_SHORT).show();	
					}
				}else{
					Toast.makeText(JTLogin.this, "登录成功",
							Toast.LENGTH_SHORT).show();
				}
				setLogin(result);
				break;
			case MSG_GetWXLoginSucc:// 微信登录成功
				// Stops polling; the login state is already in MyApp, so the screen just closes.
				if (timerGetLoginResult != null){
					timerGetLoginResult.cancel();
				}
				finish();
				break;
			case Msg_LoginFail:
				LoginResult rd = (LoginResult) msg.obj;
				errorMsg = getErrorMsg(rd.getErrorCode());
				Toast.makeText(JTLogin.this, errorMsg, Toast.LENGTH_LONG).show();
				break;
			case MSG_GetScoreSucc://获取积分成功
				// a running login keeps its flag and dialog
				return;
			}
			// Reached after the success, WeChat and failure messages, so each of these ends with
			// isPosting cleared and the dialog closed.
			isPosting = false;
			processDialog.dismiss();
		}
	};
}
