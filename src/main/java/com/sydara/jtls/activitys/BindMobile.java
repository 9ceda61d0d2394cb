/*
 * Binds a mobile number to an account that came in through a third-party login, after the user
 * proves ownership with an SMS check code. onCreate reads the account number, access token, login
 * type and an optional phone number from the intent extras, then wires the buttons.
 * GetCheckCodeThread and BindThread do the network calls off the main thread and only post message
 * codes to the handler. On a successful bind, the handler saves the login to the "WorkerRight"
 * preferences and the application state, registers the push alias and tags, and returns RESULT_OK.
 * Several flags and counters (isPosting, isGetCheckCoding, mLastGetCheckCodeTime, mWaitTime) are
 * written by worker or timer threads and read on the main thread.
 */
package com.sydara.jtls.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.sydara.jtls.MyApp;
import com.sydara.jtls.R;
import com.sydara.jtls.util.LoginResult;
import com.sydara.jtls.util.PublicSystem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.ToolSystem;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.UserSystem;
import com.sydara.jtls.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BindMobile extends Activity {
	private Intent intent;
	private Bundle bundle;
	private MyApp appState; // 全局变量
	/**
	 * Bind result codes use 0 to 2; the check-code and countdown codes start at 4, so both sets
	 * share one handler switch without clashing.
	 */
	private final int Msg_LoginFail = 0;
	private final int Msg_LoginSucc = 1;
	
	/**
	 * Compared only against a bind result in getErrorMsg. ErrorCode_TimeLimit has the same value
	 * but is compared only against a check-code request result, so the two never meet.
	 */
	private static final int ErrorCode_ErrorCheckCode          = 4;  //验证码错误
	
	private EditText etLoginName;
	private EditText etCheckCode;
	private Button back;
	private Button btnGetCheckCode;
	private Button btnBind;
	private ToolSystem toolSystem;
	
	private TextView remark;
	private SharedPreferences sharePre;
	private ProgressDialog processDialog;
	
	private final int Msg_ExistUser  = 2;
	
	/**
	 * Set on the main thread in bindMobile and cleared by the handler once a bind result arrives;
	 * while set, further bind attempts only show a toast.
	 */
	private boolean isPosting = false;
	private UserSystem manUser = new UserSystem();
	
	private boolean mLogined = false;
	/**
	 * Set by the check-code click before the thread starts, and cleared by the thread as soon as
	 * the request returns, whatever the outcome.
	 */
	private boolean isGetCheckCoding = false;
	private Timer timer;	
	
	/**
	 * Stays 0 until the first successful request, so the first click always passes the 90000 ms
	 * cooldown. Failed requests leave it unchanged and can be retried at once.
	 */
	private long mLastGetCheckCodeTime = 0;
	/**
	 * Seconds left before another code may be requested; the timer thread decrements it and the
	 * main thread reads it when drawing the button text.
	 */
	private long mWaitTime = 90;
	
	private static final int MSG_GetCheckCodeSucc	= 4;
	private static final int MSG_GetCheckCodeFail	= 5;
	private static final int MSG_CheckCodeError	    = 6;
	private static final int MSG_NetworkError       = 10;
	private static final int MSG_UnknownError       = 11;
	private static final int MSG_RefreshTime        = 12;
	private static final int MSG_SMSTimeLimit        = 13;
	
	private static final int ErrorCode_TimeLimit               = 4;  //获取验证码过于频繁
	
	/**
	 * 2 makes BindThread call the Weixin binding; any other value, including this default, calls
	 * the QQ binding.
	 */
	private int mLoginType = 1;
	/**
	 * With these defaults, bindMobile refuses to send anything unless the extras supply a positive
	 * user number and a non-blank token.
	 */
	private int mUserPNo = 0;
	private String mAccess_Token = "";
	
	/**
	 * Runs on the main thread; the worker threads only post messages here. A bind result ends by
	 * clearing isPosting and dismissing the progress dialog; check-code messages and countdown
	 * ticks leave a running bind as it is.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case Msg_LoginSucc: {
					boolean bRemember = true;
					Date time = new Date();
					// The same formatted local time, to the second, goes into both the preferences
					// and appState, so the two agree.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String strLoginTime = sdf.format(time);
					LoginResult result = (LoginResult)msg.obj;
					int userPNo = result.getPno();
					boolean isLawyer = result.isLawyer();
					String strLoginGuid = "";
					if( bRemember ){
						strLoginGuid = result.getLoginGUID();
					}
					
					// Same preferences file that onCreate opens as sharePre; commit below writes
					// it synchronously, before the screen finishes.
					Editor sharedata = BindMobile.this.getSharedPreferences("WorkerRight", MODE_PRIVATE).edit();
					if( bRemember ){
						sharedata.putInt("Login_User_PNo", userPNo);
						sharedata.putString("Login_User_Name", result.getUserName());
						sharedata.putString("Login_Date", strLoginTime);
						sharedata.putString("Login_GUID", strLoginGuid);
						sharedata.putBoolean("Login_IsLawyer", isLawyer);
						sharedata.putString("Login_RefreshToken", result.getRefreshToken());
					}else{
						sharedata.putInt("Login_User_PNo", 0);
						sharedata.putString("Login_User_Name", "");
						sharedata.putString("Login_Date", "");
						sharedata.putString("Login_GUID", "");
						sharedata.putBoolean("Login_IsLawyer", false);
						sharedata.putString("Login_RefreshToken", "");
					}	
					
					sharedata.commit();										
		
					// 绑定成功
					appState.setPNo(userPNo);
					appState.setLoginName(result.getUserName());
					appState.setLoginTime(strLoginTime);
					appState.setMustBindMobile(result.isMustBindMobile());
					appState.setAccessToken(result.getAccessToken());
					appState.setRefreshToken(result.getRefreshToken());
					// The token lifetime is stored together with the current time, so the two
					// values describe the same moment of issue.
					appState.setTokenExpiresIn(result.getExpiresIn());
					appState.setLastGetTokenTime(System.currentTimeMillis());
					
					appState.setLawyer(isLawyer);
					
					// Lawyer accounts get the tag "lawyer" and all others get "all". The alias is
					// the user number as text; for example, 1234 becomes "1234".
					Set<String> tags = new HashSet<String>();
					if( isLawyer ){
						tags.add("lawyer");
					}else{
						tags.add("all");
					}
					
					//极光推送
					JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(userPNo), tags);
					
					Toast.makeText(BindMobile.this, "绑定成功", Toast.LENGTH_SHORT).show();
					
					// If the screen was started without extras, the caller still gets RESULT_OK,
					// but without the isLogined flag.
					if( bundle != null ){
						bundle.putBoolean("isLogined", true);		
						
						intent.putExtras(bundle);
					}						
					
					BindMobile.this.setResult(RESULT_OK, intent);	
					
					Util.hideSoftInput(BindMobile.this);
					
					// Location updates start only after a successful bind, once the account is
					// known.
					appState.setLocationOption();
					appState.mLocationClient.start();
					
					//结束当前页
					finish();					
					
					break;
				}
				
				case Msg_LoginFail:{		
					LoginResult rd = (LoginResult) msg.obj;
					// Maps the server code to a message; see getErrorMsg for the cases.
					String errorMsg = getErrorMsg(rd.getErrorCode());
					Toast.makeText(BindMobile.this, errorMsg, Toast.LENGTH_SHORT).show();
					
					break;
				}
				case Msg_ExistUser:{
					Toast.makeText(BindMobile.this, "该用户名已经存在，请用别的名称", Toast.LENGTH_SHORT).show();
					break;
				}
				
		        case MSG_GetCheckCodeSucc: {
		        	Toast.makeText(BindMobile.this, "验证码已经用短信发给您了，请查收", Toast.LENGTH_SHORT).show();
		        	// Each success restarts the countdown at 90 and schedules a new timer.
		        	mWaitTime = 90;
					
					// 每秒刷新一次重新获取的倒计时
					timer = new Timer();
					// The first tick runs 300 ms after success and then every 1000 ms. Each tick
					// runs on the Timer thread and posts MSG_RefreshTime. For example, the first
					// tick makes the button read "89秒后再获取".
					timer.scheduleAtFixedRate(new TimerTask() {
						public void run() {
							mWaitTime -= 1;
							handler.sendEmptyMessage(MSG_RefreshTime);
						}
					}, 300, 1000);	        	
		        	
		            break;
		        }	        
		     
		        case MSG_RefreshTime: {
		        	// The button stays disabled while ticks remain. About 90 ticks later the value
		        	// reaches 0, the timer is cancelled and the button is re-enabled with its
		        	// original label.
		        	if (mWaitTime>0) {
		        		btnGetCheckCode.setText(mWaitTime + "秒后再获取");
		        		btnGetCheckCode.setEnabled(false);
		        	}else {
		        		if (timer != null) {
		        			timer.cancel();
		        		}
		        		btnGetCheckCode.setText(getText(R.string.register_get_checkcode));
		        		btnGetCheckCode.setEnabled(true);
		        	}
		            break;        	
		        }
		    	
		        case MSG_NetworkError: {
		        	Toast.makeText(BindMobile.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		            break;
		        }
		        
		        case MSG_SMSTimeLimit: {
		        	Toast.makeText(BindMobile.this, "不能频繁获取验证码，请在一分钟后再试", Toast.LENGTH_SHORT).show();
		            break;
		        } 
		        case MSG_CheckCodeError: {
		        	Toast.makeText(BindMobile.this, "验证码错误，请重新输入，或再次获取验证码", Toast.LENGTH_SHORT).show();
		            break;
		        } 
		        
		        case MSG_UnknownError: {
		        	Toast.makeText(BindMobile.this, getString(R.string.msg_unknown_error), Toast.LENGTH_SHORT).show();
		            break;
		        }    
		        
		    	default:
		    		break;
			}
			
			// Only bind results end a bind, so check-code toasts and countdown ticks never hide
			// the progress dialog.
			if (msg.what == Msg_LoginSucc || msg.what == Msg_LoginFail) {
				isPosting = false;
				
				processDialog.dismiss();
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.jt_bind_mobile);
        
        TraceSystem.addTrace(this, ""); 
               
        sharePre = getSharedPreferences("WorkerRight", MODE_PRIVATE);
        toolSystem = new ToolSystem();
        
        // Missing keys fall back to login type 1 and user number 0.
        intent = getIntent();          	    
        bundle = intent.getExtras();    
        if( bundle != null ){        		
        	mLoginType = bundle.getInt("loginType", 1);
        	mUserPNo = bundle.getInt("userPNo", 0);
        	mAccess_Token = bundle.getString("access_token");
        }
        
        processDialog = new ProgressDialog(this);
        processDialog.setMessage("正在处理中...");
        
    	appState = (MyApp) getApplicationContext();    	

        
        etLoginName = (EditText) findViewById(R.id.etLoginName);
        etCheckCode = (EditText) findViewById(R.id.etCheckCode);
        remark = (TextView) findViewById(R.id.remark);
        
        String loginName = "";
        if( bundle != null ){        		
        	loginName = bundle.getString("loginName");        	
        }
        
        //自动填手机号码
        if( loginName != null && loginName.length() > 0 ){
        	etLoginName.setText(loginName);
        }else{
            etLoginName.setText(getMobileNum());
        }
        
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
		    dialog();        	
		}
        });
        
        etCheckCode.setOnKeyListener(new OnKeyListener() {	
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP starts one bind per Enter press. Returning false leaves
				// the key to normal handling.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {			
                    //处理事件
					bindMobile();
				}
				return false;
			}
		});        
        
        
        btnGetCheckCode = (Button) findViewById(R.id.btnGetCheckCode);

        btnGetCheckCode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String str_user = etLoginName.getText().toString().trim();		
				
				// Checks run in order: empty, bad format, request in flight, then the 90 s
				// cooldown. For example, 30 s after a success the difference is 30000, which is
				// less than 90000, so the toast shows.
				if (str_user.length() < 1) {
					Toast.makeText(BindMobile.this, "必须输入手机号码", Toast.LENGTH_SHORT).show();
				}
				else if(!PublicSystem.IsMobile(str_user)){
					Toast.makeText(BindMobile.this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
				}else if(isGetCheckCoding){
					Toast.makeText(BindMobile.this, "正在获取验证码中...", Toast.LENGTH_SHORT).show();	
				}else if( System.currentTimeMillis() - mLastGetCheckCodeTime < 90000 ){
					Toast.makeText(BindMobile.this, "离上次获得验证码90秒后才能再获取", Toast.LENGTH_SHORT).show();
				}else {		
					// The flag is set before the thread starts, so a second tap during the request
					// is refused.
					isGetCheckCoding = true;
					
					GetCheckCodeThread t = new GetCheckCodeThread(str_user);
					
					t.start();
				}
			}
        });
        			
        btnBind = (Button) findViewById(R.id.btnBind);
        btnBind.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				bindMobile();
			}
        });	  				

        
    }
    
    private void bindMobile()
    {
		if( mUserPNo < 1 || mAccess_Token.trim().length() < 1 ){
			Toast.makeText(BindMobile.this, "必须指定绑定用户", Toast.LENGTH_SHORT).show();
			return;
		}		
	    		
		String str_user = etLoginName.getText().toString().trim();		
		String str_checkcode = etCheckCode.getText().toString().trim();
		
		// Phone and code must both be present and the phone must be valid before the in-flight
		// check is reached.
		if (str_user.length() < 1) {
			Toast.makeText(BindMobile.this, "必须输入手机号码", Toast.LENGTH_SHORT).show();
		}
		else if (str_checkcode.length() < 1) {
			Toast.makeText(BindMobile.this, "必须输入验证码", Toast.LENGTH_SHORT).show();
		}
		else if(!PublicSystem.IsMobile(str_user)){
			Toast.makeText(BindMobile.this, "登录名必须是手机号码", Toast.LENGTH_SHORT).show();
		}else if(isPosting){
			Toast.makeText(BindMobile.this, "正在绑定中", Toast.LENGTH_SHORT).show();
		}
		else {
			// The flag and the dialog are cleared by the handler when the result message arrives.
			isPosting = true;
			processDialog.show();
									
			// The same value 120 is passed as the app id to the check-code request in
			// GetCheckCodeThread.
			BindThread bind = new BindThread(mUserPNo, mAccess_Token, str_user, 120, str_checkcode);
			bind.start();
		}
    }
    
    /**
     * Takes its values from the main thread through the constructor, but reads mLoginType from the
     * activity when it runs.
     */
    private class BindThread extends Thread {
    	private int userPNo;
    	private String mobile;
    	private int appID;
    	private String checkCode;
    	private String access_token;
    	
    	public BindThread(int userPNo, String access_token, String mobile, int appID, String checkCode){
    		this.userPNo = userPNo;
    		this.mobile = mobile;
    		this.appID = appID;
    		this.checkCode = checkCode;
    		this.access_token = access_token;
    	}
    	
    	public void run(){
    		
    		LoginResult result;
    		if(mLoginType == 2){
                result = manUser.BindMobileByWeixin(userPNo, access_token, mobile, appID, checkCode);
    		}else{
                result = manUser.BindMobileByQQ(userPNo, access_token, mobile, appID, checkCode);
    		}
    		
    		// Both outcomes post a message carrying the result, so the handler always clears
    		// isPosting and the dialog.
    		if(result.isSucc()){
                
                Message msg = new Message();
                msg.what = Msg_LoginSucc;
                msg.obj = result;
       		
        		handler.sendMessage(msg);            
            }else{
                Message msg = new Message();
                msg.what = Msg_LoginFail;
                msg.obj = result;
       		
        		handler.sendMessage(msg);
            }  
    	}		
    }
    
    private class GetCheckCodeThread extends Thread {
    	private String userName;    	
    	
    	public GetCheckCodeThread(String userName){    		
    		this.userName = userName;    		
    	}
    	
    	public void run(){    		
    		// Blocking network call; this is why it runs on its own thread instead of the click
    		// handler.
    		ResultData result = manUser.getBindMobileCheckCode(userName, 120);
    		
    		isGetCheckCoding = false;
    		
    		if(result.isSucc()){
				// Only success records the time, which starts the 90 s cooldown checked by the
				// click handler.
				mLastGetCheckCodeTime = System.currentTimeMillis();
        		
        		handler.sendEmptyMessage(MSG_GetCheckCodeSucc);
            }else{
            	// 999000：网络相关错误
            	if(result.getErrorCode() == 999000){
            		handler.sendEmptyMessage(MSG_NetworkError);
            	}else if(result.getErrorCode() == ErrorCode_TimeLimit){
            		handler.sendEmptyMessage(MSG_SMSTimeLimit);
            	}else{
            		handler.sendEmptyMessage(MSG_UnknownError);
            	}                                        
            }  
    	}		
    }
    
    /**
     * Reads the SIM's line number, removes the "+86" prefix and keeps the result only if IsMobile
     * accepts it. Any exception, for example a null number at startsWith or a refused permission,
     * gives "".
     */
    private String getMobileNum(){
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);  
		
		try{	
			String line1Number = tm.getLine1Number();
			
			if (line1Number.startsWith("+86")) {
				line1Number = line1Number.replace("+86", "");
			}
			
	    	if (PublicSystem.IsMobile(line1Number)) {
	    		return line1Number;
	        }else{
	        	return "";
	        }
			
		} catch (Exception e) {
			return "";
		}            
    }
    
    /**
     * 999000 gives the network message, ErrorCode_ErrorCheckCode gives the wrong-code message, and
     * any other code gives the generic bind-failure text.
     */
    private String getErrorMsg(int nErrorCode){
    	// 999000：网络相关错误
    	if(nErrorCode == 999000){
    		return getText(R.string.network_error).toString();
    	}    	
    	
    	String result = "";   	
    	
    	if(nErrorCode == ErrorCode_ErrorCheckCode){
    		result = "验证码错误，请重新输入，或再次获取验证码";
    	}else{
    	
    		result = "绑定失败，请重试。如还是失败，请与我们联系";
    	}
    	
    	
    	return result;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no ticks keep posting to the handler after the screen is
        // gone.
        if (timer != null) {
        	timer.cancel();
        }    
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// Pairs with StatService.onResume so the statistics service can count time spent on this
		// screen.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

    @Override    	
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	
    	// Checking for a repeat count of 0 means that holding Back opens only one dialog.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		dialog();
    		// Consumed: the dialog decides whether the screen closes.
    		return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * The positive button only closes the dialog and leaves binding open. The negative button
     * finishes the screen with the left2right exit animation, set right after finish so it applies
     * to this exit. Errors while building or showing the dialog are printed and the screen stays.
     */
    protected void dialog() {  
		try {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("确定要退出绑定手机吗？不绑定将无完成注册。")
	                .setTitle("提示")
	                .setPositiveButton("继续绑定", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                })
	        .setNegativeButton("退出", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
					BindMobile.this.finish();
	                BindMobile.this.overridePendingTransition(0, R.anim.left2right);	                
	            }
	        });    	
	        AlertDialog dialog = builder.create();
	        dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
}
