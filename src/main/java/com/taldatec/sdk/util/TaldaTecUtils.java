package com.taldatec.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lk.sdk.gcm.GoogleUtil;
import com.lk.sdk.utils.CommonUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Static helpers of the platform SDK: settings from assets/property.cfg, device state, time,
 * e-mail check and the UI locale.
 */
public class TaldaTecUtils {

	private static final String TAG = "lk_sdk";
	private static final String PROPERTY_FILE = "property.cfg";

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** assets/property.cfg, loaded once. */
	private static Properties sProperties;

	/**
	 * The settings of assets/property.cfg, loaded on the first call and kept for the process.
	 * When the file cannot be read the settings are empty (the failure is logged).
	 */
	public static synchronized Properties getProperties(Context context) {
		// synchronized so that two first callers load the file only once. An empty result after a
		// failed read is kept as well, so the file is not read again in this process.
		if (sProperties == null) {
			Properties properties = new Properties();
			try {
				InputStream in = context.getAssets().open(PROPERTY_FILE);
				try {
					// Read as UTF-8 through a Reader, because Properties.load of a bare stream
					// would take the bytes as ISO-8859-1.
					properties.load(new InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "cannot read assets/" + PROPERTY_FILE + ": " + e);
			}
			sProperties = properties;
		}
		return sProperties;
	}

	/**
	 * Value of key in assets/property.cfg; null when absent.
	 */
	public static String getPropertiesURL(Context context, String key) {
		return getProperties(context).getProperty(key);
	}

	/**
	 * Called by LKSdkPlatform.init before any setting is read: loads assets/property.cfg into
	 * the settings kept for the process (getProperties), so every later lookup, from any context,
	 * reads the same copy. Nothing is written to storage because no code reads the file
	 * anywhere but from the assets.
	 */
	public static void loadProperties(Activity activity) {
		Properties properties = getProperties(activity.getApplicationContext());
		// Only the key names are logged, never their values.
		Log.i(TAG, "settings from " + PROPERTY_FILE + ": " + properties.stringPropertyNames());
	}

	/**
	 * True for a plain e-mail address (name@domain.tld); false for null.
	 */
	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** Current time in milliseconds. */
	public static long getNowTime() {
		return CommonUtils.getNowTime();
	}

	/**
	 * Stores the screen size in UserInforApplication: the longer side as width in landscape
	 * (orientation 0), the shorter side as width in portrait (1), whatever the activity shows
	 * at the moment.
	 */
	public static void getDeviceScreen(Activity activity) {
		if (activity == null) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sorting the two sides first gives the same result whichever way the display reports them
		// at the moment.
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		UserInforApplication info = UserInforApplication.getInstance();
		// Only PORTRAIT (1) counts as portrait. UNSPECIFIED (-1) and every other value fall to the
		// landscape branch.
		if (info.getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			info.setmScreenWidth(shortSide);
			info.setmScreenHeight(longSide);
		} else {
			info.setmScreenWidth(longSide);
			info.setmScreenHeight(shortSide);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		return CommonUtils.isNetAvail(context);
	}

	/** IPv4 address of this device; "" when it has none. */
	public static String getPhoneIp(Context context) {
		return CommonUtils.getPhoneIp(context);
	}

	/** Manifest meta-data value as a string; "" when the key is absent. */
	public static String getMeteDataByKey(Context context, String key) {
		return GoogleUtil.getMeteDataByKey(context, key);
	}

	/**
	 * Shows the activity's texts in Traditional Chinese (Taiwan), whatever the system locale is.
	 */
	public static void changeLocale(Activity activity) {
		Resources resources = activity.getResources();
		Configuration config = resources.getConfiguration();
		// An activity that already shows Taiwan gets no updateConfiguration call.
		if (Locale.TAIWAN.equals(config.locale)) {
			return;
		}
		config.setLocale(Locale.TAIWAN);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
