// Stand-in for the Baidu location SDK's BDLocation, which no registry serves.
package com.baidu.location;

/**
 * One location fix: coordinates, readable address and the kind of result (locType).
 */
public class BDLocation {
	/** A fix was found. */
	public static final int TypeNetWorkLocation = 161;
	/** No fix: the location service failed. */
	public static final int TypeServerError = 167;

	private String addrStr;
	private double latitude;
	private double longitude;
	private int locType;

	public BDLocation() {
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}
}
