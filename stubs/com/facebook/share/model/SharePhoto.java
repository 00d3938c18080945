/* Stand-in for the Facebook Android SDK 4.x's SharePhoto: one picture to share. */
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

	private final Bitmap bitmap;

	private SharePhoto(Builder builder) {
		bitmap = builder.bitmap;
	}

	boolean hasBitmap() {
		return bitmap != null;
	}

	@Override
	public String toString() {
		return bitmap == null ? "{SharePhoto no bitmap}"
				: "{SharePhoto " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
	}

	public static final class Builder {
		private Bitmap bitmap;

		public Builder() {
		}

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(this);
		}
	}
}
