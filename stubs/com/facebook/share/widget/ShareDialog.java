/*
 * Stand-in for the Facebook Android SDK 4.x's ShareDialog: no dialog is drawn. show() answers with
 * the outcome a run or a test sets with setStandInOutcome (TRUE = shared, FALSE = share failed,
 * null/unset = the user cancels), as an activity result with request code
 * StandInFacebook.SHARE_REQUEST_CODE (64207) to the activity, whose onActivityResult forwards it to
 * the CallbackManager, which hands it to the registered FacebookCallback. Content that cannot be
 * shared (a link without URL, a photo without bitmap) fails.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.StandInFacebook;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import standin.ActivityResults;

public class ShareDialog {

	private final Activity activity;

	public ShareDialog(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("activity must not be null");
		}
		this.activity = activity;
	}

	/** Chooses how the next shares end: TRUE success, FALSE error, null the user cancels. */
	public static void setStandInOutcome(Boolean outcome) {
		StandInFacebook.setShareOutcome(outcome);
	}

	/** The callback takes the share results that reach the CallbackManager; a later one replaces it. */
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		// Only a null manager is refused here; the SDK refuses any manager not made by
		// CallbackManager.Factory.
		if (callbackManager == null) {
			throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
		}
		callbackManager.registerCallback(StandInFacebook.SHARE_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (callback == null) {
					return true;
				}
				String error = data == null ? null : data.getStringExtra(StandInFacebook.EXTRA_ERROR);
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else if (resultCode != Activity.RESULT_OK || error != null) {
					callback.onError(new FacebookException(error != null ? error : "Unexpected share result " + resultCode));
				} else {
					callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(StandInFacebook.EXTRA_POST_ID)));
				}
				return true;
			}
		});
	}

	public void show(ShareContent content) {
		if (!FacebookSdk.isInitialized()) {
			throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
		}
		Boolean outcome = StandInFacebook.shareOutcome();
		Log.i(StandInFacebook.TAG, "share " + content + " outcome " + outcome);
		String invalid = content == null ? "Must provide non-null content to share" : content.validate();
		if (invalid == null && outcome == null) {
			ActivityResults.post(activity, StandInFacebook.SHARE_REQUEST_CODE,
					Activity.RESULT_CANCELED, null);
			return;
		}
		Intent data = new Intent();
		if (invalid != null) {
			data.putExtra(StandInFacebook.EXTRA_ERROR, invalid);
		} else if (outcome.booleanValue()) {
			AccessToken token = AccessToken.getCurrentAccessToken();
			data.putExtra(StandInFacebook.EXTRA_POST_ID, StandInFacebook.nextPostId(token == null ? null : token.getUserId()));
		} else {
			data.putExtra(StandInFacebook.EXTRA_ERROR, "Sharing failed");
		}
		ActivityResults.post(activity, StandInFacebook.SHARE_REQUEST_CODE,
				Activity.RESULT_OK, data);
	}
}
