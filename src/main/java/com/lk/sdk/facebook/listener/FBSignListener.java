package com.lk.sdk.facebook.listener;

/**
 * Only one onSignSuccess overload fires: the name variant for signInWithMeInfo, the two-argument
 * one otherwise.
 */
public interface FBSignListener {
    /**
     * 登录回执
     *
     * @param uid   Facebook用户id
     * @param token Facebook token
     */
    void onSignSuccess(String uid, String token);

    /**
     * @param uid   Facebook用户id
     * @param token Facebook token
     * @param name  Facebook用户名称
     */
    void onSignSuccess(String uid, String token, String name);

    void onSignFailed();
}
