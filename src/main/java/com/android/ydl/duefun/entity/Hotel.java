/*
 * Builds a record from one JSONObject: the constructor copies the summary fields, then addDetail
 * fills the detail fields and the image and manager lists from the same object. Every key is
 * optional; a missing string becomes empty and a missing number becomes 0. The two nested classes
 * are plain holders for list entries. toString returns the source JSON, so it also shows keys this
 * class does not read.
 */
package com.android.ydl.duefun.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画廊
 */
public class Hotel {
	/**
	 * json must not be null. Each opt call tolerates a missing or mistyped key, so star given as
	 * "abc" yields 0.
	 */
	public Hotel(JSONObject json) {
		this.json = json;
		this.id = json.optString("id", "");
		this.name = json.optString("name", "");
		this.thumb = json.optString("thumb", "");
		this.star = json.optDouble("star", 0);
		this.address = json.optString("address", "");
		this.distance = json.optDouble("distance", 0);
		this.longitude = json.optDouble("longitude", 0);
		this.latitude = json.optDouble("latitude", 0);
		this.phone = json.optString("phone", "");
		this.price = json.optDouble("price", 0);
		this.hasManager = json.optInt("hasManager", 0);
		this.hasTuan = json.optInt("hasTuan", 0);
		this.sysRank = json.optInt("sysRank", 0);

		// Runs last, after all summary fields are set, and reads the same object rather than a
		// nested one.
		addDetail(json);
	}

	@Override
	public String toString() {
		return json.toString();
	}

	public JSONObject json;
	public String id;
	public String name;
	public String thumb;
	public double star;
	public String address;

	public double distance;
	public double longitude;
	public double latitude;
	public String phone;
	public double price;
	/**
	 * hasManager, hasTuan and the other has-fields are ints read with default 0, not booleans.
	 */
	public int hasManager;
	public int hasTuan;
	public int sysRank;

	// type":"类别id","hasBook":"是否可以预定入住","isFavorite":"是否收藏","visits":"浏览次数","serviceRank":"服务评分","environmentRank":"环境位置评分","likes":"赞好的评论数","dislikes":"反对的评论数","favorite":"是否收藏该画廊","images":[{"thumb":"缩略图","original":"原图"
	public int categoryId;
	public int hasBook;
	public int isFavorite;
	public int visits;
	public double serviceRank;
	public double environmentRank;
	public int likes;
	public int dislikes;
	public List<HotelImage> images;
	// desc":"描述","hasWifi":"是否有WIFI","hasPark":"是否有停车场","hasFood":"是否有餐厅","remark":"重要说明","managers":[{"id":"管理员id","name"
	public String desc;
	public int hasWifi;
	public int hasPark;
	public int hasFood;
	public String remark;
	public List<HotelManager> managers;

	public static class HotelImage {
		public String thumb;
		public String original;

		public HotelImage(String thumb, String original) {
			this.thumb = thumb;
			this.original = original;
		}
	}

	public static class HotelManager {
		public long id;
		public String name;
		public String sign;
		public String thumb;
		public String phone;
		public int isFollowing;
		public int followStatus;
		public String nickname;

		public HotelManager(long id, String name, String sign, String thumb, String phone, int isFollowing, int followStatus, String nickname) {
			// :"管理员id","name":"昵称","sign":"个性签名","thumb":"头像","phone":"电话","isFollowing":"是否被关注","followStatus":"关注状态"
			this.id = id;
			this.name = name;
			this.sign = sign;
			this.thumb = thumb;
			this.phone = phone;
			this.isFollowing = isFollowing;
			this.followStatus = followStatus;
			this.nickname = nickname;
		}
	}

	private void addDetail(JSONObject jsonDetail) {
		// The JSON key type is stored as categoryId.
		this.categoryId = jsonDetail.optInt("type", 0);
		this.hasBook = jsonDetail.optInt("hasBook", 0);
		this.isFavorite = jsonDetail.optInt("isFavorite", 0);
		this.visits = jsonDetail.optInt("visits", 0);
		this.serviceRank = jsonDetail.optDouble("serviceRank", 0);
		this.environmentRank = jsonDetail.optDouble("environmentRank", 0);
		this.likes = jsonDetail.optInt("likes", 0);
		this.dislikes = jsonDetail.optInt("dislikes", 0);
		this.isFavorite = jsonDetail.optInt("isFavorite", 0);

		// optJSONArray returns null when images is missing or not an array; the null check in the
		// loop condition then leaves an empty list.
		JSONArray arr = jsonDetail.optJSONArray("images");
		this.images = new ArrayList<HotelImage>();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			try {
				// An element that is not an object throws JSONException here and is logged and
				// skipped, so images can be shorter than the array.
				JSONObject obj = arr.getJSONObject(i);
				HotelImage image = new HotelImage(obj.optString("thumb", ""), obj.optString("original", ""));
				this.images.add(image);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		this.desc = jsonDetail.optString("desc", "");
		this.hasWifi = jsonDetail.optInt("hasWifi", 0);
		this.hasPark = jsonDetail.optInt("hasPark", 0);
		this.hasFood = jsonDetail.optInt("hasFood", 0);
		this.remark = jsonDetail.optString("remark", "");

		// Reuses arr for the managers array, with the same null and per-element handling as
		// images.
		arr = jsonDetail.optJSONArray("managers");
		this.managers = new ArrayList<HotelManager>();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			try {
				JSONObject obj = arr.getJSONObject(i);
				// isFollowing and followStatus use the opt form without a default, which also
				// gives 0 when missing; id defaults to 0 as well.
				HotelManager manager = new HotelManager(obj.optLong("id", 0), obj.optString("name", ""), obj.optString("sign", ""), obj.optString("thumb", ""), obj.optString("phone", ""),
						obj.optInt("isFollowing"), obj.optInt("followStatus"), obj.optString("nickname", ""));

				this.managers.add(manager);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
