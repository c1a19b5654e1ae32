// Stand-in for the EaseMob (Huanxin) IM SDK's EMLog, which no registry serves.
package com.easemob.util;

import android.util.Log;

/**
 * The chat SDK's log: writes to logcat only in debug mode (EMChat.setDebugMode).
 */
public class EMLog {
	private static volatile boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void d(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, msg);
		}
	}
}
