package com.android.ydl.duefun.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Shared helpers: one location fix and the installed version.
 */
public class PubUtils {

	/**
	 * Result of getCurLocString, delivered on the UI thread.
	 */
	public interface LocResultCallBack {
		void onSucess(BDLocation loc);

		void onFail();
	}

	/**
	 * Asks the location client for one fix; a fix without an address counts as a failure.
	 */
	public static void getCurLocString(Context ct, final LocResultCallBack cb) {
		final LocationClient client = new LocationClient(ct.getApplicationContext());
		client.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation loc) {
				client.stop();
				if (loc != null && loc.getAddrStr() != null
						&& loc.getLocType() != BDLocation.TypeServerError) {
					cb.onSucess(loc);
				} else {
					cb.onFail();
				}
			}
		});
		client.start();
		client.requestLocation();
	}

	/**
	 * The versionName of the installed package, or "" when it cannot be read.
	 */
	public static String getSoftVersion(Context ct) {
		try {
			return ct.getPackageManager().getPackageInfo(ct.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
