/*
 * Holds one class's chat roster: the class name and id, plus a list of member entries that each
 * carry an account, a display name and a head photo URL. The outer model is a plain bean whose
 * getters return the stored references as they are. Only the nested member entry implements
 * Parcelable, so single entries or lists of them can be written to and rebuilt from a Parcel. The
 * entry's parcel constructor reads its three strings in the same order that writeToParcel writes
 * them, and the two must stay in step.
 */
package com.galnefen.kindergarten.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChatUserModel {
    /**
     * CLASSNAME : 这是班级名称
     * EASEMOBUSERLIST : 班级成员列表
     * CLASSID : 这是班级id
     */

    private String CLASSNAME;
    /**
     * Stays null until setEASEMOBUSERLIST is called; the getter hands back this same list, so
     * changes made by a caller show up in the model.
     */
    private List<EASEMOBUSERLISTEntity> EASEMOBUSERLIST;
    private String CLASSID;

    public void setCLASSNAME(String CLASSNAME) {
        this.CLASSNAME = CLASSNAME;
    }

    public void setEASEMOBUSERLIST(List<EASEMOBUSERLISTEntity> EASEMOBUSERLIST) {
        this.EASEMOBUSERLIST = EASEMOBUSERLIST;
    }

    public void setCLASSID(String CLASSID) {
        this.CLASSID = CLASSID;
    }

    public String getCLASSNAME() {
        return CLASSNAME;
    }

    public List<EASEMOBUSERLISTEntity> getEASEMOBUSERLIST() {
        return EASEMOBUSERLIST;
    }

    public String getCLASSID() {
        return CLASSID;
    }

    @Override
    public String toString() {
        // The member list is printed through List.toString, which calls each entry's own toString
        // below.
        return "ChatUserModel{" +
                "CLASSNAME='" + CLASSNAME + '\'' +
                ", EASEMOBUSERLIST=" + EASEMOBUSERLIST +
                ", CLASSID='" + CLASSID + '\'' +
                '}';
    }

    /**
     * One roster member. Each field is a nullable String, and Parcel.writeString/readString keep
     * nulls across a round trip.
     */
    public static class EASEMOBUSERLISTEntity implements Parcelable{

        private String EASEMOBACCOUNT;
        private String EASEMOBNAME;
        private String HEADPHOTOURL;

        public void setEASEMOBACCOUNT(String EASEMOBACCOUNT) {
            this.EASEMOBACCOUNT = EASEMOBACCOUNT;
        }

        public void setEASEMOBNAME(String EASEMOBNAME) {
            this.EASEMOBNAME = EASEMOBNAME;
        }

        public void setHEADPHOTOURL(String HEADPHOTOURL) {
            this.HEADPHOTOURL = HEADPHOTOURL;
        }

        public String getEASEMOBACCOUNT() {
            return EASEMOBACCOUNT;
        }

        public String getEASEMOBNAME() {
            return EASEMOBNAME;
        }

        public String getHEADPHOTOURL() {
            return HEADPHOTOURL;
        }

        @Override
        public String toString() {
            return "EASEMOBUSERLISTEntity{" +
                    "EASEMOBACCOUNT='" + EASEMOBACCOUNT + '\'' +
                    ", EASEMOBNAME='" + EASEMOBNAME + '\'' +
                    ", HEADPHOTOURL='" + HEADPHOTOURL + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags apply.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order fixes the wire layout: account, then name, then photo URL.
            dest.writeString(this.EASEMOBACCOUNT);
            dest.writeString(this.EASEMOBNAME);
            dest.writeString(this.HEADPHOTOURL);
        }

        public EASEMOBUSERLISTEntity() {
        }

        /**
         * Must read in exactly the order writeToParcel writes; swapping two lines here, or adding
         * a field on only one side, would silently put values into the wrong fields.
         */
        protected EASEMOBUSERLISTEntity(Parcel in) {
            this.EASEMOBACCOUNT = in.readString();
            this.EASEMOBNAME = in.readString();
            this.HEADPHOTOURL = in.readString();
        }

        /**
         * Android rebuilds Parcelable objects through a public static field that must be named
         * CREATOR; it delegates to the parcel constructor above.
         */
        public static final Creator<EASEMOBUSERLISTEntity> CREATOR = new Creator<EASEMOBUSERLISTEntity>() {
            @Override
            public EASEMOBUSERLISTEntity createFromParcel(Parcel source) {return new EASEMOBUSERLISTEntity(source);}

            @Override
            public EASEMOBUSERLISTEntity[] newArray(int size) {return new EASEMOBUSERLISTEntity[size];}
        };
    }
}
