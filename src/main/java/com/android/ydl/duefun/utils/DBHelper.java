/*
 * Opens the database "df" at version 1 and creates the CallRecord table; an upgrade reruns the
 * same statement, which "if not exists" leaves alone when the table already exists.
 */
package com.android.ydl.duefun.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	public DBHelper(Context context) {
		super(context, "df", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists CallRecord(img varchar,name varchar,phone varchar,time varchar,count integer,isIn integer,isOk integer)";
		db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
