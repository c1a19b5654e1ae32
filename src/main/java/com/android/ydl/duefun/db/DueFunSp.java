package com.android.ydl.duefun.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Init runs first in DueFunApp.onCreate.
 */
public class DueFunSp {
	private static SharedPreferences sp;

	public static void Init(Context ct) {
		sp = ct.getSharedPreferences("duefun", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String def) {
		return sp.getString(key, def);
	}

	public static void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public static int getInt(String key, int def) {
		return sp.getInt(key, def);
	}

	public static void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public static void removeKey(String key) {
		sp.edit().remove(key).commit();
	}
}
