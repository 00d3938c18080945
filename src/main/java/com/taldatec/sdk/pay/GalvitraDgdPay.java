/*
 * Runs a paid purchase in asynchronous stages and reports the result to the pay listener held by
 * UserInforApplication. dgdPay stores the activity, progress bar and dialog, then ProductIdGet
 * fetches a product id with an HTTP GET. On success twdgdPay hands that id to TWMGameCash, whose
 * callback passes the transaction number to checkPay. checkPay builds a signed, Base64-encoded
 * JSON body, and exePostData posts it on a worker thread and sends one of three message codes to
 * mHandler. On a failed check the encoded body is kept in the "lk_payinfo" preferences so that
 * initPay can send it again later, and a success clears it.
 */
package com.taldatec.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.twm.android.ssoutil.TWMAuth;
import com.twm.login.utils.LoginUtils;
import com.twm.pt.gamecashflow.TWMGameCash;
import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The single shared instance keeps the state set by dgdPay (activity, product id, encoded order)
 * so the later callbacks and the handler can read it.
 */
public class GalvitraDgdPay {
    
	public static TWMAuth twmsso;
    public static boolean flag = false;
    private static GalvitraDgdPay galvitraDgdPay = null;
    private String TAG = "lk_dgd_pay";
    private ProgressBar mProgressBar;
    private Activity mActivity;
    /**
     * Base64 request body of the last check. savePayInfo stores it when the check fails, and
     * initPay replaces it with a stored order.
     */
    private String mPayInfoData = "";
    /**
     * User id from the bill item of the last completed payment. checkPay puts it in the request
     * body and in the signed string.
     */
    private String mDgdUid = "";
    /**
     * Product id returned by the server in ProductIdGet. twdgdPay does nothing while it is empty.
     */
    private String mProductId;
    /**
     * Message codes for mHandler. exePostData sends 3 when the server answers code "1", 4 for any
     * other code, and 5 for a non-200 status or any exception.
     */
    public static final int DGD_PAY_SUCCESS = 3;
    public static final int DGD_PAY_FAIL = 4;
    public static final int DGD_PAY_EXCEPTION = 5;//异常
    private Dialog mDialog;
    
    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static GalvitraDgdPay getInstance() {
        if (galvitraDgdPay == null) {
            galvitraDgdPay = new GalvitraDgdPay();
        }
        return galvitraDgdPay;
    }
    
    /**
     * AsyncTask.execute must be called on the main thread, so this method must be too. The string
     * passed to execute is ignored by doInBackground.
     */
    public void dgdPay(Activity act, ProgressBar progressBar, Dialog dialog) {
        mProgressBar = progressBar;
        mActivity = act;
        mDialog = dialog;
        ProductIdGet  productIdGet= new ProductIdGet();
        productIdGet.execute("");
    }
    
    /**
     * Starts the purchase for mProductId. The extra info takes fields 0 and 2 of the
     * colon-separated custom info plus getExt: custom info "s1:x:alice" with ext "e" gives
     * "s1:alice:e". Custom info with fewer than three fields makes split throw.
     */
    private void twdgdPay() {
        if(!TextUtils.isEmpty(mProductId)) {
            final LKPayListener payListener = UserInforApplication.getInstance().getPayListener();
            TWMGameCash gameCash = new TWMGameCash(mActivity);
            // Registers the new instance as the static one, so getGameCash returns it for the pay
            // call below.
            TWMGameCash.setGameCash(gameCash);
            String customInfo = UserInforApplication.getInstance().getmCustomInfor();
            String extInfo = customInfo.split(":")[0] + ":" + customInfo.split(":")[2] + ":" + UserInforApplication.getInstance().getExt();
            TWMGameCash.getGameCash().pay(mActivity, mProductId, extInfo, 
                    new TWMGameCash.GameCashCallback() 
            {
                
                @Override
                public void onError(String errCode, String error_description) {
                    LoginUtils.showAlert(mActivity, "ERROR", errCode + " " + error_description );
                    payListener.onFailed(-1);
                }
                
                @Override
                public void onComplete(final BillItem billItem, Result result) {
                    // Stored before the result is checked, so the checkPay call below signs with
                    // this bill's user id.
                    mDgdUid = billItem.getUserId();
                    if(result == Result.PAY_SUCCESS) {
                        Log.i("LK_Dgd_pay",  result.name() + " " + billItem.toString());
                        // Only a bill with status PAID is sent to the server check. A success
                        // result with any other status does nothing further.
                        if (billItem.getStatus().equals(BillItem.STATUS.PAID)) {
                            Log.i(TAG,  "billItem.getTrans_no():" + billItem.getTrans_no());
                            checkPay(billItem.getTrans_no());
                        } 
                    } else if(result == Result.CANCEL) {
                        if(payListener != null) {
                            payListener.onCancel("");
                        }
                        
                    } else if(result == Result.NOTIFY_TRANS_NO) {
                        
                    } else if(result == Result.UNKNOWN) {
                        // An unknown result is still sent to the server check when it has a
                        // transaction number, so the server decides whether the payment went
                        // through.
                        if(!TextUtils.isEmpty(billItem.getTrans_no())) {
                            checkPay(billItem.getTrans_no());
                        }
                        
                    } else if(result == Result.LOGOUT_SUCCESS) {
                        LoginUtils.showAlert(mActivity, result.name(), result.name());
                    }
                }
            });
        }
        
    }
    
    /**
     * Builds the server check for transId. The sign is the MD5 of userName, productId, uid,
     * transId and the key joined with no separators, for example "alice"+"p1"+"u9"+"t7"+key. Any
     * exception before the post (short custom info, JSON or encoding errors) hides the progress
     * bar and reports failure -1.
     */
    private void checkPay(final String transId) {
        try {
            mProgressBar.setVisibility(View.VISIBLE);
            String key = "YOUR_PAY_SIGN_KEY";
            String userName = UserInforApplication.getInstance().getmCustomInfor().split(":")[2];
            String serverId = UserInforApplication.getInstance().getmCustomInfor().split(":")[0];
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userName", userName);
            jsonObject.put("productId", mProductId);
            jsonObject.put("uid", mDgdUid);
            jsonObject.put("transId", transId);
            jsonObject.put("serverId", serverId);
            jsonObject.put("customInfo", UserInforApplication.getInstance().getExt());
            Log.i(TAG, "customInfo:" + UserInforApplication.getInstance().getmCustomInfor());
            Log.i(TAG, "serverid:" + serverId);
            String temp = userName + mProductId + mDgdUid + transId + key;
            jsonObject.put("sign", com.taldatec.util.MD5.getMD5(temp));
            // The JSON is turned into UTF-8 bytes and then into Base64 with the DEFAULT flag,
            // which adds line breaks. The form encoding in exePostData carries those line breaks
            // along.
            byte[] tmp = jsonObject.toString().getBytes("utf-8");
            Log.i(TAG, "tmp:" + tmp);
            String data = new String(Base64.encodeToString(tmp, Base64.DEFAULT));
            // Kept so that savePayInfo can store this exact body if the server check fails.
            mPayInfoData = data;
            final String dgdPayUrl = TaldaTecUtils.getPropertiesURL(mActivity, "dgdPayUrl");
            exePostData(dgdPayUrl, data);
        } catch (Exception e) {
            LKPayListener payListener = UserInforApplication.getInstance().getPayListener();
            mProgressBar.setVisibility(View.GONE);
            if (payListener != null) {
                payListener.onFailed(-1);
                Toast.makeText(mActivity, "支付失敗", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, and
     * handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            // The progress bar is hidden for every outcome, before the listener is checked.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            final LKPayListener payListener = UserInforApplication.getInstance().getPayListener();
            switch (msg.what) {
                case DGD_PAY_SUCCESS:
                    // Clears the stored order so initPay will not send it again. The listener
                    // call, the dialog dismissals and finishing the activity happen only when a
                    // listener is set.
                    deleteHistoryOrderInfo();
                    if (payListener != null) {
                        payListener.onSuccess("");
                        Toast.makeText(mActivity, "支付成功！", Toast.LENGTH_SHORT).show();
                        GalvitraPayMainDialog.mInstance.dismiss();
                        if(mDialog != null) {
                            mDialog.dismiss();
                        }
                        mActivity.finish();
                    }
                    
                    break;
                case DGD_PAY_FAIL:
                    // Failure and exception both store the encoded order, so the next initPay
                    // sends the same check again.
                    savePayInfo();
                    if (payListener != null) {
                        payListener.onFailed(-1);
                        Toast.makeText(mActivity, "支付失敗", Toast.LENGTH_SHORT).show();
                        if(mDialog != null) {
                            mDialog.dismiss();
                        }
                        mActivity.finish();
                    }
                    
                    break;
                case DGD_PAY_EXCEPTION:
                    savePayInfo();
                    if (payListener != null) {
                        payListener.onFailed(-1);
                        Toast.makeText(mActivity, "支付失敗", Toast.LENGTH_SHORT).show();
                        if(mDialog != null) {
                            mDialog.dismiss();
                        }
                        mActivity.finish();
                    }
                    
                    break;
            }
        }
    };

    /**
     * Each call starts a new thread that sends the body as one form field named "data". The thread
     * does no UI work; it only passes the outcome to mHandler. A JSON reply without "code" throws
     * and is reported as code 5.
     */
    private void exePostData(final String dgdPayUrl, final String data) {
        
        new Thread(new Runnable() {
            
            public void run() {

                HttpPost httpRequest = new HttpPost(dgdPayUrl);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // 添加要传递的参数
                params.add(new BasicNameValuePair("data", data));
                HttpEntity httpentity;

                try {
                    httpentity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    // 添加请求
                    httpRequest.setEntity(httpentity);
                    HttpClient httpclient = new DefaultHttpClient();
                    // 取得默认的HttpClient
                    HttpResponse httpResponse = httpclient.execute(httpRequest);
                    // 取得HttpResponse
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // 取得返回的字符串
                        String strResult = EntityUtils.toString(httpResponse.getEntity());
                        Log.d(TAG, "result=" + strResult);
                        JSONObject jsonObject = new JSONObject(strResult);
                        String code = jsonObject.getString("code");
                        // Only the string "1" counts as paid. getString also turns a numeric 1
                        // into "1".
                        if(code.equals("1")) {
                            Message msg = new Message();
                            msg.what = DGD_PAY_SUCCESS;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = DGD_PAY_FAIL;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = DGD_PAY_EXCEPTION;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = DGD_PAY_EXCEPTION;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }
    
    /**
     * 初始化pay
     * 
     * @param context
     */
    public void initPay(Activity context) {

        // Sends again an order that a failed check left in "lk_payinfo"; an empty value means
        // nothing is waiting. The reply goes through the same handler, so a success clears the
        // record and a failure stores it again.
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("lk_payinfo",
                    Context.MODE_PRIVATE);
            String orderInfo = sharedPreferences.getString("data", "");
            final String dgdPayUrl = TaldaTecUtils.getPropertiesURL(context, "dgdPayUrl");
            if (!TextUtils.isEmpty(orderInfo)) {
                // The answer is handled as a check's: a fresh process has no activity or data yet.
                if (mActivity == null) {
                    mActivity = context;
                }
                // Set so that savePayInfo writes this same order back if the check fails again.
                mPayInfoData = orderInfo;
                exePostData( dgdPayUrl, orderInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * 删除本地缓存中的订单
     */
    private void deleteHistoryOrderInfo() {

        // Empties the stored order instead of removing the key; initPay treats an empty value as
        // nothing waiting.
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("lk_payinfo",
                Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("data", "");
        // commit writes to storage before it returns, on the calling thread.
        editor.commit();
    }

    /**
     * 保存pay信息
     */
    private void savePayInfo() {
        // Overwrites any earlier stored order, so only one order is kept at a time.
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("lk_payinfo",
                Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("data", mPayInfoData);
        editor.commit();
        Log.d(TAG, "savePayInfo success!");
    }
    
    /**
     * Fetches the store product id. The URL is payUrlGetId + "?pid=" + product id +
     * "&channel_name=" + channel. The channel is "dgd" unless the pay_channel_name property is
     * set, so pid 12 gives "...?pid=12&channel_name=dgd". Neither value is URL-encoded.
     */
    class ProductIdGet extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected Object doInBackground(Object... params) {

            String rel = null;
            try {
                String channelName = "dgd";
                if (!TextUtils.isEmpty(TaldaTecUtils.getPropertiesURL(WrapperActivity.instance,
                        "pay_channel_name"))) {
                    channelName = TaldaTecUtils.getPropertiesURL(WrapperActivity.instance, "pay_channel_name");
                }
                String payUrlGetId = TaldaTecUtils.getPropertiesURL(WrapperActivity.instance,
                        "payUrlGetId");
                payUrlGetId += "?pid=" + UserInforApplication.getInstance().getProductId()
                        + "&channel_name=" + channelName;
                HttpGet httpRequest = new HttpGet(payUrlGetId);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    Log.d(TAG, "result=" + strResult);
                    JSONObject jsonObject = new JSONObject(strResult);
                    String code = jsonObject.optString("code");
                    if (code.equals("1")) {
                        rel = jsonObject.optString("msg");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                rel = null;
            }
            return rel;
        }

        @Override
        protected void onPostExecute(Object result) {

            super.onPostExecute(result);

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (result != null) {
                mProductId = result.toString();
                Log.i(TAG, "mProductId rel:" + mProductId);
                twdgdPay();
            } else {
                Toast.makeText(mActivity, "充值失敗", Toast.LENGTH_SHORT).show();
            }

        }

    }
}
