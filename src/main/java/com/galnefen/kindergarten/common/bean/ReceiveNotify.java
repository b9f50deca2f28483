package com.galnefen.kindergarten.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of the received notices, read and written by NotificationDao with SQL.
 */
@DatabaseTable(tableName = "notification")
public class ReceiveNotify {

	@DatabaseField(id = true)
	public String _id;
	@DatabaseField
	public String userid;
	@DatabaseField
	public String notifyid;
	@DatabaseField
	public String title;
	@DatabaseField
	public String message;
	@DatabaseField
	public int type;
	@DatabaseField
	public String mtime;
	@DatabaseField
	public String radio;
	@DatabaseField
	public String imgurl;
}
