package com.galnefen.kindergarten.common.bean;

/**
 * 
 * ClassName: ServerField.java <br>
 * Function: 服务器返回的数据标识
 */
public final class ServerField {
	/**
	 * 失败
	 */
	public static final int FAILD = 0;
	/**
	 * 成功
	 */
	public static final int SUCCESS = 1;
	/**
	 * result
	 */
	public static final String M_ISTATUS = "m_istatus";
	/**
	 * data
	 */
	public static final String M_OBJECT = "m_object";
	/**
	 * msg
	 */
	public static final String M_STRMESSAGE = "m_strMessage";
}
