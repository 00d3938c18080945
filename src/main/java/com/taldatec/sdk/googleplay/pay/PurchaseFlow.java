package com.taldatec.sdk.googleplay.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google Play purchase steps that GooglePayMain and GPPay share: connect to billing, buy a
 * product with a developer payload, read the purchase from the activity result, consume it.
 * Each user keeps its own flow with its own request code.
 */
public class PurchaseFlow {

	private static final String TAG = "lk_google_purchase";

	/** How a purchase ended. Called on the main thread. */
	public interface Listener {
		/** Paid: the purchase matches the product and payload asked for. */
		void onPurchased(Purchase purchase);

		/** The user cancelled. */
		void onCanceled();

		/** Anything else; responseCode is billing's code, or -1 when the result made no sense. */
		void onFailed(int responseCode);
	}

	/** A paid purchase as Google Play reports it. */
	public static class Purchase {
		public final String orderId;
		public final String productId;
		public final String developerPayload;
		public final String purchaseToken;
		public final int purchaseState;
		/** INAPP_PURCHASE_DATA as received, for the server's check. */
		public final String purchaseData;
		/** INAPP_DATA_SIGNATURE as received. */
		public final String signature;

		Purchase(String purchaseData, String signature) throws JSONException {
			// Absent text fields read as "".
			JSONObject json = new JSONObject(purchaseData);
			this.orderId = json.optString("orderId");
			this.productId = json.optString("productId");
			this.developerPayload = json.optString("developerPayload");
			this.purchaseToken = json.optString("purchaseToken");
			// An absent state reads as -1, so only an explicit 0 counts as purchased.
			this.purchaseState = json.optInt("purchaseState", -1);
			this.purchaseData = purchaseData;
			this.signature = signature;
		}
	}

	private final int mRequestCode;
	private BillingService mBilling;
	private Activity mActivity;
	private Listener mListener;
	private String mProductId;
	private String mPayload;

	public PurchaseFlow(int requestCode) {
		mRequestCode = requestCode;
	}

	/** Connects to billing for purchases started from activity; true when billing can be used. */
	public boolean connect(Activity activity) {
		// Reconnecting drops the previous billing connection first.
		if (mBilling != null) {
			mBilling.disconnect();
		}
		mActivity = activity;
		mBilling = new BillingService(activity);
		return mBilling.connect();
	}

	public boolean isConnected() {
		return mBilling != null && mBilling.isConnected();
	}

	/** The activity purchases start from (null before connect). */
	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * Buys productId with payload as the developer payload. The end reaches listener once, after
	 * the activity's result is handed to handleActivityResult; when the purchase cannot start,
	 * listener.onFailed is called at once and false is returned.
	 */
	public boolean buy(String productId, String payload, Listener listener) {
		int code = isConnected() ? BillingService.BILLING_RESPONSE_RESULT_OK
				: BillingService.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE;
		if (code == BillingService.BILLING_RESPONSE_RESULT_OK) {
			// Kept so the result can be matched to this request; cleared on failure so a stray
			// result is ignored.
			mListener = listener;
			mProductId = productId;
			mPayload = payload;
			code = mBilling.launchPurchaseFlow(mActivity, productId, mRequestCode, payload);
		}
		if (code != BillingService.BILLING_RESPONSE_RESULT_OK) {
			Log.w(TAG, "purchase of " + productId + " not started: " + code);
			mListener = null;
			// Called synchronously, before buy returns.
			listener.onFailed(code);
			return false;
		}
		return true;
	}

	/** Reads a purchase result; returns false when the result is not this flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// With no purchase open, a result is ignored, so a repeated result cannot reach a listener
		// twice.
		if (requestCode != mRequestCode || mListener == null) {
			return false;
		}
		Listener listener = mListener;
		// Cleared before the call, so each listener hears at most once.
		mListener = null;
		int response = responseCode(data);
		Log.i(TAG, "purchase result " + resultCode + ", response " + response);
		if (resultCode == Activity.RESULT_OK && response == BillingService.BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase = null;
			try {
				// An unreadable or missing purchase JSON leaves purchase null, which fails below
				// with -1.
				purchase = new Purchase(data.getStringExtra(BillingService.INAPP_PURCHASE_DATA),
						data.getStringExtra(BillingService.INAPP_DATA_SIGNATURE));
			} catch (Exception e) {
				Log.w(TAG, "purchase data unreadable", e);
			}
			// A different product or payload from the one bought is failure -1; optString values
			// are never null.
			if (purchase == null || purchase.signature == null || purchase.purchaseState != 0
					|| !purchase.productId.equals(mProductId) || !purchase.developerPayload.equals(mPayload)) {
				listener.onFailed(-1);
			} else {
				listener.onPurchased(purchase);
			}
		} else if (resultCode == Activity.RESULT_CANCELED
				|| response == BillingService.BILLING_RESPONSE_RESULT_USER_CANCELED) {
			listener.onCanceled();
		} else {
			listener.onFailed(response);
		}
		return true;
	}

	/** Consumes a bought purchase (blocking call: not on the main thread). */
	public boolean consume(Purchase purchase) {
		// Blocking call; without a connection it returns service unavailable.
		int code = isConnected() ? mBilling.consume(purchase.purchaseToken)
				: BillingService.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE;
		Log.i(TAG, "consume " + purchase.orderId + ": " + code);
		return code == BillingService.BILLING_RESPONSE_RESULT_OK;
	}

	/** Releases billing; a purchase still open gets no answer. */
	public void dispose() {
		if (mBilling != null) {
			mBilling.disconnect();
			mBilling = null;
		}
		mListener = null;
		mActivity = null;
	}

	/** RESPONSE_CODE of a result; no data counts as cancelled, data without a code as OK. */
	private static int responseCode(Intent data) {
		if (data == null) {
			// Without data the result counts as a user cancel.
			return BillingService.BILLING_RESPONSE_RESULT_USER_CANCELED;
		}
		Bundle extras = data.getExtras();
		Object code = extras == null ? null : extras.get(BillingService.RESPONSE_CODE);
		if (code instanceof Integer) {
			return ((Integer) code).intValue();
		} else if (code instanceof Long) {
			// A Long code is narrowed to int.
			return (int) ((Long) code).longValue();
		}
		// A missing code counts as OK; a purchase still needs resultCode RESULT_OK.
		return BillingService.BILLING_RESPONSE_RESULT_OK;
	}
}
