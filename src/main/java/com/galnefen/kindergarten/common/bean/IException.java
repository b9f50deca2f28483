/*
 * Maps one stored exception record to the ORMLite table "info". Each record holds the time, device
 * model, exception text, SDK and app version details, kindergarten ID and Android version. The
 * string constants name the columns, and the @DatabaseField annotations reuse them, so other code
 * can refer to the same names.
 */
package com.galnefen.kindergarten.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 捕获异常信息
 */
@DatabaseTable(tableName = "info")
public class IException {

    /**
     * Column names for the info table. Changing a value renames the column in the mapping, so
     * existing stored rows and any query built from these constants must agree with the new name.
     */
    public static final String ID = "_id";
    public static final String TIME = "time";
    public static final String DEVICENAME = "DeviceName";
    public static final String EXCEPTION = "Exception";
    public static final String SDKCODE = "SDKCode";
    public static final String VERSIONCODE = "VersionCode";
    public static final String VERSIONNAME = "VersionName";
    public static final String KINDID = "KindId";
    public static final String ANDROIDVERSION = "androidVersion";

    /**
     * generatedId lets the database assign the key on insert, so a new record leaves _id at 0
     * until it is saved. useGetSet makes ORMLite go through get_id/set_id and the other accessors
     * instead of touching the fields directly, so those method names must stay in step with the
     * field names.
     */
    @DatabaseField(columnName = ID, generatedId = true, useGetSet = true)
    private int _id;// 该条信息的id

    @DatabaseField(columnName = TIME, useGetSet = true)
    private String time; // 该条信息的存储时间

    @DatabaseField(columnName = DEVICENAME, useGetSet = true)
    private String DeviceName; // 手机型号

    @DatabaseField(columnName = EXCEPTION, useGetSet = true)
    private String Exception; // 异常信息

    /**
     * Stored as text, like every column here except _id.
     */
    @DatabaseField(columnName = SDKCODE, useGetSet = true)
    private String SDKCode; // 系统版本号

    @DatabaseField(columnName = VERSIONCODE, useGetSet = true)
    private String VersionCode; // 版本号

    @DatabaseField(columnName = VERSIONNAME, useGetSet = true)
    private String VersionName; // 版本名

    @DatabaseField(columnName = KINDID, useGetSet = true)
    private String KindId; // 幼儿园Id


    @DatabaseField(columnName = ANDROIDVERSION, useGetSet = true)
    private String androidVersion; // Android 版本

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.DeviceName = deviceName;
    }

    public String getException() {
        return Exception;
    }

    public void setException(String e) {
        this.Exception = e;
    }

    public String getSDKCode() {
        return SDKCode;
    }

    public void setSDKCode(String sDKCode) {
        this.SDKCode = sDKCode;
    }

    public String getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(String versionCode) {
        this.VersionCode = versionCode;
    }

    public String getVersionName() {
        return VersionName;
    }

    public void setVersionName(String versionName) {
        this.VersionName = versionName;
    }

    public String getKindId() {
        return KindId;
    }

    public void setKindId(String kindId) {
        this.KindId = kindId;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    @Override
    public String toString() {
        // Puts every column value on one line, including the full exception text.
        return "IException [_id=" + _id + ", time=" + time + ", DeviceName=" + DeviceName + ", Exception=" + Exception + ", SDKCode=" + SDKCode + ", VersionCode=" + VersionCode
                + ", VersionName=" + VersionName + ", KindId=" + KindId + ", androidVersion=" + androidVersion + "]";
    }
}
