/*
 * Fetches the IDs of the signed-in user's Facebook friends. getFriends refreshes the shared
 * FBClient.accessToken first: if the token already grants user_friends it goes straight to
 * pickFriends, and otherwise it starts a read-permission login whose result arrives through
 * FBClient.callbackManager and then calls pickFriends. pickFriends runs a plain HTTP GET against
 * the Graph /me/friends endpoint on a new thread, parses the data array into IDs, passes them to
 * FBUserInfo and reports through the listener, so the listener's callbacks run on that worker
 * thread. A login error or cancel, a non-200 status and any parse or network exception all end in
 * onFindFailed.
 */
package com.lk.sdk.facebook.utils;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lk.sdk.facebook.FBClient;
import com.lk.sdk.facebook.FBUserInfo;
import com.lk.sdk.facebook.listener.FBFriendListener;
import com.lk.sdk.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FBGetFriends {
    private String TAG = "LK_Platform";
    private static FBGetFriends _instance = new FBGetFriends();
    /**
     * Set only when a login was needed, so release logs out only after such a login.
     */
    protected LoginManager loginManager;
    protected FBFriendListener listener;
    /** Graph API base URL; assets/lk_config.cfg FB_GRAPH_URL replaces it when set. */
    private String graphUrl = "https://graph.facebook.com/v2.3";

    public static FBGetFriends getInstance() {
        if (_instance == null) _instance = new FBGetFriends();
        return _instance;
    }

    private FBGetFriends() {
    }

    /**
     * user_fiends  权限
     *
     * @param activity
     */
    public void getFriends(Activity activity, FBFriendListener flistener) {
        // Listener is a single shared field, so a second request made while the first waits for
        // its login replaces the first caller's listener; pickFriends keeps the one it started with.
        this.listener = flistener;
        String configured = CommonUtils.getProperties(activity, "FB_GRAPH_URL");
        // Once a configured URL is applied it stays for later calls, even if a later read returns
        // null or empty.
        if (configured != null && configured.length() > 0) graphUrl = configured;
        FBClient.accessToken = AccessToken.getCurrentAccessToken();
        // Only the user_friends permission is checked; a token without it triggers a new login
        // even when it is otherwise valid.
        if (FBClient.accessToken != null && FBClient.accessToken.getPermissions().contains("user_friends")) {
            FBLog.d("accessToken.getPermissions() = " + FBClient.accessToken.getPermissions());
            pickFriends();
        } else {
            loginManager = LoginManager.getInstance();
            loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
            loginManager.setLoginBehavior(LoginBehavior.SSO_WITH_FALLBACK);

            loginManager.registerCallback(FBClient.callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    FBClient.accessToken = loginResult.getAccessToken();
                    FBLog.d("facebook login success");
                    pickFriends();
                }

                @Override
                public void onError(FacebookException e) {
                    // Reads the listener field at callback time, so it reaches whichever caller
                    // most recently called getFriends.
                    listener.onFindFailed();
                }

                @Override
                public void onCancel() {
                    listener.onFindFailed();
                }
            });
            FBLog.d("logInWithReadPermissions  accessToken = " + FBClient.accessToken);
            // The login result comes back through onActivityResult, which the host forwards via
            // FBClient.
            loginManager.logInWithReadPermissions(activity, Arrays.asList("user_friends"));
        }
    }

    private void pickFriends() {
        final FBFriendListener listener = this.listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null token or a network or JSON error throws and is reported as a failure.
                    String[] ids = getFBFriends(FBClient.accessToken.getToken());
                    // ids is null when the status was not 200, and that case is reported as a
                    // failure rather than an empty list.
                    if (ids != null)
                        listener.onFindFriends(ids);
                    else
                        listener.onFindFailed();
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFindFailed();
                }
            }
        }).start();
    }

    public void release() {
        if (loginManager != null)
            loginManager.logOut();
    }

    /**
     * 获取用户好友id
     *
     * @param token
     * @return
     * @throws Exception
     */
    private String[] getFBFriends(String token) throws Exception {
        String[] ids = null;
        HttpClient httpclient = new DefaultHttpClient();
        // The token is appended without URL encoding; for example the base URL gives
        // .../v2.3/me/friends?access_token=T&fields=id&format=json&sdk=android.
        String encodeUrl = graphUrl + "/me/friends?" + "access_token=" + token + "&fields=id&format=json&sdk=android";

        try {
            HttpGet httpget = new HttpGet(encodeUrl);
            HttpResponse response = httpclient.execute(httpget);
            StatusLine status = response.getStatusLine();
            int statusCode = status.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                InputStream in = entity.getContent();
                BufferedReader bfr = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                // Only the first line of the body is read, so the JSON is expected on a single
                // line.
                String result = bfr.readLine();
                bfr.close();
                JSONObject jobj = new JSONObject(result);
                // optJSONArray returns null when data is absent, and the length call below then
                // throws; pickFriends reports that as a failure.
                JSONArray friends = jobj.optJSONArray("data");
                // An empty data array yields a zero-length result, which is reported as success.
                ids = new String[friends.length()];
                for (int i = 0; i < friends.length(); i++) {
                    JSONObject friend = friends.getJSONObject(i);
                    // optString gives an empty string for an entry without an id, so that slot
                    // holds "" rather than null.
                    ids[i] = friend.optString("id");
                }
                FBUserInfo.getInstance().setFbfriendids(ids);
            }
        } finally {
            // Runs on success and on exceptions so the client's connections are always shut down.
            httpclient.getConnectionManager().shutdown();
        }
        return ids;
    }
}
