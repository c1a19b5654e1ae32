package com.android.ydl.duefun.entity;

/**
 * One call of the call log (table CallRecord of DBHelper). phone is the chat user name called;
 * isIn is 0 for an incoming call, isOk is 0 when the call was not connected.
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
