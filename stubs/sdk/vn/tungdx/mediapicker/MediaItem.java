// Replacement for the MediaPicker library's picked item (not on any Maven registry): the content Uri of a picked video.
package vn.tungdx.mediapicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem implements Parcelable {

	private final Uri uriOrigin;
	/** this picker does not crop, so it stays null */
	private final Uri uriCropped;

	public MediaItem(Uri uriOrigin) {
		this(uriOrigin, null);
	}

	private MediaItem(Uri uriOrigin, Uri uriCropped) {
		this.uriOrigin = uriOrigin;
		this.uriCropped = uriCropped;
	}

	public Uri getUriOrigin() {
		return uriOrigin;
	}

	public Uri getUriCropped() {
		return uriCropped;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(uriOrigin, flags);
		dest.writeParcelable(uriCropped, flags);
	}

	public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
		@Override
		public MediaItem createFromParcel(Parcel in) {
			return new MediaItem(in.<Uri>readParcelable(Uri.class.getClassLoader()),
					in.<Uri>readParcelable(Uri.class.getClassLoader()));
		}

		@Override
		public MediaItem[] newArray(int size) {
			return new MediaItem[size];
		}
	};
}
