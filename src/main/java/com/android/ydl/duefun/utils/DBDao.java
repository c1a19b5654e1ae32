/*
 * Wraps the app's SQLite database with one method per operation on call records, orders and their
 * dishes, categories, cities and cuisines. Each method opens a database from the shared DBHelper,
 * runs one or a few SQL statements and closes it before returning, so callers need no setup beyond
 * getting an instance. Reads turn cursor rows into CallRecord objects or into maps with fixed keys
 * such as "ID" and "Name". Orders in state 0 are the open ones; getDishCount, insertOrder,
 * deleteBystoreid and isExistStatebyzero all select on that state.
 */
package com.android.ydl.duefun.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.ydl.duefun.entity.CallRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBDao {
	private DBHelper dbHelper;
	/**
	 * Shared instance made by getInstance; the constructor is public as well, so other instances
	 * with their own DBHelper can be made.
	 */
	static DBDao dao;

	/**
	 * The context of the first call builds the helper; contexts passed later are ignored.
	 */
	public static DBDao getInstance(Context ct) {
		if (dao == null) {
			dao = new DBDao(ct);
		}
		return dao;
	}

	public DBDao(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * 添加记录
	 * 
	 * */
	public void saveCallRecord(CallRecord record) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Values are bound by position, so their order must follow the columns as DBHelper creates
		// them: img, name, phone, time, count, isIn, isOk.
		db.execSQL("insert into CallRecord values(?,?,?,?,?,?,?)", new Object[] {
				record.getImg(), record.getName(), record.getPhone(),
				record.getTime(), record.getCount(), record.getIsIn(),
				record.getIsOk() });
		db.close();
	}

	/**
	 * 查询所有信息
	 * 
	 * */
	public ArrayList<CallRecord> getAllCallRecords() {
		ArrayList<CallRecord> records = new ArrayList<CallRecord>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Columns are found by name, so column order does not matter here; an empty table gives an
		// empty list.
		Cursor cursor = db.rawQuery("select * from CallRecord ",
				new String[] {});
		CallRecord record;
		while (cursor.moveToNext()) {
			record = new CallRecord(cursor.getString(cursor
					.getColumnIndex("img")), cursor.getString(cursor
					.getColumnIndex("name")), cursor.getString(cursor
					.getColumnIndex("phone")), cursor.getString(cursor
					.getColumnIndex("time")), cursor.getInt(cursor
					.getColumnIndex("count")), cursor.getInt(cursor
					.getColumnIndex("isIn")), cursor.getInt(cursor
					.getColumnIndex("isOk")));
			records.add(record);
		}
		cursor.close();

		db.close();
		return records;
	}

	/**
	 * 删除所有记录
	 * */
	public void deleteAllCallRecord() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from CallRecord ");
		db.close();
	}

	/**
	 * 删除未接来电
	 * */
	public void deleteAllUnResumeCallRecord() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes the rows with both isIn and isOk equal to 0, the same set getUnResumeCallRecords
		// returns.
		db.execSQL("delete from CallRecord where isIn=? and isOk=?",
				new String[] { "0", "0" });
		db.close();
	}

	/**
	 * 删除某条记录
	 * */
	public void deleteCallRecord(String time) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The time string acts as the key: every row whose time equals it exactly is removed, and
		// none on no match.
		db.execSQL("delete from CallRecord where time=?", new Object[] { time });
		db.close();
	}

	public ArrayList<CallRecord> getUnResumeCallRecords() {
		ArrayList<CallRecord> records = new ArrayList<CallRecord>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Same filter as deleteAllUnResumeCallRecord, so this lists exactly the rows that method
		// would remove.
		Cursor cursor = db.rawQuery(
				"select * from CallRecord where isIn=? and isOk=?", new String[] {
						"0", "0" });
		CallRecord record;
		while (cursor.moveToNext()) {
			record = new CallRecord(cursor.getString(cursor
					.getColumnIndex("img")), cursor.getString(cursor
					.getColumnIndex("name")), cursor.getString(cursor
					.getColumnIndex("phone")), cursor.getString(cursor
					.getColumnIndex("time")), cursor.getInt(cursor
					.getColumnIndex("count")), cursor.getInt(cursor
					.getColumnIndex("isIn")), cursor.getInt(cursor
					.getColumnIndex("isOk")));
			records.add(record);
		}
		cursor.close();

		db.close();
		return records;
	}

	public void upOrder(String introudId, String time) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Sets the time of every Introuduce row with the given introudId; when no row matches
		// nothing changes.
		db
				.execSQL(
						"update Introuduce set time=? where introudId=?",
						new String[] {time,introudId});
		db.close();
	}
	// //////////////////////////////////////////////////////// this is for order

	public List<Map<String, String>> getDishes(String orderid) {
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Each dish row becomes a map with the keys id, name, price and count, all read as
		// strings; the dishid column is exposed under the key id.
		Cursor cursor = db.rawQuery("select * from DishMeal where orderid=?",
				new String[] { orderid });
		Map<String, String> map;
		while (cursor.moveToNext()) {
			map = new HashMap<String, String>();
			map.put("id", cursor.getString(cursor.getColumnIndex("dishid")));
			map.put("name", cursor.getString(cursor.getColumnIndex("name")));
			map.put("price", cursor.getString(cursor.getColumnIndex("price")));
			map.put("count", cursor.getString(cursor.getColumnIndex("count")));
			maps.add(map);
		}
		cursor.close();
		db.close();
		return maps;
	}

	/***
	 * 購物車中得到點菜數量
	 * 
	 * @param id
	 * @param storeid
	 * @return
	 */
	public int getDishCount(String id, String storeid) {
		int count = 0;
		// 判斷訂單號
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The order id comes from the first state-0 row of any store; when there is none, 0 is
		// returned after closing the cursor and database.
		Cursor cursor = db.rawQuery(
				"select orderid from OrderList where state =0", null);
		int orderid;
		if (cursor.moveToNext()) {
			orderid = cursor.getInt(0);
		} else {
			cursor.close();
			db.close();
			return count;
		}
		Cursor cursor1 = db
				.rawQuery(
						"select count from DishMeal where dishid=? and orderid=? and storeid=?",
						new String[] { id, orderid + "", storeid });
		if (cursor1.moveToNext()) {
			count = cursor1.getInt(0);
		}
		cursor1.close();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * 
	 * @param id
	 * @param orderid
	 * @param storeid
	 * @return
	 */
	public long getCountByID(String id, int orderid, String storeid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Returns how many DishMeal rows match, not the value of their count column; count(*)
		// always yields one row, so moveToFirst and getLong(0) work even with no match.
		Cursor cursor = db.rawQuery(
				"select count(*) from DishMeal where dishid=? and orderid=? and storeid=?",
				new String[] { id, orderid + "", storeid });
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * 插入到訂單
	 * 
	 * @param storeid
	 * @param time
	 * @param storename
	 */
	public void insertOrder(String storeid, String time, String storename) {
		// Two handles from the same helper: one counts the store's open orders, the other writes
		// the new row.
		SQLiteDatabase dbinsertorder = dbHelper.getWritableDatabase();
		SQLiteDatabase dbqueryorder = dbHelper.getReadableDatabase();
		Cursor cursor = dbqueryorder
				.rawQuery(
						"select count(*) from OrderList where state=0 and storeid=?",
						new String[] { storeid });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		// A row is added only when the store has no state-0 order yet, so repeated calls leave one
		// open order per store; orderid is not supplied by this insert.
		if (count == 0) {
			dbinsertorder
					.execSQL(
							"insert into OrderList (time,state,storeid,storename) values (?,?,?,?)",
							new Object[] { time, 0, storeid, storename });
		}
		cursor.close();
		dbinsertorder.close();
		dbqueryorder.close();
	}

	public void updateOrderTime(String time, String orderid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update OrderList set time=? where orderid=?", new Object[] {
				time, orderid });
		db.close();
	}

	public void updateOrderCode(String orderid, String code, String state,
			String storeid, String tablename, String scopename, String nick,
			String tel, String date, String remark, String storename,
			String storeAdress, String storeTel) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Arguments follow the placeholders, so deskname receives tablename and time receives
		// date; a row changes only when both orderid and storeid match.
		db.execSQL(
				"update OrderList set ordercode=?,state=?,deskname=?,scopename=?,nick=?,tel=?,time=?,remark=?,storename=?,storeadress=?,storetel=? where orderid=? and storeid=?",
				new Object[] { code, state, tablename, scopename, nick, tel,
						date, remark, storename, storeAdress, storeTel, orderid,
						storeid });
		db.close();
	}

	/**
	 * 刪除該菜
	 * 
	 * @param dishid
	 * @param orderid
	 * @param storeid
	 */
	public void deleteDish(String dishid, String orderid, String storeid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"delete from DishMeal where dishid=? and orderid=? and storeid=?",
				new Object[] { dishid, orderid, storeid });
		db.close();
	}

	/**
	 * 刪除訂單byorderid
	 * 
	 * @param orderid
	 */
	public void deleteByOrderID(String orderid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery("select state from OrderList where orderid=?",
						new String[] { orderid });
		cursor.moveToFirst();
		SQLiteDatabase db2 = dbHelper.getWritableDatabase();
		// The order row goes first, then every DishMeal row of that order id, whatever the order's
		// state.
		db2.execSQL("delete from OrderList where orderid=?",
				new String[] { orderid });
		db2.execSQL("delete from DishMeal where orderid=?",
				new String[] { orderid });
		cursor.close();
		db2.close();
		db.close();
	}

	/**
	 * 刪除訂單bystoreid
	 * 
	 * @param storeid
	 */
	public void deleteBystoreid(String storeid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only the store's state-0 order rows are removed by this statement.
		db.execSQL(
				"delete from OrderList where state=0 and storeid=?",
				new Object[] { storeid });
		db.close();
	}

	/**
	 * 是否存在未送出的商戶訂單
	 * 
	 * @param storeid
	 * @return
	 */
	public boolean isExistStatebyzero(String storeid) {
		SQLiteDatabase dbqueryorder = dbHelper.getReadableDatabase();
		Cursor cursor = dbqueryorder
				.rawQuery(
						"select count(*) from OrderList where state=0 and storeid=?",
						new String[] { storeid });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		// True when the store has at least one state-0 order; both branches close the cursor and
		// database before returning.
		if (count > 0) {
			cursor.close();
			dbqueryorder.close();
			return true;
		} else {
			cursor.close();
			dbqueryorder.close();
			return false;
		}
	}

	///////////////////////////////////////////////////////// this is for order
	// bellow

	// ////////////////////////////////////////////////////////// this is for
	// dishdetail
	/**
	 * 推薦菜有多少
	 * 
	 * @return
	 */
	public long getRecommendCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// count(*) returns a single row, so column 0 can be read straight after moveToFirst.
		Cursor cursor = db.rawQuery("select count(*) from RecommentDish", null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * 刪除所有推薦菜
	 */
	public void deleteRecommend() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from RecommentDish");
		db.close();
	}

	// ////////////////////////////////////////////////////// this is for Order
	// bellow

	/**
	 * 查询是否含有订单
	 * 
	 * @return
	 */
	public long queryOrderByState(String storeid, String state) {
		// Returns the number of the store's orders in the given state, which getOrderIdByState
		// tests against 0.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from OrderList where state="
				+ state + " and storeid=?", new String[] { storeid });
		cursor.moveToFirst();
		long n = cursor.getLong(0);
		cursor.close();
		db.close();
		return n;
	}

	/**
	 * 根据状态得到订单ID
	 * 
	 * @param storeid
	 * @param state
	 * @return
	 */
	public String getOrderIdByState(String storeid, String state) {
		SQLiteDatabase db;
		String orderID = "";
		// Counting first means the second query has at least one row, so getString(0) reads a real
		// row; with several matches the first row's orderid is returned, and with none the empty
		// string.
		if (queryOrderByState(storeid, state) > 0) {// state代表什么订单
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery("select orderid from OrderList where state=? and storeid=?",
							new String[] { state, storeid });
			cursor.moveToFirst();
			orderID = cursor.getString(0);
			cursor.close();
			db.close();
		} else {
			return orderID;
		}
		return orderID;
	}

	/**
	 * 订单改变状态
	 * 
	 * @param ordercode
	 * @param state
	 */
	public void updateOrderState(String ordercode, String state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Every order carrying that ordercode gets the new state.
		db.execSQL("update OrderList set state=? where ordercode=?",
				new Object[] { state, ordercode });
		db.close();

	}

	// /////////////////////////////////////////////////////// this is for Order
	// bellow

	/**
	 * 插入菜系
	 */
	public void InsertCategory(String id, String des, String spid, String name,
			String pid, String recommend) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Values go in by position, so the six arguments must follow the order of the table's
		// columns.
		db.execSQL("insert into Category values (?,?,?,?,?,?)", new Object[] {
				id, des, spid, name, pid, recommend });
		db.close();
	}

	/**
	 * 删除菜系
	 */
	public void deleteCategory() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from Category");
		db.close();
	}

	/**
	 * 根据父ID得到菜系
	 * 
	 * @param id
	 */
	public List<Map<String, String>> getCategorysById(String id) {
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from Category where pid=?",
				new String[] { id });
		Map<String, String> map;
		while (cursor.moveToNext()) {
			map = new HashMap<String, String>();
			// Keys here are capitalised (ID, Des, Spid, Name, Pid, Recommend), unlike the
			// lower-case keys of getDishes.
			map.put("ID", cursor.getString(cursor.getColumnIndex("id")));
			map.put("Des", cursor.getString(cursor.getColumnIndex("des")));
			map.put("Spid", cursor.getString(cursor.getColumnIndex("spid")));
			map.put("Name", cursor.getString(cursor.getColumnIndex("name")));
			map.put("Pid", cursor.getString(cursor.getColumnIndex("pid")));
			map.put("Recommend",
					cursor.getString(cursor.getColumnIndex("recommend")));
			// Rows whose name equals any of three fixed strings are left out; every other child of
			// the given pid is kept.
			if (!"\ufffd\ufffd\ufffd\u0172\ufffd\u02bd".equals(map.get("Name"))
					&& !"\ufffd\u063c\u06f2\ufffd\u02bd".equals(map.get("Name"))
					&& !"\ufffd\u01bc\ufffd\ufffd\ufffd\u02bd".equals(map.get("Name"))) {
				maps.add(map);
			}
		}
		cursor.close();
		db.close();
		return maps;
	}

	/**
	 * 根据name得到id
	 * 
	 * @param name
	 */
	public String queryByName(String name) {
		String id = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select id from Category where name=?",
				new String[] { name });
		// With several categories of that name, the id of the first row is returned; with none, "".
		if (cursor.moveToFirst())
			id = cursor.getString(0);
		cursor.close();
		db.close();
		return id;
	}

	/**
	 * 插入城市
	 */
	public void insertCity(String id, String name, String pid, String treenum) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Positional insert like InsertCategory: id, name, pid and treenum must come in the
		// table's column order.
		db.execSQL("insert into City values(?,?,?,?)", new Object[] { id, name,
				pid, treenum });
		db.close();
	}

	/**
	 * 根据父ID得到城市
	 * 
	 * @param id
	 */
	public List<Map<String, String>> getCitys(String id) {
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Lists the children of a parent id; an id with no children gives an empty list.
		Cursor cursor = db.rawQuery("select * from City where pid=?",
				new String[] { id });
		Map<String, String> map;
		while (cursor.moveToNext()) {
			map = new HashMap<String, String>();
			map.put("ID", cursor.getString(cursor.getColumnIndex("id")));
			map.put("Name", cursor.getString(cursor.getColumnIndex("name")));
			map.put("Pid", cursor.getString(cursor.getColumnIndex("pid")));
			map.put("Treenum",
					cursor.getString(cursor.getColumnIndex("treenum")));
			maps.add(map);
		}
		cursor.close();
		db.close();
		return maps;
	}

	/**
	 * 删除城市
	 */
	public void deleteCity() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from City");
		db.close();
	}

	/**
	 * 插入菜系
	 */
	public void insertCuisine(String id, String name, String pid, String treenum) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Same four-value positional insert as insertCity, into Cuisine.
		db.execSQL("insert into Cuisine values(?,?,?,?)", new Object[] { id,
				name, pid, treenum });
		db.close();
	}

	/**
	 * 根据父ID得到菜系
	 * 
	 * @param id
	 */
	public List<Map<String, String>> getCuisines(String id) {
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Same map shape and keys as getCitys, read from Cuisine.
		Cursor cursor = db.rawQuery("select * from Cuisine where pid=?",
				new String[] { id });
		Map<String, String> map;
		while (cursor.moveToNext()) {
			map = new HashMap<String, String>();
			map.put("ID", cursor.getString(cursor.getColumnIndex("id")));
			map.put("Name", cursor.getString(cursor.getColumnIndex("name")));
			map.put("Pid", cursor.getString(cursor.getColumnIndex("pid")));
			map.put("Treenum",
					cursor.getString(cursor.getColumnIndex("treenum")));
			maps.add(map);
		}
		cursor.close();
		db.close();
		return maps;
	}

	/**
	 * 删除菜系
	 */
	public void deleteCuisine() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from Cuisine");
		db.close();
	}
}
