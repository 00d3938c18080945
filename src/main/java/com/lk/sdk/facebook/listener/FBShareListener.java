/*
 * Tells the caller whether a Facebook share completed or failed.
 */
package com.lk.sdk.facebook.listener;

public interface FBShareListener {
    void onShareSuccess();

    void onShareFailed();
}
