/*
 * Describes a class as an upload target, with its ID, name, type ID, type name and a selection
 * flag, all public fields. It travels between Android components as a Parcelable, writing and
 * reading its fields in one fixed order.
 */
package com.galnefen.kindergarten.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassUploadInfo implements Parcelable {

    public String CLASSID;
    public String CLASSNAME;
    /**
     * Boxed Integer rather than int, so the type ID can be absent (null).
     */
    public Integer CLASSTYPEID;
    public String CLASSTYPENAME;
    public boolean isSelected;

    @Override
    public String toString() {
        return "ClassUploadInfo{" +
                "CLASSID='" + CLASSID + '\'' +
                ", CLASSNAME='" + CLASSNAME + '\'' +
                ", CLASSTYPEID=" + CLASSTYPEID +
                ", CLASSTYPENAME='" + CLASSTYPENAME + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.CLASSID);
        dest.writeString(this.CLASSNAME);
        // writeValue is used instead of writeInt because this field may be null; Parcel stores a
        // type tag with the value, so null survives the round trip.
        dest.writeValue(this.CLASSTYPEID);
        dest.writeString(this.CLASSTYPENAME);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public ClassUploadInfo() {
    }

    protected ClassUploadInfo(Parcel in) {
        this.CLASSID = in.readString();
        this.CLASSNAME = in.readString();
        // Reads the tagged value back and casts it to Integer; a null that was written out comes
        // back as null.
        this.CLASSTYPEID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.CLASSTYPENAME = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ClassUploadInfo> CREATOR = new Parcelable.Creator<ClassUploadInfo>() {
        @Override
        public ClassUploadInfo createFromParcel(Parcel source) {
            return new ClassUploadInfo(source);
        }

        @Override
        public ClassUploadInfo[] newArray(int size) {
            return new ClassUploadInfo[size];
        }
    };
}
