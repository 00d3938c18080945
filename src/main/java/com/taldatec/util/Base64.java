package com.taldatec.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding) as the platform's servers and its history
 * database expect it. Option DONT_BREAK_LINES (8), which every caller passes, gives one line;
 * without it the text is broken into lines of 76 characters. No member throws a checked
 * exception: a failure is logged and gives null.
 */
public class Base64 {

	private static final String TAG = "Base64";

	/** Do not break the output into lines. */
	public static final int DONT_BREAK_LINES = 8;

	public static String encodeBytes(byte[] source, int options) {
		// Only bit 8 of options is read. NO_WRAP gives one line; DEFAULT breaks lines at 76
		// characters.
		int flags = (options & DONT_BREAK_LINES) != 0 ? android.util.Base64.NO_WRAP
				: android.util.Base64.DEFAULT;
		return android.util.Base64.encodeToString(source, flags);
	}

	/**
	 * Decodes Base64 text (line breaks allowed); null for null or text that is not Base64.
	 */
	public static byte[] decode(String s) {
		if (s == null) {
			return null;
		}
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "not Base64: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Java-serializes the object and encodes the bytes (one line); null when it cannot be
	 * serialized.
	 */
	public static String encodeObject(Serializable serializableObject) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(serializableObject);
			// close flushes the object stream's buffer into bytes; reading toByteArray before that
			// could miss the tail.
			out.close();
			return encodeBytes(bytes.toByteArray(), DONT_BREAK_LINES);
		} catch (Exception e) {
			Log.e(TAG, "encodeObject failed: " + e);
			return null;
		}
	}

	/**
	 * Reverse of encodeObject; null when the text does not hold a serialized object.
	 */
	public static Object decodeToObject(String encodedObject) {
		byte[] bytes = decode(encodedObject);
		if (bytes == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				// The class named in the bytes must be present in this app; otherwise
				// ClassNotFoundException gives null.
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "decodeToObject failed: " + e);
			return null;
		}
	}
}
