/*
 * Logs in with a Facebook identity using two server round trips. First a third-party register
 * request is keyed by the Facebook token, then a login request uses the passport name the register
 * reply returns. Each ConnectThread listener posts to a main-looper Handler, whose
 * register-success case starts loginAccount, so the two requests run in sequence. Login success
 * reports uid, nickname, token and fbid to the app's login listener, marks the user logged in and
 * saves loginType "facebook". The handler's failure cases dismiss dialogs, finish the activity and
 * report onFailed(-1).
 */
package com.taldatec.sdk.galvitra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.base.Crypto;
import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKRandomRegisterListener;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.Base64;
import com.taldatec.util.MD5;
import com.lk.sdk.Utils;

import java.util.Vector;

import org.json.JSONObject;

public class GalvitraFBLogin {

	/**
	 * Singleton shared by all callers, so a new fbLoginHttp call replaces the activity, dialogs
	 * and ids of any earlier one.
	 */
	private static GalvitraFBLogin mInstance = null;
	private Activity mActivity;
	private Dialog mLastDialog;// 传过来的之前的dialog

	public static GalvitraFBLogin getInstance() {
		if (mInstance == null) {
			mInstance = new GalvitraFBLogin();
		}
		return mInstance;
	}

	private String mFbNickName;
	/**
	 * 登陆提示框
	 */
	private ShowLoadingDialog showLoadingDialog;

	/**
	 * Stores the caller's state, shows a non-cancelable loading dialog and starts the register
	 * request. Everything after that is driven by mHandler.
	 */
	public void fbLoginHttp(Activity activity, Dialog lastDialog, String uid,
			String token, String fbnickName) {
		Log.i("lk_sdk", "fbLoginHttp:" + uid + ":" + fbnickName);
		mFacebookUid = uid;
		mLastDialog = lastDialog;
		mFbNickName = fbnickName;

		// An empty or null nickname gets a default display name, which is also shown in the
		// loading dialog.
		if (TextUtils.isEmpty(mFbNickName)) {
			mFbNickName = "Facebook用戶";
		}

		this.mActivity = activity;
		try {
			showLoadingDialog = new ShowLoadingDialog(activity, mFbNickName);
			showLoadingDialog.setCancelable(false);
			showLoadingDialog.show();

			registerAccount(token);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Message codes posted by the two listeners and switched on in mHandler.
	 */
	protected final int FACEBOOK_REGISTER_REGISTER_SUCCESS = 0x107;
	protected final int FACEBOOK_REGISTER_REGISTER_FAIL = 0x106;
	protected final int FACEBOOK_LOGIN_SUCCESS = 0x108;
	protected final int FACEBOOK_LOGIN_FAIL = 0x109;

	protected final int FACEBOOK_GETACCOUNT_SUCCESS = 0x110;
	protected final int FACEBOOK_GETACCOUNT_FAIL = 0x111;

	protected final int ACCOUNT_IS_EXITS = -1407;// 账号已存在
	protected final int ACCOUNT_IS_NOT_LEGAL = -100;// 账号不合法
	/**
	 * The only error code the handler compares; it selects the network-error toast over the
	 * generic login-failed toast.
	 */
	protected final int CAN_NOT_CONNECT_HOST = -202;// 网络连接异常

	/**
	 * Sends the token as both the account and password fields, with login type 11, a key seeded
	 * from the MD5 of "111111" and the time, app id, device id, IP and a token-based signature
	 * key.
	 */
	private void registerAccount(String token) {

		try {
			int type = 11;
			Vector vec = new Vector();
			vec.addElement(token);// ac
			vec.addElement(token);// pw
			byte[] keyPw = null;
			keyPw = Crypto.generateKey(mActivity,
					MD5.getMD5(111111 + ""),
					String.valueOf(System.currentTimeMillis()));
			String pass = Base64.encodeBytes(keyPw, Base64.DONT_BREAK_LINES);
			vec.addElement(pass);
			vec.addElement(type);
			vec.addElement(Integer.parseInt(LkAppInfor.getInstance()
					.getmAppId()));// AppId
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
			keyS = Crypto.generateKey(mActivity, token,
					String.valueOf(System.currentTimeMillis()));
			vec.addElement(Base64.encodeBytes(keyS, Base64.DONT_BREAK_LINES));

			ConnectThread cThread = new ConnectThread(
					ConnectContent.ACTION_THIRD_REGISTER, vec,
					mFaceBookRegister, mActivity);
			cThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
				showLoadingDialog = null;
			}
			Toast.makeText(mActivity, "登陸失敗！", Toast.LENGTH_SHORT).show();
			mActivity.finish();
		}
	}

	/**
	 * Written by both listeners' onFailed on the connect thread and read later in the handler to
	 * choose the toast text.
	 */
	private int mRegisterFileCode = 0;

	private LKRandomRegisterListener mFaceBookRegister = new LKRandomRegisterListener() {
		@Override
		public void onSuccess(String Data) {
			Message message = new Message();
			Log.i("lk_sdk", "facebook注册返回");
			message.what = FACEBOOK_REGISTER_REGISTER_SUCCESS;
			message.obj = Data;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int errCode) {
			mRegisterFileCode = errCode;
			Log.i("lk_sdk", "facebook注册返回：" + errCode);
			Message message = new Message();
			message.what = FACEBOOK_REGISTER_REGISTER_FAIL;
			mHandler.sendMessage(message);
		}

	};
	/**
	 * Filled with passportName from the register reply. It is then used as the login account, as
	 * the returned uid and as the stored passport name.
	 */
	private String mLKFacebookId = "";
	private String mFacebookUid = "";
	private String TAG ="lk_facebook";

	/**
	 * Unlike the register request, this sends no app id or device id: account, password key, type
	 * 11, IP, signature key. The signature key is seeded with TaldaTecUtils.getNowTime().
	 */
	private void loginAccount() {
		int type = 11;

		try {
			Vector vec = new Vector();
			vec.addElement(mLKFacebookId);// ac
			byte[] keyPw = null;
			keyPw = Crypto.generateKey(mActivity,
					MD5.getMD5(111111 + ""),
					String.valueOf(System.currentTimeMillis()));
			String pass = Base64.encodeBytes(keyPw, Base64.DONT_BREAK_LINES);
			vec.addElement(pass);
			vec.addElement(type);

			String Ip = null;
			if (TaldaTecUtils.getPhoneIp(mActivity).equals("")) {
				Ip = "203.0.113.50";
			} else {
				Ip = TaldaTecUtils.getPhoneIp(mActivity);
			}
			vec.addElement(Ip);
			byte[] keyS = null;
			keyS = Crypto.generateKey(mActivity, mLKFacebookId,
					TaldaTecUtils.getNowTime() + "");
			vec.addElement(Base64.encodeBytes(keyS, Base64.DONT_BREAK_LINES));

			ConnectThread cThread = new ConnectThread(
					ConnectContent.ACTION_LOGIN, vec, mLkLoginListener,
					mActivity);
			cThread.start();
		} catch (Exception e) {
			// Failure here also calls onFailed(-1), but only when mActivity is non-null.
			e.printStackTrace();
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
				showLoadingDialog = null;
			}
			if (mActivity != null) {

				Toast.makeText(mActivity, "登陸失敗！", Toast.LENGTH_SHORT).show();
				mActivity.finish();

				if (UserInforApplication.getInstance().getmLoginListener() != null) {
					UserInforApplication.getInstance().getmLoginListener()
							.onFailed(-1);
				}
			}
		}

	}

	/**
	 * Only forwards results. The login reply string goes into msg.obj and is later returned to the
	 * app as the token.
	 */
	private LKLoginListener mLkLoginListener = new LKLoginListener() {

		@Override
		public void onSuccess(String Data) {

			Message message = new Message();
			message.what = FACEBOOK_LOGIN_SUCCESS;
			message.obj = Data;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int errorCode) {
			mRegisterFileCode = errorCode;
			Message message = new Message();
			message.what = FACEBOOK_LOGIN_FAIL;
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Bound to the main looper, so toasts, dialog dismissal and activity finishing run on the UI
	 * thread whichever thread the listeners fire on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Read once per message; every callback below uses this value.
			LKLoginListener listener = UserInforApplication.getInstance()
					.getmLoginListener();
			switch (msg.what) {
			case FACEBOOK_REGISTER_REGISTER_SUCCESS:// 第三方注册成功
				try {
					Log.i("lk_sdk", "facebook注册返回");
					// The reply's "info" field is parsed again as JSON. For example,
					// {"info":"{\"passportName\":\"p\"}"} sets mLKFacebookId to "p".
					String jsonInfo = (String) msg.obj;
					JSONObject json = new JSONObject(jsonInfo);
					json.optString("token");

					JSONObject info = new JSONObject(json.optString("info"));
					String PassportName = info.optString("passportName");
					mLKFacebookId = PassportName;
					// The loading dialog stays up during the second request and is dismissed by
					// the login result.
					loginAccount();

				} catch (Exception e) {
					e.printStackTrace();
					if (showLoadingDialog != null) {
						showLoadingDialog.dismiss();
						showLoadingDialog = null;
					}
					mActivity.finish();
					if (listener != null) {
						listener.onFailed(-1);
					}
				}

				break;

			case FACEBOOK_REGISTER_REGISTER_FAIL:// 第三方注册失败
				if (showLoadingDialog != null) {
					showLoadingDialog.dismiss();
					showLoadingDialog = null;
				}
				if (mRegisterFileCode == CAN_NOT_CONNECT_HOST) {
					Toast.makeText(mActivity, "網路連接異常,請重新登入", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mActivity, "登陸失敗！", Toast.LENGTH_SHORT).show();
				}
				// Logs the SDK out before closing the previous dialog and finishing the activity.
				LKSdkPlatform.getInstance().logoutquit(mActivity, null);
				mLastDialog.dismiss();
				mActivity.finish();

				if (listener != null) {
					listener.onFailed(-1);

				}
				break;
			case FACEBOOK_LOGIN_SUCCESS:// 第三方登录成功
				try {
					if (showLoadingDialog != null) {
						showLoadingDialog.dismiss();
						showLoadingDialog = null;
					}
					// Builds the result passed to the app, with uid from the register step, fbid
					// from the caller and token from the login reply.
					JSONObject json = new JSONObject();
					json.put("uid", mLKFacebookId);
					if (TextUtils.isEmpty(mFbNickName)) {
						mFbNickName = "Facebook用戶";
					}
					String token = (String) msg.obj;
					json.put("userName", mFbNickName);
					json.put("userType", "facebook");
					json.put("token", token);
					json.put("fbid", mFacebookUid);

					// The app listener is notified before the login flag, passport name and login
					// type are saved.
					if (listener != null) {

						listener.onSuccess(json.toString());
					}
					UserInforApplication.getInstance().setLogin(true);
					UserInforApplication.getInstance().setmPassportName(
							mLKFacebookId);

					SharedPreferences share = mActivity
							.getSharedPreferences("lk_sdk_configuration",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = share.edit();
					edit.putString("loginType", "facebook");
					edit.commit();
					if (mLastDialog != null) {
						mLastDialog.dismiss();
					}

					if (mActivity != null) {
						mActivity.finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (mLastDialog != null) {
						mLastDialog.dismiss();
					}

					if (mActivity != null) {
						mActivity.finish();
					}
					if (listener != null) {
						listener.onFailed(-1);

					}
				}
				break;
			case FACEBOOK_LOGIN_FAIL:// 第三方登录失败
				if (showLoadingDialog != null) {
					showLoadingDialog.dismiss();
					showLoadingDialog = null;
				}

				if (listener != null) {
					listener.onFailed(-1);

				}
				if (mActivity != null) {
					// mActivity is checked first, so with no activity neither toast, logout nor
					// finish happens, but the listener has already been told of the failure.
					if (mRegisterFileCode == CAN_NOT_CONNECT_HOST) {
						Toast.makeText(mActivity, "網路連接異常,請重新登入",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mActivity, "登陸失敗！", Toast.LENGTH_SHORT)
								.show();
					}
					LKSdkPlatform.getInstance()
							.logoutquit(mActivity, null);

					if (mLastDialog != null) {
						mLastDialog.dismiss();
					}

					if (mActivity != null) {
						mActivity.finish();
					}
				}

				break;
			default:
				break;
			}
		}
	};

}
