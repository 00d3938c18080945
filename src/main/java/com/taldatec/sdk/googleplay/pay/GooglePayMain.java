package com.taldatec.sdk.googleplay.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.lk.sdk.utils.CommonUtils;
import com.taldatec.pay.util.HintDialog;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Google Play payment (pay_type 1): buys the product with the custom info as developer payload,
 * has the game's pay server (property googlePayVerifyUrl) verify the purchase, consumes it and
 * tells the pay listener success, failure or cancel.
 */
public class GooglePayMain {

	private static final String TAG = "lk_google_pay";
	/** Request code of the purchases; their result must be handed to onActivityResult. */
	public static final int PURCHASE_REQUEST = 10001;

	private static GooglePayMain mInstance = null;

	private final PurchaseFlow mFlow = new PurchaseFlow(PURCHASE_REQUEST);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Activity mActivity;
	/**
	 * postVerify splits this when the purchase comes back, so it holds the latest pay call's info.
	 */
	private String mCustomInfo = "";

	public static synchronized GooglePayMain getInstance() {
		if (mInstance == null) {
			mInstance = new GooglePayMain();
		}
		return mInstance;
	}

	/** Connects to Google Play billing for purchases started from activity. */
	public void initGooglePlay(Activity activity) {
		mActivity = activity;
		if (!mFlow.connect(activity)) {
			Log.w(TAG, "Google Play billing is not available");
		}
	}

	/** Buys productId; customInfo (serverId:platform:passportName) goes with it as the payload. */
	public void pay(String productId, String customInfo) {
		// Null becomes "" so the payload and the later split always have a string.
		mCustomInfo = customInfo == null ? "" : customInfo;
		Log.i(TAG, "pay " + productId + " for " + mCustomInfo);
		mFlow.buy(productId, mCustomInfo, new PurchaseFlow.Listener() {

			public void onPurchased(PurchaseFlow.Purchase purchase) {
				// Runs on the main thread; verify moves the network work off it.
				verify(purchase);
			}

			public void onCanceled() {
				LKPayListener payListener = UserInforApplication.getInstance().getPayListener();
				if (payListener != null) {
					payListener.onCancel("");
				}
			}

			public void onFailed(int responseCode) {
				payFailed(responseCode);
			}
		});
	}

	/** Hands on a purchase result; results of other requests are left alone. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mFlow.handleActivityResult(requestCode, resultCode, data);
	}

	/** Releases billing. */
	public void dispose() {
		mFlow.dispose();
		HintDialog.getInstance().DismissProgressDialog();
		mActivity = null;
	}

	/** Has the pay server check the purchase, then consumes it and reports the end. */
	private void verify(final PurchaseFlow.Purchase purchase) {
		// Captured now, because dispose may set mActivity to null while verifying.
		final Activity activity = mActivity;
		if (activity != null) {
			HintDialog.getInstance().ShowProgressDialog(activity, null);
		}
		new Thread(new Runnable() {
			public void run() {
				final boolean verified = postVerify(activity, purchase);
				// Consumed only after the server accepted it; an unverified purchase stays owned.
				if (verified && !mFlow.consume(purchase)) {
					// The server has credited the order; the purchase stays owned until consumed.
					Log.w(TAG, "purchase " + purchase.orderId + " verified but not consumed");
				}
				mHandler.post(new Runnable() {
					public void run() {
						HintDialog.getInstance().DismissProgressDialog();
						if (verified) {
							LKPayListener payListener = UserInforApplication.getInstance().getPayListener();
							if (payListener != null) {
								payListener.onSuccess("");
							}
						} else {
							// -1 covers a refused verification, a non-200 reply and any exception.
							payFailed(-1);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * POSTs form field data = Base64(JSON {userName, serverId, productId, orderId, customInfo,
	 * purchaseData, signature, sign}), sign = MD5(userName + serverId + orderId + productId + app key);
	 * true when the server answers code "1".
	 */
	private boolean postVerify(Activity activity, PurchaseFlow.Purchase purchase) {
		try {
			// Example: "12:2:player1" gives serverId "12" and userName "player1"; text without ':'
			// becomes serverId whole with userName "".
			String[] info = mCustomInfo.split(":");
			String serverId = info[0];
			String userName = info.length > 2 ? info[2] : "";
			String appKey = TaldaTecUtils.getMeteDataByKey(activity, "TALDATEC_APPKEY");
			JSONObject json = new JSONObject();
			json.put("userName", userName);
			json.put("serverId", serverId);
			json.put("productId", purchase.productId);
			json.put("orderId", purchase.orderId);
			json.put("customInfo", mCustomInfo);
			json.put("purchaseData", purchase.purchaseData);
			json.put("signature", purchase.signature);
			// The server must join these fields in the same order to match the sign.
			json.put("sign", MD5.getMD5(userName + serverId + purchase.orderId + purchase.productId + appKey));
			Map<String, String> params = new HashMap<String, String>();
			params.put("data", Base64.encodeToString(json.toString().getBytes("utf-8"), Base64.NO_WRAP));
			String result = CommonUtils.postByHttp(TaldaTecUtils.getPropertiesURL(activity, "googlePayVerifyUrl"), params, "UTF-8");
			if (result == null) {
				return false;
			}
			Log.d(TAG, "verify result=" + result);
			// optString makes the numeric 1 and the text "1" both match.
			return "1".equals(new JSONObject(result).optString("code"));
		} catch (Exception e) {
			Log.w(TAG, "verify failed", e);
			return false;
		}
	}

	/** Alerts the player and tells the pay listener the purchase failed. */
	private void payFailed(int errorCode) {
		// The alert shows only while an activity is held; the listener is told either way.
		if (mActivity != null) {
			HintDialog.getInstance().ShowAlertDialog(mActivity,
					ResourceManager.getStringValue(mActivity, "lk_sdk_pay_notification"),
					ResourceManager.getStringValue(mActivity, "lk_sdk_pay_fail"));
		}
		LKPayListener payListener = UserInforApplication.getInstance().getPayListener();
		if (payListener != null) {
			payListener.onFailed(errorCode);
		}
	}
}
