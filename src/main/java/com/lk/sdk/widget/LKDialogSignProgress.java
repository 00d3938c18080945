/*
 * Shows a progress dialog that signs in through LKAuth in a background task and reports the
 * outcome to LKAuthClient.listener. The login reply is a name and token joined by a colon; on
 * success both are stored in LKAuthInfo before the listener hears of it. Cancelling stops the task
 * and reports failure, and sendLKStatus notifies, clears the listener and dismisses only once.
 */
package com.lk.sdk.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.lk.sdk.auth.Auth;
import com.lk.sdk.auth.LKAuth;
import com.lk.sdk.auth.control.LKAuthClient;
import com.lk.sdk.auth.control.LKAuthInfo;
import com.lk.sdk.utils.LKErrorCode;

public class LKDialogSignProgress extends LKBaseDialogProgress implements
		DialogInterface.OnCancelListener {

	protected AsyncTask<Void, Void, Integer> task;
	protected String TAG = "LK_Platform";
	private Context context;
	protected String passportName;
	protected String token;
	
	public LKDialogSignProgress(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Auth iAuth = new LKAuth();
				String info = iAuth.login(context.getApplicationContext());
				if (!TextUtils.isEmpty(info)) {
					// With info "p1:t9", passportName becomes p1 and token becomes t9.
					String[] splits = info.split(":");
					passportName = splits[0];
					token = splits[1];
					return LKErrorCode.SUCCESS;
				} else {
					return LKErrorCode.FAILED;
				}
			}
			@Override
			protected void onPostExecute(Integer result) {
				if (result == LKErrorCode.SUCCESS) {
					sendLKStatus(true);
				} else {
					// The toast shows the numeric FAILED code, the only failure value this task
					// returns.
					Toast.makeText(getOwnerActivity(), "登錄失敗 , 錯誤碼" + result,
							Toast.LENGTH_LONG).show();
					sendLKStatus(false);
				}
			}
		};
		task.execute();
	}

	protected synchronized void sendLKStatus(boolean isSuccess) {
		// The null check makes this one-shot, so a cancel arriving after the task has reported
		// does nothing.
		if(LKAuthClient.listener != null) {
			if(isSuccess) {
				LKAuthInfo instance = LKAuthInfo.getInstance();
				instance.setUid(passportName);
				instance.setToken(token);
				LKAuthClient.listener.onAuthSuccess(passportName, token);
			} else {
				// Failure is reported with an empty message.
				LKAuthClient.listener.onAuthFailed("");
			}
			LKAuthClient.listener = null;
			dismiss();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Stops the login task, interrupting it, before reporting failure.
		if(task != null && !task.isCancelled()) {
			task.cancel(true);
			task = null;
		}
		sendLKStatus(false);
	}
}
