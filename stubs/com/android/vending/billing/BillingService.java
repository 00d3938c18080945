/*
 * Stand-in for Google Play in-app billing (the Play Store's billing service, com.android.vending;
 * no package of it is served by Maven Central). It keeps the shape of billing API 3 that the
 * game's purchase flow is written against (com.taldatec.sdk.googleplay.pay.PurchaseFlow): connect,
 * launch a purchase whose result comes back to onActivityResult with RESPONSE_CODE,
 * INAPP_PURCHASE_DATA (JSON: orderId, packageName, productId, purchaseTime, purchaseState,
 * developerPayload, purchaseToken) and INAPP_DATA_SIGNATURE, and consume.
 *
 * A purchase ends with the user cancelling (RESULT_CANCELED, RESPONSE_CODE 1) unless a test has
 * called setStandInPaid(true). The result reaches the activity the way the system would give it
 * (standin.ActivityResults). The signature is Base64(HMAC-SHA256(STAND_IN_SIGNING_KEY, purchase data)); the
 * stand-in pay server checks it with verifySignature, where a real server uses the app's key.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.ActivityResults;

public class BillingService {

	private static final String TAG = "standin_Billing";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/** Key of the stand-in store's purchase signatures. */
	public static final String STAND_IN_SIGNING_KEY = "standin-play-billing-key";

	private static boolean sStandInPaid = false;
	private static int sSerial = 0;
	/** Purchase tokens bought and not yet consumed. */
	private static final Set<String> sOwnedTokens = new HashSet<String>();

	private final Context mContext;
	private boolean mConnected;

	public BillingService(Context context) {
		mContext = context;
	}

	/** Test only: whether the next purchases end paid. Default false; main code never sets it. */
	public static void setStandInPaid(boolean paid) {
		sStandInPaid = paid;
	}

	/** Binds to the store's billing service; true when billing can be used. */
	public boolean connect() {
		// Nothing is bound: the stub is connected whenever it has a context, and the result is
		// known at once, whereas the real service is bound asynchronously.
		mConnected = mContext != null;
		Log.i(TAG, "connect: " + mConnected);
		return mConnected;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * Starts buying productId with developerPayload; the result comes to activity's
	 * onActivityResult with requestCode. Returns BILLING_RESPONSE_RESULT_OK when the purchase
	 * screen was opened, else the response code saying why not (then no result follows).
	 */
	public int launchPurchaseFlow(Activity activity, String productId, int requestCode, String developerPayload) {
		if (!mConnected) {
			return BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE;
		}
		if (activity == null || TextUtils.isEmpty(productId)) {
			return BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
		}
		Intent data = new Intent();
		int resultCode;
		if (sStandInPaid) {
			String orderId;
			synchronized (sOwnedTokens) {
				orderId = "GPA.STANDIN-" + System.currentTimeMillis() + "-" + (++sSerial);
			}
			String token = UUID.randomUUID().toString();
			String purchaseData;
			try {
				JSONObject json = new JSONObject();
				json.put("orderId", orderId);
				json.put("packageName", activity.getPackageName());
				json.put("productId", productId);
				json.put("purchaseTime", System.currentTimeMillis());
				json.put("purchaseState", 0);
				json.put("developerPayload", developerPayload == null ? "" : developerPayload);
				json.put("purchaseToken", token);
				purchaseData = json.toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			synchronized (sOwnedTokens) {
				sOwnedTokens.add(token);
			}
			resultCode = Activity.RESULT_OK;
			data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			data.putExtra(INAPP_PURCHASE_DATA, purchaseData);
			data.putExtra(INAPP_DATA_SIGNATURE, sign(purchaseData));
			Log.i(TAG, "purchase " + productId + " paid: " + purchaseData);
		} else {
			resultCode = Activity.RESULT_CANCELED;
			data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
			Log.i(TAG, "purchase " + productId + " cancelled by the user");
		}
		// No purchase screen is shown, unlike in the Play Store: the result is posted straight
		// back, and only sStandInPaid decides whether it is paid or cancelled.
		ActivityResults.post(activity, requestCode, resultCode, data);
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Consumes a bought purchase so that it can be bought again; returns a response code. */
	public int consume(String purchaseToken) {
		if (!mConnected) {
			return BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE;
		}
		synchronized (sOwnedTokens) {
			// Owned tokens live only in this process's memory, so only purchases made here can be
			// consumed.
			if (purchaseToken == null || !sOwnedTokens.remove(purchaseToken)) {
				return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
			}
		}
		Log.i(TAG, "consumed " + purchaseToken);
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Unbinds from the billing service. */
	public void disconnect() {
		mConnected = false;
	}

	/** True when signature is the store's signature of purchaseData. */
	public static boolean verifySignature(String purchaseData, String signature) {
		if (purchaseData == null || signature == null) {
			return false;
		}
		return MessageDigest.isEqual(sign(purchaseData).getBytes(StandardCharsets.UTF_8),
				signature.getBytes(StandardCharsets.UTF_8));
	}

	private static String sign(String purchaseData) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(STAND_IN_SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			byte[] sig = mac.doFinal(purchaseData.getBytes(StandardCharsets.UTF_8));
			return java.util.Base64.getEncoder().encodeToString(sig);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
