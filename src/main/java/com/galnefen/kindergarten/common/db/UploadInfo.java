/*
 * Persistent record for one upload, mapped to the "upload" table and keyed by uploadId. It holds a
 * guid, local path, title, integer type, optional source id and API name, a progress value, a
 * free-form numerical string and a map of extra parameters. ORMLite builds instances through the
 * no-argument constructor and reads and writes the annotated fields directly. The ten-argument
 * constructor sets every field in one call.
 */
package com.galnefen.kindergarten.common.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

/**
 * ORMDBOpenHelper creates and drops the table for this class, and this annotation gives it the
 * name "upload".
 */
@DatabaseTable(tableName = "upload")
public class UploadInfo {

    //数据库的id
    @DatabaseField(id = true, unique = true, canBeNull = false)
    private String uploadId;
    
    /**
     * guid, path and title are NOT NULL columns, so saving a record with any of them null fails in
     * the database; uploadType is a primitive and always has a value.
     */
    @DatabaseField(canBeNull = false)
    private String guid;
    
    /**
     * SERIALIZABLE stores the whole HashMap as Java-serialized bytes in one column, so its entries
     * cannot be queried in SQL.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> params;
    
    @DatabaseField(canBeNull = false)
    private String path;
    
    @DatabaseField(canBeNull = false)
    private String title;
    
    @DatabaseField(canBeNull = false)
    private int uploadType;
    
    @DatabaseField
    private String sourceId;
    
    @DatabaseField
    private String apiName;
    
    /**
     * Plain int column; a record built without setting it holds 0.
     */
    @DatabaseField
    private int progress;
    
    @DatabaseField
    private String numerical;

	public String getNumerical() {
		return numerical;
	}

	public void setNumerical(String numerical) {
		this.numerical = numerical;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * ORMLite needs this no-argument constructor to create instances when it reads rows.
	 */
	public UploadInfo() {
	}

	/**
	 * Argument order differs from field order: uploadId comes third, after guid and params.
	 */
	public UploadInfo(String guid, HashMap<String, String> params,
			String uploadId, String path, String title, int uploadType,
			String sourceId, String apiName, int progress, String numerical) {
		super();
		this.guid = guid;
		// The caller's map is kept by reference, so later changes the caller makes to it show up
		// here.
		this.params = params;
		this.uploadId = uploadId;
		this.path = path;
		this.title = title;
		this.uploadType = uploadType;
		this.sourceId = sourceId;
		this.apiName = apiName;
		this.progress = progress;
		this.numerical = numerical;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}


	public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}


	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUploadType() {
		return uploadType;
	}

	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getApiName() {
		return apiName;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	@Override
	public String toString() {
		return "UploadInfo{guid='" + guid + "', params=" + params
				+ ", uploadId='" + uploadId + "', path='" + path + "', title='"
				+ title + "', uploadType=" + uploadType + ", sourceId='"
				+ sourceId + "', apiName='" + apiName + "', progress=" + progress
				+ ", numerical='" + numerical + "'}";
	}


}
