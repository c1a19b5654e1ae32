/*
 * Shared SQLiteOpenHelper for the DueFun database at version 1. Creation runs the same stepwise
 * upgrade path, starting from version 0.
 */
package com.android.ydl.duefun.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DueFunDbHelper extends SQLiteOpenHelper {
	private static DueFunDbHelper INSTANCE = null;

	public static DueFunDbHelper getInstance(Context ct) {
		if (INSTANCE == null)
			INSTANCE = new DueFunDbHelper(ct);
		return INSTANCE;
	}

	private static final int DB_VERSION = 1;
	private static String DB_NAME = "DueFun";

	public DueFunDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		onUpgrade(db, 0, DB_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps one version at a time. From 0 to 1 it visits versions 1 and 2, and case 1, the
		// only case, does nothing.
		int version = oldVersion;
		while (version <= newVersion) {
			version++;
			// do update
			switch (version) {
			case 1:
				break;
			}
		}
		
	}
	
	@Override
	protected void finalize() throws Throwable {
		
		super.finalize();
	}
}
