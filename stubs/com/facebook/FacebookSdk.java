/*
 * Stand-in for the Facebook Android SDK 4.x's FacebookSdk: sdkInitialize remembers the application
 * context; login and share refuse to run before it (as the SDK does).
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

import com.facebook.internal.StandInFacebook;

public final class FacebookSdk {

	private static volatile Context sApplicationContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context must not be null");
		}
		Context app = context.getApplicationContext();
		sApplicationContext = app != null ? app : context;
		Log.i(StandInFacebook.TAG, "sdkInitialize " + sApplicationContext.getPackageName());
	}

	public static boolean isInitialized() {
		return sApplicationContext != null;
	}
}
