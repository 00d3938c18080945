/*
 * Callback contract: success carries a message, failure an integer error code.
 */
package com.taldatec.sdk.listener;

/**
 * 基本通知类
 *
 */
public interface LKBaseListener {
	void onSuccess(String message);
	void onFailed(int errorCode);
}
