/* Stand-in for the Google AdWords conversion tracking SDK's AdWordsConversionReporter: logs the conversion, sends and keeps nothing. */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

	private AdWordsConversionReporter() {
	}

	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable) {
		Log.i("StandIn.AdWords", "reportWithConversionId " + conversionId + " label " + label + " value " + value
				+ " repeatable " + isRepeatable);
	}
}
