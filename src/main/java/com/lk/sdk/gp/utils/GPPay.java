package com.lk.sdk.gp.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.lk.sdk.gp.listener.GPPayListener;
import com.lk.sdk.utils.CommonUtils;
import com.taldatec.sdk.googleplay.pay.PurchaseFlow;
import com.taldatec.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Google Play payment of the LK account SDK (LKAuthClient.pay): a prepay order on the pay server
 * (lk_config.cfg PREPAY_URL) gives the 32-character developer payload, Google Play sells the
 * product with it, the purchase is reported to the server (CONSUME_URL) and consumed when the
 * server says so; the listener hears onPayFinish or onPayFailed. LKAuthClient.init connects it and
 * LKAuthClient.onActivityResult hands it the purchase result.
 */
public class GPPay {

	private static final String TAG = "LK_GPPay";
	/** Request code of the purchases; their result must be handed to onActivityResult. */
	public static final int PURCHASE_REQUEST = 10002;

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static GPPay mInstance = null;

	/**
	 * Request code 10002 differs from GooglePayMain's 10001, so each flow takes only its own
	 * results.
	 */
	private final PurchaseFlow mFlow = new PurchaseFlow(PURCHASE_REQUEST);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private GPPayListener mListener;

	public static synchronized GPPay getInstance() {
		if (mInstance == null) {
			mInstance = new GPPay();
		}
		return mInstance;
	}

	/** Connects to Google Play billing for purchases started from activity. */
	public void init(Activity activity) {
		if (!mFlow.connect(activity)) {
			Log.w(TAG, "Google Play billing is not available");
		}
	}

	public void pay(final String productID, final String productName, final String orderID, final String customInfo,
			final String amount, final String extInfo, GPPayListener listener) {
		// Null until init has connected the flow.
		final Activity activity = mFlow.getActivity();
		if (mListener != null) {
			// A payment still open is given up: its purchase result no longer matches.
			finish(false);
		}
		if (activity == null) {
			Log.w(TAG, "LKAuthClient.init must be called first");
			if (listener != null) {
				listener.onPayFailed();
			}
			return;
		}
		// Stored only after any earlier listener was failed, so that listener is not handed this
		// payment.
		mListener = listener;
		// prepay does network I/O off the main thread; the result is posted back so buy and finish
		// run on the main thread.
		new Thread(new Runnable() {
			public void run() {
				final String payload = prepay(activity, productID, productName, orderID, customInfo, amount, extInfo);
				mHandler.post(new Runnable() {
					public void run() {
						// Null covers a refused order, an unreachable server and a non-200 reply.
						if (payload == null) {
							finish(false);
						} else {
							buy(activity, productID, orderID, payload);
						}
					}
				});
			}
		}).start();
	}

	/** Hands on a purchase result; results of other requests are left alone. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mFlow.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the pay server for an order: data = Base64(JSON {appId, productId, productName, orderId,
	 * customInfo, amount, extInfo, sign}), sign = MD5(appId + orderId + productId + amount + app key).
	 * Returns the payload, or null when the server refused or could not be reached.
	 */
	private String prepay(Activity activity, String productID, String productName, String orderID,
			String customInfo, String amount, String extInfo) {
		try {
			String appId = CommonUtils.getMeteDataByKey(activity, "LK_AppID");
			String appKey = CommonUtils.getMeteDataByKey(activity, "TALDATEC_APPKEY");
			JSONObject json = new JSONObject();
			json.put("appId", appId);
			json.put("productId", productID);
			json.put("productName", productName);
			json.put("orderId", orderID);
			json.put("customInfo", customInfo);
			json.put("amount", amount);
			json.put("extInfo", extInfo);
			// The server must join in this order: appId "7", orderId "A1", productId "p", amount
			// "10", key "k" sign MD5("7A1p10k").
			json.put("sign", MD5.getMD5(appId + orderID + productID + amount + appKey));
			String result = CommonUtils.postByHttp(CommonUtils.getProperties(activity, "PREPAY_URL"), form(json), "UTF-8");
			// The payload is accepted only with code 1 and a 32-character message.
			return CommonUtils.isPrePayInvalid(result);
		} catch (Exception e) {
			Log.w(TAG, "prepay failed", e);
			return null;
		}
	}

	/**
	 * PurchaseFlow fails a purchase whose developer payload differs from payload.
	 */
	private void buy(final Activity activity, String productID, final String orderID, final String payload) {
		mFlow.buy(productID, payload, new PurchaseFlow.Listener() {

			public void onPurchased(final PurchaseFlow.Purchase purchase) {
				// Reporting and consume block, so they run off the main thread.
				new Thread(new Runnable() {
					public void run() {
						final boolean finished = reportConsume(activity, orderID, payload, purchase);
						mHandler.post(new Runnable() {
							public void run() {
								finish(finished);
							}
						});
					}
				}).start();
			}

			public void onCanceled() {
				finish(false);
			}

			public void onFailed(int responseCode) {
				finish(false);
			}
		});
	}

	/**
	 * Reports the purchase: data = Base64(JSON {appId, orderId, payload, productId, purchaseData,
	 * signature, sign}), sign = MD5(appId + orderId + payload + Google order id + app key). The
	 * purchase is consumed when the server's answer says the order is settled; true when the answer
	 * is code 1 (paid and delivered).
	 */
	private boolean reportConsume(Activity activity, String orderID, String payload, PurchaseFlow.Purchase purchase) {
		try {
			String appId = CommonUtils.getMeteDataByKey(activity, "LK_AppID");
			String appKey = CommonUtils.getMeteDataByKey(activity, "TALDATEC_APPKEY");
			JSONObject json = new JSONObject();
			json.put("appId", appId);
			json.put("orderId", orderID);
			json.put("payload", payload);
			json.put("productId", purchase.productId);
			json.put("purchaseData", purchase.purchaseData);
			json.put("signature", purchase.signature);
			json.put("sign", MD5.getMD5(appId + orderID + payload + purchase.orderId + appKey));
			String result = CommonUtils.postByHttp(CommonUtils.getProperties(activity, "CONSUME_URL"), form(json), "UTF-8");
			// A code outside the settled list leaves the purchase unconsumed and reports failure.
			if (!CommonUtils.isConsumePayInvalid(result)) {
				return false;
			}
			// A failed consume does not change what is reported to the listener.
			if (!mFlow.consume(purchase)) {
				Log.w(TAG, "purchase " + purchase.orderId + " settled but not consumed");
			}
			// Settled negative codes consume the purchase but report failure; only code 1 reports
			// success.
			return new JSONObject(result).optInt("code") == 1;
		} catch (Exception e) {
			Log.w(TAG, "consume report failed", e);
			return false;
		}
	}

	private static Map<String, String> form(JSONObject json) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// NO_WRAP keeps the Base64 on one line inside the form field.
		params.put("data", Base64.encodeToString(json.toString().getBytes("utf-8"), Base64.NO_WRAP));
		return params;
	}

	private void finish(boolean finished) {
		// Clearing before calling makes a second finish a no-op, so each listener hears once.
		GPPayListener listener = mListener;
		mListener = null;
		Log.i(TAG, "pay " + (finished ? "finished" : "failed"));
		if (listener != null) {
			if (finished) {
				listener.onPayFinish();
			} else {
				listener.onPayFailed();
			}
		}
	}
}
