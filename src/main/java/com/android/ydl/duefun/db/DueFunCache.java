/*
 * Lazily created singleton that holds the last location and stores the logged-in User as JSON in
 * DueFunSp under userInfo.
 */
package com.android.ydl.duefun.db;

import android.text.TextUtils;

import com.android.ydl.duefun.entity.User;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;

public class DueFunCache {
	private static DueFunCache INSTANCE = null;
	
	// ///////////////////////////////////////////////持久化////////////////////////////////////////////////////////
	// 登录时的用户信息
	private final String KEY_USERINFO = "userInfo";
	
	public static DueFunCache getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DueFunCache();
		}
		return INSTANCE;
	}
	
	public BDLocation loc;
	
	
	/**
	 * Only discards the singleton, which loses loc; saved user info stays in DueFunSp until
	 * clearUserInfo.
	 */
	public void clear() {
		INSTANCE = null;
	}
	
	public void saveUserInfo(User userBean) {
		final Gson gson = new Gson();
		String jsonStr = gson.toJson(userBean);
		DueFunSp.putString(KEY_USERINFO, jsonStr);
	}
	
	/**
	 * Returns null when nothing is stored or the stored string is empty.
	 */
	public User getUserInfo() {
		final Gson gson = new Gson();
		final String json = DueFunSp.getString(KEY_USERINFO, "");
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return gson.fromJson(json, User.class);
	}
	
	public void clearUserInfo() {
		DueFunSp.removeKey(KEY_USERINFO);
	}
	
}
