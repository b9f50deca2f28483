package com.galnefen.kindergarten.common;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.common.bean.Student;
import com.galnefen.kindergarten.common.db.ORMDBOpenHelper;

import java.sql.SQLException;

/**
 * 本园学生的本地缓存（student 表）。
 */
public class SaveAllStudent {

	/** student 表里已存有学生时为 true */
	public static boolean isCache() throws SQLException {
		return OpenHelperManager.getHelper(App.getInstance(), ORMDBOpenHelper.class).getDao(Student.class).countOf() > 0;
	}
}
