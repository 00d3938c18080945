package com.taltevel.helper.utils;

import android.content.Context;

import com.lk.sdk.gcm.GoogleUtil;

import java.util.Random;

/**
 * Small helpers for the channel layer: manifest meta-data and client order ids.
 */
public class Helper {

	private static final Random RANDOM = new Random();

	/**
	 * Manifest meta-data value as a string; "" when the key is absent.
	 */
	public static String getMeteDataByKey(Context context, String key) {
		return GoogleUtil.getMeteDataByKey(context, key);
	}

	/**
	 * A new client order id: the current time in milliseconds followed by six random digits.
	 */
	public static String getOrderId() {
		int suffix;
		synchronized (RANDOM) {
			suffix = RANDOM.nextInt(1000000);
		}
		// The millisecond time is followed by a six-digit suffix, zero-padded by %06d, so a suffix
		// of 42 becomes "000042". Two ids made in the same millisecond match only if their
		// suffixes match.
		return System.currentTimeMillis() + String.format("%06d", suffix);
	}
}
