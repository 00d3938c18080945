/*
 * Stand-in for Google Play services' ConnectionResult: the outcome of a GoogleApiClient connection.
 * SIGN_IN_REQUIRED and RESOLUTION_REQUIRED have a resolution: the account picker, which picks the
 * stand-in account (Plus.setStandInAccount) and answers RESULT_OK with the account name, or answers
 * RESULT_CANCELED when none is set, as an activity result with the caller's request code.
 */
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.internal.StandInSignIn;
import standin.ActivityResults;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int RESOLUTION_REQUIRED = 6;
	public static final int SERVICE_INVALID = 9;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		// Decided by the error code here; in Play services a result has a resolution only when it
		// carries a pending intent.
		return errorCode == SIGN_IN_REQUIRED || errorCode == RESOLUTION_REQUIRED;
	}

	/** Shows the resolution (the account picker); its answer arrives in activity.onActivityResult(requestCode, ...). */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution()) {
			return;
		}
		if (activity == null) {
			throw new IntentSender.SendIntentException("no activity to start the resolution from");
		}
		String account = StandInSignIn.pickAccount();
		Log.i(StandInSignIn.TAG, "resolution " + errorCode + " for request " + requestCode + ": account "
				+ (account == null ? "none (cancelled)" : account));
		if (account == null) {
			ActivityResults.post(activity, requestCode, Activity.RESULT_CANCELED, null);
		} else {
			Intent data = new Intent();
			data.putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
			data.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
			ActivityResults.post(activity, requestCode, Activity.RESULT_OK, data);
		}
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + errorCode + ", hasResolution=" + hasResolution() + "}";
	}
}
