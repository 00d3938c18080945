/* Stand-in for the Chartboost SDK's Chartboost: logs what it receives, shows no ads and keeps nothing. */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost {

	private static final String TAG = "StandIn.Chartboost";

	private Chartboost() {
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i(TAG, "startWithAppId " + appId + " signature " + (appSignature == null || appSignature.length() == 0 ? "(none)" : "(given)")
				+ " " + activity.getClass().getName());
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		Log.i(TAG, "setLoggingLevel " + level);
	}

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate " + activity.getClass().getName());
	}

	public static void onStart(Activity activity) {
		Log.i(TAG, "onStart " + activity.getClass().getName());
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume " + activity.getClass().getName());
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause " + activity.getClass().getName());
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop " + activity.getClass().getName());
	}
}
