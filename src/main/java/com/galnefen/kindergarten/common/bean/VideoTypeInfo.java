/*
 * Holds a video type's name, ID and selection flag, and can be written into and rebuilt from an
 * Android Parcel so it can pass between components.
 */
package com.galnefen.kindergarten.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoTypeInfo implements Parcelable{
		public boolean isSelected;
		private String VideoTypeName;
		private String VideoTypeId;
		public void setVideoTypeName(String videoTypeName) {
			VideoTypeName = videoTypeName;
		}
		public void setVideoTypeId(String videoTypeId) {
			VideoTypeId = videoTypeId;
		}
		public String getVideoTypeName() {
			return VideoTypeName;
		}
		public String getVideoTypeId() {
			return VideoTypeId;
		}
		@Override
		public int describeContents() {
			// Zero declares that the parcelled data holds no file descriptors.
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order here (flag, name, ID) must match the read order in the Parcel
			// constructor, or the fields come back swapped.
			dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
			dest.writeString(this.VideoTypeName);
			dest.writeString(this.VideoTypeId);
		}

		public VideoTypeInfo() {
		}

		protected VideoTypeInfo(Parcel in) {
			// Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
			this.isSelected = in.readByte() != 0;
			this.VideoTypeName = in.readString();
			this.VideoTypeId = in.readString();
		}

		public static final Parcelable.Creator<VideoTypeInfo> CREATOR = new Parcelable.Creator<VideoTypeInfo>() {
			@Override
			public VideoTypeInfo createFromParcel(Parcel source) {
				return new VideoTypeInfo(source);
			}

			@Override
			public VideoTypeInfo[] newArray(int size) {
				return new VideoTypeInfo[size];
			}
		};
	}
