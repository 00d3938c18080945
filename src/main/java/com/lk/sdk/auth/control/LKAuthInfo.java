package com.lk.sdk.auth.control;

/**
 * The LK account SDK's current sign-in: LK account uid and token, and the linked Facebook user
 * (id, name, friends' ids) while it is being linked.
 */
public class LKAuthInfo {

	/**
	 * Built eagerly; every field is null until its setter runs.
	 */
	private static final LKAuthInfo instance = new LKAuthInfo();

	private String uid;
	private String token;
	private String fid;
	private String fname;
	/**
	 * Kept as the caller's array, not copied, so later changes to it show here.
	 */
	private String[] friends;

	private LKAuthInfo() {
	}

	public static LKAuthInfo getInstance() {
		return instance;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String[] getFriends() {
		return friends;
	}

	public void setFriends(String[] friends) {
		this.friends = friends;
	}
}
