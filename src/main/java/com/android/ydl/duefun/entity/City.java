package com.android.ydl.duefun.entity;

/**
 * A city of the city list (cmd 10012); catalog is the index letter it is grouped under.
 */
public class City {
	private int id;
	private String catalog;
	private String name;

	public City(int id, String catalog, String name) {
		this.id = id;
		this.catalog = catalog;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
