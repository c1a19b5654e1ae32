// Stand-in for the Baidu map SDK's SDKInitializer, which no registry serves.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Start-up of the map SDK: the stand-in's map needs none.
 */
public class SDKInitializer {
	/**
	 * This does nothing here, whereas the Baidu SDK needs this call before any MapView is created.
	 */
	public static void initialize(Context context) {
	}
}
