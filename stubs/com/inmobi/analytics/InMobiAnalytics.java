/* Stand-in for the InMobi SDK's InMobiAnalytics: logs session start and end, keeps nothing. */
package com.inmobi.analytics;

import android.util.Log;

public final class InMobiAnalytics {

	private InMobiAnalytics() {
	}

	public static void startSessionManually() {
		Log.i("StandIn.InMobi", "startSessionManually");
	}

	public static void endSessionManually() {
		Log.i("StandIn.InMobi", "endSessionManually");
	}
}
