/*
 * Carries one student activity type as public String fields, including its photo count, with no
 * accessors or logic.
 */
package com.galnefen.kindergarten.common.bean;

public class StuTypeInfo {
    public String TYPEID;
    public String TITLE;
    public String ACTIVITYTYPE;
    public String UPDATEDATE;
    public String PHOTOCOUNT;
    public String PHOTOURL;

}
