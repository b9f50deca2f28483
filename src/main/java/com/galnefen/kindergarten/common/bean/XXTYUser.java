/*
 * Maps one local user record to the ORMLite table xxtyuser, storing the user, kindergarten and
 * partition identifiers, a display name, an avatar and three notification settings. The public
 * constants name each column so queries can refer to them instead of repeating the strings, and
 * each field is read and written through its getter and setter.
 */
package com.galnefen.kindergarten.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "xxtyuser")
public class XXTYUser {

	/**
	 * Changing any of these constants renames the column ORMLite uses, so an existing table would
	 * no longer line up with this mapping.
	 */
	public static final String ID = "_id";
	public static final String USERID = "userId";
	public static final String KINDID = "kindId";
	public static final String PARTITIONCODE = "partitionCode";
	public static final String NAME = "name";
	public static final String AVATAR = "avatar";

	/**
	 * These three settings columns use upper-case names with a SETTINGS_ prefix, unlike the other
	 * columns, and hold strings rather than booleans.
	 */
	public static final String NOTIFYENABLED = "SETTINGS_NOTIFICATION_ENABLED";
	public static final String SOUNDENABLED = "SETTINGS_SOUND_ENABLED";
	public static final String VIBRATEENABLED = "SETTINGS_VIBRATE_ENABLED";

	/**
	 * generatedId lets ORMLite assign the value on insert and write it back, so a new object's _id
	 * stays 0 until it is created in the table.
	 */
	@DatabaseField(columnName = ID, generatedId = true, useGetSet = true)
	private int _id;

	/**
	 * useGetSet makes ORMLite go through the accessors whose names are built from the field name,
	 * such as getUserid for userid, so renaming a field or its accessor breaks the mapping.
	 */
	@DatabaseField(columnName = USERID, useGetSet = true)
	private String userid;

	@DatabaseField(columnName = KINDID, useGetSet = true)
	private String kindId;

	@DatabaseField(columnName = PARTITIONCODE, useGetSet = true)
	private String partitionCode;

	@DatabaseField(columnName = NAME, useGetSet = true)
	private String name;

	@DatabaseField(columnName = AVATAR, useGetSet = true)
	private String avatar;

	@DatabaseField(columnName = NOTIFYENABLED, useGetSet = true)
	private String notifyEnabled;

	@DatabaseField(columnName = SOUNDENABLED, useGetSet = true)
	private String soundEnabled;

	@DatabaseField(columnName = VIBRATEENABLED, useGetSet = true)
	private String vibratEnabled;

	
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getKindId() {
		return kindId;
	}

	public void setKindId(String kindId) {
		this.kindId = kindId;
	}

	public String getPartitionCode() {
		return partitionCode;
	}

	public void setPartitionCode(String partitionCode) {
		this.partitionCode = partitionCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNotifyEnabled() {
		return notifyEnabled;
	}

	public void setNotifyEnabled(String notifyEnabled) {
		this.notifyEnabled = notifyEnabled;
	}

	public String getSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(String soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public String getVibratEnabled() {
		return vibratEnabled;
	}

	public void setVibratEnabled(String vibratEnabled) {
		this.vibratEnabled = vibratEnabled;
	}

	@Override
	public String toString() {
		return "XXTYUser [_id=" + _id + ", userid=" + userid + ", kindId="
				+ kindId + ", partitionCode=" + partitionCode + ", name="
				+ name + ", avatar=" + avatar + ", notifyEnabled="
				+ notifyEnabled + ", soundEnabled=" + soundEnabled
				+ ", vibratEnabled=" + vibratEnabled + "]";
	}

}
