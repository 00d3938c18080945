package com.lk.sdk;

import android.content.Context;

import com.lk.sdk.utils.CommonUtils;

/**
 * Device helpers of the platform SDK's login screens.
 */
public class Utils {

	/**
	 * Device id sent to the account server (same id as CommonUtils.id).
	 */
	public static String id(Context ctx) {
		// An empty ANDROID_ID falls back to a UUID kept in preferences, so the id stays the same
		// across calls.
		return CommonUtils.id(ctx);
	}
}
