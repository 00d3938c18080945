/*
 * Stand-in for Taiwan Mobile's SSO utility TWMAuth (TWM SDK, not served by Maven Central). Only the
 * member the code calls: WrapperActivity tells the SSO login view that the orientation changed.
 * The stand-in shows no login view, so it only logs the call.
 */
package com.twm.android.ssoutil;

import android.util.Log;

public class TWMAuth {

	private static final String TAG = "standin_TWMAuth";

	/** Tells the SSO view to lay itself out again after an orientation change. */
	public void NotifyOrientationChanged() {
		Log.i(TAG, "NotifyOrientationChanged");
	}
}
