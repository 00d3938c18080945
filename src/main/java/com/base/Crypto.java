package com.base;

import android.content.Context;

import com.lk.sdk.gcm.GoogleUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Wraps a value (password hash, account name, device id) for the account server, keyed with the
 * app key (manifest meta-data TALDATEC_APPKEY) and a timestamp.
 * <p>
 * Output: the UTF-8 bytes of timestamp + ":" as they are, followed by the UTF-8 bytes of value,
 * each XORed with the MD5 digest of UTF-8(appKey + timestamp) (the 16 digest bytes repeated; the
 * first value byte takes digest byte 0). Callers Base64-encode the result. The server unwraps it
 * with the same app key: split at the first ':', recompute the digest from the timestamp, XOR.
 */
public class Crypto {

	public static final String APPKEY_META_DATA = "TALDATEC_APPKEY";

	/**
	 * @param value     the text to wrap; null counts as ""
	 * @param timestamp the time the caller sends (milliseconds as text)
	 */
	public static byte[] generateKey(Context ctx, String value, String timestamp) {
		String appKey = GoogleUtil.getMeteDataByKey(ctx, APPKEY_META_DATA);
		byte[] head = (timestamp + ":").getBytes(StandardCharsets.UTF_8);
		byte[] body = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
		// MD5 gives 16 bytes, so value byte 16 reuses digest byte 0. Example: timestamp "1000"
		// gives head "1000:" (5 bytes), and value "abc" then makes out 8 bytes long.
		byte[] digest = md5((appKey + timestamp).getBytes(StandardCharsets.UTF_8));

		byte[] out = new byte[head.length + body.length];
		// The head stays unmasked so the server can read the timestamp before it rebuilds the
		// digest.
		System.arraycopy(head, 0, out, 0, head.length);
		for (int i = 0; i < body.length; i++) {
			// Only the value bytes are XORed; byte i uses digest byte i % 16.
			out[head.length + i] = (byte) (body[i] ^ digest[i % digest.length]);
		}
		return out;
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new IllegalStateException(e);
		}
	}
}
