package com.android.ydl.duefun.entity;

/**
 * A city of the city list (cmd 10012). The catalog, the index letter it would be grouped under, is
 * not kept: nothing reads it.
 */
public class City {
	private int id;
	private String name;

	public City(int id, String catalog, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
