/*
 * Static helpers for app storage and package data. The cloud-messaging registration id is kept in
 * the private "GcmPreferences" file together with the app's versionCode. Manifest meta-data values
 * and drawable ids are looked up by name. Failed lookups fall back to "" or 0.
 */
package com.lk.sdk.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GoogleUtil {

	/**
	 * This log tag is also used by GcmBroadcastReceiver.
	 */
	public static final String TAG = "GOOGLE_GCM";

	public static void storeRegisterId(Activity activity, String gcmDeviceId) {
		try {
			final SharedPreferences prefs = activity.getSharedPreferences(
					"GcmPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("registration_id", gcmDeviceId);
			// The versionCode is stored beside the id, but getRegisterId reads back only the id.
			int appVersion = getAppVersion(activity);
			editor.putInt("appVersion", appVersion);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getRegisterId(Activity activity) {
		// The value starts as "", so an absent key and a failing read both mean "not registered"
		// to callers.
		String registrationId = "";
		try {
			final SharedPreferences prefs = activity.getSharedPreferences(
					"GcmPreferences", Context.MODE_PRIVATE);
			registrationId = prefs.getString("registration_id", "");
		} catch (Exception e) {
		}

		return registrationId;
	}

	private static int getAppVersion(Activity activity) {
		// Stays 0 when the package cannot be found.
		int version = 0;
		try {
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}

	public static String getMeteDataByKey(Context context, String strKey) {
		try {
			ApplicationInfo appInfo = context.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if (appInfo.metaData != null) {
				Object objValue = appInfo.metaData.get(strKey);
				if (objValue != null) {
					String strValue = objValue.toString();
					// A value that starts with "<a>" loses those three characters, so "<a>12345"
					// yields "12345". Other values come back as the stored object's toString(), so
					// numeric meta-data is returned as its decimal text.
					if (strValue.startsWith("<a>")) {
						return strValue.substring(3);
					}
					return strValue;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached when there is no meta-data, when the key is missing, or when the package lookup
		// fails.
		return "";
	}

	public static int getImageId(Context context, String ImageName) {
		int drawableResourceId = 0;
		try {
			// getIdentifier yields 0 when no drawable of that name exists in this package.
			drawableResourceId = context.getResources().getIdentifier(
					ImageName, "drawable", context.getPackageName());
		} catch (Exception e) {

		}
		return drawableResourceId;
	}

}
