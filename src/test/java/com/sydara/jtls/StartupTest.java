/*
 * Start-up tests of JTMainTab against the test server. A first start records the device and loads
 * the parameter, menus, area and constants. With the server stopped, the constants come from the
 * local history cache. A saved login is cleared when its GUID is stale and restored, with push
 * alias and tags, when it is valid.
 */
package com.sydara.jtls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.sydara.jtls.util.DatabaseManager;
import com.sydara.jtls.util.LoginResult;
import com.sydara.jtls.util.PublicSystem;
import com.sydara.jtls.util.UserSystem;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;

public class StartupTest extends AppTest {

	/**
	 * The app keeps area, login and menu state in this preferences file; mode 0 is MODE_PRIVATE.
	 */
	private SharedPreferences prefs() {
		return app().getSharedPreferences("WorkerRight", 0);
	}

	@Test
	public void firstStartRecordsTheDeviceAndLoadsTheServerData() throws Exception {
		start(JTMainTab.class);
		final MyApp app = app();
		// A single wait covers every background result, since they finish in no fixed order.
		// History key (-1, 5001) is where the constant list's XML is cached.
		waitFor(() -> server.store.runLogs.size() == 1 && app.isParaLoaded() && app.isMenuLoaded()
				&& JTMainTab.constList.size() == server.store.consts.size() && prefs().getInt("AREA_ID", 0) == 1
				&& new DatabaseManager(app).getHistoryDataXml(-1, 5001).length() > 0);
		assertEquals(1, server.store.setups.size());
		assertEquals("广州", prefs().getString("AREA_Name", ""));
		assertEquals(server.baseUrl() + "download/jtls.apk", app.getApkUrl());
		assertEquals(app.getQQDownloadUrl(), prefs().getString("downUrl", ""));
		assertTrue(prefs().getString("AllMenu_Xml", "").contains("伤残鉴定"));
	}

	@Test
	public void withTheServerDownTheConstantsComeFromHistory() throws Exception {
		// Seeds that same cache key with one item, so once the server stops, a constant can only
		// come from here. ID 111502 becomes getPNo and the element text becomes getContent.
		new DatabaseManager(app()).saveHistory(-1, 5001,
				"<Result Succ=\"1\"><Item ID=\"111502\">离婚</Item></Result>", 1);
		server.stop();
		start(JTMainTab.class);
		waitFor(() -> JTMainTab.constList.size() == 1);
		assertEquals(111502, JTMainTab.constList.get(0).getPNo());
		assertEquals("离婚", JTMainTab.constList.get(0).getContent());
	}

	@Test
	public void aRememberedLoginIsCheckedWithTheServer() throws Exception {
		// A real login comes first, only to obtain a GUID the server accepts for the second start.
		LoginResult login = new UserSystem().CheckLogin("13800138000",
				PublicSystem.encodeBase64(PublicSystem.encrypt("123456")), true, "d");
		prefs().edit().putString("Login_User_Name", "13800138000").putString("Login_GUID", "stale").commit();
		start(JTMainTab.class);
		waitFor(() -> JTMainTab.LoginChecked);
		assertEquals("", prefs().getString("Login_GUID", "x"));
		assertEquals(0, app().getPNo());

		prefs().edit().putString("Login_User_Name", "13800138000").putString("Login_GUID", login.getLoginGUID())
				.commit();
		// LoginChecked is static and still true from the first start, so it is cleared before the
		// second.
		JTMainTab.LoginChecked = false;
		start(JTMainTab.class);
		// 1001 is the account number the valid login restores, and the push alias is set to it.
		waitFor(() -> app().getPNo() == 1001 && "1001".equals(JPushInterface.alias));
		assertTrue(JPushInterface.tags.contains("all"));
	}
}
