package com.galnefen.kindergarten.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of the notices this teacher has sent, read and written with SQL.
 */
@DatabaseTable(tableName = "notifysasbeensent")
public class SentNotify {

	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField
	public String userid;
	@DatabaseField
	public String title;
	@DatabaseField
	public String message;
	@DatabaseField
	public String mtime;
	@DatabaseField
	public String imgurl;
}
