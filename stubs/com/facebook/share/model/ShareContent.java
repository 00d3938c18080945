/* Stand-in for the Facebook Android SDK 4.x's ShareContent: the common type of what a ShareDialog shows. */
package com.facebook.share.model;

public abstract class ShareContent {

	ShareContent() {
	}

	/** Null when the content can be shared, else why not. */
	public abstract String validate();
}
