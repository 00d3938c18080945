/*
 * Stand-in for the MyCard payment SDK's MyCardSDK (not served by Maven Central), with the members
 * MyCardPay calls. StartPayActivityForResult pays the order named by the auth code the game's pay
 * server gave; the result reaches the activity the way the system would give it (standin.ActivityResults):
 * onActivityResult(9999, resultCode, data) with the JSON under Config.PaySDK_Result.
 * The purchase ends unpaid (RESULT_CANCELED, payResult "0") unless a test has called
 * setStandInPaid(true); then RESULT_OK with returnCode "1" and payResult "3".
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import standin.ActivityResults;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {

	private static final String TAG = "standin_MyCardSDK";

	/** The request code the SDK's pay screen answers on. */
	public static final int PAY_REQUEST_CODE = 9999;

	private static boolean sStandInPaid = false;
	private static int sSerial = 0;

	private final Activity mActivity;

	public MyCardSDK(Activity activity) {
		mActivity = activity;
	}

	/** Test only: whether the next purchases end paid. Default false; main code never sets it. */
	public static void setStandInPaid(boolean paid) {
		sStandInPaid = paid;
	}

	/** Opens MyCard's pay screen for the order authCode; sandBoxMode picks MyCard's test system. */
	public void StartPayActivityForResult(boolean sandBoxMode, String authCode) {
		boolean paid = sStandInPaid;
		int resultCode;
		JSONObject result = new JSONObject();
		try {
			result.put("AuthCode", authCode);
			if (TextUtils.isEmpty(authCode)) {
				resultCode = Activity.RESULT_OK;
				result.put("returnCode", "-1");
				result.put("returnMsg", "auth code is empty");
				result.put("payResult", "0");
			} else if (paid) {
				String tradeNo;
				synchronized (MyCardSDK.class) {
					tradeNo = "MC" + System.currentTimeMillis() + "-" + (++sSerial);
				}
				resultCode = Activity.RESULT_OK;
				result.put("returnCode", "1");
				result.put("returnMsg", "paid");
				result.put("payResult", "3");
				result.put("MyCardTradeNo", tradeNo);
			} else {
				resultCode = Activity.RESULT_CANCELED;
				result.put("returnCode", "0");
				result.put("returnMsg", "cancelled by the user");
				result.put("payResult", "0");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Log.i(TAG, "pay " + authCode + (sandBoxMode ? " (sandbox)" : "") + ": " + result);
		Intent data = new Intent();
		data.putExtra(Config.PaySDK_Result, result.toString());
		ActivityResults.post(mActivity, PAY_REQUEST_CODE, resultCode, data);
	}
}
