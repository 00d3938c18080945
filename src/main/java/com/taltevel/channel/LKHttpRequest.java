package com.taltevel.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.lk.sdk.utils.CommonUtils;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taltevel.helper.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP calls of the channel layer to the game's servers.
 */
public class LKHttpRequest {

	/**
	 * Posts the GCM registration id of this device together with the game's user info to the URL
	 * under key "gcmUrl" of assets/property.cfg, as form fields userInfo and registrationId. Runs
	 * on its own thread; the outcome is only logged.
	 */
	public static void googleGcmByPost(Activity activity, final String userInfo,
			final String registrationId) {
		// Read before the thread starts, so a missing key returns at once and no thread is
		// started.
		final String url = TaldaTecUtils.getPropertiesURL(activity.getApplicationContext(), "gcmUrl");
		if (TextUtils.isEmpty(url)) {
			Logger.w("googleGcmByPost: no gcmUrl in property.cfg, token not sent");
			return;
		}
		// Android refuses network I/O on the main thread, so the post runs on its own thread.
		// Nothing is reported back to the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// null values are sent as "" so the form always carries both fields.
					params.put("userInfo", userInfo == null ? "" : userInfo);
					params.put("registrationId", registrationId == null ? "" : registrationId);
					Logger.i("googleGcmByPost: server answered " + CommonUtils.postByHttp(url, params, "UTF-8"));
				} catch (Exception e) {
					Logger.e("googleGcmByPost failed: " + e);
				}
			}
		}, "LKHttpRequest-gcm").start();
	}
}
