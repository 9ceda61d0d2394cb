package com.sydara.jtls;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sydara.jtls.controls.AreaSelect;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;
import stubserver.ApiServer;

/**
 * Base of the app's tests: a fresh server stand-in on a free port that the app is pointed at, the
 * real tabs, the process-wide state of the app and the stand-ins reset, and the activities started
 * here destroyed afterwards (so their timers stop).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
		RealTabShadows.RealTabSpec.class, RealTabShadows.NoSdkSandbox.class })
public abstract class AppTest {
	protected ApiServer server;
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() {
		// Port 0 lets the system pick a free port, and the app is pointed at its base URL through
		// the jtls.api property.
		server = ApiServer.start(0);
		System.setProperty("jtls.api", server.baseUrl());
		JTMainTab.constList = new ArrayList<com.sydara.jtls.util.ConstContentItem>();
		JTMainTab.LoginChecked = false;
		ReflectionHelpers.setStaticField(JTMainTab.class, "AddRunLoged", false);
		ReflectionHelpers.setStaticField(AreaSelect.class, "areaList", null);
		Tencent.signedInAs(null, null);
		WXAPIFactory.signedInAs(null);
		JPushInterface.alias = null;
		JPushInterface.tags = null;
	}

	@After
	public void stopAll() {
		for (ActivityController<?> c : started) {
			try {
				// Each controller is taken through pause, stop and destroy in that order, as
				// Android does.
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
		server.stop();
	}

	protected <T extends Activity> T start(Class<T> type) {
		ActivityController<T> c = Robolectric.buildActivity(type).setup();
		started.add(c);
		return c.get();
	}

	protected <T extends Activity> T start(Class<T> type, android.content.Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	/** Runs the main looper, with background threads going on, until done answers true (10 s at most). */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// Every pass idles the main looper first, so results posted by background threads are
		// handled before done is asked, and the 20 ms sleep gives those threads time to run. The
		// deadline is checked after done, so a condition that is true at the end still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	protected MyApp app() {
		return (MyApp) org.robolectric.RuntimeEnvironment.getApplication();
	}
}
