/*
 * Runs a progress dialog that, on attach, asks AccountManager in the background to relate a
 * third-party account to passportName. It then maps the returned code to a message and a single
 * report to LKAuthClient.sListener. Touch, back and cancel are all disabled or ignored, so the
 * dialog closes only through sendLKStatus.
 */
package com.lk.sdk.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lk.sdk.auth.control.LKAuthClient;
import com.lk.sdk.auth.control.LKAuthInfo;
import com.lk.sdk.utils.AccountManager;
import com.lk.sdk.utils.CommonUtils;
import com.lk.sdk.utils.LKErrorCode;

import org.json.JSONObject;

public class LKDialogRFProgress extends LKBaseDialogProgress {

	private AsyncTask<Void, Void, Integer> task;
	private Context context;
	private String passportName;
	private String uid;
	private String token;
	
	public LKDialogRFProgress(Context context) {
		super(context);
	}
	
	public LKDialogRFProgress(Context context, String passportName, String uid, String token) {
		this(context);
		// Blocks cancelling by the back key or an outside touch, so the task always runs to a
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
				String result = accountManager.relaThirdAccount(context.getApplicationContext(), passportName, token, token, "11");
				try {
					// A missing or non-numeric result field is caught and becomes FAILED; any
					// other server code is returned unchanged.
					JSONObject jobj = new JSONObject(result);
					return jobj.getInt("result");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return LKErrorCode.FAILED;
			}
			@Override
			protected void onPostExecute(Integer result) {
				// Each known code gets its own error text; RELASUCCESS is the only success, and
				// unknown codes get the generic failure message.
				if(result == LKErrorCode.FAILED) {
					sendLKStatus(false,"錯誤","關聯失敗");
				} else if (LKErrorCode.THIRDDUPRELA == result) {
					LKAuthInfo info = LKAuthInfo.getInstance();
					// Takes the account name from LKAuthInfo's stored fname, not from this
					// dialog's fields.
					String errMsg = String.format("%s 已關聯過其它遊戲賬號", info.getFname());
					sendLKStatus(false, "錯誤",  errMsg);
				}else if (LKErrorCode.TRIALDUPRELA == result) {
					sendLKStatus(false, "錯誤",  "遊戲賬號已關聯過其它三方賬號，不能重複關聯");
				} else if (LKErrorCode.ACCOUNTRELA == result) {
					// For ACCOUNTRELA the message shown is just the numeric code.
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
		// One-shot: shows the message, reports, clears the listener and dismisses; if the listener
		// is already null, nothing is shown and the dialog stays open.
		if(LKAuthClient.sListener != null) {
			if(isSuccess) {
				CommonUtils.showMessage(getOwnerActivity(), "關聯賬號", 
						String.format("賬號 %s 與當前遊戲賬號關聯成功", LKAuthInfo.getInstance().getFname()), null);
				LKAuthInfo instance = LKAuthInfo.getInstance();
				String fid = instance.getFid();
				String fname = instance.getFname();
				String[] friends = instance.getFriends();
				// Reports the related account's id, name and friends read from LKAuthInfo, with
				// the first two arguments null.
				LKAuthClient.sListener.onRelaFinish(null, null, fid, fname, friends);
			} else {
				CommonUtils.showMessage(getOwnerActivity(), title, msg, null);
				LKAuthClient.sListener.onRelaFailed();
			}
			LKAuthClient.sListener = null;
			dismiss();
		}
	}
	
	/**
	 * Empty, since the constructor made the dialog non-cancelable.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onBackPressed() {
		
	}
}
