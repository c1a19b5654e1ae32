package com.android.ydl.duefun.entity;

/**
 * One row of the local call log (table CallRecord). isIn 0 means an incoming call, isOk 0 a call
 * that was not connected.
 */
public class CallRecord {
	private String img;
	private String name;
	private String phone;
	private String time;
	private int count;
	private int isIn;
	private int isOk;

	public CallRecord(String img, String name, String phone, String time, int count, int isIn, int isOk) {
		this.img = img;
		this.name = name;
		this.phone = phone;
		this.time = time;
		this.count = count;
		this.isIn = isIn;
		this.isOk = isOk;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getTime() {
		return time;
	}

	public int getCount() {
		return count;
	}

	public int getIsIn() {
		return isIn;
	}

	public int getIsOk() {
		return isOk;
	}
}
