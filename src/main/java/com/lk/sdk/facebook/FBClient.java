/*
 * Front end that initializes the Facebook SDK and passes sign-in, sharing and friend lookups on to
 * the FBSignIn, FBShare and FBGetFriends singletons. init must run first: it stores the activity,
 * creates the static callbackManager that those helpers register their login and share callbacks
 * with, and records the current token in the static accessToken field, which the helpers read and
 * overwrite. Every sign-in, share and friend method throws a RuntimeException until init has run.
 * The host activity must forward onActivityResult here so that login and share results reach the
 * registered callbacks, and release stops the token tracker and logs out through the helpers.
 */
package com.lk.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lk.sdk.facebook.listener.FBFriendListener;
import com.lk.sdk.facebook.listener.FBShareListener;
import com.lk.sdk.facebook.listener.FBSignListener;
import com.lk.sdk.facebook.utils.FBGetFriends;
import com.lk.sdk.facebook.utils.FBShare;
import com.lk.sdk.facebook.utils.FBSignIn;

/**
 * 对外接口
 *
 */
public class FBClient {

    private static FBClient _instance = new FBClient();
    /**
     * Set by init and used for sign-in and friend lookups; the share methods take their own
     * activity argument instead.
     */
    private static Activity activity;
    public static AccessToken accessToken;
    /**
     * The tracker's change callback is empty, so token changes are not copied into accessToken by
     * it.
     */
    private AccessTokenTracker accessTokenTracker;
    public static CallbackManager callbackManager;
    private boolean isInit;

    private FBClient() {
    }

    public static FBClient getInstance() {
        if (_instance == null) _instance = new FBClient();
        return _instance;
    }

    /**
     * 初始化sdk
     *
     * @param context
     */
    public void init(Activity context) {
        activity = context;
        // The application context is passed so the SDK is not tied to this activity's lifetime.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oleToken, AccessToken newToken) {

            }
        };
        if (accessTokenTracker != null && !accessTokenTracker.isTracking()) {
            accessTokenTracker.startTracking();
        }
        // Each init call creates a new manager, and callbacks registered with an earlier one no
        // longer receive the results that onActivityResult forwards.
        callbackManager = CallbackManager.Factory.create();
        accessToken = AccessToken.getCurrentAccessToken();
        isInit = true;
    }

    /**
     * 登录
     *
     * @param listener 登录回执
     */
    public void signIn(FBSignListener listener) {
        // Guards against a null activity and a null callback manager in the helper.
        if (!isInit) throw new RuntimeException("facebook has not init");
        // false means the helper reports only uid and token, through the two-argument
        // onSignSuccess.
        FBSignIn.getInstance().SignIn(activity, false, listener);
    }

    /**
     * 带上用户基本信息登录
     *
     * @param listener 登录回执
     */
    public void signInWithMeInfo(FBSignListener listener) {
        if (!isInit) throw new RuntimeException("facebook has not init");
        // true makes the helper also fetch the profile name and report it through the
        // three-argument onSignSuccess.
        FBSignIn.getInstance().SignIn(activity, true, listener);
    }

    /**
     * Web分享
     *
     * @param activity    必填
     * @param ShareUrl    分享链接      必填
     * @param imgUrl      分享图片链接   选填
     * @param title       分享标题      选填
     * @param description 分享的描述     选填
     * @param listener    分享回执
     */
    public void share(Activity activity, String ShareUrl, String imgUrl, String title, String description, FBShareListener listener) {
        if (!isInit) throw new RuntimeException("facebook has not init");
        FBShare.getInstance().share(activity, ShareUrl, imgUrl, title, description, listener);
    }

    /**
     * 图片分享
     *
     * @param activity 必填
     * @param bitmap   分享图片
     * @param listener 分享回执
     */
    public void share(Activity activity, Bitmap bitmap, FBShareListener listener) {
        if (!isInit) throw new RuntimeException("facebook has not init");
        FBShare.getInstance().share(activity, bitmap, listener);
    }

    /**
     * 获取Facebook好友列表 user_friends 权限
     *
     * @param listener 好友列表回执
     */
    public void findFriends(FBFriendListener listener) {
        if (!isInit) throw new RuntimeException("facebook has not init");
        FBGetFriends.getInstance().getFriends(activity, listener);
    }

    /**
     * 释放所占用的资源（请在Activity的destory生命周期调用)
     */
    public void release() {
        // The tracker is null if init never ran.
        if (accessTokenTracker != null)
            accessTokenTracker.stopTracking();
        // These helpers log out only if they created a login manager; FBShare holds no session to
        // release.
        FBSignIn.getInstance().release();
        FBGetFriends.getInstance().release();
    }

    /**
     * Reports app activation to Facebook app events; it should be paired with onPause.
     */
    public void onResume(Activity activity) {
        AppEventsLogger.activateApp(activity);
    }

    public void onPause(Activity activity) {
        AppEventsLogger.deactivateApp(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before init the manager is null, so results arriving then are dropped.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
