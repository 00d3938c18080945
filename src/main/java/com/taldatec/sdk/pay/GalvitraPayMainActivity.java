/*
 * Drives a GalvitraZhdxPay purchase from a blank activity and then checks it with the game server.
 * onCreate starts zhdxPay. The store returns to onActivityResult with request code 2048, and the
 * transaction is checked through transactionCheck. MyTransactionStateRequestCallback either
 * handles store errors or calls checkPay, which signs and Base64-encodes the order. exePostData
 * posts it on a worker thread, and mHandler reports code 3 or 4 to the pay listener on the main
 * thread and finishes the activity. onDestroy calls destory on the shared GalvitraZhdxPay.
 */
package com.taldatec.sdk.pay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.util.MD5;

import java.util.ArrayList;
import java.util.List;

import net.emome.hamiapps.sdk.StoreService;
import net.emome.hamiapps.sdk.store.Transaction;
import net.emome.hamiapps.sdk.store.TransactionStateRequestCallback;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@TargetApi(11)
public class GalvitraPayMainActivity extends Activity {

    private GalvitraZhdxPay mGalvitraZhdxPay;
    private String TAG = "galvitra_pay";
    /**
     * Message codes for mHandler. Code 3 is sent when the server answers "1", and code 4 is sent
     * for every other outcome.
     */
    public static final int ZHDX_PAY_SUCCESS = 3;
    public static final int ZHDX_PAY_FAIL = 4;
    public static final int ZHDX_GETPAYINFO_SUCCESS = 1;
    String receiptMsg = "";
    /**
     * Product identifier and receipt of the returned transaction. onActivityResult must set them
     * before checkPay sends them.
     */
    private String mIdentifier = "";
    private String mReceipt = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mGalvitraZhdxPay = GalvitraZhdxPay.getInstance();
        mGalvitraZhdxPay.zhdxPay(this, null);
        View view = new View(GalvitraPayMainActivity.this);
        setContentView(view);
    }
    
    /**
     * Handles only request code 2048. A null intent returns without telling the listener, and a
     * null transaction is only logged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == 2048){
            if (data == null) {
                return;
            }
            Transaction localTransaction = StoreService.getTransactionInfo(this, data.getExtras());
            
            if (localTransaction == null) {
                Log.v(TAG, "localTransaction=null");
            } else {
                Log.v(TAG, "identifier=" + localTransaction.getIdentifier());
                Log.v(TAG, "productIdentifier=" + localTransaction.getProductIdentifier());
                Log.v(TAG, "quantity=" + localTransaction.getQuantity());
                Log.v(TAG, "receipt=" + localTransaction.getReceipt());
                Log.v(TAG, "date=" + localTransaction.getDate());
                Log.v(TAG, "refundDueDate=" + localTransaction.getRefundDueDate());
                // mIdentifier takes the product identifier, while transactionCheck gets the
                // transaction identifier. checkPay sends the product identifier as orderID.
                mIdentifier = localTransaction.getProductIdentifier();
                mReceipt = localTransaction.getReceipt();
                mGalvitraZhdxPay.transactionCheck(localTransaction.getIdentifier(), localTransaction.getReceipt(), new MyTransactionStateRequestCallback());
            }
        }
    }
    
    public class MyTransactionStateRequestCallback implements TransactionStateRequestCallback {
        
        /**
         * Error 3 calls update and error 2 calls downLoad, and both finish the activity. Error 6
         * and any other code report failure -1 with a toast, only when a listener is set, and
         * leave the activity open.
         */
        public void onError(String errorMsg, int errorCode) {

            LKPayListener payListener = UserInforApplication.getInstance().getPayListener();
            if (errorCode == 3) {
                GalvitraZhdxPay.getInstance().update();
                finish();
                return;
            } else if (errorCode == 2) {
                GalvitraZhdxPay.getInstance().downLoad();
                finish();
            } else if (errorCode == 6) {
                
                if (payListener != null) {
                    payListener.onFailed(-1);
                    Toast.makeText(GalvitraPayMainActivity.this, "充值失敗", Toast.LENGTH_SHORT).show();
                }
                return;
            } else {
                if (payListener != null) {
                    payListener.onFailed(-1);
                    Toast.makeText(GalvitraPayMainActivity.this, "充值失敗", Toast.LENGTH_SHORT).show();
                }
            }

        }

        /**
         * Codes 1 and -1 both go on to the server check. Any other code reports failure without
         * contacting the server.
         */
        public void onResult(String str, int code) {

            str = "str:" + str + ";code:" + code;
            Log.i(TAG, str);
            LKPayListener payListener = UserInforApplication.getInstance().getPayListener();
            if (code == 1) {
                checkPay();
            } else if (code == -1) {
                checkPay();
            } else if (code == 2) {
                payListener.onFailed(-1);
                Toast.makeText(GalvitraPayMainActivity.this, "充值失敗", Toast.LENGTH_SHORT).show();
            } else {
                payListener.onFailed(-1);
                Toast.makeText(GalvitraPayMainActivity.this, "充值失敗", Toast.LENGTH_SHORT).show();
            }

        }
    }
    
    /**
     * The sign is the MD5 of userName, serverId, mIdentifier and the key joined with no
     * separators; the receipt is sent but not signed. Custom info needs at least three
     * colon-separated fields. On any exception only a toast is shown, the listener is not called
     * and the activity stays open.
     */
    private void checkPay() {
        try {
            String key = "YOUR_PAY_SIGN_KEY";
            String userName = UserInforApplication.getInstance().getmCustomInfor().split(":")[2];
            String serverId = UserInforApplication.getInstance().getmCustomInfor().split(":")[0];
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userName", userName);
            jsonObject.put("serverId", serverId);
            jsonObject.put("orderID", mIdentifier);
            jsonObject.put("authReceipt", mReceipt);
            String temp = userName + serverId + mIdentifier + key;
            jsonObject.put("sign", MD5.getMD5(temp));
            byte[] tmp = jsonObject.toString().getBytes("utf-8");
            Log.i(TAG, "tmp:" + tmp);
            String data = new String(Base64.encodeToString(tmp, Base64.DEFAULT));
            final String  zhdxPayUrl = TaldaTecUtils.getPropertiesURL(GalvitraPayMainActivity.this, "zhdxPayUrl");
            exePostData(zhdxPayUrl, data);
        } catch (Exception e) {
            Toast.makeText(GalvitraPayMainActivity.this, "充值失敗", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Unlike the three-code version, a non-200 status, a reply without "code" and any exception
     * all become ZHDX_PAY_FAIL, so they all end the same way in mHandler.
     */
    private void exePostData(final String zhdxPayUrl, final String data) {
        
        new Thread(new Runnable() {
            
            public void run() {

                HttpPost httpRequest = new HttpPost(zhdxPayUrl);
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
                        if(code.equals("1")) {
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
     * On success, the listener call and finish happen only when a listener is set. On failure the
     * toast and finish always happen, with or without a listener.
     */
    private Handler mHandler = new Handler() {
        
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            final LKPayListener payListener = UserInforApplication.getInstance().getPayListener();
            switch (msg.what) {
                case ZHDX_PAY_SUCCESS:
                    if (payListener != null) {
                        payListener.onSuccess("");
                        Toast.makeText(GalvitraPayMainActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    
                    break;
                case ZHDX_PAY_FAIL:
                    if (payListener != null) {
                        payListener.onFailed(-1);
                    }
                    Toast.makeText(GalvitraPayMainActivity.this, "充值失敗", Toast.LENGTH_SHORT).show();
                    finish();
                    
                    break;
            }
        }
    };
    
    /**
     * Releases the shared GalvitraZhdxPay each time this activity is destroyed, whatever the
     * outcome.
     */
    protected void onDestroy() {
        super.onDestroy();
        GalvitraZhdxPay.getInstance().destory();
    }
    

}
