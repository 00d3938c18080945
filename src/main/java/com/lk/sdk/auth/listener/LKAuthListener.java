/*
 * Callback contract for a login attempt that ends either with an app user id and token or with an
 * error message.
 */
package com.lk.sdk.auth.listener;

public abstract class LKAuthListener {
	// 登录正确
	public abstract void onAuthSuccess(String app_uid, String app_token);
	// 登陆出错
	public abstract void onAuthFailed(String error);
}
