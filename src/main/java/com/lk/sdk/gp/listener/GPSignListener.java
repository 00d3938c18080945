/*
 * Sign-in outcome: the account name with its OAuth token on success, or a bare failure notice.
 */
package com.lk.sdk.gp.listener;

public interface GPSignListener {
	
	
	void onSignSuccess(String account, String token);
	void onSignFailed();
}
