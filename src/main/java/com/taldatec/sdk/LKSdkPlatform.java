package com.taldatec.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.base.Crypto;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.googleplay.pay.GooglePayMain;
import com.taldatec.sdk.listener.LKBindAccountListener;
import com.taldatec.sdk.listener.LKGetVisitorAccountListener;
import com.taldatec.sdk.listener.LKInitListener;
import com.taldatec.sdk.listener.LKLoginListener;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.listener.LKQuitListener;
import com.taldatec.sdk.listener.LKSendRegisterListener;
import com.taldatec.sdk.listener.LkLogoutListener;
import com.taldatec.sdk.pay.GalvitraDgdPay;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.sdk.platform.UserBean;
import com.taldatec.sdk.ui.SplashPage;
import com.taldatec.util.Base64;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.FunctionConfig;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.lk.sdk.Utils;
import com.lk.sdk.gp.GPClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Eagerly created singleton. Session and listener state lives in UserInforApplication, while this
 * class keeps the activity, context and init listener of the latest calls.
 */
public class LKSdkPlatform {

    private static LKSdkPlatform _instance = new LKSdkPlatform();

    private String TAG = "lk_sdk";
    private Activity mActivity;
    private DBManager mDbManager;
    public boolean isShow = true;

    private List<UserBean> mHistoryList;
    private Context mContext;
    private LKInitListener mInitListener = null;
    protected static final int INIT_SUCCESS = 1;
    protected static final int INIT_FAIL = -1;
    protected static final int VISITOR_GET_ACCOUNT_SUCCESS = 4;
    protected static final int VISITOR_GET_ACCOUNT_FAIL = 5;

    /**
     * ConnectThread reports here. Both callbacks forward to handler, so the result is processed on
     * that handler's looper.
     */
    LKGetVisitorAccountListener mLkGetVisitorAccountListener = new LKGetVisitorAccountListener() {

        @Override
        public void onSuccess(String msg) {
            Log.i(TAG, "onSuccess");
            Message message = new Message();
            message.what = VISITOR_GET_ACCOUNT_SUCCESS;
            message.obj = msg;
            handler.sendMessage(message);
        }

        @Override
        public void onFailed(int errorCode) {
            Log.i(TAG, "fail:" + errorCode);
            Message message = new Message();
            message.what = VISITOR_GET_ACCOUNT_FAIL;
            message.obj = errorCode;
            handler.sendMessage(message);
        }

    };
    /**
     * new Handler() binds to the looper of the thread that loads this class, so the class has to
     * be first loaded on a thread with a looper.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            JSONArray jsonArray;
            switch (msg.what) {
                case VISITOR_GET_ACCOUNT_SUCCESS:
                    Log.i(TAG, "VISITOR_GET_ACCOUNT_SUCCESS");
                    try {
                        // Expects an object with a "result" array whose entry 0 is this device's
                        // account. An empty array throws and ends in onFailed(INIT_FAIL).
                        JSONObject jsonobject = new JSONObject(msg.obj.toString());
                        jsonArray = (JSONArray) jsonobject.get("result");
                        JSONObject useraccount = (JSONObject) jsonArray.get(0);
                        DBManager dbManager = new DBManager(mActivity);
                        // History is seeded from the server only when the local user table is
                        // empty.
                        if (dbManager.queryUserBean().size() <= 0) {
                            // When the first name is an email, every entry is stored. Otherwise
                            // entry 0 is skipped here and handled below. With 3 entries that
                            // stores 0 to 2, or only 1 and 2.
                            if (TaldaTecUtils.checkEmail(useraccount
                                    .optString("passportName"))) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    UserHistory userHistory = new UserHistory();
                                    userHistory.setUsername(((JSONObject) jsonArray.get(i))
                                            .getString("passportName"));
                                    userHistory
                                            .setLastLoginTime(TaldaTecUtils.getNowTime());
                                    userHistory.setStatus(1);
                                    userHistory.setVistor(0);
                                    if (dbManager.isExist(userHistory)) {
                                        dbManager.updateUserHistory(userHistory);
                                    } else {
                                        dbManager.add(userHistory);
                                    }
                                }
                            } else {
                                for (int i = 1; i < jsonArray.length(); i++) {
                                    UserHistory userHistory = new UserHistory();
                                    userHistory.setUsername(((JSONObject) jsonArray.get(i))
                                            .getString("passportName"));
                                    userHistory
                                            .setLastLoginTime(TaldaTecUtils.getNowTime());
                                    userHistory.setStatus(1);
                                    userHistory.setVistor(0);
                                    if (dbManager.isExist(userHistory)) {
                                        dbManager.updateUserHistory(userHistory);
                                    } else {
                                        dbManager.add(userHistory);
                                    }
                                }
                            }
                        }
                        // An email name sets the visitor flag, and a non-email with state 1 clears
                        // it. Any other state stores entry 0 as a visitor row and sets the flag.
                        if (TaldaTecUtils.checkEmail(useraccount.optString("passportName"))) {
                            UserInforApplication.getInstance().setmVisotor(true);
                        } else {
                            if (useraccount.getInt("state") == 1) {
                                UserInforApplication.getInstance().setmVisotor(
                                        false);
                            } else {
                                UserHistory userHistory = new UserHistory();
                                userHistory.setUsername(useraccount.optString("passportName"));
                                // The password is stored in Base64 object form. officialLogin and
                                // switchLogin read it back with decodeToObject, so both sides must
                                // stay matched.
                                userHistory.setPassword(Base64.encodeObject(useraccount.optString("password")));
                                userHistory.setLastLoginTime(TaldaTecUtils.getNowTime());
                                userHistory.setStatus(1);
                                userHistory.setVistor(1);
                                if (dbManager.isExist(userHistory)) {
                                    dbManager.updateUserHistory(userHistory);
                                } else {
                                    dbManager.add(userHistory);
                                }
                                UserInforApplication.getInstance().setmVisotor(true);
                            }
                        }

                        dbManager.closeDB();
                        if (mInitListener != null) {
                            mInitListener.onSuccess("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mInitListener != null) {
                            mInitListener.onFailed(INIT_FAIL);
                        }
                    }
                    break;
                case VISITOR_GET_ACCOUNT_FAIL:
                    Log.i(TAG, "lk_sdk_noaccount:" + msg.obj.toString());
                    // Error code 0 counts as a visitor and reports "true". Other codes fall back
                    // to what the local database holds.
                    if (Integer.parseInt(msg.obj.toString()) == 0) {
                        UserInforApplication.getInstance().setmVisotor(true);
                        if (mInitListener != null) {
                            Log.i("lk_sdk_platform", "true");
                            mInitListener.onSuccess("true");
                        }
                    } else {
                        DBManager dbManager = new DBManager(mActivity);
                        UserHistory userHistory = dbManager.queryVisitor();
                        int userSize = dbManager.queryUserBean().size();
                        dbManager.closeDB();
                        Log.i(TAG, "初始化：" + userHistory.getUsername());
                        if (TextUtils.isEmpty(userHistory.getUsername())) {
                            // With no local visitor and no users, the server is asked again. Users
                            // without a visitor report "false", and a stored visitor reports
                            // "true".
                            if (userSize <= 0) {
                                findVisitorAccount();
                            } else {
                                mInitListener.onSuccess("false");
                                UserInforApplication.getInstance().setmVisotor(false);
                            }
                        } else {
                            mInitListener.onSuccess("true");
                            UserInforApplication.getInstance().setmVisotor(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private static final int SCREEN_LANDSCAPE = 0;
    private static final int SCREEN_PORTRAIT = 1;

    private LKSdkPlatform() {

    }

    public static LKSdkPlatform getInstance() {
        return _instance;
    }

    /**
     * pay_type "1" starts Google Play billing, and any other non-empty value starts
     * GalvitraDgdPay. An empty value skips payment setup.
     */
    public void init(final Activity activity, String AppId, String AppKey,
                     final LKInitListener listener) {

        Log.i(TAG, "init begin");
        mActivity = activity;
        ResourceManager.init(activity);
        TaldaTecUtils.loadProperties(activity);
        if (!TextUtils.isEmpty(TaldaTecUtils.getPropertiesURL(activity.getApplicationContext(), "pay_type"))) {
            if (TaldaTecUtils.getPropertiesURL(activity.getApplicationContext(), "pay_type").equals("1")) {
                GooglePayMain.getInstance().initGooglePlay(activity);
            } else {
                GalvitraDgdPay.getInstance().initPay(activity);
            }
        }

        LkAppInfor.getInstance().setmAppKey(AppKey);
        LkAppInfor.getInstance().setmAppId(AppId);
        LkAppInfor.getInstance().init(activity);
        // Set before findVisitorAccount, since the handler reports the outcome through this
        // listener.
        mInitListener = listener;
        try {
            Log.i(TAG, TaldaTecUtils.getPropertiesURL(activity, "splash"));
            // If getPropertiesURL returns null, equals throws, which lands in the catch and skips
            // the splash.
            if (TaldaTecUtils.getPropertiesURL(activity, "splash").equals("true")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final SplashPage splashPage = new SplashPage(activity);
                        splashPage.show();

                        Handler handler = new Handler();
                        // After 2000 ms the splash closes and reports init. With visitor login the
                        // server lookup reports instead.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (listener != null && !ResourceManager.useVistorLogin()) {
                                    listener.onSuccess("");
                                }
                                Log.e("Splash", "dismiss!");
                                splashPage.dismiss();
                            }
                        }, 2000);
                    }
                });
            }
        } catch (Exception e) {
            Log.i(TAG, "no splash");
        }

        // Exactly one path reports init: the server lookup with visitor login, otherwise the
        // splash runnable or the call below.
        if (ResourceManager.useVistorLogin()) {
            findVisitorAccount();
        } else if (!"true".equals(TaldaTecUtils.getPropertiesURL(activity, "splash"))) {
            // with the splash page, its runnable above reports init
            listener.onSuccess("");
        }
    }

    public void login(Context context) {
        mContext = context;
        setUserList();
        officialLogin(context);
    }

    public void pay(Context context, String amount, String productId,
                    String customInfo, String productName, String orderId,
                    String ext, LKPayListener listener) {

        Log.i(TAG, "pay begin");
        Log.i(TAG, "customInfo:" + customInfo + ";productID:" + productId);
        if (!TextUtils.isEmpty(UserInforApplication.getInstance()
                .getmPassportName())) {
            String realCustomInfor = customInfo.split(":")[0] + ":android:"
                    + UserInforApplication.getInstance().getmPassportName();
            Log.i(TAG, "realcustomInfo:" + realCustomInfor + ";productID:"
                    + productId);
            UserInforApplication.getInstance().setmCustomInfor(realCustomInfor);
            UserInforApplication.getInstance().setProductId(productId);
            UserInforApplication.getInstance().setPayListener(listener);
            UserInforApplication.getInstance().setExt(ext);
            UserInforApplication.getInstance().setmOrderId(orderId);
            UserInforApplication.getInstance().setmProductName(productName);
            UserInforApplication.getInstance().setmAmount(amount);
            // A logged-in user pays only with a name starting "facebook" or "ggg", or with an
            // email; other names do nothing. When logged out, the order is kept and only a visitor
            // is sent to binding.
            if (UserInforApplication.getInstance().isLogin()) {
                if (UserInforApplication.getInstance().getmPassportName()
                        .startsWith("facebook")
                        || UserInforApplication.getInstance()
                        .getmPassportName().startsWith("ggg")) {
                    goPay();
                } else if (TaldaTecUtils.checkEmail(UserInforApplication.getInstance()
                        .getmPassportName())) {
                    goPay();
                }
            } else {
                // setUserList reads mContext, so it is assigned first.
                mContext = context;
                setUserList();
                UserInforApplication.getInstance().setmPay(true);
                if (UserInforApplication.getInstance().ismVisotor())
                    bindAccount(context);
            }
        }
    }

    /**
     * Names starting "facebook" or "ggg" get the joined notice, while emails and non-visitors get
     * the already-bound notice. Only a visitor opens the bind screen, with setmBindJoin set first.
     */
    public void onBindAccount() {
        if (UserInforApplication.getInstance().getmPassportName()
                .startsWith("facebook")
                || UserInforApplication.getInstance().getmPassportName()
                .startsWith("ggg")) {
            Toast.makeText(
                    mActivity,
                    mActivity.getResources().getString(
                            ResourceManager.lk_galvitra_is_joined),
                    Toast.LENGTH_SHORT).show();
        } else if (TaldaTecUtils.checkEmail(UserInforApplication.getInstance()
                .getmPassportName())) {
            Toast.makeText(
                    mActivity,
                    mActivity.getResources().getString(
                            ResourceManager.lk_galvitra_visitors_binded),
                    Toast.LENGTH_SHORT).show();
        } else if (UserInforApplication.getInstance().ismVisotor()) {
            UserInforApplication.getInstance().setmBindJoin(true);
            bindAccount(mActivity);
        } else {
            Toast.makeText(
                    mActivity,
                    mActivity.getResources().getString(
                            ResourceManager.lk_galvitra_visitors_binded),
                    Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Uses the order stored by pay(). pay_type "1" buys through Google Play, "4" opens the
     * FUNCTION_CODE_PAY_MYCARD screen, and anything else opens the FUNCTION_CODE_PAY screen. Any
     * exception, including one from a null pay_type, is only logged.
     */
    public void goPay() {
        try {
            Log.i(TAG, UserInforApplication.getInstance().getProductId() + ":"
                    + UserInforApplication.getInstance().getmCustomInfor());
            if (TaldaTecUtils.getPropertiesURL(mActivity, "pay_type").equals("1")) {
                GooglePayMain.getInstance().pay(
                        UserInforApplication.getInstance().getProductId(),
                        UserInforApplication.getInstance().getmCustomInfor());
            } else if (TaldaTecUtils.getPropertiesURL(mActivity, "pay_type").equals("4")) {
                Intent galvitraPayintent = new Intent(mActivity,
                        WrapperActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("function_code", FunctionConfig.FUNCTION_CODE_PAY_MYCARD);
                galvitraPayintent.putExtras(bundle);
                mActivity.startActivity(galvitraPayintent);
            } else {
                Intent galvitraPayintent = new Intent(mActivity,
                        WrapperActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("function_code", FunctionConfig.FUNCTION_CODE_PAY);
                galvitraPayintent.putExtras(bundle);
                mActivity.startActivity(galvitraPayintent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always true, so switchLogin always checks the history first.
     */
    private boolean isAutoLogin() {
        return true;
    }

    /**
     * Reads mContext, so callers set it first. Entry 0 of the list returned by queryUserBean is
     * the one used to prefill login.
     */
    private void setUserList() {
        mHistoryList = new ArrayList<UserBean>();
        DBManager dbManager = new DBManager(mContext);
        mHistoryList = dbManager.queryUserBean();
        dbManager.closeDB();
        UserInforApplication.getInstance().setUserList(mHistoryList);
    }

    /**
     * Clears loginType before opening login. On any failure the error is only logged and no login
     * screen opens.
     */
    public void switchAccount(final Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(
                    "lk_sdk_configuration", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("loginType", "");
            editor.commit();
            mContext = ctx;
            setUserList();
            switchLogin(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void quit(final Activity activity, final LKQuitListener quitListener) {
        UserInforApplication.getInstance().setmQuitListener(quitListener);
        Intent galvitraQuitIntent = new Intent(activity, WrapperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("function_code", FunctionConfig.FUNCTION_CODE_QUIT);
        galvitraQuitIntent.putExtras(bundle);
        activity.startActivity(galvitraQuitIntent);
    }

    /**
     * Session fields are cleared, and the listener gets "1", only when both name and password are
     * non-empty. Otherwise only loginType and the GPClient default account are reset.
     */
    public void logoutquit(Context ctx, final LkLogoutListener logoutListener) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(
                    "lk_sdk_configuration", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("loginType", "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GPClient.getInstance().onClearDefaultAccount();


        if (!UserInforApplication.getInstance().getmPassportName().equals("")
                && !UserInforApplication.getInstance().getPassword().equals("")) {
            UserInforApplication.getInstance().setLogin(false);
            UserInforApplication.getInstance().setmPassportName("");
            UserInforApplication.getInstance().setPassword("");
            UserInforApplication.getInstance().setRealname("");
            UserInforApplication.getInstance().setBirthday("");
            UserInforApplication.getInstance().setCountry("");
            UserInforApplication.getInstance().setContectAddress("");
            UserInforApplication.getInstance().setIDCard("");
            UserInforApplication.getInstance().setSex("");
            UserInforApplication.getInstance().setProvience("");
            UserInforApplication.getInstance().setPostcode("");
            UserInforApplication.getInstance().setQq("");
            UserInforApplication.getInstance().setMsn("");
            if (logoutListener != null) {
                logoutListener.onSuccess("1");
            }
        }
    }

    /**
     * Values other than 0 and 1 are ignored.
     */
    public void setScreenOrientation(int Orientation) {
        if (Orientation == SCREEN_LANDSCAPE) {
            UserInforApplication.getInstance().setmScreenOrientation(
                    SCREEN_LANDSCAPE);
            TaldaTecUtils.getDeviceScreen(mActivity);
        } else if (Orientation == SCREEN_PORTRAIT) {
            UserInforApplication.getInstance().setmScreenOrientation(
                    SCREEN_PORTRAIT);
            TaldaTecUtils.getDeviceScreen(mActivity);
        }
    }

    private void loginDialog(Context ctx) {
        Log.i(TAG, "begin login WrapperActivity");
        Intent galvitraLogIntent = new Intent(ctx, WrapperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("function_code", FunctionConfig.FUNCTION_CODE_LOGIN);
        galvitraLogIntent.putExtras(bundle);
        ctx.startActivity(galvitraLogIntent);
    }

    private void bindAccount(Context ctx) {
        Intent galvitraBindIntent = new Intent(ctx, WrapperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("function_code", FunctionConfig.FUNCTION_CODE_BIND_ACCOUNT);
        galvitraBindIntent.putExtras(bundle);
        ctx.startActivity(galvitraBindIntent);
    }

    public void setLoginListener(final LKLoginListener loginListener) {
        UserInforApplication.getInstance().setmLoginListener(loginListener);
    }

    public void setLogoutListener(final LkLogoutListener logoutListener) {
        UserInforApplication.getInstance().setmLogoutListener(logoutListener);
    }

    public void setBindAccount(final LKBindAccountListener bindAccountListener) {
        UserInforApplication.getInstance()
                .setmBindAccountListener(bindAccountListener);
    }

    public void setRegisterAccount(
            final LKSendRegisterListener sendRegisterListener) {
        UserInforApplication.getInstance().setmSendRegisterListener(
                sendRegisterListener);
    }

    public void initService(String GameRole, String GameServer, String PlayerId) {
        UserInforApplication.getInstance().setmGameRole(GameRole);
        UserInforApplication.getInstance().setmGameServer(GameServer);
        UserInforApplication.getInstance().setmPlayerId(PlayerId);
    }


    /**
     * Prefills the session from history entry 0. An empty stored password stays empty; others are
     * Base64-decoded. The login screen opens in both branches.
     */
    private void officialLogin(Context ctx) {
        Log.i(TAG, "begin officialLogin");
        mDbManager = new DBManager(ctx);
        if (mDbManager.queryAll().size() > 0) {
            String passportName = mHistoryList.get(0).getUsername();
            String password = "";

            if (!mHistoryList.get(0).getPassword().equals("")) {
                password = Base64.decodeToObject(mHistoryList.get(0).getPassword()).toString();
            }
            UserInforApplication.getInstance().setmPassportName(passportName);
            UserInforApplication.getInstance().setPassword(password);
            loginDialog(ctx);
        } else {
            loginDialog(ctx);
        }
        mDbManager.closeDB();
    }

    /**
     * Without network a toast is shown and no login screen opens. Credentials from history are
     * used only when the session has no passport name yet.
     */
    private void switchLogin(Context ctx) {
        mDbManager = new DBManager(ctx);
        if (isAutoLogin()) {
            if (mHistoryList.size() > 0) {
                String passportName = mHistoryList.get(0).getUsername();
                String password = "";
                if (!mHistoryList.get(0).getPassword().equals("")) {
                    password = Base64.decodeToObject(mHistoryList.get(0).getPassword()).toString();
                }
                if (!TaldaTecUtils.isNetworkAvailable(mContext)) {
                    Toast.makeText(
                            mContext,
                            ResourceManager.getStringValue(ctx,
                                    "lk_sdk_network_hint"), Toast.LENGTH_SHORT)
                            .show();
                    mDbManager.closeDB();
                    return;
                }
                if (TextUtils
                        .isEmpty(UserInforApplication.getInstance().getmPassportName())) {
                    UserInforApplication.getInstance().setmPassportName(
                            passportName);
                    UserInforApplication.getInstance().setPassword(password);
                }
                loginDialog(ctx);
            } else {
                loginDialog(ctx);
            }
        } else {
            loginDialog(ctx);
        }
        mDbManager.closeDB();
    }

    /**
     * Request parameters in order: device id, app id as an int, the device IP or a fixed fallback
     * when that is empty, and a Base64 key built from the device id and the current time. The
     * reply arrives on mLkGetVisitorAccountListener.
     */
    private void findVisitorAccount() {
        Vector<Object> params = new Vector<Object>();
        params.addElement(Utils.id(mActivity));
        // Needs init to have stored a numeric app id, otherwise parseInt throws
        // NumberFormatException.
        params.addElement(Integer.parseInt(LkAppInfor.getInstance().getmAppId()));
        if (TaldaTecUtils.getPhoneIp(mActivity).equals("")) {
            params.addElement("203.0.113.50");
        } else {
            Log.i(TAG, TaldaTecUtils.getPhoneIp(mActivity));
            params.addElement(TaldaTecUtils.getPhoneIp(mActivity));
        }
        params.addElement(Base64.encodeBytes(Crypto.generateKey(mActivity,
                Utils.id(mActivity), String.valueOf(System
                        .currentTimeMillis())), Base64.DONT_BREAK_LINES));

        ConnectThread cThread = new ConnectThread(
                ConnectContent.ACTION_FIND_ACCOUNT, params,
                mLkGetVisitorAccountListener, mActivity);
        cThread.start();
    }

    /**
     * Returns true only while "deleteDB" is not "true" in lk_sdk_configuration. That call stores
     * "true", so later calls return false.
     */
    private boolean isDelete(Activity activity) {
        boolean flag = false;
        SharedPreferences sp = activity.getSharedPreferences("lk_sdk_configuration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (!sp.getString("deleteDB", "default").equals("true")) {
            editor.putString("deleteDB", "true");
            editor.commit();
            flag = true;
        }
        return flag;
    }
}
