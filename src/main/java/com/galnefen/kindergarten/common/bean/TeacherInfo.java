/*
 * Holds a teacher's profile as public String fields; it is Serializable through SuperBean.
 */
package com.galnefen.kindergarten.common.bean;

public class TeacherInfo extends SuperBean {
    public String POSTNAME;
    public String USERID;
    public String USERNAME;
    public String MOBILEPHONE;
    public String GENDER;
    public String CLASSNAME;
    public String HEADPHOTOURL;

}
