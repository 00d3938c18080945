/*
 * Runs a Facebook login that requests user_friends and reports the user id and token, optionally
 * with the profile name. SignIn saves the name flag and the listener in fields, registers a login
 * callback on FBClient.callbackManager, logs out of any existing session and then starts a fresh
 * read-permission login. On success the new token is written to FBClient.accessToken and
 * onSignSuccess either reports it directly or, when the name was requested, calls pickMe, which
 * runs an asynchronous Graph request for me with fields=name before reporting. A login cancel, a
 * login error and a Graph error all end in onSignFailed.
 */
package com.lk.sdk.facebook.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lk.sdk.facebook.FBClient;
import com.lk.sdk.facebook.listener.FBSignListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 登录工具类
 */
public class FBSignIn {
    protected String TAG = "LK_Platform";
    private static FBSignIn _instance = new FBSignIn();
    private FBSignListener listener;
    protected LoginManager loginManager;
    /**
     * Read only when the login result arrives, so a second SignIn before the first completes
     * decides how the first result is reported.
     */
    private boolean IsGetMeInfo;

    public static FBSignIn getInstance() {
        if (_instance == null) _instance = new FBSignIn();
        return _instance;
    }

    private FBSignIn() {
    }

    public void SignIn(Activity activity, boolean isGetMeInfo, FBSignListener flistener) {
        IsGetMeInfo = isGetMeInfo;
        // Held in a field and read inside the callbacks, so a later SignIn replaces the listener
        // for any login still pending.
        this.listener = flistener;
        loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        loginManager.setLoginBehavior(LoginBehavior.SSO_WITH_FALLBACK);

        loginManager.registerCallback(FBClient.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                FBClient.accessToken = loginResult.getAccessToken();
                FBLog.d("facebook login success");
                onSignSuccess(FBClient.accessToken);
            }

            @Override
            public void onError(FacebookException e) {
                listener.onSignFailed();
            }

            @Override
            public void onCancel() {
                listener.onSignFailed();
            }
        });
        FBLog.d("logInWithReadPermissions  accessToken = " + FBClient.accessToken);
        // Logging out first clears the current session, so each sign-in goes through a new login
        // instead of keeping the previous token.
        loginManager.logOut();
        loginManager.logInWithReadPermissions(activity, Arrays.asList("user_friends"));
    }

    private void onSignSuccess(AccessToken accessToken) {
        // have FB NickName
        if (IsGetMeInfo) {
            FBLog.d("onSignSuccess start pick me");
            pickMe();
        } else {
            // Only the two-argument success form is used on this path, with no name.
            listener.onSignSuccess(accessToken.getUserId(), accessToken.getToken());
        }
    }

    /**
     * 请求当前用户的名称
     */
    private void pickMe() {
        // Uses the static token that onSuccess has just set from the login result.
        GraphRequest graphRequest = GraphRequest.newGraphPathRequest(FBClient.accessToken, "me", null);
        Set<String> fields = new HashSet<>();
        String[] requiredFields = new String[]{"name"};
        fields.addAll(Arrays.asList(requiredFields));
        Bundle parameters = graphRequest.getParameters();
        // With the single required field the joined value is just "name"; the set removes
        // duplicates if more fields are added.
        parameters.putString("fields", TextUtils.join(",", fields));
        graphRequest.setParameters(parameters);

        graphRequest.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                FacebookRequestError error = graphResponse.getError();
                FBLog.d("picke me onCompleted  error = " + error);
                if (error == null) {
                    // optString yields an empty string if the response carries no name, and that
                    // still counts as success.
                    String name = graphResponse.getJSONObject().optString("name");
                    FBLog.d("picke me success name " + name);
                    // Reports through the three-argument form, re-reading the uid and token from
                    // the shared static token.
                    listener.onSignSuccess(FBClient.accessToken.getUserId(), FBClient.accessToken.getToken(), name);
                } else {
                    listener.onSignFailed();
                }
            }
        });
        GraphRequestBatch batch = new GraphRequestBatch(graphRequest);
        // Returns at once, and the listener is called later from the request's onCompleted.
        GraphRequest.executeBatchAsync(batch);
    }

    public void release() {
        // Logs out only if SignIn has run and created the manager.
        if (loginManager != null)
            loginManager.logOut();
    }
}
