/*
 * Callbacks for switching or relating an account, where each success carries the app uid, token,
 * account, channel id and friend ids, and relating can also be rejected as a duplicate.
 */
package com.lk.sdk.auth.listener;

public interface LKAuthStateListener {
	void onSwitchFinish(String app_uid, String app_token, String account, String channel_id, String[] friend_ids);
	void onSwitchFailed();
	void onRelaFinish(String app_uid, String app_token, String account, String channel_id, String[] friend_ids);
	void onRelaFailed();
	void onRelaDuplicated();
}
