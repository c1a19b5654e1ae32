package com.android.ydl.duefun;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.ydl.duefun.net.RequestTask;
import com.android.ydl.duefun.utils.FileUtil;
import com.android.ydl.duefun.utils.FilePathUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception into a file of FilePathUtils' log folder, then hands it on to
 * the previous handler; uploadLogs sends the saved files to the backend and deletes them.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler INSTANCE = null;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context ct;

	public static CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	public void init(Context ct) {
		this.ct = ct;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String dir = FilePathUtils.getIntance(ct).getDefaultLogPath();
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
		try {
			PrintWriter out = new PrintWriter(new FileWriter(new File(dir, name)));
			ex.printStackTrace(out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	public void uploadLogs() {
		File[] logs = new File(FilePathUtils.getIntance(ct).getDefaultLogPath()).listFiles();
		if (logs == null) {
			return;
		}
		for (final File log : logs) {
			FileUtil.upload(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						log.delete();
					}
				}
			}, RequestTask.HOST + "mobile/upload.php", log.getPath());
		}
	}
}
