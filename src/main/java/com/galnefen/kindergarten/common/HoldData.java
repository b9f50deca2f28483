/*
 * Keeps a few flags and a time string in the holddatastate preference file through one lazily
 * created instance. Getters read the stored file, while setters only stage changes in one shared
 * editor; nothing is written until commit, so a getter called before commit still returns the old
 * value.
 */
package com.galnefen.kindergarten.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnefen.kindergarten.App;

/**
 * Holds app state in SharedPreferences; setters are only persisted after
 * {@link #commit()}.
 */
public class HoldData {
	private static final String FILENAME = "holddatastate";
	private static HoldData instance;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private static final String ALL_STUDENT = "allStudent";
	private static final String ALL_TEACHER = "allTeacher";
	private static final String PERMISSION = "permission";
	private static final String LATESTTIME = "latestTime";
	private Context mContext;

	/**
	 * A null context fails at once with a NullPointerException; the single editor created here is
	 * reused by every setter.
	 */
	private HoldData(Context context) {
		super();
		if (context == null) {
			throw new NullPointerException("context 不能为空");
		}
		this.mContext = context;
		sharedPreferences = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	public static HoldData getInstance() {
		// Created on first call from the application instance, which must be available by then.
		if (instance == null) {
			instance = new HoldData(App.getInstance());
		}

		return instance;
	}

	public boolean isAllStudent() {
		return sharedPreferences.getBoolean(ALL_STUDENT, false);
	}

	public void setAllStudent(boolean allStudent) {
		editor.putBoolean(ALL_STUDENT, allStudent);

	}

	public boolean isAllTeacher() {
		return sharedPreferences.getBoolean(ALL_TEACHER, false);
	}

	public void setAllTeacher(boolean allTeacher) {
		editor.putBoolean(ALL_TEACHER, allTeacher);
	}

	public boolean isPermission() {
		return sharedPreferences.getBoolean(PERMISSION, false);
	}

	public String getLatestTime() {
		// Returns null when no time has been stored; the boolean getters default to false.
		return sharedPreferences.getString(LATESTTIME, null);
	}

	public void setLatestTime(String latestTime) {
		editor.putString(LATESTTIME, latestTime);
	}

	
	public void setPermission(boolean permission) {
		editor.putBoolean(PERMISSION, permission);
	}

	public void commit() {

		// Writes all staged changes synchronously and discards the boolean result; since the
		// editor is shared, the next commit writes every setter's staged change, whoever calls it.
		editor.commit();
	}
}
