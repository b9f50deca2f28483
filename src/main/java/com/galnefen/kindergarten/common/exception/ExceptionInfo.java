/*
 * Plain carrier for one crash report, with eight string fields filled by CrashHandler.collectInfo.
 * They are read back when building request parameters or the local IException row. The fixed
 * serialVersionUID stops Java serialization from deriving a new one when the class changes.
 */
package com.galnefen.kindergarten.common.exception;

import com.galnefen.kindergarten.common.bean.SuperBean;

public class ExceptionInfo extends SuperBean {

	private static final long serialVersionUID = 1L;
	private String versionCode;

	private String versionName;

	private String deviceName;

	private String androidVersion;

	private String exception;
	
	/**
	 * Kindergarten id taken from the kindgarten_id preference; null when that preference was never
	 * set.
	 */
	private String KindId;
	
	private String SDKCode;

	
	/**
	 * Set in collectInfo but only stored in the local IException row, not sent with the request.
	 */
	private String time;
	
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getException() {
		return exception;
	}
	public void setException(String exception) {
		this.exception = exception;
	}
	public String getAndroidVersion() {
		return androidVersion;
	}
	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}
	public String getSDKCode() {
		return SDKCode;
	}
	public void setSDKCode(String sDKCode) {
		SDKCode = sDKCode;
	}
	public String getKindId() {
		return KindId;
	}
	public void setKindId(String kindId) {
		KindId = kindId;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * Lists all eight fields, the full stack trace included, so the output can be long.
	 */
	@Override
	public String toString() {
		return "ExceptionInfo [versionCode=" + versionCode + ", versionName="
				+ versionName + ", deviceName=" + deviceName
				+ ", androidVersion=" + androidVersion + ", exception="
				+ exception + ", KindId=" + KindId + ", SDKCode=" + SDKCode
				+ ", time=" + time + "]";
	}
	

}
