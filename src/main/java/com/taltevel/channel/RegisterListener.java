/*
 * Callback pair for a registration result: a message on success, a code on failure.
 */
package com.taltevel.channel;

public interface RegisterListener {
	
	void onSuccess(String message);
	void onFailed(int code);

}
