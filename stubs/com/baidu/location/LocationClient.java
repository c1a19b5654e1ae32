// Stand-in for the Baidu location SDK's LocationClient, which no registry serves. There is no
// location service here: the fix comes from the system property "duefun.location".
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers location fixes to its listeners on the main looper: one when started, and one for
 * each requestLocation() while started. The fix is read from the system property
 * "duefun.location" = "longitude,latitude,address"; without a valid one the listeners get a
 * BDLocation with locType TypeServerError and no address.
 */
public class LocationClient {
	/** The system property that holds the fix. */
	public static final String FIX_PROPERTY = "duefun.location";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	/**
	 * The context is not used in this stub, unlike the Baidu client, which needs it to reach its
	 * location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Starts locating and delivers the first fix. */
	public void start() {
		if (!started) {
			started = true;
			requestLocation();
		}
	}

	/** Stops locating: fixes not yet delivered are dropped. */
	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/** Asks for one more fix; ignored unless started. */
	public void requestLocation() {
		if (!started) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation locate() {
		BDLocation location = new BDLocation();
		location.setLocType(BDLocation.TypeServerError);
		String fix = System.getProperty(FIX_PROPERTY);
		if (fix != null) {
			String[] parts = fix.split(",", 3);
			try {
				if (parts.length == 3) {
					double longitude = Double.parseDouble(parts[0].trim());
					double latitude = Double.parseDouble(parts[1].trim());
					location.setLongitude(longitude);
					location.setLatitude(latitude);
					location.setAddrStr(parts[2].trim());
					location.setLocType(BDLocation.TypeNetWorkLocation);
				}
			} catch (NumberFormatException e) {
				// not a fix: stays TypeServerError
			}
		}
		return location;
	}
}
