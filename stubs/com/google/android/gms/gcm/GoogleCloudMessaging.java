/*
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM): register returns a registration id
 * made from the sender ids and the package name ("standin-<sender ids>-<package>"); no network.
 * getMessageType reads the intent's "message_type" extra ("gcm" when absent).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	private static final String MESSAGE_TYPE_MESSAGE = "gcm";
	private static final String TAG = "StandIn.GCM";

	private static GoogleCloudMessaging sInstance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			Context app = context.getApplicationContext();
			sInstance = new GoogleCloudMessaging(app != null ? app : context);
		}
		return sInstance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		StringBuilder joined = new StringBuilder();
		for (String sender : senderIds) {
			if (sender == null || sender.trim().length() == 0) {
				throw new IOException("INVALID_SENDER");
			}
			if (joined.length() > 0) {
				joined.append('_');
			}
			joined.append(sender.trim());
		}
		String registrationId = "standin-" + joined + "-" + context.getPackageName();
		Log.i(TAG, "register " + joined + " -> " + registrationId);
		return registrationId;
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
