/*
 * Describes one student within a class, with name, GUID, ID, class name, class ID and a selection
 * flag. As a Parcelable it can cross Android component boundaries: writeToParcel flattens the
 * fields, and CREATOR rebuilds them through the Parcel constructor.
 */
package com.galnefen.kindergarten.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassMembersInfo implements Parcelable {

    /**
     * Public and mutable, so selection can be toggled directly; unlike the other fields it has no
     * accessor, yet it is still written to the parcel and read back from it.
     */
    public boolean isSelected;
    private String STUDENTNAME;
    private String STUDENTGUID;
    private String STUDENTID;
    private String CLASSNAME;
    private String CLASSID;

    public void setSTUDENTNAME(String STUDENTNAME) {
        this.STUDENTNAME = STUDENTNAME;
    }

    public void setSTUDENTGUID(String STUDENTGUID) {
        this.STUDENTGUID = STUDENTGUID;
    }

    public void setSTUDENTID(String STUDENTID) {
        this.STUDENTID = STUDENTID;
    }

    public void setCLASSNAME(String CLASSNAME) {
        this.CLASSNAME = CLASSNAME;
    }

    public void setCLASSID(String CLASSID) {
        this.CLASSID = CLASSID;
    }

    public String getSTUDENTNAME() {
        return STUDENTNAME;
    }

    public String getSTUDENTGUID() {
        return STUDENTGUID;
    }

    public String getSTUDENTID() {
        return STUDENTID;
    }

    public String getCLASSNAME() {
        return CLASSNAME;
    }

    public String getCLASSID() {
        return CLASSID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as one byte, 1 for true and 0 for false; the Parcel constructor
        // treats any nonzero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.STUDENTNAME);
        dest.writeString(this.STUDENTGUID);
        dest.writeString(this.STUDENTID);
        dest.writeString(this.CLASSNAME);
        dest.writeString(this.CLASSID);
    }

    public ClassMembersInfo() {
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them: the flag byte first, then
     * the five strings. Reordering one side without the other would shift every value into the
     * wrong field.
     */
    protected ClassMembersInfo(Parcel in) {
        this.isSelected = in.readByte() != 0;
        this.STUDENTNAME = in.readString();
        this.STUDENTGUID = in.readString();
        this.STUDENTID = in.readString();
        this.CLASSNAME = in.readString();
        this.CLASSID = in.readString();
    }

    public static final Parcelable.Creator<ClassMembersInfo> CREATOR = new Parcelable.Creator<ClassMembersInfo>() {
        @Override
        public ClassMembersInfo createFromParcel(Parcel source) {
            return new ClassMembersInfo(source);
        }

        @Override
        public ClassMembersInfo[] newArray(int size) {
            return new ClassMembersInfo[size];
        }
    };

    @Override
    public String toString() {
        return "ClassMembersInfo{" +
                "isSelected=" + isSelected +
                ", STUDENTNAME='" + STUDENTNAME + '\'' +
                ", STUDENTGUID='" + STUDENTGUID + '\'' +
                ", STUDENTID='" + STUDENTID + '\'' +
                ", CLASSNAME='" + CLASSNAME + '\'' +
                ", CLASSID='" + CLASSID + '\'' +
                '}';
    }
}
