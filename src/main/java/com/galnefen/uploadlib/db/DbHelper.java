/*
 * Creates the SQLite database file holding the single upload table, building its CREATE TABLE
 * statement from DbContract names.
 */
package com.galnefen.uploadlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "UploadLib.db";
    public static final int DATABASE_VERSION = 1;
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * Eight columns, all TEXT except property, which is INTEGER; no primary key or unique
     * constraint is declared.
     */
    private static final String SQL_CREATE_UPLOAD_ENTRIES = "CREATE TABLE " + DbContract.UploadTable.TABLE_NAME + " (" +
            DbContract.UploadTable.COLUMN_NAME_BATCHID + TEXT_TYPE + COMMA_SEP +
            DbContract.UploadTable.COLUMN_NAME_FILE_MD5 + TEXT_TYPE + COMMA_SEP +
            DbContract.UploadTable.COLUMN_NAME_PROPERTY + INT_TYPE + COMMA_SEP +
            DbContract.UploadTable.COLUMN_NAME_FILEPATH + TEXT_TYPE + COMMA_SEP +
            DbContract.UploadTable.COLUMN_NAME_TASK_DESC + TEXT_TYPE + COMMA_SEP +
            DbContract.UploadTable.COLUMN_NAME_PROGRESS + TEXT_TYPE + COMMA_SEP +
            DbContract.UploadTable.COLUMN_NAME_GUID + TEXT_TYPE + COMMA_SEP +
            DbContract.UploadTable.COLUMN_NAME_HUMAN_READABLE_PROGRESS + TEXT_TYPE +
            " )";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, so a changed
     * schema here does not reach an existing database, and onUpgrade does nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_UPLOAD_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The empty body replaces the base class behaviour of throwing on a downgrade, leaving the
     * schema as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
