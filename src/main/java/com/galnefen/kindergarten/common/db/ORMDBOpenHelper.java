/*
 * Opens the app's ORMLite SQLite database and creates the tables for six entity classes on first
 * open. On a version change it drops five of those tables and re-runs onCreate, so the IException
 * table keeps its rows. getHelper hands out one shared instance bound to the application context.
 * getDao caches one DAO per entity simple name, so repeated lookups reuse the same object.
 * createTable and dropTable let callers add or remove an entity's table at run time.
 */
package com.galnefen.kindergarten.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galnefen.kindergarten.common.bean.IException;
import com.galnefen.kindergarten.common.bean.ReceiveNotify;
import com.galnefen.kindergarten.common.bean.SentNotify;
import com.galnefen.kindergarten.common.bean.Student;
import com.galnefen.kindergarten.common.bean.XXTYUser;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ORMDBOpenHelper extends OrmLiteSqliteOpenHelper {

	private static ORMDBOpenHelper instance;

	private static final String DATABASE_NAME = "ormkindergarten.db";

	/**
	 * Raising this number makes the next open run onUpgrade, which drops and recreates five tables
	 * and so discards their rows.
	 */
	private static final int DATABASE_VERSION = 6;

	/**
	 * DAO cache keyed by the entity's simple class name, filled lazily by getDao under its
	 * synchronized lock; two entities must not share a simple name or they would share one entry.
	 */
	private Map<String, Dao> daos = new HashMap<String, Dao>();

	public ORMDBOpenHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		// createTableIfNotExists skips tables already present; if one call throws, the remaining
		// tables in the list are not attempted.
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					ReceiveNotify.class);
			TableUtils.createTableIfNotExists(connectionSource,
					SentNotify.class);
			TableUtils.createTableIfNotExists(connectionSource, XXTYUser.class);
			TableUtils.createTableIfNotExists(connectionSource,
					IException.class);
			TableUtils.createTableIfNotExists(connectionSource, UploadInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, Student.class);
		} catch (SQLException e) {

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag tells dropTable to ignore errors such as a missing table; IException
			// is not in this list, and onCreate below recreates the dropped tables while leaving
			// that one as it was.
			TableUtils.dropTable(connectionSource, Student.class, true);
			TableUtils.dropTable(connectionSource, ReceiveNotify.class, true);
			TableUtils.dropTable(connectionSource, SentNotify.class, true);
			TableUtils.dropTable(connectionSource, XXTYUser.class, true);
			TableUtils.dropTable(connectionSource, UploadInfo.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 单例获取该Helper
	 * 
	 */
	public static synchronized ORMDBOpenHelper getHelper(Context context) {
		// Only the application context is kept, so the long-lived singleton does not hold an
		// Activity alive.
		context = context.getApplicationContext();
		if (instance == null) {
			synchronized (ORMDBOpenHelper.class) {
				if (instance == null)
					instance = new ORMDBOpenHelper(context);
			}
		}

		return instance;
	}

	@Override
	public synchronized Dao getDao(Class clazz) throws SQLException {
		Dao dao = null;
		// Example: the first call for Student.class misses the cache, asks the superclass for a
		// DAO and stores it under "Student"; later calls return that same stored DAO.
		String className = clazz.getSimpleName();
		if (daos.containsKey(className)) {
			dao = (Dao) daos.get(className);
		}
		if (dao == null) {
			dao = super.getDao(clazz);
			daos.put(className, dao);
		}
		return dao;
	}

	public <T> void createTable(Class<T> clazz) {
		try {
			// SQL errors are dropped here, so callers get no sign that creation failed.
			TableUtils.createTableIfNotExists(connectionSource, clazz);
		} catch (SQLException e) {
		}
	}

	public <T> void dropTable(Class<T> clazz) {
		try {
			// With ignoreErrors true and an empty catch, a missing table or failed drop returns
			// silently.
			TableUtils.dropTable(connectionSource, clazz, true);
		} catch (SQLException e) {
		}
	}

}
