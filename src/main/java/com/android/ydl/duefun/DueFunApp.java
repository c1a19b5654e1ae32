/*
 * Application subclass that, at process start, initialises analytics, DueFunSp, crash handling,
 * ImageUtils, the Baidu map SDK and the Easemob chat SDK. Only in the process named after the
 * package does it go on to register a receiver that starts VoiceCallActivity for incoming calls.
 * It also keeps a list of activities so that exitApp and returnToLogin can finish them, and
 * checkLogin gates screens on the cached user.
 */
package com.android.ydl.duefun;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.ydl.duefun.db.DueFunCache;
import com.android.ydl.duefun.db.DueFunSp;
import com.android.ydl.duefun.utils.ImageUtils;
import com.android.ydl.duefun.utils.ToastUtil;
import com.android.ydl.duefun.view.activity.LoginActivity;
import com.android.ydl.duefun.view.activity.VoiceCallActivity;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DueFunApp extends Application {
	private static DueFunApp INSTANCE = null;
	private List<Activity> listActivity;

	@Override
	public void onCreate() {
		// Set first so that getInstance returns this object during the rest of startup.
		INSTANCE = this;
		// 友盟
		MobclickAgent.setDebugMode(BuildConfig.DEBUG);
		listActivity = new ArrayList<Activity>();
		// Must run before DueFunCache is used, because DueFunCache reads and writes its user info
		// through DueFunSp.
		DueFunSp.Init(this);
		CrashHandler.getInstance().init(this);
		CrashHandler.getInstance().uploadLogs();
		// 初始化ImageUtils
		ImageUtils.init(this);

		// 百度地图
		SDKInitializer.initialize(this);

		// 环信
		EMChat.getInstance().init(this);
		EMChat.getInstance().setDebugMode(true);// 在做打包混淆时，关闭debug模式，避免消耗不必要的资源

		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// 如果app启用了远程的service，此application:onCreate会被调用2次
		// 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
		// 默认的app会在以包名为默认的process name下运行，如果查到的process name不是app的process
		// name就立即返回

		if (processAppName == null || !processAppName.equalsIgnoreCase("com.android.ydl.duefun")) {

			// A process named com.android.ydl.duefun:remote gets null from getAppName, so it
			// returns here without registering a second call receiver.
			return;
		}

		// 注册一个接收来电的BroadcastReceiver
		IntentFilter callFilter = new IntentFilter(
				EMChatManager.getInstance().getIncomingCallBroadcastAction());
		registerReceiver(new CallReceiver(), callFilter);
		super.onCreate();
	}

	/**
	 * Returns the name of the process with this pid, or null if none matches. The label result is
	 * discarded: getApplicationInfo throws for names that are not packages, such as one with a
	 * :remote suffix, and the empty catch then skips that process.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	public static DueFunApp getInstance() {
		return INSTANCE;
	}

	public boolean addActivity(Activity activity) {
		return listActivity.add(activity);
	}

	public boolean removeActivity(Activity activity) {
		return listActivity.remove(activity);
	}

	/**
	 * finish only asks each activity to close, and System.exit(0) may end the process before they
	 * do.
	 */
	public void exitApp() {
		for (Activity activity : listActivity) {
			activity.finish();
		}
		System.exit(0);
	}

	/**
	 * 干掉所有Activity,除了登陆页以外
	 */
	public void returnToLogin() {
		// Entries are not removed from listActivity here; dropping the cache singleton also drops
		// its location.
		for (Activity activity : listActivity) {
			if (!(activity instanceof LoginActivity)) {
				activity.finish();
			}
		}
		DueFunCache.getInstance().clear();
	}

	/**
	 * Returns true if a cached user exists. Otherwise it starts LoginActivity with request code
	 * 8080 and returns false at once, so in that case ct must be an Activity or the cast throws.
	 */
	public boolean checkLogin(Context ct) {
		boolean islogin = false;
		if (DueFunCache.getInstance().getUserInfo() == null) {
			ToastUtil.showMessage(ct, "请先登录");
			Activity activity = (Activity) ct;
			Intent i = new Intent(ct, LoginActivity.class);
			activity.startActivityForResult(i, 8080);
		} else {
			islogin = true;
		}
		return islogin;

	}

	private class CallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (!EMChat.getInstance().isLoggedIn())
				return;

			String from = intent.getStringExtra("from");
			Log.d("aa","fromfromfrom---"+from);
			String type = intent.getStringExtra("type");
			// Any type but video, including a missing type, opens the call screen.
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
			if (!"video".equals(type)) { // 音频通话
				context.startActivity(new Intent(context,
						VoiceCallActivity.class).putExtra("username", from)
						.putExtra("isComingCall", true)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}

			EMLog.d("CallReceiver", "app received a incoming call");

		}
	}
}
