/*
 * Plain data holder with eight fields. The constructor sets them together, getters and setters
 * expose them, and toString prints them all.
 */
package com.android.ydl.duefun.entity;

/**
 * 画廊关注
 */
public class Attention {
	//true_name":"姓名","he_name":"别名","head_pic":"头像图片","heid
	private String true_name;
	private String he_name;
	private String head_pic;
	private long heid;
	private long member_id;
	private String login_name;
	private String tel;
	private String hotel_name;
	
	/**
	 * Six of the eight parameters are Strings, so swapping two of them still compiles; keep the
	 * argument order matching the field order.
	 */
	public Attention(String true_name, String he_name, String head_pic, long heid, long member_id, String login_name, String tel, String hotel_name) {
		this.true_name = true_name;
		this.he_name = he_name;
		this.head_pic = head_pic;
		this.heid = heid;
		this.member_id = member_id;
		this.login_name = login_name;
		this.tel = tel;
		this.hotel_name = hotel_name;
	}
	@Override
	public String toString() {
		// Prints every field, including tel and login_name, so any log of it carries those values.
		return "Attention [true_name=" + true_name + ", he_name=" + he_name + ", head_pic=" + head_pic + ", heid=" + heid + ", member_id=" + member_id + ", login_name=" + login_name + ", tel=" + tel
				+ ", hotel_name=" + hotel_name + "]";
	}
	public String getTrue_name() {
		return true_name;
	}
	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}
	public String getHe_name() {
		return he_name;
	}
	public void setHe_name(String he_name) {
		this.he_name = he_name;
	}
	public String getHead_pic() {
		return head_pic;
	}
	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}
	public long getHeid() {
		return heid;
	}
	public void setHeid(long heid) {
		this.heid = heid;
	}
	public long getMember_id() {
		return member_id;
	}
	public void setMember_id(long member_id) {
		this.member_id = member_id;
	}
	public String getLogin_name() {
		return login_name;
	}
	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getHotel_name() {
		return hotel_name;
	}
	public void setHotel_name(String hotel_name) {
		this.hotel_name = hotel_name;
	}
}
