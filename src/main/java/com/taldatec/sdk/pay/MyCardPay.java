/*
 * Runs a card payment in two stages. myCardPay stores the activity and optional widgets, locks the
 * UI, and calls prePayRequest. prePayRequest builds a signed JSON order from UserInforApplication
 * and LkAppInfor, Base64-encodes it, and hands it to exePostData. exePostData posts the order on a
 * worker thread and reports back through handler on that handler's looper, which either starts the
 * MyCardSDK pay activity with the returned auth code or notifies the pay listener of failure.
 * sendServer separately posts a signed order-id notice and reads the activity stored by myCardPay.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;

public class MyCardPay {
	private String TAG = "lk_mycard";
	/**
	 * Eagerly built shared instance, so every caller sees the activity and widgets stored by the
	 * latest myCardPay call.
	 */
	private static MyCardPay mInstance = new MyCardPay();
	/**
	 * Replaced on every myCardPay call; the handler uses whichever instance was created last.
	 */
	private static MyCardSDK myCardSDK;
	private ProgressBar mProgressBar;
	private Button mPayButton;
	private Activity mActivity;
	protected static final int MYCARD_GETORDER_SUCCESS = 1;
	/**
	 * Also passed as the error code to LKPayListener.onFailed.
	 */
	protected static final int MYCARD_GETORDER_FAIL = -1;
	/**
	 * Appended last to the MD5 input in both prePayRequest and sendServer.
	 */
	private String key = "YOUR_MYCARD_SIGN_KEY";

	public static MyCardPay getInstance() {
		return mInstance;
	}
	
	public void myCardPay(Activity activity, Button mPayButton,
			ProgressBar mProgressBar) {
		this.mProgressBar = mProgressBar;
		this.mActivity = activity;
		myCardSDK = new MyCardSDK(activity);

		if (mPayButton != null) {
			this.mPayButton = mPayButton;
			// Disabled until handler receives either result, so the user cannot start a second
			// order meanwhile.
			this.mPayButton.setEnabled(false);
		}
		if (this.mProgressBar != null) {
			this.mProgressBar.setVisibility(View.VISIBLE);
		}
		prePayRequest();

	}

	private void prePayRequest() {
		try {
			String infoStr = UserInforApplication.getInstance().getmCustomInfor();
			
			// The custom info is colon-separated, with field 0 the gateway id and field 2 the user
			// name. For "G1:x:alice", userName is "alice" and requestId is "G1:" plus the app id.
			// A string with fewer than three fields throws here; the catch below only prints it,
			// so no request is sent.
			String userName = infoStr.split(":")[2];
			String orderidClient = UserInforApplication.getInstance().getmOrderId();
			String requestId = infoStr.split(":")[0] + ":" + LkAppInfor.getInstance().getmAppId();
			String amount = UserInforApplication.getInstance().getmAmount();
			
			JSONObject js = new JSONObject();
			js.put("userName", userName);
			js.put("orderidClient", orderidClient);
			js.put("requestId", requestId);
			js.put("chargeMoney", amount);	
			js.put("customInfo", UserInforApplication.getInstance().getExt());
			js.put("gameId",LkAppInfor.getInstance().getmAppId());
			js.put("gatewayId",infoStr.split(":")[0]);
			js.put("ItemCode", UserInforApplication.getInstance().getProductId());
			js.put("ProductName", UserInforApplication.getInstance().getmProductName());
			
			// The fields are joined with no separators in this fixed order; changing the order or
			// adding a field changes the MD5 sign.
			String temp = userName + orderidClient + requestId + amount + key;
			
			js.put("sign", MD5.getMD5(temp));
			Log.d(TAG, "sign=" + MD5.getMD5(temp));
			Log.d(TAG, "json=" + js.toString());
			// Base64.DEFAULT wraps lines with newlines; the form encoding in exePostData escapes
			// them inside the "data" parameter.
			String data = Base64.encodeToString(js.toString().getBytes("utf-8"),Base64.DEFAULT);
			Log.d(TAG, "temp =" + data + ":" + mActivity);

			String prePayUrl = TaldaTecUtils.getPropertiesURL(mActivity,"myCardPayUrl");
			Log.i(TAG, "myCardPayUrl:" + prePayUrl);
			exePostData(orderidClient, prePayUrl, data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Networking runs off the main thread; each outcome is sent to handler as a Message rather
	 * than touching widgets here.
	 */
	private void exePostData(final String orderId, final  String prePayUrl,final  String data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(prePayUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("data", data));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpPost);
					Log.d(TAG,
							"getStatusCode="
									+ httpResponse.getStatusLine().getStatusCode());
					// Success requires HTTP 200 and a JSON "code" of "1"; the "message" field then
					// carries the auth code. Any other status or code, or a missing field or bad
					// JSON that throws, sends MYCARD_GETORDER_FAIL.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(httpResponse
								.getEntity());
						Log.d(TAG, "result=" + result);
						JSONObject json = new JSONObject(result);
						if (json.getString("code").equals("1")) {
							Message msg = new Message();
							msg.what = MYCARD_GETORDER_SUCCESS;
							msg.obj = json.getString("message");
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MYCARD_GETORDER_FAIL;
							handler.sendMessage(msg);
						}
					} else {

						Message msg = new Message();
						msg.what = MYCARD_GETORDER_FAIL;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = MYCARD_GETORDER_FAIL;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Built when the singleton is constructed, so it is bound to that thread's looper; messages
	 * from the worker threads run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MYCARD_GETORDER_SUCCESS:
				if (mPayButton != null) {
					mPayButton.setEnabled(true);
				}
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				String authCode = (String) msg.obj;
				// The widgets are restored before the auth code is handed to the SDK's pay
				// activity.
				myCardSDK.StartPayActivityForResult(false, authCode);
				break;
			case MYCARD_GETORDER_FAIL:
				// Failure path: it notifies the listener with -1, restores the widgets, shows a
				// toast and closes the activity passed to myCardPay.
				final LKPayListener payListener = UserInforApplication
						.getInstance().getPayListener();
				Log.i(TAG, "购买失败");
				if (payListener != null) {
					payListener.onFailed(MYCARD_GETORDER_FAIL);
				}
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				if (mPayButton != null) {
					mPayButton.setEnabled(true);
				}
				
				Toast.makeText(mActivity, "充值失敗", Toast.LENGTH_SHORT).show();
				mActivity.finish();
				
				break;
			}
		};
	};
	
	/**
	 * Posts {sign: MD5(orderId + key), orderidClient} as Base64 in a "data" form field. It is
	 * skipped when the callback URL is empty. The reply is only logged; no listener is called and
	 * nothing is returned.
	 */
	public void sendServer(){
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				String sendServerResult = "";
				
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("sign", MD5.getMD5(UserInforApplication.getInstance().getmOrderId()+key));
					jsonObject.put("orderidClient", UserInforApplication.getInstance().getmOrderId());
					String data = Base64.encodeToString(jsonObject.toString().getBytes("utf-8"),Base64.DEFAULT);
					
					String callBackServerUrl = TaldaTecUtils.getPropertiesURL(mActivity, "myCardPayCallBackServerUrl");
					Log.i(TAG, "mycard callBackServerUrl:" + callBackServerUrl);
					if (!TextUtils.isEmpty(callBackServerUrl)) {
						HttpPost httpPost = new HttpPost(callBackServerUrl);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("data", data));
						httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpPost);
						Log.i(TAG,"sendServer_httpResponse:"+ httpResponse.getStatusLine().getStatusCode());
						// Only a 200 reply has its body read; other statuses are just logged
						// above.
						if(httpResponse.getStatusLine().getStatusCode()==200){
							sendServerResult = EntityUtils
									.toString(httpResponse.getEntity());
							Log.i(TAG, "sendServer_result:" + sendServerResult);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}).start();
		
	}
}
