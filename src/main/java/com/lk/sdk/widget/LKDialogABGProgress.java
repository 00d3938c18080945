/*
 * Runs a progress dialog that looks up which game account a third-party identity is tied to, then
 * lets the user either switch to that account or relate the identity to the current one. On
 * attach, a background task asks AccountManager for the related account, and its result picks a
 * switch dialog, a relation dialog or an error message. Confirming a switch signs in on a second
 * task with the cached name and decoded password, then updates LKAuthInfo and saved preferences.
 * Every ending goes through sendLKStatus, which notifies the shared LKAuthClient.sListener once,
 * clears it and dismisses this dialog.
 */
package com.lk.sdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.taldatec.util.Base64;
import com.lk.sdk.auth.control.LKAuthClient;
import com.lk.sdk.auth.control.LKAuthInfo;
import com.lk.sdk.utils.AccountManager;
import com.lk.sdk.utils.CommonUtils;
import com.lk.sdk.utils.LKErrorCode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LKDialogABGProgress extends LKBaseDialogProgress {

	/**
	 * Holds whichever background task is running, first the lookup and later the sign-in, so
	 * onCancel can stop it.
	 */
	private AsyncTask<Void, Void, Integer> task;
	private Context context;
	private String thirdUID;
	private String thirdToken;
	private String passportName;
	private String lkToken;
	/**
	 * Set by the lookup from relName and password; the password stays encoded here and is decoded
	 * only when signing in.
	 */
	private String pNameByGP;
	private String pwdByGp;
	
	public LKDialogABGProgress(Context context) {
		super(context);
	}
	
	public LKDialogABGProgress(Context context, String passportName, String thirdUID, String thirdToken) {
		this(context);
		this.context = context;
		this.passportName = passportName;
		this.thirdUID = thirdUID;
		this.thirdToken = thirdToken;
	}

	@Override
	public void onAttachedToWindow() {
		task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				AccountManager manager = AccountManager.getInstance();
				String result = manager.retriveAccount(context.getApplicationContext(), thirdUID, thirdToken, "10");
				Integer ret;
				// An empty reply counts as failure before any JSON parsing is tried.
				if(CommonUtils.isEmpty(result)) {
					ret = LKErrorCode.FAILED;
				} else {
					try {
						final JSONObject jobj = new JSONObject(result);
						// getInt throws when result is missing or not a number, and the catch
						// turns that into FAILED; any other code than NEEDRELA is treated as a
						// found account.
						if(jobj.getInt("result") == LKErrorCode.NEEDRELA) {
							ret = LKErrorCode.NEEDRELA;
						} else {
							/**
							 * 返回成功,缓存关联的游戏通行证,用于后续切换
							 */
							pNameByGP = jobj.optString("relName");
							pwdByGp = jobj.optString("password");
							// A reply lacking either the name or the password cannot be used to
							// switch, so it is reported as FAILED.
							if(CommonUtils.isEmpty(pNameByGP) || CommonUtils.isEmpty(pwdByGp)) {
								ret = LKErrorCode.FAILED;
							} else {
								ret = LKErrorCode.SUCCESS;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ret = LKErrorCode.FAILED;
					}
				}
				return ret;
			}
			@Override
			protected void onPostExecute(Integer result) {
				// FAILED shows an error and ends the flow, SUCCESS offers the switch, and the only
				// other outcome, NEEDRELA, offers to relate the account.
				if(result == LKErrorCode.FAILED) {
					CommonUtils.showMessage(getOwnerActivity(), "錯誤", String.format("通過 %s 查找關聯的遊戲賬號失敗", thirdUID), null);
					sendLKStatus(false);
				} else {
					if(result == LKErrorCode.SUCCESS) {
						showSwitchDialog();
					} else {
						showRelaDialog();
					}
				}
			}
		};
		task.execute();
	}
	
	/**
	 * 切換賬號,即重新登陸
	 */
	protected void switchAccount() {
		// Replaces the finished lookup task so that onCancel now targets the sign-in.
		task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				AccountManager accountManager = AccountManager.getInstance();
				String result = accountManager.signAccount(getOwnerActivity().getApplicationContext(), pNameByGP, new String(Base64.decode(pwdByGp)));
				try {
					JSONObject jobj = new JSONObject(result);
					// Only a SUCCESS result stores the token; any other code, a parse error or a
					// missing result field falls through to FAILED.
					if(jobj.getInt("result") == LKErrorCode.SUCCESS) {
						lkToken = jobj.optString("token");
						return LKErrorCode.SUCCESS;
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				return LKErrorCode.FAILED;
			}
			@Override
			protected void onPostExecute(Integer result) {
				if(result == LKErrorCode.SUCCESS) {
					LKAuthInfo auth = LKAuthInfo.getInstance();
					auth.setUid(pNameByGP);
					auth.setToken(lkToken);
					Map<String,String> param = new HashMap<String,String>();
					param.put("passportName", pNameByGP);
					param.put("password", pwdByGp);
					// Saves the name together with the still-encoded password, not the decoded
					// one.
					CommonUtils.write2Pref(getOwnerActivity().getApplicationContext(), param);
					sendLKStatus(true);
				} else {
					sendLKStatus(false);
				}
			}
		};
		task.execute();
	}
	
	/**
	 * 通知监听器切换结果
	 * @param isSuccess
	 */
	protected synchronized void sendLKStatus(boolean isSuccess) {
		// The null check makes the report one-shot: the first call notifies and clears the
		// listener, so a later cancel or button press does nothing, and dismissal happens only on
		// that first call.
		if(LKAuthClient.sListener != null) {
			if(isSuccess) {
				LKAuthClient.sListener.onSwitchFinish(pNameByGP, lkToken, null, null, null);
			} else {
				LKAuthClient.sListener.onRelaFailed();
			}
			LKAuthClient.sListener = null;
			dismiss();
		}
	}
	
	/**
	 * 显示切换账号的对话框
	 */
	protected void showSwitchDialog() {
		// The wording changes when the related account is the same as passportName, the account
		// already in use.
		showDialog("切換賬號", pNameByGP.equals(passportName) ? 
				String.format("%s 關聯的遊戲賬號即當前賬號， 是否確定切換?", thirdUID) :
					String.format("是否確定切換為  %s 關聯賬號下的遊戲角色?", thirdUID),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switchAccount();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendLKStatus(false);
					}
				});
	}

	/**
	 * 显示关联账号对话框
	 */
	private void showRelaDialog() {
		showDialog("關聯賬號", String.format("確定將 %s 與當前遊戲賬號關聯？", thirdUID),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hands the relation off to LKAuthClient.relaGP and closes this dialog
						// without calling sendLKStatus, so the listener stays set for that next
						// step.
						LKAuthClient.getInstance().relaGP(passportName, thirdUID, thirdToken);
						dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendLKStatus(false);
					}
				});
	}
	
	private void showDialog(String titlte,String msg,DialogInterface.OnClickListener ok,DialogInterface.OnClickListener cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getOwnerActivity());
		builder.setTitle(titlte);
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok, ok);
		builder.setNegativeButton(android.R.string.cancel, cancel);
		// Not cancelable, so the user must press a button, and each button leads to a report or to
		// the hand-off.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Stops the running task, interrupting it, before reporting failure; if a result was
		// already reported, sendLKStatus does nothing.
		if(task != null && !task.isCancelled()) {
			task.cancel(true);
			task = null;
		}
		sendLKStatus(false);
	}

	/**
	 * Empty so the back key does not close the dialog.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
