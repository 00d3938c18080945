/*
 * Stand-in for the Chunghwa Telecom Hami Apps SDK's StoreService (not served by Maven Central),
 * with the members GalvitraZhdxPay, GalvitraPayMainActivity and WrapperActivity call.
 *
 * A purchase ends unpaid unless a test has called setStandInPaid(true). getPurchaseIntent makes the
 * transaction and hands the store's answer to the calling activity the way the system would
 * (standin.ActivityResults): onActivityResult(2048, RESULT_OK or RESULT_CANCELED, data carrying the transaction).
 * 2048 is the request code the callers start the purchase with (GalvitraZhdxPay.PURCHASE_REQUEST).
 * sendTransactionStateRequest then answers onResult(.., 1) for a paid transaction and
 * onResult(.., 2) (failed) for an unpaid one, or onResult(.., -1) (cancelled) after a test's own
 * setStandInCancelled(true).
 */
package net.emome.hamiapps.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import net.emome.hamiapps.sdk.exception.AMNeedUpdateException;
import net.emome.hamiapps.sdk.exception.AMNotFoundException;
import net.emome.hamiapps.sdk.store.PurchaseActivity;
import net.emome.hamiapps.sdk.store.Transaction;
import net.emome.hamiapps.sdk.store.TransactionStateRequest;
import net.emome.hamiapps.sdk.store.TransactionStateRequestCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.ActivityResults;

public class StoreService {

	private static final String TAG = "standin_HamiStore";

	/** The request code the callers start the purchase with; the answer comes back on it. */
	public static final int PURCHASE_REQUEST_CODE = 2048;

	public static final String EXTRA_PRODUCT_ID = "net.emome.hamiapps.sdk.PRODUCT_ID";
	public static final String EXTRA_QUANTITY = "net.emome.hamiapps.sdk.QUANTITY";
	public static final String EXTRA_IDENTIFIER = "net.emome.hamiapps.sdk.TRANSACTION_IDENTIFIER";
	public static final String EXTRA_RECEIPT = "net.emome.hamiapps.sdk.TRANSACTION_RECEIPT";
	public static final String EXTRA_DATE = "net.emome.hamiapps.sdk.TRANSACTION_DATE";
	public static final String EXTRA_REFUND_DUE_DATE = "net.emome.hamiapps.sdk.TRANSACTION_REFUND_DUE_DATE";

	private static final long REFUND_PERIOD_MS = 7L * 24 * 60 * 60 * 1000;

	private static boolean sStandInPaid = false;
	private static boolean sStandInCancelled = false;
	private static int sSerial = 0;
	/** The store's transactions: identifier -> (receipt, paid). */
	private static final Map<String, Object[]> sTransactions = new HashMap<String, Object[]>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Activity mActivity;

	public StoreService(Activity activity) {
		mActivity = activity;
	}

	/** Test only: whether the next purchases end paid. Default false; main code never sets it. */
	public static void setStandInPaid(boolean paid) {
		sStandInPaid = paid;
	}

	/** Test only: whether unpaid transactions are answered as cancelled (-1) rather than failed (2). Default false. */
	public static void setStandInCancelled(boolean cancelled) {
		sStandInCancelled = cancelled;
	}

	/**
	 * Makes a transaction for quantity of productId and returns the intent of the store's purchase
	 * screen; the store's answer is handed to activity's onActivityResult (see the top comment).
	 */
	public static Intent getPurchaseIntent(Activity activity, String productId, int quantity)
			throws AMNotFoundException, AMNeedUpdateException {
		if (activity == null || TextUtils.isEmpty(productId) || quantity < 1) {
			throw new IllegalArgumentException("activity, product id and a positive quantity are needed");
		}
		boolean paid = sStandInPaid;
		String identifier;
		synchronized (sTransactions) {
			identifier = "HAMI" + System.currentTimeMillis() + "-" + (++sSerial);
		}
		String receipt = UUID.randomUUID().toString().replace("-", "");
		long now = System.currentTimeMillis();
		synchronized (sTransactions) {
			sTransactions.put(identifier, new Object[] { receipt, Boolean.valueOf(paid) });
		}
		Log.i(TAG, "purchase " + quantity + " x " + productId + ": " + identifier + (paid ? " paid" : " not paid"));

		Intent result = new Intent();
		result.putExtra(EXTRA_PRODUCT_ID, productId);
		result.putExtra(EXTRA_QUANTITY, quantity);
		result.putExtra(EXTRA_IDENTIFIER, identifier);
		result.putExtra(EXTRA_RECEIPT, receipt);
		result.putExtra(EXTRA_DATE, now);
		result.putExtra(EXTRA_REFUND_DUE_DATE, now + REFUND_PERIOD_MS);
		ActivityResults.post(activity, PURCHASE_REQUEST_CODE, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);

		Intent intent = new Intent(activity, PurchaseActivity.class);
		intent.putExtra(EXTRA_PRODUCT_ID, productId);
		intent.putExtra(EXTRA_QUANTITY, quantity);
		return intent;
	}

	/** Reads the transaction from a purchase result's extras; null when they hold none. */
	public static Transaction getTransactionInfo(Context context, Bundle extras) {
		if (extras == null || TextUtils.isEmpty(extras.getString(EXTRA_IDENTIFIER))) {
			return null;
		}
		return new Transaction(extras.getString(EXTRA_IDENTIFIER), extras.getString(EXTRA_PRODUCT_ID),
				extras.getInt(EXTRA_QUANTITY, 1), extras.getString(EXTRA_RECEIPT),
				new Date(extras.getLong(EXTRA_DATE)), new Date(extras.getLong(EXTRA_REFUND_DUE_DATE)));
	}

	/** Asks the store whether the transaction was paid; the answer reaches callback on the main thread. */
	public void sendTransactionStateRequest(TransactionStateRequest request, final TransactionStateRequestCallback callback) {
		final boolean bound = mActivity != null;
		Object[] record;
		synchronized (sTransactions) {
			record = sTransactions.get(request.getIdentifier());
		}
		final boolean known = record != null && record[0].equals(request.getReceipt());
		final boolean paid = known && ((Boolean) record[1]).booleanValue();
		final boolean cancelled = sStandInCancelled;
		Log.i(TAG, "state of " + request.getIdentifier() + " for " + request.getRequester() + ": "
				+ (!bound ? "service destroyed" : !known ? "unknown" : paid ? "paid" : "not paid"));
		mHandler.post(new Runnable() {
			public void run() {
				if (callback == null) {
					return;
				}
				if (!bound) {
					callback.onError("store service is destroyed", 1);
				} else if (!known) {
					callback.onError("unknown transaction", 4);
				} else if (paid) {
					callback.onResult("transaction paid", 1);
				} else {
					callback.onResult(cancelled ? "transaction cancelled" : "transaction failed", cancelled ? -1 : 2);
				}
			}
		});
	}

	/** Releases the store connection; later state requests answer an error. */
	public void destroy() {
		mActivity = null;
		mHandler.removeCallbacksAndMessages(null);
	}
}
