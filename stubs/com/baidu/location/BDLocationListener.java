// Stand-in for the Baidu location SDK's BDLocationListener, which no registry serves.
package com.baidu.location;

/**
 * Gets the fixes of a LocationClient, on the main thread.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
