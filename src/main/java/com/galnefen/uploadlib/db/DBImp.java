/*
 * Reads and writes upload task rows through SqlBrite, which wraps DbHelper and runs queries on the
 * io scheduler. Each query returns an Observable that maps cursor rows to UploadDesc objects or a
 * count, and SqlBrite re-runs it when the upload table changes through this same BriteDatabase.
 * Writes go through insert, delete and update on that database, so subscribers see fresh results.
 * Rows are matched by guid, batch id and file path together.
 */
package com.galnefen.uploadlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DBImp {
    private DbHelper helper;
    private final BriteDatabase database;
    /**
     * Shared by getAll and getNextTask; it reads eight columns by name, so a missing column throws
     * IllegalArgumentException from getColumnIndexOrThrow.
     */
    private Func1<Cursor, UploadDesc> mUploadMapperFunction;
    /**
     * Reads the alias that getCount's SQL defines, so both use the same constant.
     */
    private Func1<Cursor, Integer> mTaskCountFunction;
    private final String COLUMN_BANE_COUNT = "COUNT";

    public DBImp(@NonNull Context context) {
        helper = new DbHelper(context);
        SqlBrite sqlBrite = SqlBrite.create();
        // Passing Schedulers.io() makes SqlBrite run each triggered query off the caller's thread.
        database = sqlBrite.wrapDatabaseHelper(helper, Schedulers.io());

        // Whether database logging is enabled.
        database.setLoggingEnabled(true);

        //将查询到的数据封装成UploadDesc对象并返回
        mUploadMapperFunction = new Func1<Cursor, UploadDesc>() {
            @Override//指示该方法可以重写父类的方法。即父类中一定有这个方法。
            public UploadDesc call(Cursor cursor) {
                String readableProgress = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UploadTable.COLUMN_NAME_HUMAN_READABLE_PROGRESS));
                String batchId = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UploadTable.COLUMN_NAME_BATCHID));
                String filepath = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UploadTable.COLUMN_NAME_FILEPATH));
                String fileMd5 = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UploadTable.COLUMN_NAME_FILE_MD5));
                String progress = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UploadTable.COLUMN_NAME_PROGRESS));
                String desc = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UploadTable.COLUMN_NAME_TASK_DESC));
                String guid = cursor.getString(cursor.getColumnIndexOrThrow(DbContract.UploadTable.COLUMN_NAME_GUID));
                // property is read as an int because the schema declares it INTEGER; the other
                // seven columns are text.
                int property = cursor.getInt(cursor.getColumnIndexOrThrow(DbContract.UploadTable.COLUMN_NAME_PROPERTY));
                return new UploadDesc(guid, batchId, filepath, fileMd5, progress, readableProgress, desc, property);
            }
        };

        mTaskCountFunction = new Func1<Cursor, Integer>() {
            @Override
            public Integer call(Cursor c) {
                return c.getInt(c.getColumnIndexOrThrow(COLUMN_BANE_COUNT));
            }
        };

    }

    /**
     * 查询数据库中指定 guid 的所有数据
     * @return
     */
    public Observable<List<UploadDesc>> getAll(String guid) {
        // Table and column names come from DbContract, while the guid is bound as a ? argument, so
        // its value never becomes part of the SQL text.
        String sql = String.format("SELECT * FROM %s WHERE %s=? ORDER BY %s ASC", DbContract.UploadTable.TABLE_NAME,
                DbContract.UploadTable.COLUMN_NAME_GUID,
                DbContract.UploadTable.COLUMN_NAME_PROPERTY);
        // mapToList emits the whole list on each run, an empty list when the guid has no rows.
        return database.createQuery(DbContract.UploadTable.TABLE_NAME, sql, guid).mapToList(mUploadMapperFunction);
    }

    /**
     * 查询数据库中的下一个 任务
     * @return UploadDesc
     */
    public Observable<UploadDesc> getNextTask(String guid) {
        // LIMIT 0,1 keeps at most one row, the task with the lowest property for this guid, which
        // mapToOne needs.
        String sql = String.format("SELECT * FROM %s WHERE %s=? ORDER BY %s ASC LIMIT 0,1", DbContract.UploadTable.TABLE_NAME,
                DbContract.UploadTable.COLUMN_NAME_GUID,
                DbContract.UploadTable.COLUMN_NAME_PROPERTY);
        return database.createQuery(DbContract.UploadTable.TABLE_NAME, sql, guid).mapToOne(mUploadMapperFunction);
    }

    public Observable<Integer> getCount() {
        // Counts every row in the table, across all guids.
        String sql = String.format("SELECT COUNT(*) AS %s FROM %s", COLUMN_BANE_COUNT,
                DbContract.UploadTable.TABLE_NAME);

        return database.createQuery(DbContract.UploadTable.TABLE_NAME, sql)
                .mapToOne(mTaskCountFunction);
    }

    /**
     * 保存数据
     * @param descs
     * @return
     */
    public int saveLots(List<UploadDesc> descs) {
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            // An exception from any insert jumps to the catch, so the list is stored wholly or not
            // at all.
            for (UploadDesc desc : descs) {
                ContentValues values = new ContentValues();
                values.put(DbContract.UploadTable.COLUMN_NAME_GUID, desc.guid);
                values.put(DbContract.UploadTable.COLUMN_NAME_HUMAN_READABLE_PROGRESS, desc.humanReadableProgress);
                values.put(DbContract.UploadTable.COLUMN_NAME_PROGRESS, desc.progress);
                values.put(DbContract.UploadTable.COLUMN_NAME_PROPERTY, desc.property);
                values.put(DbContract.UploadTable.COLUMN_NAME_FILE_MD5, desc.fileMd5);
                values.put(DbContract.UploadTable.COLUMN_NAME_FILEPATH, desc.filePath);
                values.put(DbContract.UploadTable.COLUMN_NAME_TASK_DESC, desc.desc);
                values.put(DbContract.UploadTable.COLUMN_NAME_BATCHID, desc.batchId);
                // CONFLICT_REPLACE acts only on a unique or primary key clash, and DbHelper
                // declares neither, so saving the same desc twice stores two rows.
                database.insert(DbContract.UploadTable.TABLE_NAME, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
        } catch (Throwable t) {
            // Ending without markSuccessful rolls back every insert, so -1 is returned instead of 0.
            transaction.end();
            return -1;
        }
        transaction.end();
        return 0;
    }

    /**
     * 删除数据
     * @param guid
     * @param batchId
     * @param filePath
     * @return
     */
    public int del(String guid, String batchId, String filePath) {
        // Returns the number of deleted rows, 0 when none match all three values.
        String tasksSelection = DbContract.UploadTable.COLUMN_NAME_GUID
                + " = ? and " + DbContract.UploadTable.COLUMN_NAME_BATCHID
                + " = ? and " + DbContract.UploadTable.COLUMN_NAME_FILEPATH
                + " = ?";
        String[] tasksSelectionArgs = {guid, batchId, filePath};
        return database.delete(DbContract.UploadTable.TABLE_NAME, tasksSelection,
                tasksSelectionArgs);
    }

    /**
     * Without a batch id, every row for this guid and file path is removed, whatever its batch.
     */
    public int del(String guid, String filePath) {
        String tasksSelection = DbContract.UploadTable.COLUMN_NAME_GUID
                + " = ? and "
                + DbContract.UploadTable.COLUMN_NAME_FILEPATH
                + " = ?";
        String[] tasksSelectionArgs = {guid, filePath};
        return database.delete(DbContract.UploadTable.TABLE_NAME, tasksSelection,
                tasksSelectionArgs);
    }

    /**
     * update
     *
     * @param desc
     */
    public void update(UploadDesc desc) {
        ContentValues values = new ContentValues();
        values.put(DbContract.UploadTable.COLUMN_NAME_BATCHID, desc.batchId);
        values.put(DbContract.UploadTable.COLUMN_NAME_GUID, desc.guid);
        values.put(DbContract.UploadTable.COLUMN_NAME_FILEPATH, desc.filePath);
        values.put(DbContract.UploadTable.COLUMN_NAME_FILE_MD5, desc.fileMd5);
        values.put(DbContract.UploadTable.COLUMN_NAME_PROGRESS, desc.progress);
        values.put(DbContract.UploadTable.COLUMN_NAME_HUMAN_READABLE_PROGRESS, desc.humanReadableProgress);
        values.put(DbContract.UploadTable.COLUMN_NAME_TASK_DESC, desc.desc);
        values.put(DbContract.UploadTable.COLUMN_NAME_PROPERTY, desc.property);

        // The three identity columns are written back with the values they were matched on, so
        // only file MD5, progress, readable progress, description and property change, on every
        // matching row.
        String tasksSelection = DbContract.UploadTable.COLUMN_NAME_BATCHID
                + " = ? and " + DbContract.UploadTable.COLUMN_NAME_FILEPATH
                + " = ? and " + DbContract.UploadTable.COLUMN_NAME_GUID + " = ? ";
        String[] tasksSelectionArgs = {desc.batchId, desc.filePath, desc.guid};
        database.update(DbContract.UploadTable.TABLE_NAME, values, tasksSelection,
                tasksSelectionArgs);
    }
}
