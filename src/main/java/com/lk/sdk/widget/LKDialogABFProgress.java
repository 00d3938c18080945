/*
 * Runs the switch-or-link flow for a third-party login while a spinner is shown. When attached to
 * a window, it asks AccountManager which game account is linked to the third-party token. A found
 * account leads to a confirm dialog and then a login as that account, a NEEDRELA answer leads to a
 * confirm dialog for linking, and any failure shows an error. Every ending path except the link
 * confirmation reports through sendLKStatus to the static LKAuthClient.sListener and dismisses
 * this dialog. The field at holds the latest background task so a cancel can stop it.
 */
package com.lk.sdk.widget;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;

import com.taldatec.util.Base64;
import com.lk.sdk.auth.control.LKAuthClient;
import com.lk.sdk.auth.control.LKAuthInfo;
import com.lk.sdk.utils.AccountManager;
import com.lk.sdk.utils.CommonUtils;
import com.lk.sdk.utils.LKErrorCode;
import com.lk.sdk.utils.MsgString;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LKDialogABFProgress extends LKBaseDialogProgress {

	/**
	 * Holds the latest task; switchAccount replaces it, and onCancel cancels it.
	 */
	private AsyncTask<Void, Void, Integer> at;

	private Context context;

	private String passportName;

	/**
	 * pNameByFb and pwdByFb are set by the lookup task: the linked account name and its password
	 * in Base64 form, decoded only for the login call and stored still encoded.
	 */
	private String pNameByFb;

	private String pwdByFb;

	/**
	 * lkToken is set by a successful switch login; thirdToken is the third-party token sent in
	 * every request.
	 */
	private String lkToken, thirdToken;

	public LKDialogABFProgress(Context context) {
		super(context);
	}

	/**
	 * The Facebook token is later passed as both the name and the token in the lookup and in the
	 * link call.
	 */
	public LKDialogABFProgress(Context context, String passportName,
			String facebookId, String facebookToken) {
		this(context);

		this.context = context;
		this.passportName = passportName;
		this.thirdToken = facebookToken;
	}

	@Override
	public void onAttachedToWindow() {
		// Started on attach so the lookup begins once the dialog is shown; onPostExecute reads the
		// result code on the UI thread.
		at = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// The type "11" travels as a string and is parsed to an int inside retriveAccount.
				String result = AccountManager.getInstance()
						.retriveAccount(context.getApplicationContext(), thirdToken, thirdToken,
								"11");

				Integer nRet;
				// An empty answer means the request failed inside AccountManager.
				if (CommonUtils.isEmpty(result)) {
					nRet = LKErrorCode.FAILED;
				} else {
					try {
						JSONObject jobj = new JSONObject(result);
						
						int iRet = jobj.getInt("result");
						// Only NEEDRELA is special. Any other code, success or error, falls
						// through to reading relName and password, so
						// {"result":1,"relName":"a","password":"pw"} gives SUCCESS while a reply
						// missing either field gives FAILED.
						switch (iRet) {
						case LKErrorCode.NEEDRELA:
							nRet = LKErrorCode.NEEDRELA;
							break;
						default:
							pNameByFb = jobj.optString("relName");
							pwdByFb = jobj.optString("password");
	
							nRet = (CommonUtils.isEmpty(pNameByFb)
									|| CommonUtils.isEmpty(pwdByFb)) ? LKErrorCode.FAILED
									: LKErrorCode.SUCCESS;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						nRet = LKErrorCode.FAILED;
					}
				}

				return nRet;
			}

			protected void onPostExecute(Integer result) {
				// The Integer is unboxed for these comparisons; the last branch is reached only by
				// NEEDRELA.
				if (result == LKErrorCode.FAILED) {
										
					CommonUtils.showMessage(
							getOwnerActivity(),
							MsgString.ERRORTITLE,
							String.format(MsgString.ABFB,LKAuthInfo.getInstance().getFname()), null);
					sendLKStatus(false);
				} else if (result == LKErrorCode.SUCCESS) {
					showSwitchDialog();
				} else {
					showRelaDialog();
				}
				
			}
		};

		at.execute();
	}
	
	protected void showSwitchDialog() {
		// If the linked account is already the current one, the message says so instead of asking
		// to switch; both messages use the third-party name from LKAuthInfo.
		showDialog(MsgString.SWITCHTITLE,
				pNameByFb.equals(passportName) ? String.format(MsgString.SWITCHDUP, LKAuthInfo.getInstance().getFname())
						: String.format(MsgString.SWITCHMSG, LKAuthInfo.getInstance().getFname()),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switchAccount();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendLKStatus(false);
					}
				});
	}
	
	private void showRelaDialog() {
		showDialog(MsgString.RELATITLE,
				String.format(MsgString.RELAMSG, LKAuthInfo.getInstance().getFname()),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Hands the link to LKAuthClient and dismisses without calling
						// sendLKStatus, so sListener is left in place here.
						LKAuthClient.getInstance().relaFB(passportName, thirdToken, thirdToken);
						LKDialogABFProgress.this.dismiss();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendLKStatus(false);
					}
				});
	}

	private void showDialog(String titlte, String msg, OnClickListener ok,
			OnClickListener cancel) {
		Builder builder = new Builder(getOwnerActivity());
		builder.setTitle(titlte);
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok, ok);
		builder.setNegativeButton(android.R.string.cancel, cancel);
		// Not cancelable, so the user must press a button, and each button settles the flow.
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void switchAccount() {
		// Replacing at means a cancel during login stops this task instead of the finished lookup.
		at = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				
				// The stored password is Base64-decoded and turned into a String with the platform
				// charset. An empty or non-JSON answer throws in the JSONObject constructor and
				// ends as FAILED.
				String result = AccountManager.getInstance().signAccount(getOwnerActivity().getApplicationContext(),
							pNameByFb, new String(Base64.decode(pwdByFb)));
				try {
					JSONObject jobj = new JSONObject(result);
					int ret = jobj.getInt("result");
					// Only result 1 counts as success; any other code returns FAILED.
					if (ret == LKErrorCode.SUCCESS) {
						lkToken = jobj.optString("token");
						return LKErrorCode.SUCCESS;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return LKErrorCode.FAILED;
			}

			protected void onPostExecute(Integer result) {

				if (result == LKErrorCode.SUCCESS) {
					LKAuthInfo authInfo = LKAuthInfo.getInstance();
					authInfo.setUid(pNameByFb);
					authInfo.setToken(lkToken);
					
					// The password is persisted in its Base64 form, exactly as the lookup returned
					// it.
					Map<String, String> param = new HashMap<String, String>();
					param.put("passportName", pNameByFb);
					param.put("password", pwdByFb);
					CommonUtils.write2Pref(getOwnerActivity().getApplicationContext(), param);
					
					sendLKStatus(true);
				} else {
					sendLKStatus(false);
				}
			}
		};
		at.execute();
	}
	
	/**
	 * Being synchronized and clearing sListener make the first call the only one that notifies and
	 * dismisses; later calls find it null and do nothing unless it has been set again. On success,
	 * the new name and token are sent with null for the other arguments.
	 */
	protected synchronized void sendLKStatus(boolean isSuccess) {
		if (LKAuthClient.sListener != null) {
			if(isSuccess){
				LKAuthClient.sListener.onSwitchFinish(pNameByFb, lkToken, null, null, null);
			}else{
				LKAuthClient.sListener.onRelaFailed();
			}
			
			LKAuthClient.sListener = null;

			LKDialogABFProgress.this.dismiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// cancel(true) may interrupt the background call, and nulling at prevents a second cancel.
		if (at != null && !at.isCancelled()) {
			at.cancel(true);
			at = null;
		}

		sendLKStatus(false);
	}

	/**
	 * Empty, so the back key neither cancels nor closes the dialog while a request runs.
	 */
	@Override
	public void onBackPressed() {
		
	}

}
