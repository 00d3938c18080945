package com.taldatec.sdk.db;

/**
 * One row of table user_history: an account that signed in on this device. The password is kept
 * as Base64.encodeObject of the clear password; visitor is 1 for the device's visitor account.
 * Text fields start as "" so a new entry can be stored and compared without null checks.
 */
public class UserHistory {

	/**
	 * Set only; this class has no getter for it.
	 */
	private int id;
	/**
	 * The "" defaults mean username and password never start null.
	 */
	private String username = "";
	private String password = "";
	private int isRandomPassword;
	private long lastLoginTime;
	private int status;
	/**
	 * 0 by default, so a new entry is not the visitor account.
	 */
	private int vistor;

	public UserHistory() {
	}

	public void setId(int id) {
		this.id = id;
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

	public int getIsRandomPassword() {
		return isRandomPassword;
	}

	public void setIsRandomPassword(int isRandomPassword) {
		this.isRandomPassword = isRandomPassword;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** 1 for the visitor account (name kept as the callers spell it). */
	public int getVistor() {
		return vistor;
	}

	public void setVistor(int vistor) {
		this.vistor = vistor;
	}
}
