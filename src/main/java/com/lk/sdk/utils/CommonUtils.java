/*
 * Static helpers for the SDK. They read keys from the bundled lk_config.cfg asset, post form data
 * over HTTP and judge the server's JSON replies for the prepay and consume steps. They also show a
 * one-button dialog and keep account data and a device id in the private "lk_sdk_account"
 * preferences. Network state, the device's IPv4 address, meta-data lookup through GoogleUtil and
 * the current time complete the set. The only state the helpers share, apart from those
 * preferences, is the last dialog shown by showMessage.
 */
package com.lk.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import com.lk.sdk.gcm.GoogleUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
	
	/**
	 * Connection timeout for postByHttp in milliseconds, that is 10 seconds.
	 */
	public static final int CONNECTIONTIMEOUT = 10000;
	private static String TAG = "LK_Platform";	
	
	/**
	 * Loads the whole asset file on every call and closes the stream even if load throws. Returns
	 * null when the file is missing, cannot be read or lacks the key.
	 */
	public static String getProperties(Context c, String key){
		
		String value = null;
		try {
			Properties properties = new Properties();
			InputStream in = c.getAssets().open("lk_config.cfg");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		    value = properties.getProperty(key);
		} catch (Exception e) {			
			e.printStackTrace();
		}		
		return value;
	}
	
	
	/**
	 * Sends param as a form-urlencoded POST body in the given encoding. Returns the trimmed body
	 * only for HTTP 200 and null for any other status, while network errors propagate to the
	 * caller. Each call makes a new client and shuts it down in finally.
	 */
	public static String postByHttp(String urlpath, Map<String, String> param, String encoding) throws Exception {
		
		HttpParams httpParams = new BasicHttpParams();
	   	HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTIONTIMEOUT);
	   	HttpClient httpClient = new DefaultHttpClient(httpParams);
	   	HttpPost httpPost = new HttpPost(urlpath);
	     
	    List<NameValuePair> params = new ArrayList<NameValuePair>();

	    Set<String> keys = param.keySet();
	    BasicNameValuePair pair;
	    for(String key : keys){
	    	pair = new BasicNameValuePair(key, param.get(key));
	       	params.add(pair);
	    }
	    httpPost.setEntity(new UrlEncodedFormEntity(params,encoding));
	    String result = null;
	    try {
	    	HttpResponse httpResponse = httpClient.execute(httpPost);
	    	if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
	    		String strResult = EntityUtils.toString(httpResponse.getEntity());
	    		result = strResult.trim();
	    		Log.d(TAG, "prepay result = " + result);
	    	} 
	    } finally {
	    	httpClient.getConnectionManager().shutdown();
	    }
	    
	    return result;
	}
	
	/**
	 * Returns the "message" value only when the reply parses with "code" 1 and the message is
	 * exactly 32 characters long, and null otherwise. For example, {"code":1,"message":"abc"}
	 * gives null because its length is 3. Input that fails to parse leaves resultcode at -1 and
	 * also yields null.
	 */
	public static String isPrePayInvalid(String prepayresult) {
		Log.d(TAG, "isPrePayInvalid prepayresult = " + prepayresult);
		String developerpayload = null;
		if(TextUtils.isEmpty(prepayresult)){
			return developerpayload;
		}
		
		int resultcode = -1;
		developerpayload = "";
		try {
			JSONObject jobj = new JSONObject(prepayresult);
			resultcode = jobj.optInt("code");
			developerpayload = jobj.optString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if ( resultcode != 1 ) {
			return null;
		} 
		if ( developerpayload == null || developerpayload.length() != 32 ) {
			return null;
		}
		return developerpayload;
	}
	
	/**
	 * Returns true for code 1 and the eight listed negative codes, and false for anything else,
	 * including empty input and unparseable JSON, where resultKey stays 0. "code" is read as a
	 * string and parsed, so a non-numeric value throws NumberFormatException, which this method
	 * does not catch.
	 */
	public static boolean isConsumePayInvalid(String result) {
		boolean orderConsumed = false;
		if(TextUtils.isEmpty(result)){
			return orderConsumed;
		}
		
		int resultKey = 0;
		try {
			JSONObject job = new JSONObject(result);
			resultKey = Integer.parseInt(job.optString("code"));
			Log.d(TAG, "resultKey =  " + resultKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		switch ( resultKey ) {
			case 1:
			case -1001:
			case -1002:
			case -1003:
			case -1004:
			case -1005:
			case -1006:
			case -1252:
			case -1472:
				orderConsumed = true;
				break;
			default:
				break;
		}
		
		return orderConsumed;
	}
	
	/**
	 * The last dialog created by showMessage. The default OK handler dismisses whichever dialog
	 * this field holds at the moment of the click.
	 */
	private static AlertDialog dialog = null;
	/**
	 * Returns null for a null activity. Otherwise it returns the dialog just shown, or the field's
	 * previous value if building fails. The dialog cannot be cancelled, so only its OK button
	 * closes it.
	 */
	public static AlertDialog showMessage( final Activity activity, String title, String message, DialogInterface.OnClickListener buttonActionListener) {
		if(activity == null) {
			return null;
		}
		
		try {
		    AlertDialog.Builder builder= new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(false);
			if(buttonActionListener == null){
				builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialog.dismiss();
					}
				});			   			
			} else {
				builder.setNeutralButton(android.R.string.ok, buttonActionListener);
			}			
			dialog = builder.create();			
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return dialog;
	}
		
	/** Shared preferences file of the LK account SDK (saved passportName / password, device id). */
	private static final String PREF_NAME = "lk_sdk_account";
	private static final String PREF_DEVICE_ID = "device_id";

	/**
	 * Writes every entry of param into the account preferences that getPref reads.
	 */
	public static void write2Pref(Context context, Map<String, String> param) {
		// Values are stored as strings and committed synchronously. Existing keys are overwritten
		// and other keys are kept.
		SharedPreferences.Editor editor = getPref(context).edit();
		for (Map.Entry<String, String> entry : param.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	public static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Manifest meta-data value as a string; "" when the key is absent.
	 */
	public static String getMeteDataByKey(Context context, String key) {
		return GoogleUtil.getMeteDataByKey(context, key);
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetAvail(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True for null, blank text and the text "null" (what optString gives for a JSON null).
	 */
	public static boolean isEmpty(String str) {
		// For example, " Null " trims to "Null" and so counts as empty.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * Device id: Settings.Secure.ANDROID_ID, or, when the system has none, a UUID made once and
	 * kept in the account preferences.
	 */
	public static synchronized String id(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId)) {
			return androidId;
		}
		// Because the method is synchronized, concurrent first calls share one stored UUID instead
		// of each writing its own.
		SharedPreferences pref = getPref(context);
		String stored = pref.getString(PREF_DEVICE_ID, "");
		if (TextUtils.isEmpty(stored)) {
			stored = UUID.randomUUID().toString();
			pref.edit().putString(PREF_DEVICE_ID, stored).commit();
		}
		return stored;
	}

	/**
	 * First IPv4 address of a non-loopback interface that is up; "" when there is none.
	 */
	public static String getPhoneIp(Context context) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// Interfaces are checked in the order NetworkInterface reports them, so with several
			// interfaces up, the first one that qualifies wins.
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 addresses are skipped, and this address-level loopback check adds to
					// the interface-level one.
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "getPhoneIp: " + e);
		}
		return "";
	}

	/**
	 * Current time in milliseconds (the timestamp of the account server's keys).
	 */
	public static long getNowTime() {
		return System.currentTimeMillis();
	}
}
