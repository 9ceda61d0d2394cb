/*
 * Holds process-wide state that every activity reaches by casting getApplicationContext() to
 * MyApp. This includes the device's Android ID, a Baidu location client created in onCreate, the
 * logged-in user's number, name, role and tokens, server parameters and menu data, the question
 * count and the scores. All members are plain fields with no locking, so screens read and write
 * them directly from whatever thread they use. The values last only as long as the process, and
 * LoginInfo's logout puts the login fields back to the 0, empty and false values they start with.
 */
package com.sydara.jtls;

import android.app.Application;
import android.provider.Settings;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sydara.jtls.util.HotPointItem;
import com.sydara.jtls.util.MenuItem;

import java.util.List;

/**
 * The application: holds the logged-in user, the loaded server data and the scores for every
 * screen of this process.
 */
public class MyApp extends Application {

	// 设备统一编号
	public String DeviceID = "";
	/**
	 * Built in onCreate with the application as its context; setLocationOption dereferences this
	 * field, so it must not run before onCreate.
	 */
	public LocationClient mLocationClient;

	/**
	 * 0 means nobody is logged in: logout sets it back to 0. Advice and PushList fall back to this
	 * value when their intent carries no pno.
	 */
	private int pNo = 0;
	private String loginName = "";
	private String loginTime = "";
	private boolean lawyer = false;
	private boolean mustBindMobile = false;
	/**
	 * Logout clears accessToken and refreshToken but leaves tokenExpiresIn and lastGetTokenTime as
	 * they were.
	 */
	private String accessToken = "";
	private String refreshToken = "";
	private int tokenExpiresIn = 0;
	private long lastGetTokenTime = 0;

	private String apkUrl = "";
	private String qqDownloadUrl = "";
	private String recommendContent = "";
	/**
	 * These flags are separate from the data they describe: setMenu and the parameter setters do
	 * not touch them, so callers set each flag themselves.
	 */
	private boolean paraLoaded = false;
	private boolean menuLoaded = false;
	private List<MenuItem> menu;
	private List<HotPointItem> hotPoint;

	// 咨询数，JTHome 读取，Set 和 JTAskLawyerMain 写入
	private int questionCount = 0;

	/**
	 * Independent counters with nothing tying them together; only registerScore is read back
	 * through a getter here.
	 */
	private int registerScore = 0;
	private int askScore = 0;
	private int recommendDownloadScore = 0;
	private int callLawyerScore = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// ANDROID_ID from the secure settings. Advice reads the same setting itself instead of
		// this field.
		DeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// One client per process; setLocationOption only replaces its options and does not start
		// location updates.
		mLocationClient = new LocationClient(this);
	}

	public void setLocationOption() {
		// A new option object on each call replaces whatever options the client had, so only GPS
		// is turned on and everything else takes LocationClientOption's defaults.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
	}

	public int getPNo() {
		return pNo;
	}

	public void setPNo(int pNo) {
		this.pNo = pNo;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public boolean isLawyer() {
		return lawyer;
	}

	public void setLawyer(boolean lawyer) {
		this.lawyer = lawyer;
	}

	public void setMustBindMobile(boolean mustBindMobile) {
		this.mustBindMobile = mustBindMobile;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setTokenExpiresIn(int tokenExpiresIn) {
		this.tokenExpiresIn = tokenExpiresIn;
	}

	public void setLastGetTokenTime(long lastGetTokenTime) {
		this.lastGetTokenTime = lastGetTokenTime;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getQQDownloadUrl() {
		return qqDownloadUrl;
	}

	public void setQQDownloadUrl(String qqDownloadUrl) {
		this.qqDownloadUrl = qqDownloadUrl;
	}

	public String getRecommendContent() {
		return recommendContent;
	}

	public void setRecommendContent(String recommendContent) {
		this.recommendContent = recommendContent;
	}

	public boolean isParaLoaded() {
		return paraLoaded;
	}

	public void setParaLoaded(boolean paraLoaded) {
		this.paraLoaded = paraLoaded;
	}

	public boolean isMenuLoaded() {
		return menuLoaded;
	}

	public void setMenuLoaded(boolean menuLoaded) {
		this.menuLoaded = menuLoaded;
	}

	public void setMenu(List<MenuItem> menu) {
		this.menu = menu;
	}

	public List<HotPointItem> getHotPoint() {
		return hotPoint;
	}

	public void setHotPoint(List<HotPointItem> hotPoint) {
		this.hotPoint = hotPoint;
	}

	/**
	 * Reads the same field that setQuestionCount writes, under a different name.
	 */
	public int getAskCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public int getRegisterScore() {
		return registerScore;
	}

	public void setRegisterScore(int registerScore) {
		this.registerScore = registerScore;
	}

	public void setAskScore(int askScore) {
		this.askScore = askScore;
	}

	public void setRecommendDownloadScore(int recommendDownloadScore) {
		this.recommendDownloadScore = recommendDownloadScore;
	}

	public void setCallLawyerScore(int callLawyerScore) {
		this.callLawyerScore = callLawyerScore;
	}
}
