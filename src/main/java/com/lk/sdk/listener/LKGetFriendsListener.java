/*
 * Callbacks for a friends request: the raw JSON string on success, or failure.
 */
package com.lk.sdk.listener;

public interface LKGetFriendsListener {
	public void onGetFriendsSuc(String jsonString);
	public void onGetFriendsFail();
}
