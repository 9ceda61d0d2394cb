/*
 * Runs the settings screen, built from three list views (activity counts, personal items, system
 * items) filled with MoreItem rows; each row's type ID drives both click routing and later remark
 * updates. Background threads fetch user info, the device's advice count, score values, share text
 * and update parameters. They hand results back through one main-thread Handler keyed by the MSG_
 * codes, which rewrites row remarks and calls notifyDataSetChanged. Login state comes from MyApp's
 * PNo: onCreate, onResume and onActivityResult switch the login panel against the personal panels
 * and reload info. The update row compares the server version with the installed one, downloads
 * the APK to external storage on a polling thread, and opens it for install only when its
 * signatures match this app.
 */
package com.sydara.jtls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.sydara.jtls.activitys.About;
import com.sydara.jtls.activitys.Advice;
import com.sydara.jtls.activitys.AreaSelector;
import com.sydara.jtls.activitys.Favorite;
import com.sydara.jtls.activitys.HelpList;
import com.sydara.jtls.activitys.JTFgal;
import com.sydara.jtls.activitys.JTAskLawyerMain;
import com.sydara.jtls.activitys.JTLogin;
import com.sydara.jtls.activitys.JTRegister;
import com.sydara.jtls.activitys.LoginInfo;
import com.sydara.jtls.activitys.MyCommentList;
import com.sydara.jtls.activitys.PushList;
import com.sydara.jtls.activitys.UpdateUserInfo;
import com.sydara.jtls.controls.AreaSelect;
import com.sydara.jtls.downapk.DownloadFileBean;
import com.sydara.jtls.downapk.DownloadManager;
import com.sydara.jtls.listener.SetAreaEvent;
import com.sydara.jtls.listener.SetAreaListener;
import com.sydara.jtls.util.AdviceSystem;
import com.sydara.jtls.util.AnimationUtil;
import com.sydara.jtls.util.LoginResult;
import com.sydara.jtls.util.MoreItem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.SaveToHistoryThread;
import com.sydara.jtls.util.ToolSystem;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.UserInfo;
import com.sydara.jtls.util.UserSystem;
import com.sydara.jtls.util.Util;
import com.sydara.jtls.wradapter.MoreListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Implements PlatformActionListener so it can pass itself as the share callback to Util.showShare;
 * the three callbacks at the end are empty, so share outcomes do not change this screen.
 */
public class Set extends BaseActivity implements PlatformActionListener {

	/**
	 * Application state shared with other screens: logged-in PNo, login name, lawyer flag, cached
	 * recommend text, APK URL and score values. It is re-read from getApplicationContext in
	 * several places before PNo is checked.
	 */
	private MyApp appState;

	private Button back, search;
	private Intent intent;
	private ListView lvPerson = null;
	private ListView lvSystem = null;
	private ListView lvHD = null;
	private MoreListAdapter adapterHD = null;
	private MoreListAdapter adapterPerson = null;
	private MoreListAdapter adapterSystem = null;
	/**
	 * Row models behind the three adapters. Click handlers and updaters find rows by type ID, not
	 * by position, so rows can be reordered safely as long as each type ID stays unique within its
	 * list.
	 */
	private List<MoreItem> itemsSystem, itemsPerson, itemsHD;
	/**
	 * Codes for messages posted to handler by worker threads or by the update click; handleMessage
	 * acts on them on the main thread, and codes without a case there are ignored.
	 */
	private static final int MSG_SetArea = 1;
	private static final int MSG_Recommend = 2;
	private static final int MSG_LoadUserInfoSucc = 3;
	private static final int MSG_LoginSucc = 4;
	private static final int MSG_GetScoreSucc = 5;
	private static final int MSG_LoadUserInfoFail = 6;
	private static final int MSG_SetAreaListFail = 7;
	private static final int MSG_SHOW_DOWNLOAD_PROGRESS = 10;
	private static final int MSG_DOWNLOAD_PROGRESS_REFRESH = 11;
	private static final int MSG_HIDE_DOWNLOAD_PROGRESS = 12;
	private static final int MSG_GetUpdateInfoSucc = 13;
	private static final int MSG_GetUpdateInfoFail = 14;
	private static final int MSG_DownloadUpdate = 15;
	private static final int MSG_DOWNLOAD_Finish = 16;

	/**
	 * Of these share codes, handleMessage acts only on MSG_ShareVerifyError, showing a toast.
	 */
	private final static int MSG_ShareSucc = 111;
	private final static int MSG_ShareFail = 222;
	private final static int MSG_ShareStart = 333;
	private final static int MSG_ShareVerifyError = 444;
	/**
	 * Area picker; AfterSetArea is registered on it in onCreate, and the MSG_SetArea case builds
	 * its dialog from OpenSetArea.
	 */
	private AreaSelect as = new AreaSelect();
	private AlertDialog.Builder builder;

	/**
	 * Request codes that onActivityResult branches on. Both JTLogin and LoginInfo are started with
	 * RC_Login, so a RESULT_OK from either triggers the same refresh.
	 */
	private final int RC_Login = 1;
	private final int RC_Reg = 4;
	private final int RC_Chat = 5;
	private final int RC_SetArea = 6;

	private UserSystem manUser;
	private ToolSystem toolSystem;
	/**
	 * Cached copy of appState.getPNo(); above 0 means logged in. run_LoadUserInfo reads it, so it
	 * must be refreshed before that thread starts.
	 */
	private int mUserPNo = 0;
	/**
	 * The "WorkerRight" preferences: area ID and name, chat counters and remembered login keys.
	 * The same file is opened again by name in onActivityResult, saveChatInfo and LoginThread.
	 */
	private SharedPreferences sharePre;
	/**
	 * Latest version name from run_GetUpdateInfo; it stays null until that thread succeeds, and
	 * MSG_DownloadUpdate returns early while it is blank.
	 */
	private String lastVer;
	/**
	 * True until the first onResume. That resume skips reloading user info because onCreate has
	 * already started the load.
	 */
	private boolean mFirst = true;
	private String downUrl;
	private DownloadManager downloadManager;
	/**
	 * Written by DownApp from the first download task every 500 ms and read by
	 * RefreshDownloadProgress on the main thread.
	 */
	private int fileSize = 0;
	private int downloadSize = 0;
	private AlertDialog.Builder AlertDownload;
	private Dialog dialogDownload;
	private LayoutInflater layoutInflater;
	private LinearLayout llDownload;
	private ProgressBar pbDownload;
	private TextView tvMsg;
	private ScrollView scroll;
	private TextView tvLoginRemark;
	private AlertDialog mDialogArea = null;
	private LinearLayout llLogin, llPersonal, llHD;
	private ProgressDialog processDialog;
	private DataReceiver dataReceiver;
	private Button btnLogin, btnReg;
	/**
	 * MustDownloadUpdate makes run_GetUpdateInfo go straight to the download prompt after
	 * fetching. UpdateInfoLoaded records that lastVer and downUrl are set. mDownloading blocks a
	 * second download until MSG_DOWNLOAD_Finish clears it.
	 */
	private boolean MustDownloadUpdate = false;
	private boolean UpdateInfoLoaded = false;
	private boolean mDownloading = false;
	/**
	 * Separate handler used only by scrollTop for its delayed scroll.
	 */
	private Handler handlerScrollTop = new Handler();
	/**
	 * Last share text built by run_Recommend: the recommend text followed directly by the download
	 * URL.
	 */
	private String content;
	/**
	 * ANDROID_ID of the device, sent with the advice count lookup when no user is logged in.
	 */
	private String mDeviceID = "";
	private String mUserName = "";
	private String mRealName = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jt_set);
		TraceSystem.addTrace(this, "");
		setMainStatusBarHeight();

		// 挂接广播监听器，用户刷聊天记录====================================
		dataReceiver = new DataReceiver();
		// Both broadcast actions reach DataReceiver, which decides what to update from the Type
		// extra, not from the action name. The receiver must be unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BroadcastAction_RefreshChat120");
		intentFilter.addAction("BroadcastAction_RefreshAdviceList120");
		registerReceiver(dataReceiver, intentFilter);
		// ====================================================

		mDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		processDialog = new ProgressDialog(this);
		processDialog.setMessage("数据获取中...");

		toolSystem = new ToolSystem();
		manUser = new UserSystem();
		// Registered before any area dialog can open, so a chosen area always updates the system
		// list.
		as.addSetAreaListener(new AfterSetArea());

		appState = ((MyApp) getApplicationContext());

		// sharePre and appState must be assigned before setPersonalListData and setSystemListData
		// run below, since both read them.
		sharePre = getSharedPreferences("WorkerRight", Context.MODE_PRIVATE);

		llLogin = (LinearLayout) findViewById(R.id.llLogin);
		llPersonal = (LinearLayout) findViewById(R.id.llPersonal);
		llHD = (LinearLayout) findViewById(R.id.llHD);
		scroll = (ScrollView) findViewById(R.id.scroll);
		tvLoginRemark = (TextView) findViewById(R.id.tvLoginRemark);

		mUserPNo = appState.getPNo();
		// Update info is fetched on every start; on success the update row is marked through
		// MSG_GetUpdateInfoSucc. With a logged-in PNo, the progress dialog stays up until
		// MSG_LoadUserInfoSucc or MSG_LoadUserInfoFail dismisses it.
		Thread t = new Thread(run_GetUpdateInfo);
		t.start();
		if (mUserPNo > 0) {
			processDialog.show();
			Thread tLoadUserInfo = new Thread(run_LoadUserInfo);
			tLoadUserInfo.start();
			// Logged in: hide the login and register panel and show the personal and activity
			// lists; the else branch does the reverse.
			llLogin.setVisibility(View.GONE);
			llPersonal.setVisibility(View.VISIBLE);
			llHD.setVisibility(View.VISIBLE);

		} else {
			llLogin.setVisibility(View.VISIBLE);
			llPersonal.setVisibility(View.GONE);
			llHD.setVisibility(View.GONE);
		}
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Set.this.finish();
				// Same finish and slide-out animation as a first back press in onKeyDown.
				Set.this.overridePendingTransition(0, R.anim.left2right);
			}
		});
		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(Set.this, JTFgal.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right2left, R.anim.hold);
			}
		});

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				openLogin();
			}
		});
		btnReg = (Button) findViewById(R.id.btnReg);
		btnReg.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Set.this, JTRegister.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				// Registration returns userName and password, which onActivityResult passes on to
				// the login screen.
				startActivityForResult(intent, RC_Reg);
				overridePendingTransition(R.anim.right2left, R.anim.hold);
				AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
			}
		});
		lvHD = (ListView) findViewById(R.id.lvHD);
		// Each list is filled before its adapter is built from it. The click listeners take the
		// tapped row from the same list by position and switch on its type ID.
		setHDListData();
		adapterHD = new MoreListAdapter(this, itemsHD);
		lvHD.setAdapter(adapterHD);

		lvHD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				MoreItem item = itemsHD.get(pos);
				switch (item.getTypeID()) {
				// Type 9 opens JTAskLawyerMain with index 1; types 12 and 14 open the comment and
				// push lists without extras.
				case 9:
					intent = new Intent(Set.this, JTAskLawyerMain.class);
					Bundle bundle = new Bundle();
					bundle.putInt("index", 1);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.right2left, R.anim.hold);
					AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
					break;
				case 12:
					intent = new Intent(Set.this, MyCommentList.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right2left, R.anim.hold);
					AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
					break;
				case 14:
					intent = new Intent(Set.this, PushList.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right2left, R.anim.hold);
					AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
					break;
				}
			}
		});
		lvPerson = (ListView) findViewById(R.id.lvPersonal);
		setPersonalListData();
		adapterPerson = new MoreListAdapter(this, itemsPerson);
		lvPerson.setAdapter(adapterPerson);
		lvPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				MoreItem item = itemsPerson.get(pos);
				switch (item.getTypeID()) {
				case 4:
					intent = new Intent(Set.this, Favorite.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right2left, R.anim.hold);
					AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
					break;
				case 5:
					// Type 5 opens JTLogin when no one is logged in, otherwise LoginInfo with the
					// names kept by refreshUserInfo. Both use RC_Login, so a login or logout
					// result refreshes this screen.
					int userPNo = appState.getPNo();
					if (userPNo < 1) {
						intent = new Intent(Set.this, JTLogin.class);
						startActivityForResult(intent, RC_Login);
						overridePendingTransition(R.anim.right2left, R.anim.hold);
						AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);

					} else {
						intent = new Intent(Set.this, LoginInfo.class);
						Bundle b = new Bundle();
						b.putString("username", mUserName);
						b.putString("realname", mRealName);
						intent.putExtras(b);
						startActivityForResult(intent, RC_Login);
						overridePendingTransition(R.anim.right2left, R.anim.hold);
						AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
					}
					break;
				case 10:
					intent = new Intent(Set.this, UpdateUserInfo.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right2left, R.anim.hold);
					AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
					break;
				}
			}
		});

		lvSystem = (ListView) findViewById(R.id.lvSystem);
		setSystemListData();
		adapterSystem = new MoreListAdapter(this, itemsSystem);
		lvSystem.setAdapter(adapterSystem);

		lvSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				MoreItem item = itemsSystem.get(pos);
				switch (item.getTypeID()) {
				case 1:
					intent = new Intent(Set.this, AreaSelector.class);
					// Type 1: the chosen area is saved and shown in onActivityResult under
					// RC_SetArea.
					startActivityForResult(intent, RC_SetArea);
					overridePendingTransition(R.anim.right2left, R.anim.hold);
					AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
					break;
				case 2:
					// 推荐给朋友
					Thread tRecommend = new Thread(run_Recommend);
					tRecommend.start();
					break;
				case 3:
					intent = new Intent(Set.this, About.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right2left, R.anim.hold);
					AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
					break;
				case 6:
					intent = new Intent(Set.this, Advice.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right2left, R.anim.hold);
					AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
					break;
				case 8:
					Bundle bundle = new Bundle();
					bundle.putInt("id", 111113);
					bundle.putInt("dataType", 5000);
					bundle.putString("mainTitle", getText(R.string.title_menu_set_help).toString());
					intent = new Intent(Set.this, HelpList.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right2left, R.anim.hold);
					AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
					break;
				case 11:
					// Type 11 checks network and storage first. If the update parameters are
					// already loaded it prompts at once; otherwise it sets MustDownloadUpdate and
					// refetches, so run_GetUpdateInfo posts MSG_DownloadUpdate itself.
					if (!Util.checkNetworkActive(Set.this)) {
						Toast.makeText(Set.this, getString(R.string.no_network_error), Toast.LENGTH_SHORT).show();
						return;
					}
					if (isExistSDCard() == false) {
						Toast.makeText(Set.this, "不存在SDCard,无法保存文件，请装上SDCard后重试", Toast.LENGTH_LONG).show();
						return;
					}
					if (UpdateInfoLoaded) {
						handler.sendEmptyMessage(MSG_DownloadUpdate);
					} else {
						MustDownloadUpdate = true;
						Thread t = new Thread(run_GetUpdateInfo);
						t.start();
					}

					break;
				}
			}
		});

	}

	Runnable run_Recommend = new Runnable() {
		// Builds and shows the share text off the main thread. The text comes from appState when
		// cached; otherwise from the server (content id 111201), which is saved to local history
		// in the background, or from that history when the call fails. Either way the result is
		// then cached in appState. Any exception is only printed.
		public void run() {
			try {
				// A local name: the update download keeps its own downUrl field.
				String preContent, downUrl;
				downUrl = appState.getApkUrl();
				if (appState.getRecommendContent().length() > 0) {
					preContent = appState.getRecommendContent();
				} else {
					// 先从服务器获取
					ResultData data = toolSystem.GetConstContent(111201);
					if (data.isSucc()) {
						preContent = toolSystem.readContentXML(data.getData().toString());
						SaveToHistoryThread saveHistory = new SaveToHistoryThread(111201, 5000, preContent, Set.this);
						saveHistory.start();
					} else {
						preContent = toolSystem.getHistory(111201, 5000, Set.this);
					}
					appState.setRecommendContent(preContent);
				}
				// The URL used is appState's QQ download URL. If that is empty, the "downUrl"
				// cache entry is used and stored back as the APK URL.
				downUrl = appState.getQQDownloadUrl();
				if (downUrl == null || downUrl.length() < 1) {
					downUrl = toolSystem.GetStringFromCache(Set.this, "downUrl", "");
					appState.setApkUrl(downUrl);
				}
				// Joined with no separator: text "Get it: " and URL "u" give "Get it: u".
				content = preContent + downUrl;
				String title = "分享“" + getText(R.string.app_name) + "”应用-点击下载";
				showShare(true, null, title, content, downUrl);
				// MSG_Recommend only dismisses the progress dialog.
				handler.sendEmptyMessage(MSG_Recommend);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void showShare(boolean silent, String platform, String title, String content, String downUrl) {
		// Passes this activity as both the context and the PlatformActionListener.
		Util.showShare(silent, platform, title, content, downUrl, this, this);
	}

	private void openLogin() {
		openLogin("", "");
	}

	/**
	 * The no-argument overload passes empty strings for a blank login form; after registration the
	 * new credentials are passed to prefill it.
	 */
	private void openLogin(String userName, String pwd) {
		Intent intent = new Intent(Set.this, JTLogin.class);
		Bundle bundle = new Bundle();
		bundle.putString("username", userName);
		bundle.putString("password", pwd);
		intent.putExtras(bundle);
		startActivityForResult(intent, RC_Login);
		overridePendingTransition(R.anim.right2left, R.anim.hold);
		AnimationUtil.setLayout(R.anim.right2left, R.anim.hold);
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and on every return to this screen. It refreshes the area row, makes
		// sure scores are loaded, and reconciles the panels with the current PNo.
		super.onResume();
		// 获取地区设定值
		refreshArea();
		int nRegScore = appState.getRegisterScore();
		// A register score of 0 or less means scores are not loaded yet, so GetScore fetches all
		// four; otherwise they are already in appState.
		if (nRegScore <= 0) {
			GetScore ts = new GetScore();
			ts.start();
		} else {
			handler.sendEmptyMessage(MSG_GetScoreSucc);
		}

		appState = ((MyApp) getApplicationContext());
		mUserPNo = appState.getPNo();
		// Logged out: clear counts, show the login panel, and fetch this device's advice count.
		// The count comes back as MSG_LoadUserInfoSucc with a UserInfo carrying just that count.
		if (mUserPNo < 1) {
			clearUserInfo();
			llLogin.setVisibility(View.VISIBLE);
			llPersonal.setVisibility(View.GONE);
			llHD.setVisibility(View.GONE);
			Thread tLoadAdvice = new Thread(run_LoadAdviceCount);
			tLoadAdvice.start();
		}
		// Skipped on the first resume because onCreate already started run_LoadUserInfo; on later
		// resumes a logged-in user's info is reloaded.
		if (mFirst) {
			mFirst = false;
		} else {
			if (mUserPNo > 0) {
				Thread tLoadUserInfo = new Thread(run_LoadUserInfo);
				tLoadUserInfo.start();
				llLogin.setVisibility(View.GONE);
				llPersonal.setVisibility(View.VISIBLE);
				llHD.setVisibility(View.VISIBLE);
			}
		}

	}

	private void refreshArea() {
		// Reads AREA_ID and AREA_Name as saved in onActivityResult; an ID of 0 or less shows the
		// unset placeholder. It stops at the first type 1 row.
		MoreItem item;
		for (int index = 0; index < itemsSystem.size(); index++) {
			item = itemsSystem.get(index);
			if (item.getTypeID() == 1) {
				int areaID = sharePre.getInt("AREA_ID", 0);
				if (areaID > 0) {
					item.setRemark(sharePre.getString("AREA_Name", ""));
				} else {
					item.setRemark("(未设定)");
				}
				adapterSystem.notifyDataSetChanged();
				break;
			}
		}
	}

	Runnable run_LoadUserInfo = new Runnable() {
		// Loads info for mUserPNo. Success posts the UserInfo in msg.obj; a failed result or an
		// exception posts MSG_LoadUserInfoFail, so the progress dialog is dismissed either way.
		public void run() {
			try {
				ResultData result = manUser.getUserInfo(mUserPNo);
				if (result.isSucc()) {
					UserInfo info = (UserInfo) result.getData();
					Message msg = new Message();
					msg.obj = info;
					msg.what = MSG_LoadUserInfoSucc;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(MSG_LoadUserInfoFail);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_LoadUserInfoFail);
			}
		}
	};
	Runnable run_LoadAdviceCount = new Runnable() {
		// Used when no one is logged in: it queries advice by device ID with user -1 and reads the
		// TotalCount left on AdviceSystem by that call. It reuses MSG_LoadUserInfoSucc so
		// refreshUserInfo fills the advice row. An exception posts nothing.
		public void run() {
			try {
				AdviceSystem manAdvice = new AdviceSystem();
				ResultData data = manAdvice.getUserAdviceList(-1, mDeviceID, 1, 1);
				if (data.isSucc()) {
					UserInfo info = new UserInfo();
					info.setAdviceCount(manAdvice.TotalCount);
					Message msg = new Message();
					msg.obj = info;
					msg.what = MSG_LoadUserInfoSucc;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(MSG_LoadUserInfoFail);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views;
	 * worker threads only post codes and objects to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SetArea:
				// A null builder from OpenSetArea means there is no area data, which is shown as a
				// toast.
				builder = as.OpenSetArea(Set.this);
				processDialog.dismiss();
				if (builder != null) {
					mDialogArea = builder.create();
					mDialogArea.show();
				} else {
					Toast.makeText(Set.this, getText(R.string.msg_no_areadata), Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_SetAreaListFail:
				processDialog.dismiss();
				Toast.makeText(Set.this, getText(R.string.msg_no_areadata), Toast.LENGTH_SHORT).show();
				break;
			case MSG_Recommend:
				processDialog.dismiss();
				break;
			case MSG_LoginSucc:
				// Marks the login check done on JTMainTab and registers the push alias as the PNo
				// text, tagged "lawyer" or "all". It then either resets to the logged-out view or
				// reloads user info.
				JTMainTab.LoginChecked = true;
				HashSet<String> tags = new HashSet<String>();
				if (appState.isLawyer()) {
					tags.add("lawyer");
				} else {
					tags.add("all");
				}
				JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(appState.getPNo()), tags);

				if (mUserPNo < 1) {
					clearUserInfo();
					llLogin.setVisibility(View.VISIBLE);
					llLogin.requestFocus();
					llPersonal.setVisibility(View.GONE);
					llHD.setVisibility(View.GONE);
					scrollTop();
				} else {
					Thread tLoadUserInfo = new Thread(run_LoadUserInfo);
					tLoadUserInfo.start();
				}
				break;
			case MSG_LoadUserInfoSucc:
				UserInfo info = (UserInfo) msg.obj;
				// The question count is also copied into appState for other screens.
				appState.setQuestionCount(info.getQuestionCount());
				refreshUserInfo(info);
				processDialog.dismiss();
				break;
			case MSG_LoadUserInfoFail:
				processDialog.dismiss();
				break;
			case MSG_DownloadUpdate: {
				// Blank lastVer means update info never loaded, so nothing happens. Versions are
				// compared case-insensitively for equality only: any difference, older or newer,
				// counts as an update.
				if (lastVer == null || lastVer.trim().length() < 1) {
					return;
				}
				String localVer = Util.getVersionName(Set.this);
				if (lastVer != null && lastVer.trim().length() > 0 && localVer.equalsIgnoreCase(lastVer)) {
					Toast.makeText(Set.this, "已经是最新版本了", Toast.LENGTH_LONG).show();
					return;
				}
				// Example: lastVer "2.1" gives <external storage>/sydara/download/120_2.1.apk.
				// DownApp builds the same path, and the two must stay in step.
				String fileName = getSDPath() + "/sydara/download/" + 120 + "_" + lastVer + ".apk";
				File file = new File(fileName);
				// An APK left from an earlier download is installed directly when its signatures
				// match this app; otherwise it is deleted and downloaded again.
				if (file.exists()) {
					if (hasOwnSignature(file)) {
						openFile(file);
						return;
					}
					file.delete();
				}

				// mDownloading is set when DownApp starts and cleared by MSG_DOWNLOAD_Finish, so
				// this screen runs one download at a time.
				if (mDownloading) {
					Toast.makeText(Set.this, "正在下载中，请稍候", Toast.LENGTH_LONG).show();
					return;
				}
				new AlertDialog.Builder(Set.this).setTitle("版本更新").setMessage("确定要下载最新版本吗？\n(建议在wifi网络下更新)").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Storage and URL are checked again at the moment the user confirms.
						if (isExistSDCard() == false) {
							Toast.makeText(Set.this, "设备上没有SDCard，无法下载保存apk文件，请安装SDCard后再下载更新", Toast.LENGTH_SHORT).show();
						} else {
							if (downUrl == null || downUrl.length() < 1) {
								Toast.makeText(Set.this, "没有找到下载URL，不能下载", Toast.LENGTH_LONG).show();
							} else {
								DownApp t = new DownApp();
								t.start();
								mDownloading = true;
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}
				}).show();
				break;
			}
			case MSG_GetUpdateInfoFail:
				break;
			case MSG_GetUpdateInfoSucc: {
				// Marks row type 11. A blank version clears its remark and flag; an equal version
				// shows "already latest"; any other version sets the new flag and a red font
				// remark.
				if (itemsSystem == null || itemsSystem.size() < 1) {
					return;
				}
				String localVer = Util.getVersionName(Set.this);
				MoreItem item;
				for (int index = 0; index < itemsSystem.size(); index++) {
					item = itemsSystem.get(index);
					if (item.getTypeID() == 11) {
						if (lastVer == null || lastVer.trim().length() < 1) {
							item.setNewFlag(false);
							item.setRemark("");
						} else {
							if (localVer.equalsIgnoreCase(lastVer)) {
								item.setRemark("已是最新版本");
							} else {
								item.setRemark("<font color=\"red\">有新版本</font>");
								item.setNewFlag(true);
							}
							adapterSystem.notifyDataSetChanged();
						}
						break;
					}
				}
				break;
			}
			case MSG_SHOW_DOWNLOAD_PROGRESS:
				ShowDownloadProgress();
				break;
			case MSG_HIDE_DOWNLOAD_PROGRESS:
				// dialogDownload was set by MSG_SHOW_DOWNLOAD_PROGRESS, which DownApp posts
				// earlier to this same handler, so it is handled first.
				dialogDownload.dismiss();
				break;
			case MSG_DOWNLOAD_PROGRESS_REFRESH:
				RefreshDownloadProgress();
				break;
			case MSG_DOWNLOAD_Finish:
				mDownloading = false;
				break;
			case MSG_ShareVerifyError:
				Toast.makeText(Set.this, "验证不通过", Toast.LENGTH_SHORT).show();
			} // end of switch
		}// end of handleMessage
	};// end of Handler

	/**
	 * Blanks the count remarks and new flags in all three lists for the logged-out view. The login
	 * row (type 5) is not touched; callers set its remark themselves.
	 */
	private void clearUserInfo() {
		MoreItem item;
		if (itemsHD != null && itemsHD.size() > 0) {
			for (int index = 0; index < itemsHD.size(); index++) {
				item = itemsHD.get(index);
				if (item.getTypeID() == 9) {// 问题咨询
					item.setRemark("");
				} else if (item.getTypeID() == 12) {// 我的评论
					item.setRemark("");
				} else if (item.getTypeID() == 15) {// 法律帮聊天室
					item.setRemark("");
					item.setNewFlag(false);
				} else if (item.getTypeID() == 14) {// 推送消息
					item.setRemark("");
					item.setNewFlag(false);
				}
			}
			adapterHD.notifyDataSetChanged();
		}
		if (itemsPerson != null && itemsPerson.size() > 0) {
			for (int index = 0; index < itemsPerson.size(); index++) {
				item = itemsPerson.get(index);
				if (item.getTypeID() == 7) {
					item.setRemark("");
				} else if (item.getTypeID() == 4) {
					item.setRemark("");
				}
			}
			adapterPerson.notifyDataSetChanged();
		}
		if (itemsSystem != null && itemsSystem.size() > 0) {
			for (int index = 0; index < itemsSystem.size(); index++) {
				item = itemsSystem.get(index);
				if (item.getTypeID() == 6) {// 建议消息
					item.setRemark("");
				}
			}
			adapterSystem.notifyDataSetChanged();
		}
	}

	private void refreshUserInfo(UserInfo info) {
		// Writes counts from info into matching rows, and a negative count leaves the old remark.
		// The chat row (15) uses the counters DataReceiver keeps in preferences instead of info.
		if (info == null) {
			return;
		}
		MoreItem item;
		if (itemsHD != null && itemsHD.size() > 0) {
			for (int index = 0; index < itemsHD.size(); index++) {
				item = itemsHD.get(index);
				if (item.getTypeID() == 9) {// 问题咨询
					if (info.getQuestionCount() >= 0) {
						String strRemark = String.valueOf(info.getQuestionCount()) + " 个";
						item.setRemark(strRemark);
					}
				} else if (item.getTypeID() == 12) {// 我的评论
					if (info.getCommentCount() >= 0) {
						String strRemark = String.valueOf(info.getCommentCount()) + " 个";
						item.setRemark(strRemark);
					}
				} else if (item.getTypeID() == 14) {// 推送消息
					if (info.getPushCount() >= 0) {
						String strRemark = String.valueOf(info.getPushCount()) + " 个";
						item.setRemark(strRemark);
					}
					item.setNewFlag(info.getUnReadPushCount() > 0);
				} else if (item.getTypeID() == 15) {// 法律帮聊天室
					int newCount = sharePre.getInt("Chat_NewCount", 0);
					boolean newChatFlag = sharePre.getBoolean("Chat_NewFlag", false);
					String remark = "";
					if (newCount > 0) {
						remark = String.valueOf(newCount) + "个新信息";
					}
					item.setRemark(remark);
					item.setNewFlag(newChatFlag);
				}
			}
			adapterHD.notifyDataSetChanged();
		}
		if (itemsPerson != null && itemsPerson.size() > 0) {
			for (int index = 0; index < itemsPerson.size(); index++) {
				item = itemsPerson.get(index);
				if (item.getTypeID() == 7) {
					if (info.getScore() >= 0) {
						String strRemark = String.valueOf(info.getScore()) + " 积分";
						item.setRemark(strRemark);
					}
				} else if (item.getTypeID() == 4) {
					if (info.getFavoriteCount() >= 0) {
						String strRemark = String.valueOf(info.getFavoriteCount()) + " 个";
						item.setRemark(strRemark);
					}
				} else if (item.getTypeID() == 5) {
					// Re-reads PNo. If logged in, it greets by real name when that has non-blank
					// text, else by user name: real name "  " and user name "u1" give "您好,u1". If
					// both are empty, no greeting is set. A PNo of 0 shows not logged in and
					// clears every count.
					appState = ((MyApp) getApplicationContext());
					mUserPNo = appState.getPNo();
					if (mUserPNo > 0) {
						mUserName = info.getUserName();
						mRealName = info.getRealName();
						String tmpName;
						if (mRealName.trim().length() > 0) {
							tmpName = mRealName;
						} else {
							tmpName = mUserName;
						}
						if (tmpName.length() > 0) {
							item.setRemark("您好," + tmpName);
						}
					} else {
						item.setRemark("未登录");
						clearUserInfo();
					}
				}
			}
			adapterPerson.notifyDataSetChanged();
		}
		if (itemsSystem != null && itemsSystem.size() > 0) {
			for (int index = 0; index < itemsSystem.size(); index++) {
				item = itemsSystem.get(index);
				if (item.getTypeID() == 6) {// 建议消息
					if (info.getAdviceCount() >= 0) {
						String strRemark = String.valueOf(info.getAdviceCount()) + " 个";
						item.setRemark(strRemark);
					}
					// New flag shows only while unread advice replies are above 0.
					item.setNewFlag(info.getAdviceReplyUnReadCount() > 0);
				}
			}
			adapterSystem.notifyDataSetChanged();
		}

	}

	private void setHDListData() {

		itemsHD = new ArrayList<MoreItem>();
		MoreItem item = new MoreItem();

		item.setTypeID(9);
		item.setLogoResourceID(R.drawable.set_question);
		item.setTitle(getString(R.string.title_menu_set_question));
		itemsHD.add(item);

		MoreItem item1 = new MoreItem();
		item1.setTypeID(12);
		item1.setLogoResourceID(R.drawable.set_comment);
		item1.setTitle(getString(R.string.title_my_comment));
		itemsHD.add(item1);

		MoreItem item2 = new MoreItem();
		item2.setTypeID(14);
		item2.setLogoResourceID(R.drawable.set_message);
		item2.setTitle(getString(R.string.title_menu_set_push));
		itemsHD.add(item2);

	}

	private void setPersonalListData() {

		itemsPerson = new ArrayList<MoreItem>();
		MoreItem item = new MoreItem();
		item.setTypeID(4);
		item.setLogoResourceID(R.drawable.set_favorite);
		item.setTitle(getString(R.string.title_menu_set_favorite));
		itemsPerson.add(item);

		MoreItem item1 = new MoreItem();
		item1.setTypeID(5);
		item1.setLogoResourceID(R.drawable.set_login);
		item1.setTitle(getString(R.string.title_menu_set_login));
		if (appState.getPNo() > 0) {
			item1.setRemark(appState.getLoginName() + " 已登录");
		} else {
			item1.setRemark("未登录");
		}
		itemsPerson.add(item1);

		item1 = new MoreItem();
		item1.setTypeID(10);
		item1.setLogoResourceID(R.drawable.set_userinfo);
		item1.setTitle(getString(R.string.title_menu_set_userinfo));
		itemsPerson.add(item1);
	}

	private void setSystemListData() {

		itemsSystem = new ArrayList<MoreItem>();
		MoreItem item = new MoreItem();

		item = new MoreItem();
		item.setTypeID(11);
		item.setLogoResourceID(R.drawable.set_update);
		item.setTitle(getString(R.string.title_menu_set_download));
		itemsSystem.add(item);

		MoreItem item1 = new MoreItem();
		item1.setTypeID(2);
		item1.setLogoResourceID(R.drawable.set_recommend);
		item1.setTitle(getString(R.string.title_menu_set_recommend));
		item1.setRemarkLogoResourceID(R.drawable.set_qr);
		itemsSystem.add(item1);

		MoreItem itemArea = new MoreItem();
		itemArea.setTypeID(1);
		itemArea.setLogoResourceID(R.drawable.set_area);
		itemArea.setTitle(getString(R.string.title_menu_set_area));
		int areaID = sharePre.getInt("AREA_ID", 0);
		if (areaID > 0) {
			itemArea.setRemark(sharePre.getString("AREA_Name", ""));
		} else {
			itemArea.setRemark("(未设定)");
		}
		itemsSystem.add(itemArea);

		MoreItem item2 = new MoreItem();
		item2.setTypeID(6);
		item2.setLogoResourceID(R.drawable.set_advice);
		item2.setTitle(getString(R.string.title_menu_set_advice));
		itemsSystem.add(item2);

		MoreItem item3 = new MoreItem();
		item3.setTypeID(3);
		item3.setLogoResourceID(R.drawable.set_about);
		item3.setTitle(getString(R.string.title_menu_set_about));
		itemsSystem.add(item3);
	}

	/**
	 * AreaSelect calls this when an area is chosen; an ID of 0 or less shows the unset
	 * placeholder. Unlike the RC_SetArea branch, it writes no preferences.
	 */
	private class AfterSetArea implements SetAreaListener {
		public void doAction(SetAreaEvent event) {
			MoreItem item;
			if (itemsSystem != null && itemsSystem.size() >= 1) {
				for (int index = 0; index < itemsSystem.size(); index++) {
					item = itemsSystem.get(index);
					if (item.getTypeID() == 1) {
						if (event.getAreaID() > 0) {
							item.setRemark(event.getAreaName());
						} else {
							item.setRemark("(未设定)");
						}
						adapterSystem.notifyDataSetChanged();
					}
				}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes with the slide-out animation; the key event is still passed
		// on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Set.this.finish();
			Set.this.overridePendingTransition(0, R.anim.left2right);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MoreItem item;
		if (requestCode == RC_Login) {
			// RC_Login with RESULT_OK: flags JTMainTab.RefreshTab and re-reads PNo, since the
			// login or logout happened in the other screen. Logged in shows the name and reloads
			// info behind the progress dialog. Logged out clears counts and scrolls the login
			// panel back into view.
			if (resultCode == Activity.RESULT_OK && itemsPerson != null && itemsPerson.size() >= 1) {
				llPersonal.setVisibility(View.VISIBLE);
				llHD.setVisibility(View.VISIBLE);
				JTMainTab.RefreshTab = true;
				appState = ((MyApp) getApplicationContext());
				mUserPNo = appState.getPNo();
				for (int index = 0; index < itemsPerson.size(); index++) {
					item = itemsPerson.get(index);
					if (item.getTypeID() == 5) {
						if (mUserPNo > 0) {
							item.setRemark(appState.getLoginName() + " 已登录");
							processDialog.show();
							Thread tLoadUserInfo = new Thread(run_LoadUserInfo);
							tLoadUserInfo.start();
						} else {
							item.setRemark("未登录");
							clearUserInfo();
						}
						adapterPerson.notifyDataSetChanged();
						break;
					}
				}// end of for
				if (mUserPNo < 1) {
					llLogin.setVisibility(View.VISIBLE);
					scrollTop();
				}
			}// end of if RESULT_OK && itemsPersonData
		} else if (requestCode == RC_Reg) {
			if (resultCode == Activity.RESULT_OK) {
				// Registration extras userName and password open the login screen prefilled.
				Bundle extras = data.getExtras();
				String strUserName = extras.getString("userName");
				String strPwd = extras.getString("password");
				openLogin(strUserName, strPwd);
			}
		} else if (requestCode == RC_Chat) {// 从法律帮Chat中回来
			// Coming back from chat resets the chat row's flag and remark but leaves the stored
			// Chat_ counters unchanged.
			if (itemsHD != null && itemsHD.size() > 0) {
				for (int index = 0; index < itemsHD.size(); index++) {
					item = itemsHD.get(index);
					if (item.getTypeID() == 15) {
						item.setNewFlag(false);
						item.setRemark("");
						break;
					}
				}
				adapterHD.notifyDataSetChanged();
			}
		} else if (requestCode == RC_SetArea) {
			if (resultCode == Activity.RESULT_OK) {
				// commit writes synchronously, so refreshArea in the onResume that follows this
				// callback reads the new value.
				Bundle extras = data.getExtras();
				String strAreaName = extras.getString("AreaName");
				int nAreaID = extras.getInt("AreaID");
				SharedPreferences sharePre = getSharedPreferences("WorkerRight", Context.MODE_PRIVATE);
				SharedPreferences.Editor sharedata = sharePre.edit();
				sharedata.putInt("AREA_ID", nAreaID);
				sharedata.putString("AREA_Name", strAreaName);
				sharedata.commit();
				for (int index = 0; index < itemsSystem.size(); index++) {
					item = itemsSystem.get(index);
					if (item.getTypeID() == 1) {
						item.setRemark(strAreaName);
						adapterSystem.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * True only when the archive parses, names this app's package, and has the same set of
	 * signatures as the installed app. Signature order is ignored because both sides are compared
	 * as HashSets. Any exception counts as a mismatch, which makes callers delete the file.
	 */
	private boolean hasOwnSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	private void openFile(File file) {
		// Opens the file as an Android package archive through ACTION_VIEW, which starts the
		// system installer; the NEW_TASK flag is set on the intent.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(uri, type);
		startActivity(intent);
	}

	/**
	 * Downloads to a .tmp name and polls the task every 500 ms. It then moves the file to the .apk
	 * name that MSG_DownloadUpdate checks, and installs it only if hasOwnSignature passes. The
	 * finally block posts MSG_DOWNLOAD_Finish even after an exception, so mDownloading is always
	 * cleared.
	 */
	private class DownApp extends Thread {
		public DownApp() {

		}

		public void run() {

			try {
				String onlyName = 120 + "_" + lastVer + ".tmp";
				String sdPath = getSDPath();
				String fileName = sdPath + "/sydara/download/" + onlyName;
				// Deletes a leftover file with the same temp name before the new task starts.
				File file_old = new File(fileName);
				file_old.delete();

				DownloadFileBean downloadFileBean = new DownloadFileBean(downUrl, onlyName, sdPath + "/sydara/download/");
				downloadManager = new DownloadManager(Set.this);
				downloadManager.addNewDownloadTask(downloadFileBean);
				handler.sendEmptyMessage(MSG_SHOW_DOWNLOAD_PROGRESS);
				// Reads task 0 because this manager is created here with exactly one task.
				while (downloadManager.getDownloadFiles().get(0).isComplete == false) {
					fileSize = downloadManager.getDownloadFiles().get(0).fileSize;
					try {
						downloadSize = downloadManager.getDownloadFiles().get(0).downloadSize;
						handler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS_REFRESH);
						DownApp.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(MSG_HIDE_DOWNLOAD_PROGRESS);

				File fileTemp = new File(fileName);
				File fileDest = new File(sdPath + "/sydara/download/" + 120 + "_" + lastVer + ".apk");
				// An old .apk is deleted first. If renameTo fails, the temp file is copied to the
				// .apk name and then removed.
				if (fileDest.exists()) {
					fileDest.delete();
				}
				boolean bSucc = fileTemp.renameTo(fileDest);
				if (!bSucc) {
					Util.copyFile(fileName, sdPath + "/sydara/download/" + 120 + "_" + lastVer + ".apk");
					fileTemp.delete();
				}
				if (hasOwnSignature(fileDest)) {
					openFile(fileDest);
				} else {
					fileDest.delete();
				}
			} finally {
				handler.sendEmptyMessage(MSG_DOWNLOAD_Finish);
			}

		}
	}

	/**
	 * Returns the external storage root path when storage is mounted; callers check isExistSDCard
	 * first.
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir.toString();
	}

	public boolean isExistSDCard() {
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	Runnable run_GetUpdateInfo = new Runnable() {
		// The parameter text has the form version||url: "2.3||<url>" sets lastVer to "2.3" and
		// downUrl to the URL, and parts beyond two are ignored. Fewer than two parts, a failed
		// call or an exception post MSG_GetUpdateInfoFail. The URL is also stored in appState for
		// run_Recommend.
		public void run() {
			try {
				ResultData rd = toolSystem.getParameter();
				if (!rd.isSucc()) {
					return;
				}
				String[] aPara = rd.getData().toString().split("\\|\\|");
				if (aPara.length >= 2) {
					lastVer = aPara[0];
					downUrl = aPara[1];
					UpdateInfoLoaded = true;
					appState.setApkUrl(downUrl);
					if (MustDownloadUpdate) {
						handler.sendEmptyMessage(MSG_DownloadUpdate);
					} else {
						handler.sendEmptyMessage(MSG_GetUpdateInfoSucc);
					}
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(MSG_GetUpdateInfoFail);
		}
	};

	private void ShowDownloadProgress() {
		// Inflates a fresh progress layout each time; tvMsg and pbDownload point at it for
		// RefreshDownloadProgress.
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		llDownload = (LinearLayout) layoutInflater.inflate(R.layout.download_progress, null);
		pbDownload = (ProgressBar) llDownload.findViewById(R.id.pbDownload);
		tvMsg = (TextView) llDownload.findViewById(R.id.tvMsg);
		pbDownload.setProgress(0);
		AlertDownload = new AlertDialog.Builder(Set.this);
		AlertDownload.setTitle(getResources().getString(R.string.download_apk_title));
		AlertDownload.setView(llDownload);
		dialogDownload = AlertDownload.show();
	}

	private void RefreshDownloadProgress() {
		// Does nothing until fileSize is positive, which also avoids dividing by zero. The percent
		// is cut at its decimal point: 300 of 1200 bytes gives 25.0, shown as "300/1200    25%"
		// with progress 25. Parse errors leave the bar as it was.
		if (fileSize <= 0) {
			return;
		}
		double percent = downloadSize * 1.0 / (fileSize * 1.0) * 100;
		String strPercent = String.valueOf(percent);
		int nPos = strPercent.indexOf(".");
		String strTag;
		if (nPos > 0) {
			strTag = strPercent.substring(0, nPos);
		} else {
			strTag = strPercent;
		}
		tvMsg.setText(String.valueOf(downloadSize) + "/" + String.valueOf(fileSize) + "    " + strTag + "%");
		try {
			pbDownload.setProgress(Integer.parseInt(strTag));
		} catch (Exception e) {
		}
	}

	private void scrollTop() {
		//设置ScrollView始终滚动到顶部
		handlerScrollTop.postDelayed(new Runnable() {
			public void run() {
				if(llLogin.getVisibility()==View.VISIBLE){//用户未登录，获取焦点
					llLogin.requestFocus();
				}
				scroll.fullScroll(ScrollView.FOCUS_UP);
			}
		}, 200);

	}

	/**
	 * Stores the chat flag and count that refreshUserInfo and DataReceiver read back.
	 */
	private void saveChatInfo(boolean newFlag, int count) {
		SharedPreferences sharePre = getSharedPreferences("WorkerRight", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sharePre.edit();
		sharedata.putBoolean("Chat_NewFlag", newFlag);
		sharedata.putInt("Chat_NewCount", count);
		sharedata.commit();
	}

	/**
	 * Checks the remembered login name and GUID with the server; nothing changes unless the
	 * request itself went through. Success fills appState from the result and saves the lawyer
	 * flag. Rejection clears login state in appState and preferences. Either way MSG_LoginSucc is
	 * posted.
	 */
	private class LoginThread extends Thread {
		public LoginThread() {

		}

		public void run() {
			String strLoginGuid = sharePre.getString("Login_GUID", "");
			String strLoginName = sharePre.getString("Login_User_Name", "");
			if (strLoginGuid.length() > 0 && strLoginName.length() > 0) {
				LoginResult result = manUser.checkRememberUserLogin(strLoginName, strLoginGuid);
				if (result.isPostSucc()) {
					SharedPreferences.Editor sharedata = getSharedPreferences("WorkerRight", Context.MODE_PRIVATE).edit();
					if (result.isSucc()) {
						appState.setPNo(result.getPno());
						appState.setLoginName(strLoginName);
						appState.setLoginTime(sharePre.getString("Login_Date", ""));
						appState.setLawyer(result.isLawyer());
						appState.setMustBindMobile(result.isMustBindMobile());

						sharedata.putBoolean("Login_IsLawyer", result.isLawyer());// 用户是否律师
					} else {
						mUserPNo = 0;
						appState.setPNo(0);
						appState.setLoginName("");
						appState.setLoginTime("");
						appState.setLawyer(false);
						appState.setMustBindMobile(false);

						sharedata.putInt("Login_User_PNo", 0);
						sharedata.putString("Login_User_Name", "");
						sharedata.putString("Login_Date", "");
						sharedata.putString("Login_GUID", "");
						sharedata.putBoolean("Login_IsLawyer", false);
					}
					handler.sendEmptyMessage(MSG_LoginSucc);
					sharedata.commit();
				}
			}
		}
	}

	/**
	 * Needs at least four values, stored in order as the ask, recommend download, register and
	 * call-lawyer scores; shorter results change nothing.
	 */
	private class GetScore extends Thread {
		public GetScore() {

		}

		public void run() {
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

	/**
	 * Acts on the Type extra. Type 15 increments the stored chat count, sets the flag and updates
	 * a row with type ID 15 if one exists; type 6 sets the new flag on the advice row. Other types
	 * and intents without extras are ignored.
	 */
	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MoreItem item;
			Bundle b = intent.getExtras();
			if (b != null) {
				int nType = b.getInt("Type", 0);
				if (nType == 15) {// 聊天消息
					// Saved before the row lookup, so the count is kept even when no row matches.
					int newCount = sharePre.getInt("Chat_NewCount", 0) + 1;
					boolean newFlag = true;
					saveChatInfo(newFlag, newCount);
					if (itemsHD == null || itemsHD.size() <= 0) {
						return;
					}
					for (int index = 0; index < itemsHD.size(); index++) {
						item = itemsHD.get(index);
						if (item.getTypeID() == 15) {
							String remark = "";
							if (newCount > 0) {
								remark = String.valueOf(newCount) + "个新信息";
							}
							item.setRemark(remark);
							item.setNewFlag(newFlag);
							break;
						}
					}
					if (adapterHD != null) {
						adapterHD.notifyDataSetChanged();
					}
				} else if (nType == 6) {// 建议有新回复
					if (itemsSystem == null || itemsSystem.size() <= 0) {
						return;
					}
					for (int index = 0; index < itemsSystem.size(); index++) {
						item = itemsSystem.get(index);
						if (item.getTypeID() == 6) {
							item.setNewFlag(true);
							break;
						}
					}
					if (adapterSystem != null) {
						adapterSystem.notifyDataSetChanged();
					}
				}
			}
		} // end of onReceive
	}// end of DataReceiver

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(dataReceiver);
	}

	/**
	 * The share callbacks are empty, so completion, error and cancel leave the screen unchanged.
	 */
	@Override
	public void onCancel(Platform platform, int action) {

	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> data) {

	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {

	}

}
