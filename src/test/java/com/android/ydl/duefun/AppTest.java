package com.android.ydl.duefun;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.view.activity.LoginActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
		backend = DueFunBackend.start(0);
		System.setProperty("duefun.host", backend.getBaseUrl());
		System.setProperty("duefun.location", "113.33,23.13,广州市天河区体育西路");
	}

	/** Runs the main looper until the condition holds (answers come from other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Logs in through the log-in screen, as a user would; returns when the user is saved. */
	protected static void login(String name, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_edt_name)).setText(name);
		((EditText) login.findViewById(R.id.login_edt_pwd)).setText(pwd);
		login.findViewById(R.id.login_btn_login).performClick();
		waitFor(() -> DueFunCache.getInstance().getUserInfo() != null
				&& name.equals(DueFunCache.getInstance().getUserInfo().getUserName()));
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
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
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
