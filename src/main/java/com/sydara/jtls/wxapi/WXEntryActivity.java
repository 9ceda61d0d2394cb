/*
 * Handles the WeChat SDK's authorization reply. When JTLogin has flagged a WeChat login as in
 * progress, it trades the returned code for an account on a background thread. That thread posts
 * success or failure to a main-thread Handler. The Handler either routes the user to BindMobile,
 * or saves the session to the application object and preferences and registers push alias and
 * tags. The progress dialog marks a login in flight: onCreate finishes the screen at once unless
 * handleIntent showed it, otherwise the Handler finishes it when the result arrives.
 */
package com.sydara.jtls.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.sydara.jtls.JTMainTab;
import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;
import com.sydara.jtls.activitys.BindMobile;
import com.sydara.jtls.activitys.JTLogin;
import com.sydara.jtls.util.LoginResult;
import com.sydara.jtls.util.UserSystem;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class WXEntryActivity extends Activity {

	private ProgressDialog processDialog;
	private UserSystem manUser;
	private MyApp appState;
	private static long mLastAddScoreTime = 0;
	/**
	 * Message codes in msg.what that tell the Handler which outcome the login thread produced.
	 */
	final private int Msg_LoginFail = 0;
	final private int Msg_LoginSucc = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		appState = (MyApp) getApplicationContext();
		processDialog = new ProgressDialog(this);
		processDialog.setMessage("正在处理中...");
		manUser = new UserSystem();
		
		handleIntent(getIntent());
		
		// A login started by handleIntent finishes the screen when its result comes.
		if (!processDialog.isShowing()) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * An errCode of 0 is success. Any other code closes the screen. A successful reply with no
	 * login flag set starts nothing.
	 */
	private void handleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		SendAuth.Resp resp = new SendAuth.Resp(bundle);
		
		if(resp.errCode == 0){
			//登录是否由微信登录
			if(JTLogin.isWeixinLogining == true)
			{
				// Clearing the flag before using the code means a repeated delivery of the same
				// reply cannot start a second login.
				JTLogin.isWeixinLogining = false;
				String code = resp.code;
				if (code == null || code.length() < 1) {
					finish();
					return;
				}
				
				processDialog.show();
				// Passes the fixed appID 120 and the device ID held by the application object to
				// the login call.
				WeixinLoginThread tWXLogin = new WeixinLoginThread(code, 120, appState.DeviceID);
				tWXLogin.start();
			}
        } else {
			finish();
        	return;
        }
	}
	
	private class WeixinLoginThread extends Thread {
		private String code;
		private String deviceID;
		private int appID;
		public WeixinLoginThread(String code, int appID, String deviceID) {
			this.code = code;
			this.appID = appID;
			this.deviceID = deviceID;
		}

		/**
		 * Runs the blocking login call off the main thread and hands the LoginResult over in
		 * msg.obj, so the UI is only touched inside the Handler.
		 */
		public void run() {
			LoginResult result = manUser.WeixinLogin(code, appID, deviceID);
			
			if (result.isSucc()) {				
				Message msg = new Message();
				msg.what = Msg_LoginSucc;
				msg.obj = result;
				msg.arg1 = 1;

				mReadHandler.sendMessage(msg);				
			}else {
				Message msg = new Message();
				msg.what = Msg_LoginFail;
				msg.obj = result;
				mReadHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so the no-argument
	 * Handler binds to the main Looper and handleMessage may show toasts and start activities.
	 */
	private Handler mReadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Msg_LoginFail:
				LoginResult rd = (LoginResult) msg.obj;
				String errorMsg = getErrorMsg(rd.getErrorCode());
			
				Toast.makeText(WXEntryActivity.this, errorMsg,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case Msg_LoginSucc:
				LoginResult result = (LoginResult) msg.obj;
				
				// An account that must bind a phone is not saved here. BindMobile gets loginType
				// 2, the PNo and the access token to finish the login itself.
				if(result.isMustBindMobile()) {
					Intent i = new Intent(WXEntryActivity.this,BindMobile.class);					
					Bundle b = new Bundle();
					b.putInt("loginType", 2);
					b.putInt("userPNo", result.getPno());
					b.putString("access_token", result.getAccessToken());
					i.putExtras(b);
					
					WXEntryActivity.this.startActivity(i);
					WXEntryActivity.this.overridePendingTransition(R.anim.right2left, R.anim.hold);
					
					Toast.makeText(WXEntryActivity.this, "绑定手机完成注册，以获得更好的服务", Toast.LENGTH_LONG).show();
					finish();
					
				} else {
					Toast.makeText(WXEntryActivity.this, "微信登录成功", Toast.LENGTH_SHORT)
					.show();
				
					setLogin(result);
					
					finish();
				}

				break;
			}
			
			// Runs after either branch, so the dialog is closed even though finish was already
			// called.
			processDialog.dismiss();
		}
	};

	/**
	 * Copies identity and token fields into the application object and records the current time as
	 * a "yyyy-MM-dd HH:mm:ss" string.
	 */
	private void setLogin(LoginResult result) {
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
		appState.setPNo(userPNo);
		appState.setLoginName(result.getUserName());
		appState.setLoginTime(strLoginTime);
		appState.setMustBindMobile(result.isMustBindMobile());
		appState.setLawyer(isLawyer);
		appState.setAccessToken(result.getAccessToken());
		appState.setRefreshToken(result.getRefreshToken());
		appState.setTokenExpiresIn(result.getExpiresIn());
		appState.setLastGetTokenTime(System.currentTimeMillis());

		SharedPreferences settings = getSharedPreferences("WorkerRight",
				Context.MODE_PRIVATE);
		// Stores the login under "WorkerRight"; commit writes synchronously before the push and
		// location setup below.
		SharedPreferences.Editor sharedata = settings.edit();
		if (bRemember == true) {
			sharedata.putInt("Login_User_PNo", userPNo);
			sharedata.putString("Login_User_Name", result.getUserName());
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
		sharedata.commit();

		// 设置JPush的标签和别名
		Set<String> tags = new HashSet<String>();
		tags.add("all");
		// Uses the user number as the push alias, e.g. PNo 42 gives alias "42" with the single tag
		// "all".
		JPushInterface.setAliasAndTags(this.getApplicationContext(), String.valueOf(userPNo), tags);
		// Location options are applied before the client is started so the first fix uses them.
		appState.setLocationOption();
		// 获取经纬度坐标
		appState.mLocationClient.start();
	}	
	
	/**
	 * Only code 999000 maps to the network error text; every other code gives the generic retry
	 * message.
	 */
	private String getErrorMsg(int nErrorCode){
    	String result = "登录失败，请重试";
    	switch (nErrorCode){    		
    		case 999000:
        		result = getText(R.string.network_error).toString();
        		break;
    	}
    	return result;
    }


	/**
	 * Reports a share score for the user number currently stored in the application object.
	 */
	Runnable run_AddShareScore = new Runnable() {
		@Override
		public void run() {			
			manUser.shareScore(appState.getPNo());
		}
	};
}
