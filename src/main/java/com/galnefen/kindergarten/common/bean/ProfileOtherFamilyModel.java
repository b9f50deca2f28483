/*
 * Holds a child's head photo URL, name, class name, birthday and join date as public strings.
 */
package com.galnefen.kindergarten.common.bean;

public class ProfileOtherFamilyModel extends SuperBean {

    public String HEADPHOTOURL;
    public String STUDENTNAME;
    public String CLASSNAME;
    public String BIRTHDAY;
    public String JOINDATE;
}
