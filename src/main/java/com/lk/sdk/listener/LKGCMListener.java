/*
 * Callbacks for a GCM registration result: the id on success, or failure.
 */
package com.lk.sdk.listener;

public interface LKGCMListener {
	public void onGcmSuccess(String regId);
	public void onGcmFailed();
}
