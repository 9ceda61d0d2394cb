package com.sydara.jtls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydara.jtls.activitys.Agreement;
import com.sydara.jtls.activitys.BindMobile;
import com.sydara.jtls.activitys.ChangePasswordByReset;
import com.sydara.jtls.activitys.JTFgal;
import com.sydara.jtls.activitys.JTLogin;
import com.sydara.jtls.activitys.JTRegister;
import com.sydara.jtls.activitys.Login;
import com.sydara.jtls.activitys.LoginInfo;
import com.sydara.jtls.util.PublicSystem;
import com.sydara.jtls.util.UserSystem;
import com.sydara.jtls.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

public class AccountTest extends AppTest {

	private SharedPreferences prefs() {
		return app().getSharedPreferences("WorkerRight", 0);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks id and waits for the toast. */
	private static void clickFor(Activity a, int id, final String toast) throws Exception {
		// Resetting first keeps an equal toast from an earlier click from ending the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * With the server held, clicks id and lets the check code's countdown tick: the request keeps
	 * its progress dialog, and a second click is turned away with busy.
	 */
	private void clickHeldThroughATick(Activity a, int id, String busy) throws Exception {
		// Holding the store lock stalls the server, so the request stays open through the sleep
		// and the second click.
		synchronized (server.store) {
			a.findViewById(id).performClick();
			// 1300 ms of real time passes before the looper idles, so a timer that falls due
			// within it fires while the request is still open.
			Thread.sleep(1300);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			clickFor(a, id, busy);
		}
	}

	private ApiServer.Account account(int pno) {
		// Read under the store lock, because server threads change accounts.
		synchronized (server.store) {
			return server.store.account(pno);
		}
	}

	private void assertLoggedIn(int pno, String name) {
		assertEquals(pno, app().getPNo());
		assertEquals(name, app().getLoginName());
		assertEquals(pno, prefs().getInt("Login_User_PNo", 0));
		assertEquals(name, prefs().getString("Login_User_Name", ""));
		// The saved GUID must equal the one the server holds for the account, and the push alias
		// is the PNo as a string.
		assertEquals(account(pno).loginGUID, prefs().getString("Login_GUID", ""));
		assertEquals(String.valueOf(pno), JPushInterface.alias);
		assertTrue(JPushInterface.tags.contains("all"));
	}

	@Test
	public void passwordLoginFromTheUserCentre() throws Exception {
		Set set = start(Set.class);
		set.findViewById(R.id.btnLogin).performClick();
		Intent request = shadowOf(set).getNextStartedActivity();
		JTLogin login = start(JTLogin.class, request);

		// The checks come in this order: empty name, empty password, unknown name, wrong password.
		// None of them logs in, so the PNo stays 0.
		clickFor(login, R.id.btnLogin, "必须输入登录名");
		type(login, R.id.etLoginName, "13800138000");
		clickFor(login, R.id.btnLogin, "必须输入密码");
		type(login, R.id.etLoginName, "13611112222");
		type(login, R.id.etPassword, "123456");
		clickFor(login, R.id.btnLogin, "登录失败，登录名不存在。如未注册过，请先注册");
		type(login, R.id.etLoginName, "13800138000");
		type(login, R.id.etPassword, "12345678");
		clickFor(login, R.id.btnLogin, "登录失败，密码错误");
		assertEquals(0, app().getPNo());

		type(login, R.id.etPassword, "123456");
		clickFor(login, R.id.btnLogin, "登录成功");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertLoggedIn(1001, "13800138000");
		// The password is saved as Base64 of PublicSystem.encrypt's output, not as typed.
		assertEquals(PublicSystem.encodeBase64(PublicSystem.encrypt("123456")), prefs().getString("Login_User_Pwd", ""));
		assertTrue(prefs().getString("Login_Date", "").length() > 0);

		// Handing the login's result to Set is what makes Set show its personal panel.
		shadowOf(set).receiveResult(request, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertEquals(View.VISIBLE, set.findViewById(R.id.llPersonal).getVisibility());
	}

	@Test
	public void registerWithTheTextedCodeLogsTheNewUserIn() throws Exception {
		JTLogin login = start(JTLogin.class);
		login.findViewById(R.id.tvRegister).performClick();
		Intent request = shadowOf(login).getNextStartedActivity();
		JTRegister reg = start(JTRegister.class, request);

		reg.findViewById(R.id.txtAgreement).performClick();
		Agreement agreement = start(Agreement.class, shadowOf(reg).getNextStartedActivity());
		assertTrue(text(agreement, R.id.tvAgreement).startsWith("法律助手服务协议"));

		type(reg, R.id.etLoginName, "13600136000");
		clickFor(reg, R.id.btnGetCheckCode, "验证码已经用短信发给您了，请查收");
		String code = server.store.lastCode("13600136000");
		// A second request right after the first is refused because of the 90 second limit.
		clickFor(reg, R.id.btnGetCheckCode, "离上次获得验证码90秒后才能再获取");

		type(reg, R.id.etPassword, "abc123");
		// Picks a code sure to differ from the real one: 000000, or 000001 when the real one is
		// 000000.
		type(reg, R.id.etCheckCode, code.equals("000000") ? "000001" : "000000");
		clickFor(reg, R.id.btnLogin, "验证码错误，请重新输入，或再次获取验证码");
		type(reg, R.id.etCheckCode, code);
		clickHeldThroughATick(reg, R.id.btnLogin, "正在注册中");
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent result = shadowOf(reg).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals("13600136000", result.getStringExtra("userName"));
		assertEquals("abc123", result.getStringExtra("password"));
		// The new account, 1004, starts with the 20 points that registration gives.
		assertEquals(20, account(1004).score);

		// Registration returns only name and password, and the login screen finishes and logs user
		// 1004 in once it gets that result.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, result);
		waitFor(() -> login.isFinishing());
		assertLoggedIn(1004, "13600136000");
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
		JTLogin login = start(JTLogin.class);
		login.findViewById(R.id.tvForget).performClick();
		Intent request = shadowOf(login).getNextStartedActivity();
		ChangePasswordByReset reset = start(ChangePasswordByReset.class, request);

		// Ten digits, one short of a mobile number.
		type(reset, R.id.etLoginName, "1380013800");
		clickFor(reset, R.id.btnGetCheckCode, "登录名必须是手机号码");
		type(reset, R.id.etLoginName, "13800138000");
		clickFor(reset, R.id.btnGetCheckCode, "验证码已经用短信发给您了，请查收");
		String code = server.store.lastCode("13800138000");
		clickFor(reset, R.id.btnGetCheckCode, "离上次获得验证码90秒后才能再获取");

		type(reset, R.id.etCheckCode, code);
		// Five characters, under the six that the password rule needs.
		type(reset, R.id.etPassword, "65432");
		clickFor(reset, R.id.btnOK, "密码必须是6-20个英文字母或数字");
		type(reset, R.id.etPassword, "654321");
		// The code was sent for 13800138000, so it still holds once that name is typed back, and
		// an unregistered number is turned away before the code is checked.
		type(reset, R.id.etLoginName, "13611112222");
		clickFor(reset, R.id.btnOK, "该手机号码还没有注册");
		type(reset, R.id.etLoginName, "13800138000");
		type(reset, R.id.etCheckCode, code.equals("000000") ? "000001" : "000000");
		clickFor(reset, R.id.btnOK, "验证码错误，请重新输入，或再次获取验证码");
		type(reset, R.id.etCheckCode, code);
		clickFor(reset, R.id.btnOK, "密码已重新设置，请用新密码登录");
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

		// The reset screen's result fills in the login name, and only the new password works
		// afterwards.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
		assertEquals("13800138000", text(login, R.id.etLoginName));
		type(login, R.id.etPassword, "123456");
		clickFor(login, R.id.btnLogin, "登录失败，密码错误");
		type(login, R.id.etPassword, "654321");
		clickFor(login, R.id.btnLogin, "登录成功");
		assertEquals(1001, app().getPNo());
	}

	@Test
	public void logoutShowsTheLoginPanelAgain() throws Exception {
		// Logs in on the server directly to get a valid GUID, then seeds the preferences so
		// JTMainTab starts as user 1001.
		String guid = new UserSystem().CheckLogin("13800138000",
				PublicSystem.encodeBase64(PublicSystem.encrypt("123456")), true, "d").getLoginGUID();
		prefs().edit().putInt("Login_User_PNo", 1001).putString("Login_User_Name", "13800138000")
				.putString("Login_GUID", guid).putString("Login_User_Pwd", "p").commit();
		JTMainTab main = start(JTMainTab.class);
		waitFor(() -> app().getPNo() == 1001);
		// Menu.FIRST + 3 is the options item that opens LoginInfo.
		shadowOf((Activity) main).clickMenuItem(android.view.Menu.FIRST + 3);
		LoginInfo fromMenu = start(LoginInfo.class, shadowOf((Activity) main).getNextStartedActivity());
		assertEquals("13800138000", text(fromMenu, R.id.tvUserName));

		Set set = start(Set.class);
		waitFor(() -> app().getAskCount() == 3);
		((ListView) set.findViewById(R.id.lvPersonal)).performItemClick(null, 1, 1);
		Intent request = shadowOf(set).getNextStartedActivity();
		LoginInfo info = start(LoginInfo.class, request);
		assertEquals("13800138000", text(info, R.id.tvUserName));
		assertEquals("张三", text(info, R.id.tvRealName));

		assertEquals("1001", JPushInterface.alias);
		info.findViewById(R.id.btnLogout).performClick();
		assertTrue(info.isFinishing());
		// Logout sets the push alias to 0, the alias of a PNo of 0, and it must leave no
		// preference key starting with Login_.
		assertEquals("0", JPushInterface.alias);
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		assertEquals(0, app().getPNo());
		assertEquals("", app().getLoginName());
		for (String key : prefs().getAll().keySet()) {
			assertFalse(key, key.startsWith("Login_"));
		}
		shadowOf(set).receiveResult(request, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertEquals(View.VISIBLE, set.findViewById(R.id.llLogin).getVisibility());
	}

	@Test
	public void aLawyerIsALawyerInTheAppAfterEachKindOfLogin() throws Exception {
		JTLogin login = start(JTLogin.class);
		type(login, R.id.etLoginName, "13900139000");
		type(login, R.id.etPassword, "123456");
		clickFor(login, R.id.btnLogin, "登录成功");
		assertTrue(app().isLawyer() && prefs().getBoolean("Login_IsLawyer", false));
		assertTrue(JPushInterface.tags.contains("lawyer"));

		// The PNo and lawyer flag are reset between logins, so each path has to set them itself.
		app().setPNo(0);
		app().setLawyer(false);
		Login older = start(Login.class);
		type(older, R.id.etLoginName, "13900139000");
		type(older, R.id.etPassword, "123456");
		clickFor(older, R.id.btnLogin, "登录成功");
		assertTrue(app().isLawyer());

		app().setPNo(0);
		app().setLawyer(false);
		synchronized (server.store) {
			account(1002).wxID = "wx_li";
		}
		WXAPIFactory.signedInAs("wx_li");
		JTLogin wx = start(JTLogin.class);
		wx.findViewById(R.id.llLoginWeixin).performClick();
		start(WXEntryActivity.class, shadowOf(wx).getNextStartedActivity());
		waitFor(() -> app().getPNo() == 1002);
		assertTrue(app().isLawyer() && prefs().getBoolean("Login_IsLawyer", false));
	}

	@Test
	public void olderLoginScreenLogsIn() throws Exception {
		Login login = start(Login.class);
		waitFor(() -> login.findViewById(R.id.remark).getVisibility() == View.VISIBLE);
		assertTrue(text(login, R.id.remark).startsWith("新用户注册即送20积分"));
		login.findViewById(R.id.search).performClick();
		assertEquals(JTFgal.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.set).performClick();
		assertEquals(Set.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		type(login, R.id.etLoginName, "13800138000");
		type(login, R.id.etPassword, "123456");
		clickFor(login, R.id.btnLogin, "登录成功");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertLoggedIn(1001, "13800138000");
	}

	@Test
	public void qqSignInOfANewAccountBindsAMobile() throws Exception {
		// mTencent is static and outlives an activity, and clearing it keeps an instance from an
		// earlier start from being carried over.
		JTLogin.mTencent = null;
		Tencent.signedInAs("qq-openid-1", "小李");
		JTLogin login = start(JTLogin.class);
		clickFor(login, R.id.llLoginQQ, "绑定手机完成注册，以获得更好的服务");
		Intent bindIntent = shadowOf(login).getNextStartedActivity();
		// loginType 1 marks a QQ sign-in, while the Weixin test sees 2. The new account, 1004, is
		// not logged in yet, so the PNo is still 0.
		assertEquals(1, bindIntent.getIntExtra("loginType", 0));
		assertEquals(1004, bindIntent.getIntExtra("userPNo", 0));
		assertEquals(account(1004).accessToken, bindIntent.getStringExtra("access_token"));
		assertEquals("qq-openid-1", bindIntent.getStringExtra("openid"));
		assertEquals(0, app().getPNo());

		BindMobile bind = start(BindMobile.class, bindIntent);
		// Back, pressed as down then up, does not leave the screen: it shows a dialog, and that
		// dialog's positive button keeps the screen open too.
		bind.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		bind.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(bind.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(bind.isFinishing());
		type(bind, R.id.etLoginName, "13600136000");
		clickFor(bind, R.id.btnGetCheckCode, "验证码已经用短信发给您了，请查收");
		type(bind, R.id.etCheckCode, server.store.lastCode("13600136000"));
		clickHeldThroughATick(bind, R.id.btnBind, "正在绑定中");
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertLoggedIn(1004, "13600136000");
		// Binding clears the account's mustBindMobile and logs the account in.
		assertFalse(account(1004).mustBindMobile);

		// bound now: the next QQ sign-in logs in at once
		app().setPNo(0);
		JTLogin.mTencent = null;
		JTLogin again = start(JTLogin.class);
		clickFor(again, R.id.llLoginQQ, "QQ登录成功");
		assertTrue(again.isFinishing());
		assertEquals(1004, app().getPNo());
	}

	@Test
	public void weixinCallbackLogsInABoundAccount() throws Exception {
		WXAPIFactory.signedInAs("wx_zhangsan");
		JTLogin login = start(JTLogin.class);
		login.findViewById(R.id.llLoginWeixin).performClick();
		assertTrue(JTLogin.isWeixinLogining);
		WXEntryActivity entry;
		// Starting the callback with the store held keeps the server from answering, so the
		// progress dialog shows and the entry stays open.
		synchronized (server.store) {
			entry = start(WXEntryActivity.class, shadowOf(login).getNextStartedActivity());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(entry.isFinishing());
		}
		// Once the lock is released, the login finishes, then the entry, the dialog closes and
		// isWeixinLogining is cleared.
		waitFor(() -> login.isFinishing());
		assertTrue(entry.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(JTLogin.isWeixinLogining);
		assertLoggedIn(1001, "13800138000");
	}

	@Test
	public void olderLoginScreenSignsInWithWeixin() throws Exception {
		WXAPIFactory.signedInAs("wx_zhangsan");
		Login login = start(Login.class);
		login.findViewById(R.id.btnWX).performClick();
		start(WXEntryActivity.class, shadowOf(login).getNextStartedActivity());
		waitFor(() -> app().getPNo() == 1001);
		assertLoggedIn(1001, "13800138000");
	}

	@Test
	public void bindMobileRefusesAWrongCheckCode() throws Exception {
		// An unknown Weixin id makes a new account that must bind a mobile, so the entry opens
		// BindMobile with loginType 2.
		WXAPIFactory.signedInAs("wx-new");
		JTLogin login = start(JTLogin.class);
		login.findViewById(R.id.llLoginWeixin).performClick();
		WXEntryActivity entry = start(WXEntryActivity.class, shadowOf(login).getNextStartedActivity());
		waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
		Intent bindIntent = shadowOf(entry).getNextStartedActivity();
		assertEquals(2, bindIntent.getIntExtra("loginType", 0));
		BindMobile bind = start(BindMobile.class, bindIntent);

		type(bind, R.id.etLoginName, "13600136000");
		// A missing code is caught before the name's format, and the format message comes only
		// after a code is typed.
		clickFor(bind, R.id.btnBind, "必须输入验证码");
		type(bind, R.id.etCheckCode, "123456");
		type(bind, R.id.etLoginName, "1360013600");
		clickFor(bind, R.id.btnBind, "登录名必须是手机号码");
		type(bind, R.id.etLoginName, "13600136000");
		clickFor(bind, R.id.btnGetCheckCode, "验证码已经用短信发给您了，请查收");
		String code = server.store.lastCode("13600136000");
		type(bind, R.id.etCheckCode, code.equals("000000") ? "000001" : "000000");
		clickFor(bind, R.id.btnBind, "验证码错误，请重新输入，或再次获取验证码");
		// A wrong code leaves the screen open, the user logged out and the account still unbound.
		assertFalse(bind.isFinishing());
		assertEquals(0, app().getPNo());
		assertTrue(account(1004).mustBindMobile);
	}
}
