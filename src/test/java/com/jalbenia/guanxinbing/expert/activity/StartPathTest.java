/*
 * Drives the app's start under Robolectric through AppHost: the guide, login, routing by account
 * status, expired sessions, checkLoginStatus and crash reports. Each test gets a new AppHost with
 * fresh backend data. Tests then edit that data through AppHost.server().store to steer the
 * answers the app receives. Before a relaunch, host.stack is cleared so that lookups only see
 * screens from the latest start. The cache is reached through cache(), which calls init again
 * because restartCache can drop the instance.
 */
package com.jalbenia.guanxinbing.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalbenia.android.common.cache.CacheManager;
import com.jalbenia.guanxinbing.expert.AppHost;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.member.activity.CheckUserInfoActivity;
import com.jalbenia.guanxinbing.expert.member.activity.PassCheckInfoActivity;
import com.jalbenia.guanxinbing.expert.member.activity.RegisterUserInfoActivity;
import com.jalbenia.guanxinbing.expert.member.activity.ResubmitInfoActivity;
import com.jalbenia.guanxinbing.expert.member.activity.UserLoginActivity;
import com.jalbenia.guanxinbing.expert.member.bean.LoginModel;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start path: first start, log in, routing by account status, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
	}

	private CacheManager cache() {
		CacheManager.init(RuntimeEnvironment.getApplication());
		return CacheManager.instance();
	}

	@Test
	public void firstStartShowsTheGuideOnce() {
		host.launch();
		AppHost.idleFor(1000);
		Activity guide = host.follow();
		assertTrue(guide instanceof GuideActivity);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
		assertEquals(4, pages.getAdapter().getCount());

		pages.setCurrentItem(3);
		AppHost.idle();
		View last = null;
		// Keeps the last child that has a click listener and treats it as the final page's exit;
		// if no child has one, the click fails with a NullPointerException.
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).hasOnClickListeners()) {
				last = pages.getChildAt(i);
			}
		}
		last.performClick();
		assertTrue(host.follow() instanceof UserLoginActivity);

		// the next start skips the guide
		host.launch();
		AppHost.idleFor(1000);
		assertTrue(host.follow() instanceof UserLoginActivity);
	}

	@Test
	public void logInReachesTheMainScreenAndCachesTheLogin() {
		// Marks the guide as seen, so the launch goes to the login screen.
		cache().put("firstStart", "1");
		host.launch();
		AppHost.idleFor(1000);
		assertTrue(host.follow() instanceof UserLoginActivity);

		host.logIn("13800000001", "123456");
		assertNotNull(host.waitForStart(MainActivity.class));
		LoginModel cached = (LoginModel) cache().getObject("login_model");
		assertEquals("1001", cached.user_id);
		// The cached session key must equal the one the backend stored for user 1001.
		assertEquals(AppHost.server().store.find("users", "user_id", "1001").get("session_key"), cached.session_key);

		// after a restart of the app the login is still there, and the start goes to the main screen
		restartCache();
		assertEquals("1001", ((LoginModel) cache().getObject("login_model")).user_id);
		// Drops the old controllers so waitForStart can't return a main screen from the previous
		// start.
		host.stack.clear();
		host.launch();
		AppHost.idleFor(1000);
		assertNotNull(host.waitForStart(MainActivity.class));

		// the status can't be had (no network) or is one the app doesn't know: the start goes on by the cached login
		String port = System.getProperty("http.proxyPort");
		// With port 1 the first pass's proxied request fails. The loop then restores the port and
		// sets doc_status 9, so the second pass gets a status the app doesn't know. Both passes
		// must still reach MainActivity.
		System.setProperty("http.proxyPort", "1");
		for (int i = 0; i < 2; i++) {
			host.stack.clear();
			host.launch();
			AppHost.idleFor(1000);
			assertNotNull(host.waitForStart(MainActivity.class));
			System.setProperty("http.proxyPort", port);
			AppHost.server().store.find("users", "user_id", "1001").put("doc_status", "9");
		}
	}

	@Test
	public void wrongPasswordAndEmptyMobileStayOnTheLoginScreen() {
		// Only the password is filled in, so the empty mobile fails before any request is sent,
		// and a plain idle is enough.
		Activity login = host.start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
		((TextView) login.findViewById(R.id.etPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		AppHost.idle();
		assertEquals(login.getString(R.string.mobile_no_warn), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		((TextView) login.findViewById(R.id.etUserName)).setText("13800000001");
		((TextView) login.findViewById(R.id.etPassword)).setText("654321");
		login.findViewById(R.id.btnLogin).performClick();
		// The wrong password needs the backend's answer, which arrives on the looper, hence
		// waitFor.
		AppHost.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertNull(cache().getObject("login_model"));
	}

	@Test
	public void accountStatusRoutesTheLoginAndTheNextStart() {
		// Each row pairs an account's mobile with the screen its status must lead to after login.
		Object[][] routes = { { "13800000010", CheckUserInfoActivity.class }, { "13800000012", PassCheckInfoActivity.class },
				{ "13800000013", ResubmitInfoActivity.class }, { "13800000014", RegisterUserInfoActivity.class } };
		for (Object[] route : routes) {
			Activity next = host.logIn((String) route[0], "123456");
			// The target screen may already be finished or covered when follow returns, so any
			// controller of that class in host.stack also counts.
			assertTrue(route[0] + " -> " + next, ((Class<?>) route[1]).isInstance(next) || hasStarted((Class<?>) route[1]));
			// None of these statuses leaves a cached login.
			assertNull(cache().getObject("login_model"));
		}
		// Welcome routes the doctor it knows (the last one) by the status user/info gives
		host.stack.clear();
		host.launch();
		AppHost.idleFor(1000);
		assertNotNull(host.waitForStart(RegisterUserInfoActivity.class));
	}

	@Test
	public void expiredSessionGoesBackToTheLoginScreen() {
		cache().put("firstStart", "1");
		host.logIn("13800000001", "123456");
		assertNotNull(cache().getObject("login_model"));
		// the doctor logged in elsewhere: this session's key is no longer the current one
		Map<String, Object> doctor = AppHost.server().store.find("users", "user_id", "1001");
		// Replacing the stored key makes the cached key stale for the backend.
		doctor.put("session_key", "from-another-device");

		// the next start of the app: the splash hands the expired answer on, and the login screen opens
		host.stack.clear();
		host.launch();
		AppHost.idleFor(1000);
		assertNotNull(host.waitForStart(UserLoginActivity.class));
		// Reaching the login screen must also have cleared the cached login.
		assertNull(cache().getObject("login_model"));
	}

	@Test
	public void checkLoginStatusDropsTheLoginOnCode99AndToAppLogin() {
		host.logIn("13800000001", "123456");
		BaseActivity screen = (BaseActivity) host.current();

		// Code 0 counts as logged in and leaves the cache as it is.
		assertTrue(screen.checkLoginStatus(screen, "{\"code\":\"0\",\"message\":\"成功\",\"data\":[]}"));
		assertNotNull(cache().getObject("login_model"));

		// Two expired forms are tried: a JSON code 99 and an HTML page linking to toAppLogin.
		String[] expired = { "{\"code\":\"99\",\"message\":\"登录已过期\"}", "<html><a href=\"/html5/zhyl/index.php/toAppLogin\"></a></html>" };
		for (String body : expired) {
			// Before each body, a login is cached and earlier starts are cleared, so each pass
			// checks its own clearing and its own StartActivity start.
			cache().putObject("login_model", new LoginModel());
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			assertFalse(screen.checkLoginStatus(screen, body));
			assertNull(cache().getObject("login_model"));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
			assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}

	@Test
	public void aCrashOnAWorkerThreadIsReportedWithItsTrace() throws Exception {
		host.launch();
		// An exception thrown on a plain thread must end up as an error_msgs row with its class
		// and message; waitFor allows for the report's delay.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("worker failed");
		});
		worker.start();
		worker.join();
		AppHost.waitFor(() -> !AppHost.server().store.filter("error_msgs",
				m -> ((String) m.get("msg_content")).contains("IllegalStateException: worker failed")).isEmpty());
	}

	@Test
	public void aCrashOnTheMainThreadIsReportedAndHandedToThePlatformsHandler() {
		host.launch();
		Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handed = new Throwable[1];
		// Records what reaches the handler underneath in place of the platform's handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
		try {
			// the app's handler is set over the platform's, as at the app's start
			com.jalbenia.guanxinbing.expert.util.CatchHandler.getInstance().init(RuntimeEnvironment.getApplication());
			IllegalStateException crash = new IllegalStateException("main failed");
			// The app's handler must pass the same throwable on to the recorder, and also report
			// it.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("main"), crash);
			assertSame(crash, handed[0]);
			AppHost.waitFor(() -> !AppHost.server().store.filter("error_msgs",
					m -> ((String) m.get("msg_content")).contains("IllegalStateException: main failed")).isEmpty());
		} finally {
			// Restores the platform's handler so later tests run with it.
			Thread.setDefaultUncaughtExceptionHandler(platform);
		}
	}

	private boolean hasStarted(Class<?> cls) {
		for (org.robolectric.android.controller.ActivityController<? extends Activity> c : host.stack) {
			if (cls.isInstance(c.get())) {
				return true;
			}
		}
		return false;
	}

	/** A new process: the cache's in-memory copy is gone, only what it wrote remains. */
	private static void restartCache() {
		try {
			// Nulls CacheManager's static instance through reflection, so the next cache() call
			// must create a new one.
			Field f = CacheManager.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
