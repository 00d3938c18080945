/* Stand-in for the Facebook Android SDK 4.x's SharePhotoContent: pictures to share. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent {

	private final List<SharePhoto> photos;

	private SharePhotoContent(Builder builder) {
		photos = Collections.unmodifiableList(new ArrayList<SharePhoto>(builder.photos));
	}

	@Override
	public String validate() {
		if (photos.isEmpty()) {
			return "SharePhotoContent needs at least one photo";
		}
		for (SharePhoto photo : photos) {
			if (photo == null || !photo.hasBitmap()) {
				return "Cannot share a photo without a bitmap";
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "{SharePhotoContent photos:" + photos + "}";
	}

	public static final class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder() {
		}

		public Builder setPhotos(List<SharePhoto> photos) {
			this.photos.clear();
			if (photos != null) {
				this.photos.addAll(photos);
			}
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
