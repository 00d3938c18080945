/* Stand-in for the Facebook Android SDK 4.x's DefaultAudience: the audience of posts made through the app. */
package com.facebook.login;

public enum DefaultAudience {
	/**
	 * Only FRIENDS here; the SDK's DefaultAudience also has NONE, ONLY_ME and EVERYONE.
	 */
	FRIENDS
}
