package com.taldatec.sdk.platform;

/**
 * An account of the login history as the login dialog lists it (newest first).
 */
public class UserBean {

	private String username = "";
	/** Base64.encodeObject of the clear password, "" or null when none is saved. */
	private String password = "";
	/**
	 * 0 until setLoginTime is called; like the other fields it is only stored here and never
	 * checked.
	 */
	private long loginTime;

	public UserBean() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
}
