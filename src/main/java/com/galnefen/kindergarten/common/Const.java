/*
 * Holds app-wide constant values: preference file names and keys, upload action names and data
 * keys, network type codes, request status codes, target codes and a CSS block for web content.
 * Client.host reads the user_info file with the is_local_network and local_network_ip keys. These
 * are compile-time constants, so classes using them compile the value in, and a change takes
 * effect there only once those classes are recompiled.
 */
package com.galnefen.kindergarten.common;

public final class Const {

	public static final int NOTICE_NOTIFICATION_ID = 123655;
	public static final String KEY_VIDEO_PATH = "video_path";

	public static final String UPLOAD_FILE_DEFAULT_PATH = "/jyt";
	public static final String UPLOAD_FILE_DEFAULT_FILE_NAME = "upload_file.tmp";

	/**
	 * Network type codes 0, 1 and 2 are distinct, so each code maps back to exactly one type.
	 */
	public static final int APN_TYPE_CMNET = 0;

	public static final int APN_TYPE_CMWAP = 1;

	public static final int APN_TYPE_WIFI = 2;

	/** HTTP_STATUS-SUCCESS **/
	public static final int HTTP_REQUEST_STATUS_SUCCESS = 1;
	/** HTTP_STATUS-FAILED **/
	public static final int HTTP_REQUEST_STATUS_FAILED = 2;
	public static final int ACTION_PHOTO_ACTIONT = 23;

	public final static int FROM_MAIN = 1;

	/**
	 * Preference file names; renaming one points code at a new, empty file, so values saved under
	 * the old name are no longer read.
	 */
	public static final String SHAREDPREFERENCES_NAME_SETTING = "setting";
	public static final String SHAREDPREFERENCES_NAME_USER = "user_info";
	/**
	 * Keys inside the preference files; changing a key string loses access to values stored under
	 * the old one.
	 */
	public static final String SHAREDPREFERENCES_KEY_TEACHER_ID = "teacher_id";
	public static final String SHAREDPREFERENCES_KEY_TEACHER_NAME = "teacher_name";
	public static final String SHAREDPREFERENCES_KEY_TEACHER_PWD = "teacher_pwd";
	public static final String SHAREDPREFERENCES_KEY_EASEMOBACCOUNT = "easemobaccount";
	
	public static final String SHAREDPREFERENCES_KEY_IS_SAVE_TEACHER_INFO = "is_save_teacher_info";
	public static final String SHAREDPREFERENCES_KEY_TEACHER_NICK_NAME = "teacher_nick_name";
	public static final String SHAREDPREFERENCES_KEY_TEACHER_PHOTO = "teacher_photo";
	public static final String SHAREDPREFERENCES_KEY_KINDGARTEN_ID = "kindgarten_id";
	public static final String SHAREDPREFERENCES_KEY_KINDGARTEN_NAME = "kindgarten_name";
	public static final String SHAREDPREFERENCES_KEY_LOGO = "logo";
	public static final String SHAREDPREFERENCES_KEY_PARTITION_CODE = "partition_code";
	/**
	 * Read by Client.host when the shared client's URLs are first built: the boolean flag decides
	 * whether the address stored under local_network_ip replaces the default hosts.
	 */
	public static final String SHAREDPREFERENCES_KEY_IS_LOCAL_NETWORK = "is_local_network";
	public static final String SHAREDPREFERENCES_KEY_LOCAL_NETWORK_IP = "local_network_ip";
	public static final String SHAREDPREFERENCES_KEY_OLD_VERSION_CODE = "old_version_code";

	/** CSS injected into displayed web content **/
	public static final String WEB_STYLE = "<style>* {font-size:16px;line-height:20px;} p {color:#6F5B4A;} a {color:#3E62A6;} img {max-width:310px;} img.alignleft {float:left;max-width:120px;margin:0 10px 5px 0;border:1px solid #ccc;background:#fff;padding:2px;} pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;border:1px solid #ddd;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;} a.tag {font-size:15px;text-decoration:none;background-color:#bbd6f3;border-bottom:2px solid #3E6D8E;border-right:2px solid #7F9FB6;color:#284a7b;margin:2px 2px 2px 0;padding:2px 4px;white-space:nowrap;}</style>";

	/**
	 * Setting names used as keys; each value equals its constant's name.
	 */
	public final static String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
	public final static String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
	public final static String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
	public final static String SETTINGS_CACHE_ENABLED = "SETTINGS_CACHE_ENABLED";
	
	public final static String SHAREDPREFERENCES_KEY_USERLIMITBYCOOK = "userlimitbycook";

	/**
	 * Short action names for upload states and requests, distinct from the dotted service names
	 * below.
	 */
	public final static String ACTION_UPLOADING = "uploading";
	public final static String ACTION_UPLOAD_START = "upload_start";
	public final static String ACTION_UPLOAD_COMPLETE = "upload_complete";
	public final static String ACTION_CANCEL_UPLOAD = "upload_cancel";
	public final static String ACTION_GET_DATA = "upload_getdata";
	public final static String ACTION_UPLOAD_SUCCESS = "upload_success";
	public final static String ACTION_UPLOAD_FAILED = "upload_failed";
	
	/**
	 * Full dotted action names for the upload service; none repeats a value from the short ACTION_
	 * group above.
	 */
	public final static String UPLOAD_SERVICE_ACTION_START = "com.galnefen.service.upload.start";
	public final static String UPLOAD_SERVICE_ACTION_CANCEL_UPLOAD = "com.galnefen.service.upload.cancel";
	public final static String UPLOAD_SERVICE_GET_UOLOADING_DATA = "com.galnefen.service.upload.getdata";
	public final static String UPLOAD_SERVICE_SHUTDOWN = "com.galnefen.service.upload.shutdown";
	
	/**
	 * Keys for upload progress, total length, cancel flag, file path, theme and task data; both
	 * sides of an exchange must use the same constant.
	 */
	public final static String KEY_PROGRESS = "upload_file_progress";
	public final static String KEY_TOTAL_LENGTH = "upload_file_total_length";
	public final static String KEY_IS_CANCELED = "upload_is_canceled";
	public final static String KEY_ABS_PATH = "upload_file_abs_path";
	public final static String KEY_THEME = "upload_file_theme";
	public final static String KEY_DATA   ="upload_file_data";
	public final static String KEY_TASK_DATA	="upload_file_task_data";
	public final static String KEY_TASK_FAILED_DATA   ="upload_file_task_failed_data";
	public final static String KEY_IS_DATA_FROM_DB   ="upload_file_info_is_from_db";
	
	/**
	 * Target codes 0 to 2, distinct from each other.
	 */
	public final static int CLASSINFO_TARGET_VIEW_PIC = 0;
	public final static int CLASSINFO_TARGET_DUTY = 1;
	public final static int CLASSINFO_TARGET_RECORD = 2;
}
