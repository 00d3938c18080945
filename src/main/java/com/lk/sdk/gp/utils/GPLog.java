/*
 * Debug logging under the "LK_Platform" tag, switched on and off by the print flag.
 */
package com.lk.sdk.gp.utils;

import android.util.Log;

public class GPLog {

	private static boolean print = true;
	
	public static void d(String msg) {
		if (print) {
			Log.d("LK_Platform", msg);
		}
	}
}
