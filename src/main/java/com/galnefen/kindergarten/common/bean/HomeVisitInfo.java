/*
 * Holds one home-visit record: visit, kindergarten, partition, student and user identifiers,
 * dates, visit text fields, a row number, and a list of photo URLs. Every field is a public String
 * except the photo list, and the record is Serializable.
 */
package com.galnefen.kindergarten.common.bean;

import java.io.Serializable;
import java.util.List;

public class HomeVisitInfo implements Serializable {

    public String VISITID;
    public String KINDID;
    public String PARTITIONCODE;
    public String STUDENTID;
    public String VISITDATE;
    public String USERID;
    public String OPERDATE;
    public String VISITINFO;
    public String VISITUSERID;
    public String VISITCONTENT;
    public String ROW_NUM;
    public List<PhotoUrl> PHOTOLIST;

    /**
     * A non-static inner class, so each PhotoUrl holds a hidden reference to its enclosing
     * HomeVisitInfo; both types are Serializable, so the list can be serialized along with the
     * record.
     */
    public class PhotoUrl implements Serializable{

        public String PHOTOURL;
    }

    @Override
    public String toString() {
        return "HomeVisitInfo{" +
                "VISITID='" + VISITID + '\'' +
                ", KINDID='" + KINDID + '\'' +
                ", PARTITIONCODE='" + PARTITIONCODE + '\'' +
                ", STUDENTID='" + STUDENTID + '\'' +
                ", VISITDATE='" + VISITDATE + '\'' +
                ", USERID='" + USERID + '\'' +
                ", OPERDATE='" + OPERDATE + '\'' +
                ", VISITINFO='" + VISITINFO + '\'' +
                ", VISITUSERID='" + VISITUSERID + '\'' +
                ", VISITCONTENT='" + VISITCONTENT + '\'' +
                ", ROW_NUM='" + ROW_NUM + '\'' +
                ", urls=" + PHOTOLIST +
                '}';
    }
}
