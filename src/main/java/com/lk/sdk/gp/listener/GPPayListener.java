/*
 * Callback pair for a purchase flow: one method for completion and one for failure.
 */
package com.lk.sdk.gp.listener;

public interface GPPayListener {
	void onPayFinish();
	void onPayFailed();
}
