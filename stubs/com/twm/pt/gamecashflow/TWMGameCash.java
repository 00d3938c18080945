/*
 * Stand-in for Taiwan Mobile's TWMGameCash (TWM game cash SDK, not served by Maven Central), with
 * the members GalvitraDgdPay calls. A purchase ends unpaid (Result.CANCEL) unless a test has called
 * setStandInPaid(true); then it ends PAY_SUCCESS with a PAID bill and a new transaction number.
 * The answer reaches the callback on the main thread, as the SDK's own screens would give it.
 */
package com.twm.pt.gamecashflow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

public class TWMGameCash {

	private static final String TAG = "standin_TWMGameCash";

	/** The TWM member id the stand-in answers with. */
	public static final String STAND_IN_USER_ID = "twm-standin-member";

	private static TWMGameCash sGameCash;
	private static boolean sStandInPaid = false;
	private static int sTransSerial = 0;

	private final Activity mActivity;

	/** How a purchase ended. */
	public interface GameCashCallback {
		void onError(String errCode, String errorDescription);

		void onComplete(BillItem billItem, Result result);
	}

	public TWMGameCash(Activity activity) {
		mActivity = activity;
	}

	public static void setGameCash(TWMGameCash gameCash) {
		sGameCash = gameCash;
	}

	public static TWMGameCash getGameCash() {
		return sGameCash;
	}

	/** Test only: whether the next purchases end paid. Default false; main code never sets it. */
	public static void setStandInPaid(boolean paid) {
		sStandInPaid = paid;
	}

	/** Buys productId for the TWM member; extInfo travels with the bill. */
	public void pay(Activity activity, final String productId, final String extInfo, final GameCashCallback callback) {
		final Activity owner = activity != null ? activity : mActivity;
		final boolean paid = sStandInPaid;
		final String transNo;
		synchronized (TWMGameCash.class) {
			transNo = paid ? "TWM" + System.currentTimeMillis() + "-" + (++sTransSerial) : "";
		}
		Log.i(TAG, "pay " + productId + " (" + extInfo + ") by " + owner + ": " + (paid ? "paid " + transNo : "not paid"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback == null) {
					return;
				}
				if (TextUtils.isEmpty(productId)) {
					callback.onError("-1", "product id is empty");
				} else if (paid) {
					callback.onComplete(new BillItem(STAND_IN_USER_ID, productId, extInfo, transNo, BillItem.STATUS.PAID),
							Result.PAY_SUCCESS);
				} else {
					callback.onComplete(new BillItem(STAND_IN_USER_ID, productId, extInfo, transNo, BillItem.STATUS.UNPAID),
							Result.CANCEL);
				}
			}
		});
	}
}
