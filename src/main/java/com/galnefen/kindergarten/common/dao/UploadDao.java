/*
 * Wraps an ORMLite Dao for UploadInfo rows obtained from the shared ORMDBOpenHelper. Each method
 * catches SQLException and prints it; value-returning methods then return a fallback of false,
 * null or 0.
 */
package com.galnefen.kindergarten.common.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.galnefen.kindergarten.common.db.ORMDBOpenHelper;
import com.galnefen.kindergarten.common.db.UploadInfo;

import java.sql.SQLException;
import java.util.List;

public class UploadDao {
	private Context context;
	private ORMDBOpenHelper helper;
	private Dao<UploadInfo, Integer> uploadDaoI;

	public UploadDao(Context context) {
		this.context = context;
		this.helper = ORMDBOpenHelper.getHelper(context);
		try {
			uploadDaoI = helper.getDao(UploadInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean add(UploadInfo uploadInfo) {
		boolean b = false;
		try {
			// createOrUpdate inserts or updates by ID and returns a status object, so any non-null
			// result counts as success.
			b = uploadDaoI.createOrUpdate(uploadInfo) != null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return b;
	}

	public boolean update(UploadInfo uploadInfo) {
		boolean b = false;
		try {
			// True only when at least one row was updated, so a row whose ID is not stored gives
			// false.
			b = uploadDaoI.update(uploadInfo) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return b;
	}

	public UploadInfo peek() {
		UploadInfo uploadInfo = null;
		try {
			// The first row in whatever order the database returns, since no ordering is set; it
			// is null when the table is empty.
			uploadInfo = uploadDaoI.queryBuilder().queryForFirst();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return uploadInfo;
	}

	public List<UploadInfo> getAll() {
		List<UploadInfo> data = null;
		try {
			data = uploadDaoI.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	public void del(String uploadId) {
		try {
			DeleteBuilder<UploadInfo, Integer> deleteBuilder = uploadDaoI
					.deleteBuilder();
			// Matches the uploadId column rather than the Integer ID the Dao is keyed by.
			deleteBuilder.where().eq("uploadId", uploadId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public long count() {
		long size = 0;
		try {
			size = uploadDaoI.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return size;
	}

}
