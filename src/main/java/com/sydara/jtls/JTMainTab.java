/*
 * Runs the app's main screen: three tabs (home, ask, user center) hosted in a TabHost, with each
 * tab reachable from its layout, button or label. Startup sets up shared services and may jump
 * straight to a detail screen based on the "OpenType" extra. It also starts background threads for
 * first-run activation, area lookup and restoring a remembered login. A Timer then retries loading
 * the run log, parameters, constant content and menus every 10 seconds until each succeeds.
 * Results are stored in MyApp and the "WorkerRight" preferences, and background work reaches the
 * UI only through the handler.
 */
package com.sydara.jtls;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.sydara.jtls.activitys.About;
import com.sydara.jtls.activitys.Advice;
import com.sydara.jtls.activitys.AreaSelector;
import com.sydara.jtls.activitys.DataList;
import com.sydara.jtls.activitys.JTAskLawyerMain;
import com.sydara.jtls.activitys.JTLogin;
import com.sydara.jtls.activitys.LoginInfo;
import com.sydara.jtls.activitys.PushList;
import com.sydara.jtls.activitys.QuestionDetail;
import com.sydara.jtls.controls.AreaSelect;
import com.sydara.jtls.util.AnimationUtil;
import com.sydara.jtls.util.AreaData;
import com.sydara.jtls.util.ConstContentItem;
import com.sydara.jtls.util.DatabaseManager;
import com.sydara.jtls.util.LoginResult;
import com.sydara.jtls.util.MenuItem;
import com.sydara.jtls.util.MenuSystem;
import com.sydara.jtls.util.PublicSystem;
import com.sydara.jtls.util.ResultData;
import com.sydara.jtls.util.SaveToHistoryThread;
import com.sydara.jtls.util.ToolSystem;
import com.sydara.jtls.util.TraceSystem;
import com.sydara.jtls.util.UserSystem;
import com.sydara.jtls.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：主界面，底部三个标签切换
 */
public class JTMainTab extends TabActivity implements RadioGroup.OnCheckedChangeListener,
		View.OnTouchListener, GestureDetector.OnGestureListener, PlatformActionListener {

	/**
	 * Set on a background thread by initImagePath to the cache directory plus "/icon.png", or to
	 * null if writing the file throws; stays unset until that thread finishes.
	 */
	public static String TEST_IMAGE;// 图片缓存路径

	/**
	 * Read and reset to false in onRestart, so each request to refresh the tabs is handled once.
	 */
	public static boolean RefreshTab = false;// 是否通知标签刷新

	private TabHost mTabHost;

	private LinearLayout llTabHome;
	private LinearLayout llTabAsk;
	private LinearLayout llTabUserCenter;

	private Button btnTabHome;
	private Button btnTabAsk;
	private Button btnTabUserCenter;

	private TextView tvTabHome;
	private TextView tvTabAsk;
	private TextView tvTabUserCenter;

	/**
	 * Mirrors the tag last passed to setCurrentTabByTag in setupIntent or selectTab.
	 */
	private String currentTabTag = "";

	private static final String TAB_TAG_HOME = "tab_tag_home";
	private static final String TAB_TAG_ASK = "tab_tag_ask";
	private static final String TAB_TAG_USERCENTER = "tab_tag_center";

	private List<String> tabs = new ArrayList<String>();// 所有标签

	private Intent mHomeIntent;
	private Intent mNewsIntent;
	private Intent mAskIntent;
	private Intent mScoreIntent;
	private Intent mSettingIntent;

	private Intent intent;

	// 按键相关
	private long exitTime;

	// 手势判断
	private static final int FLING_MIN_DISTANCE = 50;

	private static final int FLING_MIN_VELOCITY = 0;

	private static boolean IsLawyerView = false;

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	private static final String FILE_NAME = "/icon.png";

	public static int YMCurrentPoint = 0;

	// 设备统一编号
	private String mDeviceID = "";

	/**
	 * Replaced as a whole by LoadAllConstThread rather than filled in place; the timer keeps
	 * reloading while it is empty.
	 */
	public static List<ConstContentItem> constList =Collections.synchronizedList(new ArrayList<ConstContentItem>());
	private Bundle bundle;
	private Intent intentPre;

	/**
	 * Set to true by CheckLoginThread once the server has answered a remembered-login check,
	 * whatever the answer was.
	 */
	public static Boolean LoginChecked=false;

	private MyApp appState;

	// 计时器
	private Timer timer;

	/**
	 * Static, so once an AddRunLogThread succeeds the run log is not sent again for the life of
	 * the process. Until then, each timer tick with network starts another thread.
	 */
	private static Boolean AddRunLoged=false;

	private SharedPreferences sharePre;
	private ProgressDialog processDialog;

	/**
	 * Message codes for the handler below: the area codes come from run_OpenArea, and
	 * MSG_CheckLawyer comes from onCreate and CheckLoginThread.
	 */
	private static final int MSG_SetArea=1;
	private static final int MSG_Recommend=2;

	private static final int MSG_ShowAd=3;
	private static final int MSG_CheckLawyer=4;
	private static final int MSG_SetAreaListFail=5;
	private static final int MSG_AddUserScoreSucc=11;
	private static final int MSG_AddUserScoreFail=22;

	/**
	 * Request code matched in onActivityResult to pick up the area chosen in AreaSelector.
	 */
	private static final int RC_SetArea = 1;

	/**
	 * The ids are offset from Menu.FIRST so each item is distinct; onOptionsItemSelected switches
	 * on them.
	 */
	private static final int MenuID_Exit = Menu.FIRST;
	private static final int MenuID_About = Menu.FIRST + 1;
	private static final int MenuID_Advice = Menu.FIRST + 2;
	private static final int MenuID_Login = Menu.FIRST + 3;
	private static final int MenuID_SetArea = Menu.FIRST + 4;
	private static final int MenuID_Recommend = Menu.FIRST + 5;
	private static final int MenuID_Point=Menu.FIRST+6;

	/**
	 * Built once on the first MSG_SetArea and reused; mDialogArea is likewise created once and
	 * shown again on later requests.
	 */
	private AlertDialog.Builder builder;

	private AlertDialog mDialogArea=null;

	private PublicSystem manPub ;
	private UserSystem manUser ;
	private ToolSystem manTool ;
	private MenuSystem manMenu ;

	/**
	 * Run on its own thread because it posts to the server; onCreate starts it only on the first
	 * launch.
	 */
	Runnable run_AddSetupLog=new Runnable(){
		@Override
		public void run() {
			manPub.addDeviceSetup(mDeviceID, 1);//添加一次激活记录
		}
	};

	/**
	 * Runs on a thread started from the Recommend menu item. It uses the cached recommendation
	 * text if non-empty; otherwise it fetches it from the server, or reads the local history when
	 * the fetch fails. It then appends the download URL and opens the share UI. For example, text
	 * "T" and URL "U" give the share body "TU", which also carries the URL separately.
	 */
	Runnable run_Recommend=new Runnable(){
		@Override
		public void run() {
			try
			{
				String apkDownPath=appState.getApkUrl();
				String strRecommendContent="";
				if(appState.getRecommendContent().length()>0)
				{
					strRecommendContent=appState.getRecommendContent();
				}else
				{
					ResultData result=manTool.GetConstContent(111201);
					if(result.isSucc())
					{
						strRecommendContent=manTool.readContentXML(result.getData().toString());

						// The server copy is saved on a separate thread so the share is not held
						// up; the fallback below reads history with the same two arguments.
						SaveToHistoryThread tSave=new SaveToHistoryThread(111201,5000,strRecommendContent,JTMainTab.this);
						tSave.start();
					}else
					{
						strRecommendContent=manTool.getHistory(111201, 5000, JTMainTab.this);
					}
					// The fallback text is cached too, so later shares skip the network; an empty
					// result leaves length 0, so the next call tries again.
					appState.setRecommendContent(strRecommendContent);
				}
				String qqDownloadUrl=appState.getQQDownloadUrl();
				String strText=strRecommendContent+qqDownloadUrl;

				String title="分享“"+getText(R.string.app_name)+"”应用-点击下载";
				showShare(true, null,title, strText, qqDownloadUrl);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Loads the area list off the UI thread, then hands over to the handler, which builds and
	 * shows the dialog on the UI thread.
	 */
	Runnable run_OpenArea=new Runnable()
	{
		@Override
		public void run() {
			try
			{
				AreaSelect as = new AreaSelect();
				if(as.SetAreaList(JTMainTab.this))
				{
					handler.sendEmptyMessage(MSG_SetArea);
				}else
				{
					handler.sendEmptyMessage(MSG_SetAreaListFail);
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Looks up the area from the device's IP on first launch. It writes AREA_ID and AREA_Name, the
	 * same keys onActivityResult uses, only when the id is above 0, so a failed or zero lookup
	 * leaves any stored area unchanged.
	 */
	Runnable run_FirstSetArea = new Runnable() {
		@Override
		public void run() {
			try {
				ResultData rd=manPub.getAreaIDAndNameByIP();
				if(rd.isSucc())
				{
					AreaData area=(AreaData)rd.getData();
					int areaID=area.getId();
					String areaName=area.getTitle();

					if (areaID > 0) {
						SharedPreferences shareAreaLoad = getSharedPreferences(
								"WorkerRight", MODE_PRIVATE);
						SharedPreferences.Editor sharedata = shareAreaLoad.edit();
						sharedata.putInt("AREA_ID", areaID);
						sharedata.putString("AREA_Name", areaName);
						sharedata.commit();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and dialogs.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// If OpenSetArea returns null, builder stays null and the next request retries, while
			// a "no area data" toast is shown. The progress dialog is dismissed either way before
			// anything is shown.
			case MSG_SetArea:
				if (builder == null) {
					AreaSelect as = new AreaSelect();
					builder =as.OpenSetArea(JTMainTab.this);
				}
				processDialog.dismiss();

				if (builder != null) {
					if(mDialogArea==null)
					{
						mDialogArea=builder.create();
					}
					mDialogArea.show();
				} else {
					Toast.makeText(JTMainTab.this, "没有地区数据", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case MSG_Recommend:
				processDialog.dismiss();
				break;
			case MSG_SetAreaListFail:
				processDialog.dismiss();
				break;
			case MSG_AddUserScoreFail:
				Toast.makeText(JTMainTab.this, "增加积分失败", Toast.LENGTH_LONG).show();
				processDialog.dismiss();
				break;
			// Tags the device with exactly one of "lawyer" or "all" and uses the user's PNo as its
			// alias, which is "0" after CheckLoginThread clears a failed login. The message is
			// sent once from onCreate and again when the login check finishes, so the tags follow
			// the latest lawyer state.
			case MSG_CheckLawyer:
				// 按是否律师设置推送标签
		        HashSet<String> tags = new HashSet<String>();
		        if(appState.isLawyer())
		        {
		        	tags.add("lawyer");
		        }else
		        {
		        	tags.add("all");
		        }
		        JPushInterface.setAliasAndTags(getApplicationContext(),String.valueOf(appState.getPNo()),tags);
				break;
				
				
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it later
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题

		setContentView(R.layout.jt_main_tab);

		// 添加使用记录
		TraceSystem.addTrace(this, "");

		// The device's ANDROID_ID serves as the device id for the activation and run-log posts.
		mDeviceID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		intentPre = getIntent();
		bundle = intentPre.getExtras();

		// An empty bundle lets the OpenType and DataID lookups below fall back to -1 without null
		// checks.
		if (bundle == null) {
			bundle = new Bundle();
		}

		manPub = new PublicSystem();
		manUser = new UserSystem();
		manTool = new ToolSystem();
		manMenu = new MenuSystem();

		appState = (MyApp) getApplicationContext();

		// The location client started here is stopped in clearSystem.
		appState.setLocationOption();
		appState.mLocationClient.start();
		
		processDialog = new ProgressDialog(this);
		processDialog.setMessage("数据获取中...");

		// prepareIntent must run first because setupIntent adds tabs from these intents.
		// setupIntent in turn sets mTabHost, which selectTab needs.
		prepareIntent();

		setupIntent();

		llTabHome=(LinearLayout) this.findViewById(R.id.llTabHome);
		llTabAsk=(LinearLayout) this.findViewById(R.id.llTabAsk);
		llTabUserCenter=(LinearLayout) this.findViewById(R.id.llTabUserCenter);

		btnTabHome=(Button) this.findViewById(R.id.btnTabHome);
		btnTabAsk=(Button) this.findViewById(R.id.btnTabAsk);
		btnTabUserCenter=(Button) this.findViewById(R.id.btnTabUserCenter);

		tvTabHome=(TextView) this.findViewById(R.id.tvTabHome);
		tvTabAsk=(TextView) this.findViewById(R.id.tvTabAsk);
		tvTabUserCenter=(TextView) this.findViewById(R.id.tvTabUserCenter);

		// 实例化手势识别对象
		mGestureDetector = new GestureDetector(this);
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.llmain);
		ll.setOnTouchListener(this);
		ll.setLongClickable(true);

		llTabHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
		llTabAsk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
		llTabUserCenter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectTab(2);
			}
		});

		btnTabHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
		btnTabAsk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
		btnTabUserCenter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectTab(2);
			}
		});

		tvTabHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
		tvTabAsk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
		tvTabUserCenter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectTab(2);
			}
		});

		// Selecting tab 0 explicitly also sets the highlight on the home button and label, which
		// setupIntent does not do.
		selectTab(0);// 设置tab默认显示第一个！

		// 判断是否第一次开启，添加激活记录
		sharePre = getSharedPreferences("WorkerRight", MODE_PRIVATE);
		boolean bFirstRun = sharePre.getBoolean("FirstRun", true);
		if (bFirstRun) {
			SharedPreferences.Editor sharedata = getSharedPreferences("WorkerRight",
					MODE_PRIVATE).edit();

			new Thread(run_AddSetupLog).start();// 通知服务器，激活成功！
			new Thread(run_FirstSetArea).start();

			sharedata.putBoolean("FirstRun", false);
			sharedata.commit();
		}

		// The stored lawyer flag counts only when a user is known (PNo above 0). For example, PNo
		// 0 with Login_IsLawyer true still sets lawyer to false.
		boolean isLawyer=sharePre.getBoolean("Login_IsLawyer",false);

		if(appState.getPNo()>0&&isLawyer)
		{
			appState.setLawyer(true);
		}else
		{
			appState.setLawyer(false);
		}

		// 设置推送标签
		initJPush();
		// The message is queued, so push tagging runs after onCreate returns, once push has been
		// initialised.
		handler.sendEmptyMessage(MSG_CheckLawyer);
		// The check runs in parallel with the rest of startup and may later overwrite the lawyer
		// state set above.
		new CheckLoginThread().start();

		// 接收PUSH推送信息，转跳地址
		int openType = bundle.getInt("OpenType", -1);
		if (openType == 0)// 常见问题PUSH，自动转跳到常见问题
		{
			intent = new Intent(this, JTAskLawyerMain.class);
			Bundle b = new Bundle();
			b.putInt("index", 1);
			intent.putExtras(b);
			startActivity(intent);
			overridePendingTransition(R.anim.right2left, R.anim.hold);
		} else if (openType == 2) {
			selectSettingTab();

			int pno = bundle.getInt("DataID", -1);
			intent = new Intent(this, PushList.class);
			Bundle b = new Bundle();
			b.putInt("pno", pno);
			intent.putExtras(b);
			startActivity(intent);
			overridePendingTransition(R.anim.right2left, R.anim.hold);

		} else if (openType == 3) {
			int pno = bundle.getInt("DataID", -1);
			intent = new Intent(this, QuestionDetail.class);
			Bundle b = new Bundle();
			b.putInt("id", pno);
			intent.putExtras(b);
			startActivity(intent);
			overridePendingTransition(R.anim.right2left, R.anim.hold);
		} else if (openType == 5) {
			selectSettingTab();

			int pno = bundle.getInt("DataID", -1);
			intent = new Intent(this, Advice.class);
			Bundle b = new Bundle();
			b.putInt("pno", pno);
			intent.putExtras(b);
			startActivity(intent);
			overridePendingTransition(R.anim.right2left, R.anim.hold);
		}

		// Runs on its own thread because initImagePath may decode and write an image file.
		new Thread() {
			@Override
			public void run() {
				initImagePath();
			}
		}.start();

		// 创建定时器
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {// 设定每次执行时间间隔
			@Override
			public void run() {
				boolean bNetworkOK=Util.checkNetworkActive(JTMainTab.this);

				// 添加定点运行日志
				if (!AddRunLoged&&bNetworkOK) {
					String deviceVer = String.valueOf(Build.VERSION.SDK_INT);
					String appVer=Util.getVersionName(JTMainTab.this);
					String packageName=getPackageName();
					AddRunLogThread tAddRunLog=new AddRunLogThread(mDeviceID,deviceVer,appVer,appState.getPNo(),packageName);
					tAddRunLog.start();
				}

				// setParaLoaded is called only on success, so a failed fetch is retried on the
				// next tick.
				if (!appState.isParaLoaded()&&bNetworkOK) {
					ResultData result=manTool.getParameter();
					if(result.isSucc())
					{
						String strContent=result.getData().toString();
						Util.SaveParameter(appState, strContent);
						appState.setParaLoaded(true);
					}
				}

				// Each tick that sees an empty list starts a new loading thread, because the list
				// is replaced only when a thread finishes.
				if ((constList==null||constList.size()<1)&&bNetworkOK) {
					LoadConst();
				}

				// On success the menu list goes into appState and the raw XML from manMenu is kept
				// under "AllMenu_Xml".
				if(!appState.isMenuLoaded()&&bNetworkOK)
				{
					ResultData result=manMenu.getAllMenu();
					if(result.isSucc())
					{
						appState.setMenuLoaded(true);
						String strContent=manMenu.GetXML();
						List<MenuItem> menuList=(List<MenuItem>)result.getData();
						appState.setMenu(menuList);
						SharedPreferences shareAreaLoad = getSharedPreferences("WorkerRight", MODE_PRIVATE);
						SharedPreferences.Editor sharedata = shareAreaLoad.edit();
						sharedata.putString("AllMenu_Xml", strContent);
						sharedata.commit();
					}
				}

			}
		}, 200, 10 * 1000);

	}

	/**
	 * Index 0 picks home, 1 picks ask, and any other value falls to the user center branch. Each
	 * branch switches the TabHost, marks exactly one button selected and gives its label the main
	 * color while the others get the normal tab color.
	 */
	private void selectTab(int indexNo)
	{
		switch(indexNo)
		{
		case 0:
			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
			currentTabTag = TAB_TAG_HOME;

			btnTabHome.setSelected(true);
			btnTabAsk.setSelected(false);
			btnTabUserCenter.setSelected(false);

			tvTabHome.setTextColor(getResources().getColor(R.color.jt_main_color));
			tvTabAsk.setTextColor(getResources().getColor(R.color.jt_tab_text));
			tvTabUserCenter.setTextColor(getResources().getColor(R.color.jt_tab_text));
			break;
		case 1:
			mTabHost.setCurrentTabByTag(TAB_TAG_ASK);
			currentTabTag = TAB_TAG_ASK;

			btnTabHome.setSelected(false);
			btnTabAsk.setSelected(true);
			btnTabUserCenter.setSelected(false);
			tvTabHome.setTextColor(getResources().getColor(R.color.jt_tab_text));
			tvTabAsk.setTextColor(getResources().getColor(R.color.jt_main_color));
			tvTabUserCenter.setTextColor(getResources().getColor(R.color.jt_tab_text));
			break;
		default:
			mTabHost.setCurrentTabByTag(TAB_TAG_USERCENTER);
			currentTabTag = TAB_TAG_USERCENTER;

			btnTabHome.setSelected(false);
			btnTabAsk.setSelected(false);
			btnTabUserCenter.setSelected(true);

			tvTabHome.setTextColor(getResources().getColor(R.color.jt_tab_text));
			tvTabAsk.setTextColor(getResources().getColor(R.color.jt_tab_text));
			tvTabUserCenter.setTextColor(getResources().getColor(R.color.jt_main_color));
			break;
		}
	}

	private void selectSettingTab() {
		selectTab(2);
	}

	/**
	 * Starts a new loading thread on every call; the thread updates constList only when it
	 * succeeds.
	 */
	public void LoadConst() {
		LoadAllConstThread t = new LoadAllConstThread();
		t.start();
	}

	// 初始化图片地址
	private void initImagePath() {
		try {
			String cachePath = com.mob.tools.utils.R.getCachePath(this, null);
			TEST_IMAGE = cachePath + FILE_NAME;
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	/**
	 * Initialises push, keeps at most one of the latest notifications, and resumes push in case it
	 * was stopped.
	 */
	private void initJPush() {
		JPushInterface.init(getApplicationContext());
		JPushInterface.setLatestNotificationNumber(getApplicationContext(), 1);
		JPushInterface.resumePush(getApplicationContext());
	}

	/**
	 * Builds the intents the tabs host. Home gets id 0, and the ask screen gets showBack false.
	 * The news intent carries a list id, two display strings and ShowTime false.
	 */
	private void prepareIntent() {
		mHomeIntent = new Intent(this, JTHome.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", 0);
		mHomeIntent.putExtras(bundle);

		mNewsIntent = new Intent(this, DataList.class);
		Bundle bundleNews = new Bundle();
		bundleNews.putInt("pid", 166);
		bundleNews.putString("local", getString(R.string.icon_text_zxdt));
		bundleNews.putString("mainTitle", getString(R.string.main_tab_news));
		bundleNews.putBoolean("ShowTime", false);
		mNewsIntent.putExtras(bundleNews);

		mAskIntent = new Intent(this, JTAskLawyerMain.class);
		Bundle b2 = new Bundle();
		b2.putBoolean("showBack", false);
		mAskIntent.putExtras(b2);

		IsLawyerView = false;

		mSettingIntent = new Intent(this, Set.class);
	}

	/**
	 * The three tags added here are the ones selectTab switches between; the order of addTab gives
	 * the tab order.
	 */
	private void setupIntent() {
		mTabHost = this.getTabHost();

		mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.main_tab_home,
				R.drawable.jt_home_normal,mHomeIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_ASK, R.string.main_tab_ask,
				R.drawable.jt_ask_normal,mAskIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_USERCENTER,
				R.string.main_tab_setting, R.drawable.jt_usercenter_normal,
				mSettingIntent));

		mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
		currentTabTag = TAB_TAG_HOME;
	}

	public void changeTab() {
	}

	/**
	 * The indicator is the label string plus icon drawable, and the content is an Intent, so the
	 * TabActivity runs that activity inside the tab.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	/**
	 * Back and Menu never get this far, because dispatchKeyEvent consumes their presses first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	// 拦截键盘按键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int keyCode = event.getKeyCode();
		int action = event.getAction();

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (action == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(),
							"再按一次退出"+getText(R.string.app_name),Toast.LENGTH_SHORT).show();// 显示警告
					exitTime = System.currentTimeMillis();
					return true;
				} else {
					clearSystem();
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					return true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (action == KeyEvent.ACTION_DOWN) {
				getLocalActivityManager().getCurrentActivity().openOptionsMenu();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void SelectRadio() {
	}

	/**
	 * Confirming finishes the activity and kills the process; cancelling only closes the dialog.
	 */
	protected void dialog() {
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要退出吗？").setTitle("提示")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The order arguments sort the items: recommend, advice and about in group 1, then set area,
	 * login and exit in group 2.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(1, MenuID_About, 3, getResources().getString(R.string.menu_main_about))
				.setIcon(R.drawable.menu_about);
		menu.add(1, MenuID_Advice, 2, getResources().getString(R.string.menu_main_advice))
				.setIcon(R.drawable.menu_advice);
		menu.add(1, MenuID_Recommend, 1,getResources().getString(R.string.menu_main_recommend))
				.setIcon(R.drawable.menu_recommend);
		menu.add(2, MenuID_SetArea, 4,getResources().getString(R.string.menu_main_set_area))
				.setIcon(R.drawable.menu_set_area);
		menu.add(2, MenuID_Login, 5, getResources().getString(R.string.menu_main_login))
				.setIcon(R.drawable.menu_login);
		menu.add(2, MenuID_Exit, 6, getResources().getString(R.string.menu_main_exit))
				.setIcon(R.drawable.menu_exit);
		return true;
	}

	/**
	 * Login opens JTLogin when no user is known (PNo below 1) and LoginInfo otherwise. Set area
	 * waits for a result under RC_SetArea, and recommend runs run_Recommend on a new thread. The
	 * method returns true for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch(item.getItemId())
		{
		case MenuID_Exit:
			dialog();
			break;
		case MenuID_About:
			intent = new Intent(this, About.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right2left, R.anim.hold);
			break;
		case MenuID_Advice:
			intent = new Intent(this, Advice.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right2left, R.anim.hold);
			break;
		case MenuID_Login:
			int userPNo=appState.getPNo();
			if(userPNo<1)
			{
				intent = new Intent(this, JTLogin.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right2left, R.anim.hold);
			}else
			{
				intent = new Intent(this, LoginInfo.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right2left, R.anim.hold);
			}
			break;
		case MenuID_SetArea:
			intent = new Intent(this, AreaSelector.class);
			startActivityForResult(intent, RC_SetArea);
			overridePendingTransition(R.anim.right2left, R.anim.hold);
			break;
		case MenuID_Recommend:
			Thread tRecommend=new Thread(run_Recommend);
			tRecommend.start();
			break;
			default:
				break;
		}
		return true;
	}

	//分享
	private void showShare(boolean silent, String platform,String title,String content,String url) {
		Util.showShare(silent, platform, title, content, url, this, this);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
	}

	/**
	 * The double-back exit path also calls clearSystem itself before finishing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearSystem();
	}

	/**
	 * Stops the share SDK and the location client started in onCreate, and cancels the timer so no
	 * further ticks run.
	 */
	private void clearSystem()
	{
		ShareSDK.stopSDK(this);
		appState.mLocationClient.stop();
		// 主动释放
		if (timer != null) {
			timer.cancel();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	// 以下是手势判断

	// 手势识别对象
	GestureDetector mGestureDetector;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A horizontal move of more than 50 px with any non-zero horizontal speed counts as a fling.
	 * Down at x=300 and up at x=200 gives 100 > 50, a left fling, so DirectTab(false) is called.
	 * Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) { // Fling left
			DirectTab(false);
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) { // Fling right
			DirectTab(true);
		}
		return false;
	}

	private void DirectTab(boolean isToRight) {
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Every touch passes through the detector before normal dispatch, so flings over child views
	 * are seen; returning super keeps their usual handling.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * A transition stored in AnimationUtil is applied here, before super.onPause, and then cleared
	 * so it plays only once.
	 */
	@Override
	protected void onPause() {
		// 在这里进行动画播出，这样就可以正常转跳了
		if (AnimationUtil.ANIM_IN != 0 || AnimationUtil.ANIM_OUT != 0) {
			super.overridePendingTransition(AnimationUtil.ANIM_IN,
					AnimationUtil.ANIM_OUT);
			AnimationUtil.clear();
		}
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (RefreshTab) {
			changeTab();
			RefreshTab = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	//设置地区窗口返回时
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_SetArea) {
			if (resultCode == RESULT_OK) {
				Bundle mBundle = data.getExtras();
				String strAreaName = mBundle.getString("AreaName");
				int nAreaID = mBundle.getInt("AreaID");

				SharedPreferences shareAreaLoad = getSharedPreferences(
						"WorkerRight", MODE_PRIVATE);
				SharedPreferences.Editor sharedata = shareAreaLoad.edit();
				sharedata.putInt("AREA_ID", nAreaID);
				sharedata.putString("AREA_Name", strAreaName);
				sharedata.commit();

			}

		}
	}

	/**
	 * Checks the server only when both the saved GUID and user name are non-empty. If the request
	 * does not reach the server, nothing changes and the stored login is kept. If it does, a valid
	 * login is restored into appState and its lawyer flag saved; a rejected one clears the session
	 * in appState and in the preferences. Both outcomes resend MSG_CheckLawyer.
	 */
	private class CheckLoginThread extends Thread {
		public CheckLoginThread() {

		}

		public void run() {
			String strLoginGuid=sharePre.getString("Login_GUID","");
			String strLoginName=sharePre.getString("Login_User_Name", "");
			if(strLoginGuid.length()>0&&strLoginName.length()>0)
			{
				LoginResult result=manUser.checkRememberUserLogin(strLoginName, strLoginGuid);
				if(result.isPostSucc())
				{
					LoginChecked=true;
					SharedPreferences.Editor sharedata = getSharedPreferences("WorkerRight",MODE_PRIVATE).edit();
					if(result.isSucc())
					{
						appState.setPNo(result.getPno());
						appState.setLoginName(strLoginName);
						appState.setLoginTime(sharePre.getString("Login_Date", ""));

						appState.setLawyer(result.isLawyer());
						appState.setMustBindMobile(result.isMustBindMobile());

						sharedata.putBoolean("Login_IsLawyer",result.isLawyer());

						// 设置推送标签
						handler.sendEmptyMessage(MSG_CheckLawyer);
					}else
					{
						appState.setPNo(0);
						appState.setLoginName("");
						appState.setLoginTime("");

						appState.setLawyer(false);
						appState.setMustBindMobile(false);

						sharedata.putInt("Login_User_PNo",0);
						sharedata.putString("Login_User_Name","");
						sharedata.putString("Login_Date","");
						sharedata.putString("Login_GUID","");
						sharedata.putBoolean("Login_IsLawyer",false);

						// 设置推送标签
						handler.sendEmptyMessage(MSG_CheckLawyer);
					}
					sharedata.commit();
				}
			}

		}
	};

	/**
	 * On a successful fetch the parsed list replaces constList and the XML is saved to the
	 * database history with the current time. On a failed fetch the saved history is parsed
	 * instead. A null parse result leaves constList as it was, and on the success path it saves
	 * nothing.
	 */
	private class LoadAllConstThread extends Thread {
		public LoadAllConstThread() {

		}

		public void run() {
			DatabaseManager db=new DatabaseManager(JTMainTab.this);
			ResultData result=manTool.GetConstContentAll();
			if(result.isSucc())
			{
				String strXml=result.getData().toString();
				List<ConstContentItem> lConst=manTool.readMoreContentXML(strXml);
				if(lConst!=null)
				{
					constList=Collections.synchronizedList(lConst);
					//保存历史数据
					db.saveHistory(-1, 5001, strXml,System.currentTimeMillis());
				}
			}else
			{//加载历史
				String strHistoryXml=db.getHistoryDataXml(-1, 5001);
				if(strHistoryXml.length()>0)
				{
					List<ConstContentItem> lHistory=manTool.readMoreContentXML(strHistoryXml);
					if(lHistory!=null)
					{
						constList=Collections.synchronizedList(lHistory);
					}
				}
			}
		}
	};

	/**
	 * Takes its values at construction, so it reports the PNo as it stood at that timer tick;
	 * success sets the static AddRunLoged flag and stops further sends.
	 */
	public class AddRunLogThread extends Thread
	{
		int userPNo=0;
		String deviceID="";
		String deviceVer="";
		String appVer="";
		String packageName="";

		public AddRunLogThread(String deviceID,String deviceVer,String appVer,int userPNo,String packageName)
		{
			this.userPNo=userPNo;
			this.deviceID=deviceID;
			this.deviceVer=deviceVer;
			this.appVer=appVer;
			this.packageName=packageName;
		}

		@Override
		public void run() {

			ResultData data=manPub.addRunLog(deviceID, deviceVer, appVer, userPNo, packageName);
			if(data.isSucc())
			{
				AddRunLoged=true;
			}
		}

	};

}
