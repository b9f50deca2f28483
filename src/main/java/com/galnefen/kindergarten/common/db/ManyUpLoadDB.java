/*
 * Keeps one SQLite table of photo upload records, whose columns mirror the fields of
 * `UploadPhotoInfo`. Every public method opens the writable database, does its work inside a
 * transaction, then closes the database. The `db` field is reassigned on each call, so it only
 * holds the handle of the latest call.
 */
package com.galnefen.kindergarten.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnefen.kindergarten.common.bean.UploadPhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图片上传的数据库
 */
public class ManyUpLoadDB extends SQLiteOpenHelper {

	private static final String UPLOADPIC = "kindergarten_upload.db";

	private static final int VERSION = 1;

	private SQLiteDatabase db = null;

	private static final String TABLE = "upload";

	public ManyUpLoadDB(Context context) {
		super(context, UPLOADPIC, null, VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet, so changing this schema has no effect
	 * on existing installs while VERSION stays 1 and `onUpgrade` is empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		String sql = "create table " + TABLE + "(id integer primary key autoincrement," + "activityTitle text,"
				+ "kindId text,activityType text,activityId text,photoDescribe text,userid text," + "activityTime text,"
				+ "studentId text," + "classId text," + "partitionCode text,"
				 +"photoName text,"
				+ "photoURL text" + ")";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void insertValue(UploadPhotoInfo info) {

		db = this.getWritableDatabase();
		db.beginTransaction();

		ContentValues values = new ContentValues();
		// Prefixing with "" turns every value into a string; a null field is stored as the text
		// "null", not as SQL NULL.
		values.put("kindId", "" + info.getKindId());
		values.put("activityTitle", "" + info.getTitle());
		values.put("activityType", "" + info.getActicityType());
		values.put("activityId", "" + info.getActivityID());
		values.put("photoDescribe", "" + info.getPhotoDescribe());
		values.put("userid", "" + info.getUserID());
		values.put("activityTime", "" + info.getActivityTime());
		values.put("studentId", "" + info.getStudentID());
		values.put("classId", "" + info.getClassID());
		values.put("partitionCode", "" + info.getPartitionCode());
		values.put("photoName", "" + info.getPhotoName());
		values.put("photoURL", "" + info.getPhotoUrl());

		db.insert(TABLE, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Reads every row in insertion-independent order. Columns are looked up by name, and the
	 * integer row id is turned into a string and set as the photo ID.
	 */
	public List<UploadPhotoInfo> getAll() {

		db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor c = db.rawQuery("select * from upload", null);

		List<UploadPhotoInfo> infos = new ArrayList<UploadPhotoInfo>();
		UploadPhotoInfo info = null;
		while (c.moveToNext()) {
			info = new UploadPhotoInfo();
			info.setKindId(c.getString(c.getColumnIndex("kindId")));
			info.setTitle(c.getString(c.getColumnIndex("activityTitle")));
			info.setPhotoDescribe(c.getString(c.getColumnIndex("photoDescribe")));
			info.setUserID(c.getString(c.getColumnIndex("userid")));
			info.setActicityType(c.getString(c.getColumnIndex("activityType")));
			info.setActivityTime(c.getString(c.getColumnIndex("activityTime")));
			info.setActivityID(c.getString(c.getColumnIndex("activityId")));
			info.setStudentID(c.getString(c.getColumnIndex("studentId")));
			info.setClassID(c.getString(c.getColumnIndex("classId")));
			info.setPartitionCode(c.getString(c.getColumnIndex("partitionCode")));
			info.setPhotoName(c.getString(c.getColumnIndex("photoName")));
			info.setPhotoUrl(c.getString(c.getColumnIndex("photoURL")));
			info.setPhotoID("" + c.getInt(c.getColumnIndex("id")));
			infos.add(info);
		}
		c.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

		return infos;
	}

	/**
	 * Deletes the rows where each field equals the value at the same index, with all conditions
	 * joined by AND. For example, fields {"userid","photoName"} and values {"7","a.jpg"} give
	 * "userid=? and photoName=?" with args {"7","a.jpg"}. `value` must be at least as long as
	 * `fields`. If either array is null, every row is deleted.
	 */
	public void del(String[] fields, String[] value) {
		db = this.getWritableDatabase();
		StringBuilder sb = new StringBuilder();
		db.beginTransaction();
		if (fields != null && value != null) {
			// values are bound as arguments instead of being spliced into the SQL
			String[] args = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				sb.append(fields[i] + "=?");
				// `String.valueOf` turns a null element into the text "null", which then matches
				// rows saved with a null field by `insertValue`.
				args[i] = String.valueOf(value[i]);
				if (i != fields.length - 1) {
					sb.append(" and ");
				}
			}
			db.delete(TABLE, sb.toString(), args);
		} else {
			db.delete(TABLE, null, null);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
}
