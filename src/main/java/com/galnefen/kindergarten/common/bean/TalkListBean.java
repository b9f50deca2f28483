/*
 * An empty class with no fields or methods.
 */
package com.galnefen.kindergarten.common.bean;

public class TalkListBean {

}
