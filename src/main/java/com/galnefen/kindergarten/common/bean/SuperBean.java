/*
 * Gives the beans that extend it Serializable with a fixed serialVersionUID, so they can be passed
 * as serialized objects.
 */
package com.galnefen.kindergarten.common.bean;

import java.io.Serializable;

public class SuperBean implements Serializable{//基类，实现序列化方便传Bean对象

	/**
	 * A fixed value means adding fields to SuperBean does not by itself change the version check
	 * of the stream.
	 */
	private static final long serialVersionUID = 1L;

}
