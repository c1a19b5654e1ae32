// Stand-in for the Umeng analytics SDK's MobclickAgent, which no registry serves. Nothing is
// sent anywhere: in debug mode the events go to logcat.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Analytics of page visits and process end; logs them in debug mode.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static volatile boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onResume(Context context) {
		log("resume", context);
	}

	public static void onPause(Context context) {
		log("pause", context);
	}

	/** Called before the app kills its own process. */
	public static void onKillProcess(Context context) {
		// This only logs, unlike Umeng's SDK, which saves pending session data here before the
		// process ends.
		log("kill process", context);
	}

	private static void log(String event, Context context) {
		if (debugMode) {
			Log.d(TAG, event + " " + context.getClass().getSimpleName());
		}
	}
}
