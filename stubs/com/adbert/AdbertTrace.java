/* Stand-in for the Adbert SDK's AdbertTrace: logs the install trace it receives, sends and keeps nothing. */
package com.adbert;

import android.app.Activity;
import android.util.Log;

public class AdbertTrace {

	private AdbertTrace() {
	}

	public static void send(Activity activity, String gameId, String applyId) {
		Log.i("StandIn.Adbert", "send game " + gameId + " apply " + applyId + " " + activity.getClass().getName());
	}
}
