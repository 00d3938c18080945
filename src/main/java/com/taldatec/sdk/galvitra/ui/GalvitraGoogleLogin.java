/*
 * Signs a Google account in to the SDK's own server in two network steps: a third-party register
 * request, then a login using the passport name that the register reply carries.
 * galvitraGoogleLogin stores the activity, the earlier dialog and the account, shows a loading
 * dialog and starts registration. Each ConnectThread reports to one of two listeners, which turn
 * the result into a Message on a main-looper Handler. The handler chains register success into
 * loginAccount. On login success it hands uid, userName, userType and token JSON to the app's
 * login listener, saves the account to preferences and closes the dialogs and activity. Failure
 * branches dismiss the loading dialog, report -1 and finish the activity.
 */
package com.taldatec.sdk.galvitra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

/**
 * One lazily created instance holds the state for a single flow; a second galvitraGoogleLogin call
 * before the first finishes replaces the activity, dialogs and user name that the first flow's
 * handler will use.
 */
public class GalvitraGoogleLogin {

    private static  GalvitraGoogleLogin mInstance;
    private Activity mActivity ;
    private String mGooglePlusUserName;
    /**
     * Message what codes for the four network outcomes; the handler switches on them, so each must
     * stay distinct.
     */
    protected final int GOOGLE_PLUS_REGISTER_SUCCESS = 0x107;
    protected final int GOOGLE_PLUS_REGISTER_FAIL = 0x106;
    protected final int GOOGLE_PLUS_LOGIN_SUCCESS = 0x108;
    protected final int GOOGLE_PLUS_LOGIN_FAIL = 0x109;
    private Dialog mLastDialog;
    private Dialog showLoadingDialog;
    /**
     * Passport name from the register reply; it is set before loginAccount runs and read back as
     * the uid on login success.
     */
    private String mGoogleLoginId;
    private LKRandomRegisterListener mGooglePlusRegisterListener;
    private LKLoginListener mLkGoogleplusLoginListener;
    private Handler mHandler;


    protected final int ACCOUNT_IS_EXITS = -1407;//帳號已存在
    protected final int ACCOUNT_IS_NOT_LEGAL = -100;//參數不合法；
    /**
     * Compared with mRegisterFileCode in the register-fail branch to pick the network-error toast.
     */
    protected final int CAN_NOT_CONNECT_HOST = -202;
    protected final int ACCOUNT_IS_LOGOUT = -1100;


    protected final int GOOGLE_GETACCOUNT_FAIL = 0x111;
    protected final int GOOGLE_GETACCOUNT_SUCCESS = 0x110;
    /**
     * Failure code written by both failure callbacks before they post, and read on the main thread
     * when the message is handled.
     */
    private int mRegisterFileCode = 0;

    public GalvitraGoogleLogin() {
        mGoogleLoginId = "";
        // mHandler is assigned later in this constructor; the listeners read the field only when
        // called, by which time it is set.
        mGooglePlusRegisterListener = new LKRandomRegisterListener() {
            public void onSuccess(String info) {
                Message msg = new Message();
                msg.obj = info;
                msg.what = GOOGLE_PLUS_REGISTER_SUCCESS;
                mHandler.sendMessage(msg);
            }

            public void onFailed(int code) {
                mRegisterFileCode = code;
                Message msg = new Message();
                msg.what = GOOGLE_PLUS_REGISTER_FAIL;
                mHandler.sendMessage(msg);
            }
        };

        mLkGoogleplusLoginListener = new LKLoginListener() {
            public void onSuccess(String info) {
                Message msg = new Message();
                msg.what = GOOGLE_PLUS_LOGIN_SUCCESS;
                msg.obj = info;
                mHandler.sendMessage(msg);
            }

            public void onFailed(int code) {
                mRegisterFileCode = code;
                Message msg = new Message();
                msg.what = GOOGLE_PLUS_LOGIN_FAIL;
                mHandler.sendMessage(msg);
            }
        };

        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // Looked up on each message so the app's current listener is used; it can be null,
                // hence the checks below.
                LKLoginListener loginListener = UserInforApplication.getInstance().getmLoginListener();
                super.handleMessage(msg);
                switch (msg.what) {

                    case GOOGLE_PLUS_REGISTER_SUCCESS:
                        try {
                            String registerInfo = (String) msg.obj;
                            Log.i("register success googlePlusInfo:", "ok");
                            // The register reply must be JSON whose info field is itself a JSON
                            // string holding passportName; a missing info field gives an empty
                            // string, the parse throws, and the catch reports failure.
                            JSONObject jsonObjectInfoP = new JSONObject(registerInfo);
                            String token = jsonObjectInfoP.optString("token");
                            JSONObject jsonObjectInfo = new JSONObject(jsonObjectInfoP.optString("info"));
                            String passportName = jsonObjectInfo.optString("passportName");
                            mGoogleLoginId = passportName;
                            // Starts the second network step; the loading dialog stays up until
                            // the login result arrives.
                            loginAccount(passportName);
                        } catch (Exception e) {
                            if (showLoadingDialog != null) {
                                showLoadingDialog.dismiss();
                                showLoadingDialog = null;
                            }

                            e.printStackTrace();
                            Toast.makeText(mActivity, "登陸失敗", Toast.LENGTH_SHORT).show();
                            mActivity.finish();
                            if (loginListener != null) {
                                loginListener.onFailed(-1);
                            }

                        }
                        break;

                    case GOOGLE_PLUS_LOGIN_SUCCESS:
                        try {

                            if (showLoadingDialog != null) {
                                showLoadingDialog.dismiss();
                                showLoadingDialog = null;
                            }
                            // The login listener passes the server's info string through
                            // unchanged, and it is forwarded here as the token.
                            String token = (String) msg.obj;
                            JSONObject loginInfo = new JSONObject();
                            loginInfo.put("uid", mGoogleLoginId);
                            loginInfo.put("userName", mGooglePlusUserName);
                            loginInfo.put("userType", "google");
                            loginInfo.put("token", token);
                            if (loginListener != null) {
                                loginListener.onSuccess(loginInfo.toString());
                            }
                            UserInforApplication.getInstance().setLogin(true);
                            UserInforApplication.getInstance().setmPassportName(mGoogleLoginId);
                            // Saves the Google account name and login type under
                            // lk_sdk_configuration; commit writes synchronously on the main
                            // thread.
                            SharedPreferences user = mActivity.getSharedPreferences("lk_sdk_configuration", mActivity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = user.edit();
                            editor.putString("loginAccount", mGooglePlusUserName);
                            editor.putString("loginType", "google");
                            editor.commit();

                            mLastDialog.dismiss();
                            mActivity.finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (loginListener != null) {
                                loginListener.onFailed(-1);
                            }
                        }

                        break;

                    // Reports -1 whatever code the server returned.
                    case GOOGLE_PLUS_LOGIN_FAIL:
                        if (showLoadingDialog != null) {
                            showLoadingDialog.dismiss();
                            showLoadingDialog = null;
                        }
                        if (loginListener != null) {
                            loginListener.onFailed(-1);
                        }

                        if(mLastDialog!=null){
                            mLastDialog.dismiss();
                        }
                        if(mActivity!=null){
                            mActivity.finish();
                        }

                        break;

                    case GOOGLE_PLUS_REGISTER_FAIL:
                        Log.i("register false googlePlusInfo:", "262");
                        try {
                            if (showLoadingDialog != null) {
                                showLoadingDialog.dismiss();
                                showLoadingDialog = null;
                            }
                            if (loginListener != null) {
                                loginListener.onFailed(-1);
                            }
                            if (mActivity != null) {
                                // A -202 result from the register call gets the network-error
                                // toast; any other code gets the generic failure toast.
                                if (mRegisterFileCode == CAN_NOT_CONNECT_HOST) {
                                    Toast.makeText(mActivity, "網路連接異常,請重新登入", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity, "登陸失敗", Toast.LENGTH_SHORT).show();
                                }

                                // Logs out of the SDK session before the dialog and activity are
                                // closed.
                                LKSdkPlatform.getInstance().logoutquit(mActivity, null);
                                mLastDialog.dismiss();
                                mActivity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;


                    default:
                        break;
                }
            }
        };
    }






    /**
     * The handler and listeners are built once in the constructor and reused by every later login.
     */
    public static GalvitraGoogleLogin getInstance(){
        if(mInstance==null){
            mInstance = new GalvitraGoogleLogin();
        }
        return mInstance;
    }


    /**
     * Entry point; account is shown in the loading dialog and sent as the account id, and token is
     * sent as the second register field.
     */
    public void galvitraGoogleLogin(Activity activity,Dialog lastDialog, String account,String token){
        mActivity = activity;
        Log.i("lk_sdk", "ggLoginHttp:" + account);
        mLastDialog = lastDialog;
        mGooglePlusUserName = account;
        try {
            // The dialog cannot be cancelled, but its back key still finishes the activity.
            showLoadingDialog = new ShowLoadingDialog(activity, account);
            showLoadingDialog.setCancelable(false);
            showLoadingDialog.show();
            registerAccount(token, account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void registerAccount(String accountToken, String accountId) {
        try {
            // Elements are added in a fixed order with no keys, so the order is part of the
            // request: account id, token, password key, type, app id, device id, IP, account key.
            Vector vector = new Vector();

            vector.addElement(accountId);
            vector.addElement(accountToken);

            int type = 10;

            // The MD5 of a fixed password is passed with the current time to Crypto.generateKey,
            // and the Base64 of the result is sent; the timestamp makes the value differ on each
            // call.
            String pass = MD5.getMD5("111111");
            pass = Base64.encodeBytes(Crypto.generateKey(mActivity, pass, String.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES);
            vector.addElement(pass);
            vector.addElement(type);
            // parseInt throws if the stored app id is not numeric, which lands in the catch below.
            vector.addElement(Integer.parseInt(LkAppInfor.getInstance().getmAppId()));
            vector.addElement(Utils.id(mActivity));
            // An empty IP from getPhoneIp is replaced by a fixed address.
            if (TaldaTecUtils.getPhoneIp(mActivity).equals("")) {
                vector.addElement("203.0.113.50");
            } else {
                vector.addElement(TaldaTecUtils.getPhoneIp(mActivity));
            }

            vector.addElement(Base64.encodeBytes(Crypto.generateKey(mActivity, accountId, String.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES));
            // Results come back through mGooglePlusRegisterListener; errors after start are not
            // seen by this catch.
            ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_THIRD_REGISTER, vector, mGooglePlusRegisterListener, mActivity);
            cThread.start();
        } catch (Exception e) {
            // Covers failures while building the request, such as a bad app id; it dismisses the
            // loading dialog and closes the activity.
            e.printStackTrace();
            if (showLoadingDialog != null) {
                showLoadingDialog.dismiss();
                showLoadingDialog = null;
            }
            if (mActivity != null){
                Toast.makeText(mActivity, "登陸失敗", Toast.LENGTH_SHORT).show();
                mActivity.finish();
            }

        }
    }

    /**
     * Second step: logs in with the passport name the server issued at registration.
     */
    private void loginAccount(String passport) {
        try {
            Vector vector = new Vector();

            // The login request has five positional elements: passport, password key, type 10, IP
            // and passport key, with no app id or device id.
            vector.addElement(passport);

            String pass = MD5.getMD5("111111");
            pass = Base64.encodeBytes(Crypto.generateKey(mActivity, pass, String.valueOf(System.currentTimeMillis())), Base64.DONT_BREAK_LINES);
            vector.addElement(pass);
            vector.addElement(10);

            if(TaldaTecUtils.getPhoneIp(mActivity).equals("")){
                vector.addElement("203.0.113.50");
            }else{
                vector.addElement(TaldaTecUtils.getPhoneIp(mActivity));
            }

            // The key timestamp here comes from TaldaTecUtils.getNowTime, not
            // System.currentTimeMillis.
            vector.addElement(Base64.encodeBytes(
                    Crypto.generateKey(mActivity,passport,TaldaTecUtils.getNowTime() + ""),
                    Base64.DONT_BREAK_LINES));

            // Results come back through mLkGoogleplusLoginListener and reach the handler as login
            // success or login fail.
            ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_LOGIN, vector,
                    mLkGoogleplusLoginListener,mActivity);
            cThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (showLoadingDialog != null) {
                showLoadingDialog.dismiss();
                showLoadingDialog = null;
            }

            // Unlike the register catch, this path also reports -1 to the app's login listener
            // before finishing.
            if (mActivity != null){
                Toast.makeText(mActivity, "登陸失敗", Toast.LENGTH_SHORT).show();
                if (UserInforApplication.getInstance().getmLoginListener() != null) {
                    UserInforApplication.getInstance().getmLoginListener().onFailed(-1);
                }

                mActivity.finish();
            }

        }
    }




}
