/*
 * Base for Robolectric tests that drive the app's screens against a local backend started once per
 * run. Helpers reach the app from two sides: through its UI (login, toast, text, screenText) and
 * directly over HTTP (postCommand, postCommandAsUser, signUpAtBackend). Answers arrive on other
 * threads, so waitFor pumps the main looper until a condition holds, and tests call it after any
 * action that waits on the backend.
 */
package com.android.ydl.duefun;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.entity.User;
import com.android.ydl.duefun.view.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.DueFunBackend;

/**
 * Base of the app's tests: one backend stand-in on a free loopback port for the whole run, the
 * app pointed at it (duefun.host) and a location fix set (duefun.location).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static DueFunBackend backend;

	static {
		// Done in a static block so the properties are set before the first test of any subclass
		// starts the app.
		backend = DueFunBackend.start(0);
		System.setProperty("duefun.host", backend.getBaseUrl());
		System.setProperty("duefun.location", "113.33,23.13,广州市天河区体育西路");
	}

	/** Runs the main looper until the condition holds (answers come from other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 s, checking every 10 ms; each round idles the main looper so callbacks
		// posted by backend answers can run.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// One more idle after the condition holds runs anything queued along with the state that
		// satisfied it.
		ShadowLooper.idleMainLooper();
	}

	/** Logs in through the log-in screen, as a user would; returns when the user is saved. */
	protected static void login(String name, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_edt_name)).setText(name);
		((EditText) login.findViewById(R.id.login_edt_pwd)).setText(pwd);
		login.findViewById(R.id.login_btn_login).performClick();
		// Matching the name, not just a non-null user, keeps a different user cached earlier from
		// ending the wait.
		waitFor(() -> DueFunCache.getInstance().getUserInfo() != null
				&& name.equals(DueFunCache.getInstance().getUserInfo().getUserName()));
	}

	/** A new phone number: the prefix and eight digits of the clock. */
	protected static String freshPhoneNumber(String prefix) {
		// The last eight decimal digits of nanoTime, zero-padded: a clock ending in 00012345 with
		// prefix 139 gives 13900012345.
		return prefix + String.format("%08d", System.nanoTime() % 100000000);
	}

	/** Signs name up straight with the backend (SMS code, then register), without logging in. */
	protected static void signUpAtBackend(String name, String pwd) throws Exception {
		// 10006 must come first: it makes the backend issue the SMS code that lastSmsCode then
		// reads for the 10003 register call.
		postCommand("10006", "username", name, "register", "1");
		postCommand("10003", "username", name, "password", pwd, "authCode", backend.lastSmsCode(name));
	}

	/** Posts cmd with the given keys and values straight to the backend; its answer, which must succeed. */
	protected static JSONObject postCommand(String cmd, String... keysAndValues) throws Exception {
		// Builds a form body from key/value pairs, URL-encoding only the values; ("10001",
		// "username", "a b") gives cmd=10001&username=a+b.
		StringBuilder b = new StringBuilder("cmd=" + cmd);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			b.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		// Every command goes to the same script; the cmd field chooses the action.
		HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + "mobile/login.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		JSONObject r = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		// Fails the test, with the whole answer as message, unless state is "1".
		assertEquals(r.toString(), "1", r.getString("state"));
		return r;
	}

	/** As postCommand, as the logged-in user of the app (its userId and session added, if any). */
	protected static JSONObject postCommandAsUser(String cmd, String... keysAndValues) throws Exception {
		User u = DueFunCache.getInstance().getUserInfo();
		if (u == null) {
			return postCommand(cmd, keysAndValues);
		}
		// userId and session are appended after the caller's pairs, keeping the alternating
		// key/value layout.
		String[] all = Arrays.copyOf(keysAndValues, keysAndValues.length + 4);
		all[keysAndValues.length] = "userId";
		all[keysAndValues.length + 1] = "" + u.getUserId();
		all[keysAndValues.length + 2] = "session";
		all[keysAndValues.length + 3] = u.getSession();
		return postCommand(cmd, all);
	}

	/** How many receivers are registered for the action. */
	protected static int receivers(String action) {
		// Counts the receivers that the shadowed application would deliver an intent with this
		// action to.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
	}

	/** The text of the latest toast (ToastUtil's own view); null if none was shown. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Reads toast_tv from the toast's custom view rather than a plain toast text.
		return t == null ? null : text(t.getView(), R.id.toast_tv);
	}

	/** The text of the TextView id under root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every visible text of a view tree, one line each. */
	protected static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	protected static String screenText(Activity a) {
		return screenText(a.getWindow().getDecorView());
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden or gone view drops its whole subtree, so texts on hidden panels never appear.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Any TextView subclass counts, so button and edit-field texts are included; empty ones
		// add no blank line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
