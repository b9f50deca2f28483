// Replacement for the MediaPicker library's options (not on any Maven registry): what the picker may select.
package vn.tungdx.mediapicker;

import java.io.Serializable;

public class MediaOptions implements Serializable {

	private final boolean canSelectMultiVideo;

	private MediaOptions(Builder builder) {
		canSelectMultiVideo = builder.canSelectMultiVideo;
	}

	public boolean canSelectMultiVideo() {
		return canSelectMultiVideo;
	}

	public static class Builder {
		private boolean canSelectMultiVideo;

		/** this picker lists videos only */
		public Builder selectVideo() {
			return this;
		}

		public Builder canSelectMultiVideo(boolean multi) {
			canSelectMultiVideo = multi;
			return this;
		}

		public MediaOptions build() {
			return new MediaOptions(this);
		}
	}
}
