/*
 * Maps a student row to the ORMLite table "student": each column name is declared once as a
 * constant and reused in its @DatabaseField annotation. The same constants can be used in query
 * builders so that queries and the mapping stay in agreement. Since useGetSet is set on every
 * field, ORMLite reads and writes values through the get/set methods named after each field rather
 * than touching the fields directly.
 */
package com.galnefen.kindergarten.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "student")
public class Student {

    /**
     * These strings are the database column names; changing one renames the column that ORMLite
     * expects, and existing tables will no longer match.
     */
    public static final String ID = "_id";
    public static final String CLASSID = "class_id";
    public static final String CLASSNAME = "class_name";
    public static final String KINDID = "kind_id";
    public static final String STUDENTID = "student_id";
    public static final String STUDENTNAME = "student_name";
    public static final String STUDENTGUID = "student_guid";


    /**
     * ORMLite assigns _id when the row is created, so a new Student keeps 0 until it is inserted.
     */
    @DatabaseField(columnName = ID, generatedId = true, useGetSet = true)
    private int _id;
    @DatabaseField(columnName = CLASSID, useGetSet = true)
    private String classid;
    @DatabaseField(columnName = CLASSNAME, useGetSet = true)
    private String classname;
    @DatabaseField(columnName = KINDID, useGetSet = true)
    private String kindid;
    @DatabaseField(columnName = STUDENTID, useGetSet = true)
    private String studentid;
    @DatabaseField(columnName = STUDENTNAME, useGetSet = true)
    private String studentname;
    @DatabaseField(columnName = STUDENTGUID, useGetSet = true)
    private String studentguid;

    /**
     * @return the _id
     */
    public int get_id() {
        return _id;
    }

    /**
     * @param id the _id to set
     */
    public void set_id(int id) {
        this._id = id;
    }

    /**
     * @return the classid
     */
    public String getClassid() {
        return classid;
    }

    /**
     * @param classid the classid to set
     */
    public void setClassid(String classid) {
        this.classid = classid;
    }

    /**
     * @return the classname
     */
    public String getClassname() {
        return classname;
    }

    /**
     * @param classname the classname to set
     */
    public void setClassname(String classname) {
        this.classname = classname;
    }

    /**
     * @return the studentid
     */
    public String getStudentid() {
        return studentid;
    }

    /**
     * @param studentid the studentid to set
     */
    public void setStudentid(String studentid) {
        this.studentid = studentid;
    }

    /**
     * @return the studentname
     */
    public String getStudentname() {
        return studentname;
    }

    /**
     * @param studentname the studentname to set
     */
    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public String getKindid() {
        return kindid;
    }

    public void setKindid(String kindid) {
        this.kindid = kindid;
    }

    public String getStudentguid() {
        return studentguid;
    }

    public void setStudentguid(String studentguid) {
        this.studentguid = studentguid;
    }

    /**
     * The text includes kindid but leaves out studentguid.
     */
    @Override
    public String toString() {
        return "Student [_id=" + _id + ", classid=" + classid + ", classname=" + classname + ", studentid="
                + studentid + ", studentname=" + studentname + ", kindid=" + kindid + "]";
    }

}
