package com.taltevel.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.taldatec.sdk.util.TaldaTecUtils;
import com.taltevel.helper.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP calls of the channel layer to the game's servers.
 */
public class LKHttpRequest {

	private static final int TIMEOUT = 10000;

	/**
	 * Posts the GCM registration id of this device together with the game's user info to the URL
	 * under key "gcmUrl" of assets/property.cfg, as form fields userInfo and registrationId. Runs
	 * on its own thread; the outcome is only logged.
	 */
	public static void googleGcmByPost(Activity activity, final String userInfo,
			final String registrationId) {
		final String url = TaldaTecUtils.getPropertiesURL(activity.getApplicationContext(), "gcmUrl");
		if (TextUtils.isEmpty(url)) {
			Logger.w("googleGcmByPost: no gcmUrl in property.cfg, token not sent");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int code = postForm(url, "userInfo=" + URLEncoder.encode(nonNull(userInfo), "UTF-8")
							+ "&registrationId=" + URLEncoder.encode(nonNull(registrationId), "UTF-8"));
					Logger.i("googleGcmByPost: server answered " + code);
				} catch (IOException e) {
					Logger.e("googleGcmByPost failed: " + e);
				}
			}
		}, "LKHttpRequest-gcm").start();
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	private static int postForm(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] bytes = body.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				byte[] buffer = new byte[1024];
				while (in.read(buffer) != -1) {
					// drain the answer so the connection can be reused
				}
				in.close();
			}
			return code;
		} finally {
			conn.disconnect();
		}
	}
}
