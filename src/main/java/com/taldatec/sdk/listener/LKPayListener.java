/*
 * Pay callbacks, adding a cancel notice to the success and failure callbacks.
 */
package com.taldatec.sdk.listener;

/**
 * 支付的监听器
 *
 */
public interface LKPayListener extends LKBaseListener{
	void onCancel(String message);
}
