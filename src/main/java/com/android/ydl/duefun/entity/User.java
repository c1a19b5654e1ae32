package com.android.ydl.duefun.entity;

import java.util.List;

/**
 * The logged-in member, kept by DueFunCache as Gson JSON: the field names are the stored format.
 */
public class User {
	private long userId;
	private String userName;
	private long userType;
	private String session;
	private String nickname;
	private String sign;
	private long sex;
	private long age;
	private String birthday;
	private String userThumb;
	private long beans;
	private long orders;
	private long appraises;
	private long favorites;
	private long activities;
	private long messages;
	private long credits;
	private long coupons;
	private List<Question> listQuestions;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getUserType() {
		return userType;
	}

	public void setUserType(long userType) {
		this.userType = userType;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public long getSex() {
		return sex;
	}

	public void setSex(long sex) {
		this.sex = sex;
	}

	public long getAge() {
		return age;
	}

	public void setAge(long age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getUserThumb() {
		return userThumb;
	}

	public void setUserThumb(String userThumb) {
		this.userThumb = userThumb;
	}

	public void setBeans(long beans) {
		this.beans = beans;
	}

	public void setOrders(long orders) {
		this.orders = orders;
	}

	public void setAppraises(long appraises) {
		this.appraises = appraises;
	}

	public void setFavorites(long favorites) {
		this.favorites = favorites;
	}

	public void setActivities(long activities) {
		this.activities = activities;
	}

	public void setMessages(long messages) {
		this.messages = messages;
	}

	public long getCredits() {
		return credits;
	}

	public void setCredits(long credits) {
		this.credits = credits;
	}

	public long getCoupons() {
		return coupons;
	}

	public void setCoupons(long coupons) {
		this.coupons = coupons;
	}

	public List<Question> getListQuestions() {
		return listQuestions;
	}

	public void setListQuestions(List<Question> listQuestions) {
		this.listQuestions = listQuestions;
	}
}
