/*
 * Runs a Google+ sign-in through a GoogleApiClient and returns the account name and an OAuth token
 * to a GPSignListener. init builds the client for an activity, and signIn stores the listener and
 * connects. A failed connection that has a resolution starts the resolution UI, whose result
 * returns through onActivityResult and leads to a reconnect. A failure without a resolution shows
 * a dialog and reports failure. In onConnected, if isClearGoogleAccount is set, the client clears
 * the default account and reconnects; otherwise it fetches the account and token off the main
 * thread and disconnects before calling the listener.
 */
package com.lk.sdk.gp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.lk.sdk.gp.listener.GPSignListener;
import com.lk.sdk.utils.CommonUtils;

public class GPSignIn implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * A static flag set by GPClient.onClearDefaultAccount and consumed in onConnected to drop the
	 * remembered account before signing in. It is reset on the first sign-in after install and
	 * after each success.
	 */
	public static boolean isClearGoogleAccount = false;
	private static GPSignIn _instance = new GPSignIn();
	private Activity context;
	private GPSignListener listener;
	
	private ConnectionResult mConnectionResult;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * These request codes identify this class's results in onActivityResult, and both are handled
	 * the same way.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
	/**
	 * True while a resolution activity is open. onConnectionFailed ignores further failures until
	 * onActivityResult clears this flag, so two resolutions never stack.
	 */
	private boolean mIntentInProgress;
	
	private int gplusErrorCode;
	/**
	 * OAuth scope for GoogleAuthUtil.getToken: "oauth2:" followed by the space-joined scopes, here
	 * only the Plus login scope.
	 */
	private String scope = "oauth2:"
			+ TextUtils.join(" ",
					new String[] { Scopes.PLUS_LOGIN });
	
	private GPSignIn() {
		
	}
	
	/**
	 * Must run before signIn, which reads context and mGoogleApiClient.
	 */
	public void init(Activity activity){
		
		context = activity;
		mGoogleApiClient = buildGoogleApiClient(activity, false);
		
	}
	
	public void signIn(GPSignListener listener){
		
		this.listener = listener;
		GPLog.d("start signin");
		SharedPreferences sp = context.getSharedPreferences("gp_login_cfg", Context.MODE_PRIVATE);
		GPLog.d("start signin" + sp.getString("google_first_login", "0"));
		// The "gp_login_cfg" marker makes the first sign-in after install ignore a pending clear
		// request. From then on the key holds "1" and the flag is honored.
		if(sp.getString("google_first_login", "0").equals("0")){
			isClearGoogleAccount = false;//第一次登陆
			
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("google_first_login", "1");
			editor.commit();
		}
		// The result arrives asynchronously in onConnected or onConnectionFailed.
		mGoogleApiClient.connect();
		
	}
	
	private GoogleApiClient buildGoogleApiClient(Activity activity, boolean includeProfile) {
		
		// This object is registered for both connection callbacks, so every client event comes
		// back into the singleton.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this);

		builder.addApi(Plus.API, Plus.PlusOptions.builder().build()).addScope(
				Plus.SCOPE_PLUS_LOGIN);

		return builder.build();
		
	}
	
	
	public static GPSignIn getInstance(){
		if(null == _instance){
			_instance = new GPSignIn();
		}
		return _instance;
	}
	
	
	
	/**
	 * Clears the default account when connected, then disconnects, so the next sign-in does not
	 * start from a remembered account.
	 */
	public void onStop() {
		
		GPLog.d("onStop()");
		if (mGoogleApiClient != null) {
			GPLog.d("mGoogleApiClient = " + mGoogleApiClient);
			GPLog.d("mGoogleApiClient.isConnected() = " + mGoogleApiClient.isConnected());
			if (mGoogleApiClient.isConnected()) {
				GPLog.d("mGoogleApiClient.isConnected()");
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			}
			mGoogleApiClient.disconnect();
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		GPLog.d(String.format("onActivityResult - requestCode:%d resultCode:%d",
				requestCode, resultCode));
		if (requestCode == REQUEST_CODE_SIGN_IN
				|| requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
			// The resolution is over whatever its outcome, so new connection failures are handled
			// again.
			mIntentInProgress = false;
			GPLog.d("resultCode = " + resultCode);
			// Only after Activity.RESULT_OK is a reconnect tried, and any other result reports
			// failure.
			if (resultCode == Activity.RESULT_OK) {
				if (!mGoogleApiClient.isConnected()) {
					GPLog.d("Previous resolution completed successfully, try connecting again");
					// The reconnect is skipped when the client is already connected.
					mGoogleApiClient.reconnect();
				}  
			} else {
				listener.onSignFailed();
			}
		}
		
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		GPLog.d(String.format(
				"GoogleApiClient onConnectionFailed, error code: %d, with resolution: %b",
				connectionResult.getErrorCode(),
				connectionResult.hasResolution()));
		// The error code is kept for resolveSignInError, which switches on it when the failure has
		// no resolution.
		gplusErrorCode = connectionResult.getErrorCode();
		if (!mIntentInProgress) {
			GPLog.d("Caching the failure result");
			mConnectionResult = connectionResult;
			resolveSignInError();
		} else {
			GPLog.d("Intent already in progress, ignore the new failure");
			// If the intent is in process, ignore this failure and wait for the
			// new failure to resolve the whole process
		}
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		
		GPLog.d("begin clearDefaultAccount onConnected");
		try {
			// Clearing needs a connected client, so the flag is handled here. The code clears the
			// account, resets the flag and reconnects, and the next onConnected goes on to fetch
			// the token.
			if (isClearGoogleAccount) {
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				isClearGoogleAccount = false;
				mGoogleApiClient.reconnect();
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			isClearGoogleAccount = false;
			mGoogleApiClient.reconnect();
			return;
		}

		// getToken blocks and must not run on the main thread, so the account name and token are
		// fetched in doInBackground. The values reach onPostExecute through the task's fields.
		AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {		
			private String accountName = "";
			private String token = "";

			@Override
			protected Boolean doInBackground(String... params) {

				GPLog.d("onConnected doInBackground mGoogleApiClient.isConnected() = " + mGoogleApiClient.isConnected());
				GPLog.d("onConnected doInBackground isClearGoogleAccount = " + isClearGoogleAccount);

				try {
					accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
					token = GoogleAuthUtil.getToken(context, accountName, scope);
					GPLog.d("accountName = " + accountName);
					GPLog.d("token received, empty = " + TextUtils.isEmpty(token));
					
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Object result) {

				// Both paths disconnect before calling the listener, so each sign-in ends with the
				// client closed and the next signIn connects again from the start.
				if((Boolean) result) {
					mGoogleApiClient.disconnect();
					isClearGoogleAccount = false;
					GPLog.d("loginsuccess onPostExecute");
					listener.onSignSuccess(accountName, token);
				} else {
					GPLog.d("loginfail onPostExecute");
					mGoogleApiClient.disconnect();
					listener.onSignFailed();
				}

			}
			
			@Override
			protected void onCancelled() {			
				super.onCancelled();
				mGoogleApiClient.disconnect();
				listener.onSignFailed();
			}
				
		};
		task.execute("");
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
		GPLog.d("GoogleApiClient onConnectionSuspended code = " + cause);
		// A suspended connection is re-established at once, which leads to onConnected or
		// onConnectionFailed again.
		mGoogleApiClient.connect();
		
	}

	/**
	 * Called only from onConnectionFailed, after mConnectionResult has been cached.
	 */
	private void resolveSignInError() {
		if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				GPLog.d("Start the resolution intent, flipping the intent-in-progress bit.");
				// The outcome arrives in the host activity's onActivityResult with
				// REQUEST_CODE_SIGN_IN and has to be passed on through GPClient.onActivityResult.
				mConnectionResult.startResolutionForResult(context, REQUEST_CODE_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// If the intent cannot be sent, the flag is reset and connect is tried again,
				// which may produce a new failure to resolve.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
				GPLog.d("Error sending the resolution Intent, connect() again.");
			}
		} else {
			// Without a resolution, the four listed Play services states get a dialog naming the
			// problem, and other codes show nothing. Every path then disconnects and reports
			// failure.
			switch (gplusErrorCode) {
			case ConnectionResult.SERVICE_MISSING:
				CommonUtils.showMessage(context, "Error",
						"GooglePlay service missing", null);
				 
				break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				CommonUtils
						.showMessage(
								context,
								"Error",
								"The installed version of Google Play services is out of date.",
								null);
				 
				break;
			case ConnectionResult.SERVICE_DISABLED:
				CommonUtils
						.showMessage(
								context,
								"Error",
								"The installed version of Google Play services has been disabled on this device.",
								null);
				break;
			case ConnectionResult.SERVICE_INVALID:
				CommonUtils
						.showMessage(
								context,
								"Error",
								"The version of the Google Play services installed on this device is not authentic.",
								null);
				break;
			default:
				break;
			}
			mGoogleApiClient.disconnect();
			
			listener.onSignFailed();
		}
		
	}
}
