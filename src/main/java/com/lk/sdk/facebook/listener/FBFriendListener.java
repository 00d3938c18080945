/*
 * Receives the friend IDs found for the signed-in Facebook user, or a failure notice.
 */
package com.lk.sdk.facebook.listener;

public interface FBFriendListener {
    void onFindFriends(String[] ids);

    void onFindFailed();
}
