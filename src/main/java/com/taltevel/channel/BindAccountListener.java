package com.taltevel.channel;

/**
 * Callback for the platform's account binding result (a visitor account bound to an e-mail
 * account). onSuccess receives the platform's JSON, and onFailed always receives -1.
 */
public interface BindAccountListener {

	void onSuccess(String json);
	void onFailed(int code);

}
