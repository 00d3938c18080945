/* Stand-in for the AppsFlyer SDK's AppsFlyerLib (old static API): logs what it receives, sends and keeps nothing. */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

	private static final String TAG = "StandIn.AppsFlyer";

	private AppsFlyerLib() {
	}

	public static void setAppsFlyerKey(String key) {
		Log.i(TAG, "setAppsFlyerKey " + key);
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "sendTracking " + context.getPackageName());
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i(TAG, "sendTrackingWithEvent " + eventName + " = " + eventValue);
	}

	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
	}

	public static void onActivityResume(Activity activity) {
		Log.i(TAG, "onActivityResume " + activity.getClass().getName());
	}

	public static void onActivityPause(Activity activity) {
		Log.i(TAG, "onActivityPause " + activity.getClass().getName());
	}
}
