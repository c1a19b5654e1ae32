// Stand-in for the Baidu map SDK's SDKInitializer, which no registry serves.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Start-up of the map SDK: a MapView can be made only after initialize.
 */
public class SDKInitializer {
	private static volatile boolean initialized;

	public static void initialize(Context context) {
		initialized = true;
	}

	/** True once initialize has been called. */
	public static boolean isInitialized() {
		return initialized;
	}
}
