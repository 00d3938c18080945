/* Stand-in for the Facebook Android SDK 4.x's AppEventsLogger: logs app activation and deactivation, keeps nothing. */
package com.facebook.appevents;

import android.app.Activity;
import android.util.Log;

public class AppEventsLogger {

	private static final String TAG = "StandIn.FBAppEvents";

	private AppEventsLogger() {
	}

	public static void activateApp(Activity activity) {
		Log.i(TAG, "activateApp " + activity.getClass().getName());
	}

	public static void deactivateApp(Activity activity) {
		Log.i(TAG, "deactivateApp " + activity.getClass().getName());
	}
}
