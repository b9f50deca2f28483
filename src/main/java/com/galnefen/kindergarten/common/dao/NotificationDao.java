/*
 * Stores and reads notifications in the local SQLite table notification. Every read, update and
 * delete is limited to the user ID taken from the xxtyuser record when the object is built. Each
 * method opens a writable database through the helper, runs one statement or query, then closes
 * the database and the helper, so no connection outlives a call. The type column doubles as a read
 * marker: updateTypeOne and setHaveread write 1, updateTypeMore writes any given value, and
 * getTypeSize counts rows per value.
 */
package com.galnefen.kindergarten.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.common.bean.Notification;
import com.galnefen.kindergarten.common.db.ORMDBOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationDao {
    /**
     * Reassigned by most methods before use, so between calls it holds a database that has already
     * been closed.
     */
    private SQLiteDatabase db;
    private ORMDBOpenHelper helper;
    private static NotificationDao INSTANCE;
    /**
     * Owner filter for every method except add; it is read once in the constructor, so a later
     * change to the xxtyuser row is not seen by this instance.
     */
    private String userid;

    private NotificationDao(Context context) {
        helper = new ORMDBOpenHelper(context);
        // Takes userId from the xxtyuser row with _id 1; on a freshly seeded table that value is
        // the string init.
        Map<String, ?> map = XXTYUserDao.getIstance().query();
        userid = (String) map.get("userId");
    }

    /**
     * Builds the DAO on the application context from App rather than on ctx.
     */
    public static NotificationDao init(Context ctx) {
        return INSTANCE == null ? new NotificationDao(App.getInstance())
                : INSTANCE;
    }

    /**
     * 插入通知信息到数据库
     */
    public boolean add(Notification notification) {
        // Becomes true only when insert gives a row ID; insert reports -1 on failure, and any
        // exception leaves it false.
        boolean b = false;
        db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // The notification ID fills both _id and notifyid, so containsId (by notifyid) and the
            // _id-based methods find the row under the same value.
            values.put("_id", notification.getNotifyId());
            // The owner comes from the teacher_id preference, not from the userid field; a row is
            // visible to the read methods only when the two values are equal.
            values.put("userid", App.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("teacher_id", null));
            values.put("notifyid", notification.getNotifyId());
            values.put("title", notification.getTitle());
            values.put("message", notification.getMessage());
            values.put("type", notification.getType());
            values.put("mtime", notification.getMtime());
            // The sender is stored in the radio column and the URL in imgurl; getList and
            // getNextList map them back the same way.
            values.put("radio", notification.getSender());
            values.put("imgurl", notification.getUrl());
            long i = db.insert("notification", "_id", values);
            // Marked successful even when insert returned -1, because insert reports failure by
            // return value rather than by exception; only an exception rolls the transaction back.
            db.setTransactionSuccessful();
            if (i > -1) {
                b = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction must end before the database is closed, and the finally block
            // releases the database after an exception too.
            db.endTransaction();
            db.close();
            helper.close();
        }
        System.out.println("---通知插入数据库" + notification.getTitle() + ":" + b);
        return b;
    }

    /**
     * 查询数据库是否存在此id号
     * 只查询属于当前用户的通知
     */
    public boolean containsId(String id) {
        // A null id returns false without opening the database.
        boolean b = false;
        if (id != null) {
            db = helper.getWritableDatabase();
            Cursor cursor = db.rawQuery(
                    "select _id from notification where userid='" + userid
                            + "' and notifyid=?", new String[]{id});
            // Any matching row counts as present, including more than one.
            if (cursor.getCount() > 0) {
                b = true;
            }
            db.close();
            cursor.close();
            helper.close();
        }
        return b;
    }

    /**
     * 按时间倒序分页查询通知
     */
    public ArrayList<Notification> getList(int skip, int rows) {
        // In SQLite, LIMIT ?,? means offset then count. So skip 20 and rows 10 return this user's
        // 21st to 30th newest notifications, and an offset past the end gives an empty list.
        ArrayList<Notification> list = new ArrayList<Notification>();
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from notification where userid='" + userid + "'" +
                " order by mtime desc limit ?,?;", new String[]{skip + "", rows + ""});
        while (cursor.moveToNext()) {
            Notification notification = new Notification();
            notification.setId(cursor.getString(cursor.getColumnIndex("_id")));
            notification.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            notification.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            notification.setType(cursor.getInt(cursor.getColumnIndex("type")));
            notification.setMtime(cursor.getString(cursor.getColumnIndex("mtime")));
            notification.setSender(cursor.getString(cursor.getColumnIndex("radio")));
            notification.setUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
            list.add(notification);
        }
        db.close();
        cursor.close();
        helper.close();
        return list;
    }

    /**
     * 根据id获得通知信息
     */
    public List<Notification> getNextList(int id) {
        // Returns the rows whose _id equals id, not the following ones; the list is empty when no
        // such row belongs to this user.
        List<Notification> list = new ArrayList<Notification>();
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from notification where userid='" + userid + "' and _id = " + id + ";", null);
        while (cursor.moveToNext()) {
            Notification notification = new Notification();
            notification.setId(cursor.getString(cursor.getColumnIndex("_id")));
            notification.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            notification.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            notification.setMtime(cursor.getString(cursor.getColumnIndex("mtime")));
            notification.setSender(cursor.getString(cursor.getColumnIndex("radio")));
            notification.setType(cursor.getInt(cursor.getColumnIndex("type")));
            notification.setUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
            list.add(notification);
        }
        db.close();
        cursor.close();
        helper.close();
        return list;
    }

    /**
     * 查询通知的type
     */
    public int getType(int id) {
        // Stays 0 when no row matches; if several match, the last one read wins.
        int type = 0;
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "select type from notification  where userid='" + userid + "' and _id=?",
                new String[]{"" + id});
        while (cursor.moveToNext()) {
            type = cursor.getInt(cursor.getColumnIndex("type"));
        }
        db.close();
        cursor.close();
        helper.close();
        return type;
    }

    /**
     * 查询最后一个id
     */
    public int getEndId() {
        // The highest _id for this user, taken from the first row of a descending sort; it is 0
        // when the user has no rows.
        int lastId = 0;
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select _id from notification where userid='" + userid + "' order by _id desc", null);
        if (cursor.moveToNext()) {
            lastId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        db.close();
        cursor.close();
        helper.close();
        return lastId;
    }

    /**
     * 查询第一个id
     */
    public int getFirstId() {
        // Same as getEndId but with ascending order: the lowest _id, or 0 when there are none.
        int Id = 0;
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select _id from notification where userid='" + userid + "' order by _id ", null);
        if (cursor.moveToNext()) {
            Id = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        db.close();
        cursor.close();
        helper.close();
        return Id;
    }

    /**
     * 查询某类型的通知数量
     */
    public long getTypeSize(int type) {
        // count(type) skips rows whose type is NULL, so it counts only this user's rows that have
        // exactly this type value.
        long l = 0;
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "select count(type) from notification where userid='" + userid + "' and type=" + type,
                null);
        while (cursor.moveToNext()) {
            l = cursor.getLong(0);
        }
        db.close();
        cursor.close();
        helper.close();
        return l;
    }

    public long getCount() {
        db = helper.getWritableDatabase();
        long l = 0;
        // Counts every row of this user; the selection is the userid condition alone, with no
        // bound arguments.
        Cursor cursor = db.query("notification",
                new String[]{"count(*)"}, "userid='" + userid + "'", null, null,
                null, null);
        if (cursor.moveToNext()) {
            l = cursor.getLong(0);
        }
        db.close();
        cursor.close();
        helper.close();
        return l;
    }

    /**
     * 将指定通知的type更新为1
     */
    public void updateTypeOne(String id) {
        // Uses a local database handle and binds id to _id; an id that matches nothing changes no
        // rows.
        SQLiteDatabase dbb = helper.getWritableDatabase();
        dbb.execSQL("update notification set type= 1 where userid='" + userid + "' and _id = ?", new Object[]{id});
        dbb.close();
        helper.close();
    }

    /**
     * 批量更新type
     */
    public void updateTypeMore(Map<String, String> map, int type) {
        // An empty map is skipped because deleteCharAt would fail on the empty builder and in()
        // would be invalid SQL.
        if (!map.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Set<String> key = map.keySet();
            String[] in = new String[map.size()];
            int i = 0;
            for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                // One placeholder is added per entry, and the map's values, not its keys, are
                // bound as the _id list.
                sb.append('?').append(',');
                String s = it.next();
                in[i++] = map.get(s);
            }
            // Drops the trailing comma: three entries give ?,?,? bound to the three values in
            // key-iteration order.
            sb.deleteCharAt(sb.length() - 1);
            SQLiteDatabase dbb = helper.getWritableDatabase();
            // The new type is written into the SQL text, while the ids go through the bound array.
            dbb.execSQL("update notification"
                    + " set type= " + type + " where _id in(" + sb.toString() + ") and userid='" + userid + "'", in);
            dbb.close();
            helper.close();
        }
    }

    /**
     * 批量删除
     */
    public void deleteMore(Map<String, String> map) {
        // Same placeholder construction as updateTypeMore, including the empty-map guard.
        if (!map.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Set<String> key = map.keySet();
            String[] in = new String[map.size()];
            int i = 0;
            for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                sb.append('?').append(',');
                String s = it.next();
                in[i++] = map.get(s);
            }
            sb.deleteCharAt(sb.length() - 1);
            SQLiteDatabase dbb = helper.getWritableDatabase();
            // Deletes only rows whose _id is among the map values and that belong to this user.
            dbb.execSQL(
                    "delete from notification where _id in(" + sb.toString() + ") and userid='" + userid + "'", in);
            dbb.close();
            helper.close();
        }
    }

    /**
     * 设置已读，id为-1时全部设置已读
     */
    public void setHaveread(int id) {
        // Read state is type 1, the same value updateTypeOne writes.
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", "1");
        db = helper.getWritableDatabase();
        // Passing -1 marks every row of this user as read; any other value targets only that _id.
        if (id == -1) {
            db.update("notification", contentValues, "userid='" + userid + "'", null);
        } else {
            db.update("notification", contentValues, "_id=? and userid='" + userid + "'",
                    new String[]{String.valueOf(id)});
        }
        db.close();
        helper.close();
    }
}
