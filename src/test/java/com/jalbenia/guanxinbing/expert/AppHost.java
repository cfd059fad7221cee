package com.jalbenia.guanxinbing.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jalbenia.android.common.cache.CacheManager;
import com.jalbenia.guanxinbing.expert.activity.MainActivity;
import com.jalbenia.guanxinbing.expert.member.activity.UserLoginActivity;

import backend.BackendServer;

/**
 * The host's part under Robolectric: starts the backend replacement and points the app's hosts at it
 * through the JVM proxy setting, launches the manifest's launcher activity as Android would, and
 * brings up each activity the app starts, with the main looper driven as the device would.
 */
public class AppHost {

	private static BackendServer server;
	private static int port;

	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	/**
	 * Starts the backend replacement once per sandbox (a test of another graphics mode runs in its own),
	 * points the proxy setting at it and gives each host fresh data.
	 */
	public AppHost() {
		synchronized (AppHost.class) {
			if (server == null) {
				server = new BackendServer();
				port = start(server);
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			try {
				server.reset();
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static int start(BackendServer s) {
		try {
			return s.start(0);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	public static BackendServer server() {
		return server;
	}

	/** Resolves the launcher activity from the manifest and starts it. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return start(main);
	}

	/** Starts the activity with its own copy of the intent, as Android hands it over (its extras marshalled). */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, copy).setup();
			stack.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts every activity the app has asked for since the last call; returns the newest. */
	public Activity follow() {
		idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// an intent for another app (camera, permission request) is the device's part: not brought up
			if (next.getComponent() != null) {
				start(next);
				idle();
			}
		}
		return current();
	}

	/** The newest activity that is not finishing. */
	public Activity current() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds (answers from the backend arrive on it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until an activity of the given class is up (brought up from what the app starts), and returns it. */
	public Activity waitForStart(Class<? extends Activity> cls) {
		waitFor(() -> {
			follow();
			return find(cls) != null;
		});
		return find(cls);
	}

	private Activity find(Class<? extends Activity> cls) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (cls.isInstance(a) && !a.isFinishing()) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Opens the login screen, types the mobile number and password and taps 登录; once the app has
	 * started its next screen, brings it up and returns it.
	 */
	public Activity logIn(String mobile, String password) {
		submitLogin(start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class)), mobile, password);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return follow();
	}

	/**
	 * The user's way to the main screen on a later start of the app (the guide already seen): the
	 * launcher, the login screen, a login.
	 */
	public Activity launchAndLogIn(String mobile, String password) {
		CacheManager.init(RuntimeEnvironment.getApplication());
		CacheManager.instance().put("firstStart", "1");
		launch();
		idleFor(1000);
		Activity login = follow();
		if (!(login instanceof UserLoginActivity)) {
			throw new AssertionError("the start did not reach the login screen: " + login);
		}
		submitLogin(login, mobile, password);
		return waitForStart(MainActivity.class);
	}

	private static void submitLogin(Activity login, String mobile, String password) {
		((TextView) login.findViewById(R.id.etUserName)).setText(mobile);
		((TextView) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	/** Ends every screen brought up (their timers and receivers with them). */
	public void destroyAll() {
		for (ActivityController<? extends Activity> c : stack) {
			if (!c.get().isDestroyed()) {
				c.destroy();
			}
		}
	}

	// ---- a user's actions and what the screen shows, for the job tests

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
		idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the shown button with this label in the newest dialog. */
	public static void clickDialogButton(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !clickLabel(dialog.getWindow().getDecorView(), label)) {
			throw new AssertionError("no dialog button " + label);
		}
		idle();
	}

	private static boolean clickLabel(View v, String label) {
		if (v instanceof Button && v.isShown() && label.equals(((Button) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickLabel(((ViewGroup) v).getChildAt(i), label)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Hands the finished callee's result to the caller, as for the request that started the callee. */
	public static void returnResult(Activity caller, Activity callee) {
		idle();
		if (!callee.isFinishing()) {
			throw new AssertionError(callee + " has not finished");
		}
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		// a request to the device (camera, permissions) has no component: not the callee's
		while (request.intent.getComponent() == null
				|| !request.intent.getComponent().getClassName().equals(callee.getClass().getName())) {
			request = shadowOf(caller).getNextStartedActivityForResult();
		}
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	/** The texts a user sees on the activity's screen, in layout order. */
	public static List<String> visibleTexts(Activity a) {
		List<String> out = new ArrayList<>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	// ---- the H5 pages, as a WebView would follow and send them

	/** What the WebView's client is told when a link of the page is followed. */
	public static void pageStarted(WebView w, String url) {
		WebViewClient client = shadowOf(w).getWebViewClient();
		client.shouldOverrideUrlLoading(w, url);
		client.onPageStarted(w, url, null);
		idle();
	}

	/** The first link of the page to the given page, resolved against the page's URL. */
	public static String link(String base, String page, String target) {
		Matcher m = Pattern.compile("(?:href=\"|location.replace\\(')(" + target + "[^\"']*)").matcher(page);
		assertTrue(page, m.find());
		return URI.create(base).resolve(m.group(1).replace("&amp;", "&")).toString();
	}

	public static String field(String form, String name) {
		Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(form);
		assertTrue(m.find());
		return m.group(1);
	}

	/** GET (or POST a form) through the proxy setting the app uses. */
	public static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString(StandardCharsets.UTF_8);
		}
	}
}
