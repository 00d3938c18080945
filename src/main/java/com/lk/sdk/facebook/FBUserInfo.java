package com.lk.sdk.facebook;

/**
 * The signed-in Facebook user's data kept for the process: the ids of the friends who also play.
 */
public class FBUserInfo {

	/**
	 * Built eagerly; the friend ids stay null until set.
	 */
	private static final FBUserInfo instance = new FBUserInfo();

	private String[] fbfriendids;

	private FBUserInfo() {
	}

	public static FBUserInfo getInstance() {
		return instance;
	}

	public void setFbfriendids(String[] fbfriendids) {
		// Stores the caller's array itself, not a copy.
		this.fbfriendids = fbfriendids;
	}
}
