/*
 * Runs a non-cancelable progress dialog that, on attach, relates the third-party uid and token to
 * passportName through AccountManager with type "10" in a background task. It then turns the
 * returned code into a message and a single report to LKAuthClient.sListener before dismissing.
 */
package com.lk.sdk.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lk.sdk.auth.control.LKAuthClient;
import com.lk.sdk.utils.AccountManager;
import com.lk.sdk.utils.CommonUtils;
import com.lk.sdk.utils.LKErrorCode;

import org.json.JSONObject;

public class LKDialogRGProgress extends LKBaseDialogProgress {

	private AsyncTask<Void, Void, Integer> task;
	private Context context;
	private String uid;
	private String token;
	private String passportName;
	
	public LKDialogRGProgress(Context context) {
		super(context);
	}
	
	public LKDialogRGProgress(Context context, String passportName, String uid, String token) {
		this(context);
		// Blocks cancelling by the back key or an outside touch, so the flow ends only in a
		// report.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		this.context = context;
		this.passportName = passportName;
		this.uid = uid;
		this.token = token;
	}

	@Override
	public void onAttachedToWindow() {
		task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				AccountManager accountManager = AccountManager.getInstance();
				String result = accountManager.relaThirdAccount(context.getApplicationContext(), passportName, uid, token, "10");
				try {
					JSONObject jobj = new JSONObject(result);
					// A missing or non-numeric result field is caught and becomes FAILED; other
					// codes pass through unchanged.
					return jobj.getInt("result");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return LKErrorCode.FAILED;
			}
			@Override
			protected void onPostExecute(Integer result) {
				// Codes are checked in order; only RELASUCCESS reports success, and unknown codes
				// get the generic failure text.
				if(result == LKErrorCode.FAILED) {
					sendLKStatus(false,"錯誤","關聯失敗");
				} else if (LKErrorCode.THIRDDUPRELA == result) {
					// Names the third-party uid in the duplicate-relation message.
					sendLKStatus(false, "錯誤",  String.format("%s 已關聯過其它遊戲賬號", uid));
				}else if (LKErrorCode.TRIALDUPRELA == result) {
					sendLKStatus(false, "錯誤",  "遊戲賬號已關聯過其它三方賬號，不能重複關聯");
				} else if (LKErrorCode.ACCOUNTRELA == result) {
					// For ACCOUNTRELA the message is just the numeric code.
					sendLKStatus(false, "錯誤",  String.valueOf(LKErrorCode.ACCOUNTRELA));
				} else if (LKErrorCode.RELASUCCESS == result) {
					sendLKStatus(true, null, null);
				} else {
					sendLKStatus(false,"錯誤","關聯失敗");
				}
			}
		};
		task.execute();
	}
	
	protected synchronized void sendLKStatus(boolean isSuccess, String title, String msg) {
		// One-shot: the first call shows a message, reports, clears the listener and dismisses;
		// later calls do nothing.
		if(LKAuthClient.sListener != null) {
			if(isSuccess) {
				CommonUtils.showMessage(getOwnerActivity(), "關聯賬號", 
						String.format("賬號 %s 與當前遊戲賬號關聯成功", uid), null);
				// Success is reported with all five arguments null.
				LKAuthClient.sListener.onRelaFinish(null, null, null, null, null);
			} else {
				CommonUtils.showMessage(getOwnerActivity(), title, msg, null);
				LKAuthClient.sListener.onRelaFailed();
			}
			LKAuthClient.sListener = null;
			dismiss();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onBackPressed() {
		
	}
}
