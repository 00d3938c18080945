/*
 * Binds a guest (visitor) account to the passport account held in UserInforApplication.
 * galvitraBindAccount stores the caller's activity, progress bar and dialog. bindAccount then
 * sends an ordered parameter Vector on a ConnectThread. The listener turns the reply into Handler
 * messages, and handleMessage does all follow-up work. On success the local user history is
 * rewritten, login state and login type are saved, the wrapper activity is finished and the app's
 * listeners are notified, possibly resuming a pending payment. On failure a toast is shown.
 */
package com.taldatec.sdk.galvitra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.base.Crypto;
import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKBindAccountListener;
import com.taldatec.util.MD5;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.util.Base64;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.lk.sdk.Utils;

import java.util.Vector;

import org.json.JSONObject;

public class GalvitraAccountBind {

	/**
	 * Created lazily on the first getInstance call. All callers share its fields, so a second bind
	 * overwrites the activity, progress bar and dialog used by the first.
	 */
	private static GalvitraAccountBind mGalvitraAccountBind = null;
	private ProgressBar mProgressBar;

	public static GalvitraAccountBind getInstance() {
		if (mGalvitraAccountBind == null) {
			mGalvitraAccountBind = new GalvitraAccountBind();
		}
		return mGalvitraAccountBind;
	}

	private Activity mActivity = null;

	/**
	 * The progress bar, activity and dialog must be set before bindAccount runs, because the
	 * Handler reads them when the reply arrives.
	 */
	public void galvitraBindAccount(String oldAccount, Activity mActivity,
			ProgressBar progressBar, Dialog dialog) {

		mProgressBar = progressBar;
		this.mActivity = mActivity;
		this.mDialog = dialog;
		bindAccount(oldAccount);
	}

	/**
	 * Message codes posted by mBindAccountListener and switched on in mHandler.
	 */
	private final int BIND_ACCOUNT_SUCCESS = 0x103;
	private final int BIND_ACCOUNT_FAIL = 0x102;

	/**
	 * Builds the request in a fixed order: old account, lower-cased passport name, password key,
	 * app id, device id, IP, then signature key.
	 */
	private void bindAccount(String visitor) {
		Log.i("lk_sdk_bindmobile", "visitor account:" + visitor);
		Vector vec = new Vector();
		vec.addElement(visitor);// oldAccount
		vec.addElement(UserInforApplication.getInstance().getmPassportName()
				.toLowerCase());// passport name
		// If key generation or encoding throws, the password element is skipped and the exception
		// is only printed. Every later element then moves up one position.
		try {
			byte[] keyPw = null;
			// Key is seeded with the MD5 of the lower-cased passport name, a space and the
			// password, plus the current millisecond time.
			keyPw = Crypto
					.generateKey(
							mActivity,
							MD5.getMD5(UserInforApplication.getInstance()
									.getmPassportName().toLowerCase()
									+ " "
									+ UserInforApplication.getInstance()
											.getPassword()), String
									.valueOf(System.currentTimeMillis()));
			String pw = Base64.encodeBytes(keyPw, Base64.DONT_BREAK_LINES);
			vec.addElement(pw);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is outside the try, so a non-numeric app id throws NumberFormatException to the
		// caller before any request starts.
		vec.addElement(Integer.parseInt(LkAppInfor.getInstance().getmAppId()));// AppId
		vec.addElement(Utils.id(mActivity));// DeviceId
		String Ip = null;
		// A fixed address is sent whenever getPhoneIp returns an empty string.
		if (TaldaTecUtils.getPhoneIp(mActivity).equals("")) {
			Ip = "203.0.113.50";
		} else {
			Ip = TaldaTecUtils.getPhoneIp(mActivity);
		}
		vec.addElement(Ip);
		byte[] keyS = null;
		keyS = Crypto
				.generateKey(mActivity, visitor,
						String.valueOf(System.currentTimeMillis()));
		vec.addElement(Base64.encodeBytes(keyS, Base64.DONT_BREAK_LINES));
		ConnectThread cThread = new ConnectThread(
				ConnectContent.ACTION_BIND_ACCOUNT, vec, mBindAccountListener,
				mActivity);
		// The request runs on its own thread and bindAccount returns at once. The progress bar
		// stays visible until the handler receives a result.
		cThread.start();

	}

	/**
	 * Only forwards results to mHandler. onFailed boxes the error code into msg.obj for the
	 * failure branch.
	 */
	private LKBindAccountListener mBindAccountListener = new LKBindAccountListener() {

		@Override
		public void onSuccess(String Data) {
			Message message = new Message();
			message.what = BIND_ACCOUNT_SUCCESS;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int errorCode) {

			Message message = new Message();
			message.what = BIND_ACCOUNT_FAIL;
			message.obj = errorCode;
			mHandler.sendMessage(message);

		}
	};
	private Dialog mDialog = null;

	/**
	 * Built with no Looper argument, so it is bound to the looper of the thread that first calls
	 * getInstance.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BIND_ACCOUNT_SUCCESS:
				mProgressBar.setVisibility(View.GONE);
				UserInforApplication.getInstance().setLogin(true);
				UserInforApplication.getInstance().setmVisotor(false);

				// Removes the stored visitor row, if queryVisitor returns a non-empty username,
				// before saving the bound account.
				DBManager manager = new DBManager(mActivity);
				if (!TextUtils.isEmpty(manager.queryVisitor().getUsername())) {
					manager.deleteByUserName(manager.queryVisitor()
							.getUsername());
				}

				// The saved row is marked status 1 and non-visitor (0), with the password encoded
				// by Base64.encodeObject.
				UserHistory history = new UserHistory();
				history.setUsername(UserInforApplication.getInstance()
						.getmPassportName());
				history.setLastLoginTime(TaldaTecUtils.getNowTime());
				history.setStatus(1);
				history.setVistor(0);
				history.setPassword(Base64.encodeObject(UserInforApplication
						.getInstance().getPassword()));

				// Updates the row if it already exists, otherwise inserts it, so one row per
				// account is kept.
				if (manager.isExist(history)) {
					manager.updateUserHistory(history);
				} else {
					manager.add(history);
				}
				manager.closeDB();
				JSONObject json = new JSONObject();
				try {
					json.put("userName", UserInforApplication.getInstance()
							.getmPassportName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					SharedPreferences share = mActivity
							.getSharedPreferences("lk_sdk_configuration",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = share.edit();
					edit.putString("loginType", "lklogin");
					edit.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The wrapper activity is finished before the app's listeners are told of success.
				WrapperActivity.instance.finish();
				if (UserInforApplication.getInstance().getmBindAccountListener() != null) {
					UserInforApplication.getInstance()
							.getmBindAccountListener()
							.onSuccess(json.toString());

					// For a pending payment, the custom info is split on ':' and its third field
					// is tested with checkEmail. For example, "a:b:c" with passport "user" is not
					// an email, so it becomes "a:android:user".
					if (UserInforApplication.getInstance().ismPay()
							&& !TaldaTecUtils
									.checkEmail(UserInforApplication
											.getInstance().getmCustomInfor()
											.split(":")[2])) {

						Log.i("lk_sdk_hanguo", "CustomInfor init:"
								+ UserInforApplication.getInstance()
										.getmCustomInfor());
						String UserName = UserInforApplication.getInstance()
								.getmCustomInfor().split(":")[0]
								+ ":android:"
								+ UserInforApplication.getInstance()
										.getmPassportName();
						UserInforApplication.getInstance().setmCustomInfor(
								UserName);
						// This break leaves the switch entirely, so goPay and the register
						// listener below are both skipped.
						if (UserInforApplication.getInstance().ismBindJoin()) {
							break;
						}
						LKSdkPlatform.getInstance().goPay();
						Log.i("lk_sdk_hanguo", "CustomInfor init1:"
								+ UserInforApplication.getInstance()
										.getmCustomInfor());
					}
				}
				if (UserInforApplication.getInstance()
						.getmSendRegisterListener() != null) {
					UserInforApplication.getInstance()
							.getmSendRegisterListener().onSuccess("");
				}
				break;
			case BIND_ACCOUNT_FAIL:
				mProgressBar.setVisibility(View.GONE);
				// 账号已存在
				if (Integer.parseInt(msg.obj.toString()) == -1406) {
					Toast.makeText(
							mActivity,
							mActivity
									.getResources()
									.getString(
											ResourceManager.lk_sdk_account_is_exist),
							Toast.LENGTH_SHORT).show();
				} else {// 注册失败
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									ResourceManager.lk_sdk_register_fail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	};

}
