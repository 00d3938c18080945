/*
 * Runs one XML-RPC account request on a background thread and reports the outcome to an
 * LKBaseListener. The constructor picks the server (HOST_URL from config, else the test or
 * official base by metadata) and stores the tag, parameters and listener. run then maps the tag to
 * a remote method, parses the returned JSON string and calls onSuccess or onFailed. Listener
 * callbacks arrive on this thread, not the UI thread, so callers that touch views must post back.
 */
package com.taldatec.sdk.util;

import android.app.Activity;
import android.util.Log;

import com.lk.sdk.utils.CommonUtils;
import com.taldatec.sdk.listener.LKBaseListener;

import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.json.JSONObject;

public class ConnectThread extends Thread {
	private Activity mActivity;
	private XmlRpcClient xmlRpc;
	/**
	 * 區分是哪個請求
	 */
	private String mTag = "";
	/**
	 * 請求裡面要發送內容
	 */
	private Vector mVector;
	private LKBaseListener mListener;
	private final String TAG = "lk_sdk";

	public ConnectThread(String tag, Vector vector, LKBaseListener listener,
			Activity activity) {
		mActivity = activity;
		// A failure here reports -202 through the listener passed in, before mListener is
		// assigned; the object is still built and the fields below are still set.
		try {
			// HOST_URL of assets/lk_config.cfg (the full XML-RPC URL) wins when it is set
			String hostUrl = CommonUtils.getProperties(mActivity, "HOST_URL");
			if (hostUrl != null && hostUrl.length() > 0) {
				xmlRpc = new XmlRpcClient(hostUrl);
			} else if (TaldaTecUtils.getMeteDataByKey(mActivity, "TALDATEC_TEST").equals("true")) {
				// Reached only when HOST_URL is empty and the TALDATEC_TEST metadata is exactly
				// "true"; any other value selects the official base.
				xmlRpc = new XmlRpcClient(ConstantStatement.HOST_URL_TEST + "/xmlRpcServerServlet");
			} else {
				xmlRpc = new XmlRpcClient(
						ConstantStatement.HOST_URL_OFFICIAL + "/xmlRpcServerServlet");
			}
		} catch (Exception e) {
			listener.onFailed(-202);
		}
		this.mVector = vector;
		mTag = tag;
		mListener = listener;
	}

	@Override
	public void run() {
		// Each branch follows one pattern: a result of "1" is success, and any other result is
		// parsed as an integer error code. Any exception becomes -202, so a result of "abc", or ""
		// when the key is missing, throws in parseInt and is reported as -202.
		if (mTag.equals(ConnectContent.ACTION_RANDOM_REGISTER)) {
			try {
				String result;
				result = (String) xmlRpc.execute("overseamid.registerUser",
						mVector);
				Log.i(TAG, result);
				JSONObject json = new JSONObject(result);
				if (json.optString("result").equals("1")) {
					// Only the info field goes to the listener here, not the whole JSON.
					mListener.onSuccess(json.optString("info"));
				} else {
					mListener.onFailed(Integer.parseInt(json.optString("result")));
				}
			} catch (Exception e) {
				mListener.onFailed(-202);
				e.printStackTrace();
			}
		} else if (mTag.equals(ConnectContent.ACTION_THIRD_REGISTER)) {
			try {
				String result;
				result = (String) xmlRpc.execute("overseamid.registerUser",
						mVector);
				JSONObject json = new JSONObject(result);
				if (json.optString("result").equals("1")) {
					mListener.onSuccess(result);
				}else if (json.optString("result").equals("-1407")) {
					mListener.onSuccess(result);
				}else if (json.optString("result").equals("-7041")) {
					mListener.onSuccess(result);
				} else {
					mListener.onFailed(Integer.parseInt(json.optString("result")));
				}
			} catch (Exception e) {
				Log.i(TAG, "registerUser:-202:" + e);
				mListener.onFailed(-202);
				e.printStackTrace();
			}
		} else if (mTag.equals(ConnectContent.ACTION_LOGIN)) {
			Log.i(TAG, "begin login ACTION_LOGIN");
			try {
				String result;

				result = (String) xmlRpc.execute("overseamid.login", mVector);
				// only the parameter count is logged, the values hold credentials
				Log.i(TAG, "\u767b\u9646\u503c" + mVector.size());
				JSONObject json = new JSONObject(result);
				if (json.optString("result").equals("1")) {
					// On success the listener receives only the token field.
					mListener.onSuccess(json.optString("token"));
				} else {
					mListener.onFailed(Integer.parseInt(json.optString("result")));
				}
			} catch (Exception e) {
				Log.i(TAG, "begin login ACTION_LOGIN 202");
				mListener.onFailed(-202);
				e.printStackTrace();
			}
		} else if (mTag.equals(ConnectContent.ACTION_VISITOR_LOGIN)) {
			try {
				String result;
				// Uses the same remote method as the random-register branch and hands the listener
				// the info field in the same way.
				result = (String) xmlRpc.execute("overseamid.registerUser",
						mVector);
				Log.i(TAG, result);
				JSONObject json = new JSONObject(result);
				if (json.optString("result").equals("1")) {
					String account = json.optString("info");
					mListener.onSuccess(account);
				} else {
					mListener.onFailed(Integer.parseInt(json.optString("result")));
				}
			} catch (Exception e) {
				mListener.onFailed(-202);
				e.printStackTrace();
			}
		} else if (mTag.equals(ConnectContent.ACTION_FIND_ACCOUNT)) {
			try {
				String result;
				result = (String) xmlRpc.execute(
						"overseamid.getAccountById", mVector);
				JSONObject json = new JSONObject(result);
				// Here a result of the text "[]" means no account and is reported as 0. Anything
				// else, including other error codes, is handed over as success with the full JSON.
				if (json.optString("result").equals("[]")) {
					mListener.onFailed(0);
				} else {
					mListener.onSuccess(result);
				}
			} catch (Exception e) {
				mListener.onFailed(-202);
				e.printStackTrace();
			}
		} else if (mTag.equals(ConnectContent.ACTION_BIND_ACCOUNT)) {
			try {
				String result;
				result = (String) xmlRpc.execute(
						"overseamid.bindPassportName", mVector);
				Log.i(TAG, result);
				JSONObject json = new JSONObject(result);
				if (json.optString("result").equals("1")) {
					mListener.onSuccess(result);
				} else {
					mListener.onFailed(Integer.parseInt(json.optString("result")));
				}
			} catch (Exception e) {
				mListener.onFailed(-202);
				e.printStackTrace();
			}
		} else if (mTag.equals(ConnectContent.ACTION_SEND_EMAIL)) {
			try {
				String result;
				result = (String) xmlRpc.execute("overseamid.sendMailUpdatePwd",
						mVector);
				Log.i(TAG, result);
				JSONObject json = new JSONObject(result);
				if (json.optString("result").equals("1")) {
					mListener.onSuccess(result);
				} else {
					mListener.onFailed(Integer.parseInt(json.optString("result")));
				}
			} catch (Exception e) {
				mListener.onFailed(-202);
				e.printStackTrace();
			}
		} else if(mTag.equals(ConnectContent.FIND_BIND_ACCOUNT)){
			Log.i(TAG, "find bind account");
			try {
				String result;
				result = (String) xmlRpc.execute(
						"overseamid.getBindPassportById", mVector);
				Log.i(TAG, result);
				JSONObject json = new JSONObject(result);
				if (json.optString("result").equals("1")) {
					mListener.onSuccess(result);
				} else {
					mListener.onFailed(Integer.parseInt(json.optString("result")));
				}
			} catch (Exception e) {
				mListener.onFailed(-202);
				e.printStackTrace();
			}
		}else if (mTag.equals(ConnectContent.ACTION_MODIFY_PASSWORD)) {
			try {
				String result;
				result = (String) xmlRpc.execute(
						"overseamid.updatePassportPwd", mVector);
				JSONObject json = new JSONObject(result);
				Log.i(TAG, result);
				if (json.optString("result").equals("1")) {
					mListener.onSuccess(result);
				} else {
					mListener.onFailed(Integer.parseInt(json.optString("result")));
				}
			} catch (Exception e) {
				mListener.onFailed(-202);
				e.printStackTrace();
			}
		}
	}
}
