/*
 * Stand-in for the Facebook Android SDK 4.x's LoginManager: no Facebook app and no web page. A login
 * answers with the stand-in user that a run or a test sets with setStandInUser (unset = the user
 * cancels): the result comes back as an activity result with request code
 * StandInFacebook.LOGIN_REQUEST_CODE (64206) to the activity, whose onActivityResult forwards it to
 * the CallbackManager, which hands it to the registered FacebookCallback. A successful login becomes
 * the current AccessToken (granted: the requested permissions and "public_profile").
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.StandInFacebook;

import java.util.ArrayList;
import java.util.Collection;
import standin.ActivityResults;

public class LoginManager {

	private static LoginManager sInstance;

	private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
	private LoginBehavior loginBehavior = LoginBehavior.SSO_WITH_FALLBACK;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	/**
	 * Chooses the user who signs in next (a run's or a test's choice): userId null = the user
	 * cancels the login. A null token is made from the user id.
	 */
	public static void setStandInUser(String userId, String name, String token) {
		StandInFacebook.setUser(userId, name, token);
	}

	public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
		this.defaultAudience = defaultAudience;
		return this;
	}

	public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
		this.loginBehavior = loginBehavior;
		return this;
	}

	/** The callback takes the login results that reach the CallbackManager; a later one replaces it. */
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		// Only a null manager is refused here; the SDK refuses any manager not made by
		// CallbackManager.Factory.
		if (callbackManager == null) {
			throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
		}
		callbackManager.registerCallback(StandInFacebook.LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				return LoginManager.this.onActivityResult(resultCode, data, callback);
			}
		});
	}

	/**
	 * Clears only the current token; the SDK's logOut also clears the current Profile.
	 */
	public void logOut() {
		Log.i(StandInFacebook.TAG, "logOut");
		AccessToken.setCurrentAccessToken(null);
	}

	/**
	 * Accepts any permission name, unlike the SDK, which throws FacebookException when a publish
	 * permission is passed.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		if (!FacebookSdk.isInitialized()) {
			throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
		}
		Log.i(StandInFacebook.TAG, "logInWithReadPermissions " + permissions + " audience " + defaultAudience
				+ " behavior " + loginBehavior);
		String[] user = StandInFacebook.user();
		if (user == null) {
			ActivityResults.post(activity, StandInFacebook.LOGIN_REQUEST_CODE,
					Activity.RESULT_CANCELED, null);
			return;
		}
		ArrayList<String> granted = new ArrayList<String>();
		if (permissions != null) {
			granted.addAll(permissions);
		}
		if (!granted.contains("public_profile")) {
			granted.add("public_profile");
		}
		StandInFacebook.issue(user[2], user[0], user[1]);
		Intent data = new Intent();
		data.putExtra(StandInFacebook.EXTRA_USER_ID, user[0]);
		data.putExtra(StandInFacebook.EXTRA_TOKEN, user[2]);
		data.putStringArrayListExtra(StandInFacebook.EXTRA_PERMISSIONS, granted);
		ActivityResults.post(activity, StandInFacebook.LOGIN_REQUEST_CODE,
				Activity.RESULT_OK, data);
	}

	private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
		if (resultCode == Activity.RESULT_CANCELED) {
			Log.i(StandInFacebook.TAG, "login cancelled");
			if (callback != null) {
				callback.onCancel();
			}
			return true;
		}
		String userId = data == null ? null : data.getStringExtra(StandInFacebook.EXTRA_USER_ID);
		String token = data == null ? null : data.getStringExtra(StandInFacebook.EXTRA_TOKEN);
		if (resultCode != Activity.RESULT_OK || userId == null || token == null) {
			Log.i(StandInFacebook.TAG, "login failed, result " + resultCode);
			if (callback != null) {
				callback.onError(new FacebookException("Unexpected login result " + resultCode));
			}
			return true;
		}
		AccessToken accessToken = new AccessToken(token, userId,
				data.getStringArrayListExtra(StandInFacebook.EXTRA_PERMISSIONS));
		AccessToken.setCurrentAccessToken(accessToken);
		Log.i(StandInFacebook.TAG, "login success " + accessToken);
		if (callback != null) {
			callback.onSuccess(new LoginResult(accessToken));
		}
		return true;
	}
}
