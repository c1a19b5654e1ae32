/*
 * Finds and creates the app's storage folders, on external storage when it is mounted and in the
 * app cache directory otherwise. The first getIntance call fixes the base path and the
 * dot-prefixed folder name in static fields and creates that folder; the path getters read those
 * fields and create their own folder when it is missing.
 */
package com.android.ydl.duefun.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * @category 得到文件路劲
 */
public class FilePathUtils {
	private static FilePathUtils INSTANCE = null;

	public static FilePathUtils getIntance(Context ct) {
		if (null == INSTANCE) {
			INSTANCE = new FilePathUtils();
			INSTANCE.ct = ct;
			SAVE_PATH_NAME ="."+ ct.getPackageName();
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				SDCARD_PATH = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			} else {
				SDCARD_PATH = ct.getCacheDir().getPath();
			}

			File f = new File(SDCARD_PATH + "/" + SAVE_PATH_NAME);
			if (!f.exists())
				f.mkdirs();
		}
		return INSTANCE;
	}

	private Context ct;
	private static String SAVE_PATH_NAME;
	private static String SDCARD_PATH;

	/**
	 * 默认日志文件路劲
	 * 
	 * */
	public String getDefaultLogPath() {
		if (null != SDCARD_PATH) {
			// The log folder sits inside the dot-prefixed folder: base /x and package p.q give
			// /x/.p.q/log.
			File f = new File(SDCARD_PATH + "/" + SAVE_PATH_NAME + "/" + "log");

			if (!f.exists())
				f.mkdirs();
			return f.getAbsolutePath();
		} else {
			return null;
		}

	}
	/**
	 * 默认文件路径
	 * 
	 * */
	public String getDefaultFilePath(){
		if (null != SDCARD_PATH) {
			// Unlike the log path, this folder uses the package name without a leading dot, e.g.
			// /x/p.q.
			File f = new File(SDCARD_PATH + "/" + ct.getPackageName());
			if (!f.exists())
				f.mkdirs();
			return f.getAbsolutePath();
		} else {
			return null;
		}
	}
}
