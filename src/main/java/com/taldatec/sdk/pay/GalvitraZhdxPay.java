/*
 * Runs one store-purchase flow through a lazily created singleton. zhdxPay saves the activity and
 * progress bar, then ProductIdGet asks the server to map the SDK product id to a store product id
 * and starts the store's purchase intent for a result. checkPay then posts a signed,
 * Base64-encoded order to the server on a worker thread, and mHandler turns the answer into a
 * listener callback, a toast and the closing of WrapperActivity. transactionCheck and destory use
 * the StoreService created in ProductIdGet.onPostExecute, so they depend on a purchase having
 * reached that point.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.MD5;
import com.taldatec.sdk.widget.WrapperActivity;

import java.util.ArrayList;
import java.util.List;

import net.emome.hamiapps.sdk.StoreService;
import net.emome.hamiapps.sdk.exception.AMNeedUpdateException;
import net.emome.hamiapps.sdk.exception.AMNotFoundException;
import net.emome.hamiapps.sdk.store.TransactionStateRequest;
import net.emome.hamiapps.sdk.store.TransactionStateRequestCallback;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GalvitraZhdxPay {

	private String TAG = "lk_galvitraZhdxPay";
	/**
	 * Created on the first getInstance call and reused afterwards, so each zhdxPay call overwrites
	 * the activity and progress bar used by later callbacks.
	 */
	private static GalvitraZhdxPay mPay = null;
	/**
	 * Request code passed to startActivityForResult so the purchase result can be matched to this
	 * flow.
	 */
	private static final int PURCHASE_REQUEST = 2048; // 回调标记值
	private Activity mActivity;

	public static GalvitraZhdxPay getInstance() {
		if (mPay == null) {
			mPay = new GalvitraZhdxPay();
		}

		return mPay;
	}

	public static final int ZHDX_GETPAYINFO_SUCCESS = 1;
	public static final int ZHDX_PAY_SUCCESS = 3;
	public static final int ZHDX_PAY_FAIL = 4;
	private ProgressBar mProgressBar;

	public void zhdxPay(Activity activity, ProgressBar mProgressBar) {
		// 中华电信支付
		Log.i(TAG, "zhdx");
		this.mProgressBar = mProgressBar;
		this.mActivity = activity;
		ProductIdGet productIdGet = new ProductIdGet();
		// The argument is a placeholder; doInBackground ignores its params.
		productIdGet.execute("");
	}

	private class ProductIdGet extends AsyncTask<Object, Object, Object> {

		public ProductIdGet() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Object doInBackground(Object... params) {

			try {
				String productId = null;
				String getProductUrl = TaldaTecUtils.getPropertiesURL(WrapperActivity.instance, "payUrlGetId");

				// For example, with base URL U and product id P1, the request goes to
				// U?pid=P1&channel_name=hami.
				getProductUrl += "?pid=" + UserInforApplication.getInstance().getProductId() + "&channel_name=hami";

				HttpGet httpGet = new HttpGet(getProductUrl);
				DefaultHttpClient client = new DefaultHttpClient();

				HttpResponse getResponse = client.execute(httpGet);

				if (getResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String result = EntityUtils.toString(getResponse.getEntity());
					Log.d(TAG, "result=" + result);
					JSONObject jso = new JSONObject(result);

					// Only code "1" yields a store product id, taken from msg; any other code, a
					// non-200 status or an exception returns null, which leads to the failure
					// toast.
					if (jso.optString("code").equals("1")) {
						productId = jso.optString("msg");
					}
				}

				return productId;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Object result) {
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
			if (result != null) {
				Log.i(TAG, "mProductId rel:" + result.toString());
				// The new StoreService is kept in a field, because transactionCheck and destory
				// use it later.
				mStoreService = new StoreService(mActivity);
				Intent intent = null;
				try {
					// Requests a quantity of 1. A missing store app triggers downLoad, an outdated
					// one triggers update, and both finish the activity; any other exception
					// leaves intent null, so nothing starts.
					intent = StoreService.getPurchaseIntent(mActivity, result.toString(), 1);
				} catch (AMNotFoundException e) {
					downLoad();
				} catch (AMNeedUpdateException e) {
					update();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (intent != null) {
					mActivity.startActivityForResult(intent, PURCHASE_REQUEST);
				}
			} else {
				Toast.makeText(mActivity, "充值失敗", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	private StoreService mStoreService;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the singleton, here
	 * the main thread reached through the dialog's click, so messages from the worker thread in
	 * exePostData run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			LKPayListener payListener = UserInforApplication.getInstance().getPayListener();
			switch (msg.what) {
			case ZHDX_PAY_SUCCESS:
				// 支付后处理
				if (payListener != null) {
					payListener.onSuccess("");
					Toast.makeText(WrapperActivity.instance, "充值成功", Toast.LENGTH_SHORT).show();
					WrapperActivity.instance.finish();
				}
				break;

			case ZHDX_PAY_FAIL:
				if (payListener != null) {
					payListener.onFailed(-1);
				}
				Toast.makeText(WrapperActivity.instance, "充值失敗", Toast.LENGTH_SHORT).show();
				WrapperActivity.instance.finish();
				break;
			}
		}
	};

	public void destory() {
		if (mStoreService != null) {
			mStoreService.destroy();
		}
	}

	public void transactionCheck(String transactionIdentifier,
			String transactionReceipt,
			TransactionStateRequestCallback paramTransactionStateRequestCallback) {

		// Needs mStoreService to be set first, which happens only after ProductIdGet gets a
		// product id back.
		TransactionStateRequest localTransactionStateRequest = new TransactionStateRequest("taldatec",
				transactionIdentifier, transactionReceipt);
		// 这里发送订单到服务器

		mStoreService.sendTransactionStateRequest(localTransactionStateRequest, paramTransactionStateRequestCallback);
	}

	public void checkPay(String transactionIdentifier, String transactionReceipt) {
		String appkey = "YOUR_APP_KEY";

		try {
			// Custom info is split on ':'; for "a:b:c", userName is "c" and serverId is "a". With
			// fewer than three fields the split index throws, and the catch shows the failure
			// toast.
			String userId = UserInforApplication.getInstance().getmCustomInfor().split(":")[2];
			String channelUserId = UserInforApplication.getInstance().getmCustomInfor().split(":")[0];
			JSONObject object = new JSONObject();
			object.put("userName", userId);
			object.put("serverId", channelUserId);
			object.put("orderID", transactionIdentifier);
			object.put("authReceipt", transactionReceipt);
			object.put("customInfo", UserInforApplication.getInstance().getExt());
			// The sign is the MD5 of userName + serverId + orderID + appkey, concatenated in that
			// order, e.g. "c" + "a" + "T1" + appkey.
			String orig = userId + channelUserId + transactionIdentifier + appkey;
			object.put("sign", MD5.getMD5(orig));
			byte[] b = object.toString().getBytes("utf-8");
			Log.i(TAG, "tmp:" + b);

			// Base64.DEFAULT inserts line breaks into long output; the form encoding in
			// exePostData escapes them.
			String data = Base64.encodeToString(b, Base64.DEFAULT);

			String urlPath = TaldaTecUtils.getPropertiesURL(WrapperActivity.instance, "zhdxPayUrl");

			exePostData(urlPath, data);
		} catch (Exception e) {
			// Only errors while building the request land here; network and server failures are
			// reported later through mHandler.
			Toast.makeText(WrapperActivity.instance, "充值失敗", Toast.LENGTH_SHORT).show();
		}
	}

	private void exePostData(final String urlPath, final String data) {

		// Each call starts its own thread, because HTTP cannot run on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(urlPath);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("data", data));
				HttpResponse getResponse = null;

				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					getResponse = new DefaultHttpClient().execute(httpPost);

					if (getResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(getResponse.getEntity());

						Log.d(TAG, "result=" + result);
						JSONObject jso = new JSONObject(result);

						// getString throws when code is missing, which ends in the catch below; so
						// a non-200 status, a code other than "1", or any exception all send
						// ZHDX_PAY_FAIL.
						if (jso.getString("code").equals("1")) {

							Message msg = new Message();
							msg.what = ZHDX_PAY_SUCCESS;
							mHandler.sendMessage(msg);
						} else {

							Message msg = new Message();
							msg.what = ZHDX_PAY_FAIL;
							mHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = ZHDX_PAY_FAIL;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = ZHDX_PAY_FAIL;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Finishes the activity passed to the last zhdxPay call, ending the purchase flow.
	 */
	public void downLoad() {

		if (mActivity != null) {
			Toast.makeText(mActivity, "需安裝Hami Apps快捷軟體", Toast.LENGTH_SHORT).show();
			mActivity.finish();
		}
	}

	public void update() {

		if (mActivity != null) {
			Toast.makeText(mActivity, "需更新Hami Apps快捷軟體", Toast.LENGTH_SHORT).show();
			mActivity.finish();
		}
	}
}
