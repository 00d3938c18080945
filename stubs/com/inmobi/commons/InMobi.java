/* Stand-in for the InMobi SDK's InMobi: logs the initialization, keeps nothing. */
package com.inmobi.commons;

import android.app.Activity;
import android.util.Log;

public final class InMobi {

	private InMobi() {
	}

	public static void initialize(Activity activity, String appId) {
		Log.i("StandIn.InMobi", "initialize " + appId + " " + activity.getClass().getName());
	}
}
