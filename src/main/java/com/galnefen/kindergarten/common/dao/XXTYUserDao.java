/*
 * Keeps the current account's login details in the table xxtyuser, where the row with _id 1 is the
 * only one read. Building the object queries that row and, when it is missing, seeds the table
 * with a row whose userId is init, so later readers such as NotificationDao get a non-empty map.
 * Each database use opens and closes both the database and the helper within the same call.
 */
package com.galnefen.kindergarten.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.common.db.ORMDBOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录动态切换的账号登录信息
 * 
 */
public class XXTYUserDao {

	private static XXTYUserDao INSTANCE;
	private ORMDBOpenHelper helper;
	private SQLiteDatabase db;

	private XXTYUserDao() {
		helper = new ORMDBOpenHelper(App.getInstance());
		// query returns an empty map whenever no row has _id 1, so the seed row is inserted in
		// that case even if other rows exist.
		if (this.query().size() <= 0) {// 如果表是空的就初始化表userid
			init();
		}
	}

	public static XXTYUserDao getIstance() {
		return INSTANCE == null ? new XXTYUserDao() : INSTANCE;
	}

	public ORMDBOpenHelper getHelper() {
		return helper;
	}

	/**
	 * 初始化表
	 */
	private void init() {
		// The insert runs inside a transaction that is marked successful after the insert; an
		// exception leaves it unmarked, so endTransaction rolls it back.
		db = helper.getWritableDatabase();
		db.beginTransaction();// 开始事务
		try {
			ContentValues values = new ContentValues();
			values.put("userId", "init");//用来标志系统第一次启动所加的数据
			// Only userId is set; the remaining columns are left unset by this insert.
			db.insert("xxtyuser", "_id", values);
			db.setTransactionSuccessful();// 设置事务为成功的状态
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();// 结束事务
			db.close();
			helper.close();
		}
	}

	/**
	 *  查询,此处仅仅包含一条数据，要么就不包含
	 *  
	 * @return Map<String,?>
	 *            返回未知类型对象值
	 */
	public Map<String, ?> query() {
		Map<String, Object> map = new HashMap<String, Object>();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from xxtyuser", null);
		while (cursor.moveToNext()) {
			// Only the row with _id 1 is copied; other rows are read and ignored, so the map is
			// empty when that row is absent.
			if (cursor.getInt(cursor.getColumnIndex("_id")) == 1) {
				map.put("_id",
						cursor.getInt(cursor.getColumnIndex("_id")));
				map.put("userId",
						cursor.getString(cursor.getColumnIndex("userId")));
				map.put("kindId",
						cursor.getString(cursor.getColumnIndex("kindId")));
				map.put("partitionCode",
						cursor.getString(cursor.getColumnIndex("partitionCode")));
				map.put("name",
						cursor.getString(cursor.getColumnIndex("name")));
				map.put("avatar",
						cursor.getString(cursor.getColumnIndex("avatar")));
				// The settings columns are returned as strings, so callers compare text values
				// rather than booleans.
				map.put("SETTINGS_NOTIFICATION_ENABLED",
						cursor.getString(cursor.getColumnIndex("SETTINGS_NOTIFICATION_ENABLED")));
				map.put("SETTINGS_SOUND_ENABLED",
						cursor.getString(cursor.getColumnIndex("SETTINGS_SOUND_ENABLED")));
				map.put("SETTINGS_VIBRATE_ENABLED",
						cursor.getString(cursor.getColumnIndex("SETTINGS_VIBRATE_ENABLED")));
			}
		}
		db.close();
		cursor.close();
		helper.close();
		return map;
	}
	
}
