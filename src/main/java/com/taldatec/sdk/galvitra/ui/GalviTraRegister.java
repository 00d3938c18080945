/*
 * Shows a dialog that either registers a new account or binds credentials to the stored visitor
 * account. The mode depends on whether a previous dialog was passed to the constructor: a dialog
 * means login mode, null means bind mode. onClick checks the input in a fixed order, then either
 * calls registerAccount, which builds a positional Vector request and starts a ConnectThread, or
 * hands the work to GalvitraAccountBind. The registration listener only records the error code in
 * mReturnMsg and posts a message, and myMessageHandler does the view work, saves the user history
 * and opens the logining dialog. mUsername and mPassword are set in onClick and read later by that
 * handler, so they must keep the submitted values until the reply arrives.
 */
package com.taldatec.sdk.galvitra.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.Crypto;
import com.taldatec.sdk.db.DBManager;
import com.taldatec.sdk.db.UserHistory;
import com.taldatec.sdk.listener.LKPayListener;
import com.taldatec.sdk.listener.LKRandomRegisterListener;
import com.taldatec.sdk.platform.LkAppInfor;
import com.taldatec.util.Base64;
import com.taldatec.sdk.util.CharsWatcher;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.TaldaTecUtils;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;
import com.taldatec.util.MD5;
import com.lk.sdk.Utils;

import java.security.NoSuchAlgorithmException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * GalviTra 注册账号的窗体样式
 *
 */
@SuppressLint("HandlerLeak")
public class GalviTraRegister extends Dialog implements OnClickListener {
    // 账号和确认密码的EditText控件
    private EditText mUserid, mConfirmPassword;
    // 密码的EditText控件
    private EditText mUserPassword;
    // 确认注册和返回的Button
    private Button mConfirmRegister, mBack;
    // 读条
    private ProgressBar mProgressBar;
    // 用户名和密码
    private String mUsername = "", mPassword = "";
    // 返回结果
    private int mReturnMsg;
    // 是否勾选
    private boolean mIsChecked = true;

    /**
     * Terms checkbox; its listener copies the checked state into mIsChecked, which onClick tests
     * before any other check.
     */
    private CheckBox mCheckItem;
    /**
     * Shows the terms pages that showRegulations loads from the app's assets.
     */
    private WebView mRegulationsWebView;
    /**
     * Holds the terms WebView. onCreate hides it, showRegulations shows it, and the back key or
     * any touch that reaches the dialog hides it again.
     */
    private FrameLayout mRegulationContainer;

    /**
     * Supplies resources, toasts, preferences and the database, and is passed on to
     * GalviTraLoginingDialog and the request thread.
     */
    private Activity mWrapperActivity = null; // 用来使用其getResources方法
    // 上一级窗口
    private Dialog mLastDialog = null;
    /**
     * Links that open the service terms page and the personal-data terms page.
     */
    private TextView mServiceItem, mPersonalItem;

    /**
     * Title text; onCreate changes it only in bind mode.
     */
    private TextView mTextView;

    /**
     * Image back button; onClick handles it exactly like mBack.
     */
    private ImageButton mBackButton;

    /****** 发送用户名以及密码服务器返回账号已经存在、账号不合法、账号异常的消息 ******/
    protected static final int GUI_STOP_FAILE = 0x0106;
    /**
     * Posted after a successful registration; the handler then saves the user and opens the
     * logining dialog.
     */
    protected static final int GUI_STOP_START_DIALOG = 0x0107;
    /**
     * Log tag for the register and bind branches in onClick.
     */
    private String TAG = "lk_sdk_hanguo";


    // 创建线程的返回数据类型
    protected final int ACCOUNT_IS_EXITS = -1407;

    /**
     * Its toast is also reused when the username length check fails in onClick.
     */
    protected final int ACCOUNT_IS_NOT_LEGAL = -100;

    /**
     * The handler does not match this code, so it falls through to the generic failure toast.
     */
    protected final int CAN_NOT_CONNECT_HOST = -202;

    /**
     * Mapped by the handler to the account-not-usable toast.
     */
    protected final int ACCOUNT_IS_LOGOUT = -1100;

    /**
     * 注册请求的回调
     */
    private LKRandomRegisterListener mCommitListener = new LKRandomRegisterListener() {

        @Override
        public void onSuccess(String msg) {
            // Only the message code is posted; the handler reads the credentials from mUsername
            // and mPassword, so the message carries no data.
            Message message = new Message();
            message.what = GUI_STOP_START_DIALOG;
            myMessageHandler.sendMessage(message);
        }

        @Override
        public void onFailed(int errorCode) {
            // Stored before posting so the handler can choose the toast; each failure overwrites
            // the value left by the previous one.
            mReturnMsg = errorCode;
            Message message = new Message();
            message.what = GUI_STOP_FAILE;
            myMessageHandler.sendMessage(message);
        }
    };

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that builds the
     * dialog, and every case below runs there.
     */
    Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GUI_STOP_FAILE:
                    // Hides the spinner that onClick showed, then picks the toast from mReturnMsg;
                    // any code not listed gets the generic failure text.
                    mProgressBar.setVisibility(View.GONE);
                    if (mReturnMsg == ACCOUNT_IS_EXITS) {
                        Toast.makeText(
                                mWrapperActivity,
                                mWrapperActivity.getResources().getString(
                                        ResourceManager.lk_sdk_account_is_exist),
                                Toast.LENGTH_SHORT).show();
                    } else if (mReturnMsg == ACCOUNT_IS_NOT_LEGAL) {
                        Toast.makeText(
                                mWrapperActivity,
                                mWrapperActivity
                                        .getResources()
                                        .getString(
                                                ResourceManager.lk_sdk_input_illegal_hint),
                                Toast.LENGTH_SHORT).show();

                    } else if (mReturnMsg == ACCOUNT_IS_LOGOUT) {
                        Toast.makeText(
                                mWrapperActivity,
                                mWrapperActivity.getResources().getString(
                                        ResourceManager.lk_sdk_account_no_use),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                mWrapperActivity,
                                mWrapperActivity.getResources().getString(
                                        ResourceManager.lk_sdk_register_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case GUI_STOP_START_DIALOG:
                    mProgressBar.setVisibility(View.GONE);
                    // In visitor-login mode the register listener also gets onSuccess("1") here,
                    // before the onSuccess("") sent at the end of this case.
                    if (ResourceManager.useVistorLogin()) {
                        UserInforApplication.getInstance().getmSendRegisterListener()
                                .onSuccess("1");
                    }
                    // Saves the credentials kept from onClick as the current session.
                    UserInforApplication.getInstance().setmPassportName(mUsername);
                    UserInforApplication.getInstance().setPassword(mPassword);

                    SharedPreferences sharedPreferences = mWrapperActivity
                            .getSharedPreferences("lk_sdk_configuration",
                                    Context.MODE_PRIVATE);
                    // 插入历史记录
                    DBManager dbManager = new DBManager(mWrapperActivity);

                    UserHistory user = new UserHistory();
                    user.setUsername(UserInforApplication.getInstance().getmPassportName());
                    user.setLastLoginTime(TaldaTecUtils.getNowTime());
                    user.setStatus(1);
                    user.setVistor(0);//非游客

                    // Only a stored value of 1 keeps the password. A missing key reads as 2, so by
                    // default the history row gets an empty password. Example: rember=1 stores the
                    // Base64.encodeObject form of the password, and rember=0 stores "".
                    if (sharedPreferences.getInt("rember", 2) == 1) {
                        user.setPassword(Base64.encodeObject(UserInforApplication
                                .getInstance().getPassword()));
                    } else {
                        user.setPassword("");
                    }

                    // Updates the row when isExist reports this user; otherwise adds a new one.
                    if (dbManager.isExist(user)) {
                        dbManager.updateUserHistory(user);
                    } else {
                        dbManager.add(user);
                    }

                    // Closed before the dialogs change, so the database is not left open while the
                    // logining dialog runs.
                    dbManager.closeDB();
                    // Opens the logining dialog with this dialog as its parent.
                    // setCancelable(false) stops the back key from closing it.
                    GalviTraLoginingDialog loginingDialog = new GalviTraLoginingDialog(
                            mWrapperActivity, GalviTraRegister.this, false);
                    loginingDialog.setCancelable(false);
                    loginingDialog.show();
                    // In login mode the previous dialog is dismissed as well; in bind mode it is
                    // null and nothing else closes.
                    if (mLastDialog != null) {
                        mLastDialog.dismiss();
                    }
                    if (UserInforApplication.getInstance().getmSendRegisterListener() != null) {
                        UserInforApplication.getInstance().getmSendRegisterListener()
                                .onSuccess("");
                    }
            }

        }
    };

    /**
     * 从绑定界面进入的注册（账号绑定）
     *
     * @param mWrapperActivity
     */
    public GalviTraRegister(Activity mWrapperActivity) {
        // Bind mode: onCreate, onClick and onKeyDown test for this null previous dialog to choose
        // the bind flow.
        super(mWrapperActivity, ResourceManager.lk_sdk_dialog_style);
        mLastDialog = null;
        // The cast requires a WrapperActivity; any other Activity throws ClassCastException here.
        this.mWrapperActivity = (WrapperActivity) mWrapperActivity;
    }

    /**
     * 从登陆过来的注册
     *
     * @param dialog 上一级窗口
     */
    public GalviTraRegister(Activity mWrapperActivity, Dialog dialog) {
        super(mWrapperActivity, ResourceManager.lk_sdk_dialog_style);
        // Login mode: the back key reshows this dialog, and a successful registration dismisses
        // it.
        mLastDialog = dialog;
        this.mWrapperActivity = (WrapperActivity) mWrapperActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found by tag, not by id, so the layout must carry each tag below. A missing
        // tag leaves a null field, which fails at the first listener call further down.
        View registerView = getLayoutInflater().inflate(
                ResourceManager.lk_sdk_random_register_dialog_xml, null);
        setContentView(registerView);
        mUserid = (EditText) registerView
                .findViewWithTag("lk_sdk_random_register_userid_edittext");
        mConfirmPassword = (EditText) registerView
                .findViewWithTag("lk_sdk_random_register_confirm_edittext");
        // The watcher goes on the username field only, not on the password fields.
        mUserid.addTextChangedListener(new CharsWatcher(mUserid));
        mUserPassword = (EditText) registerView
                .findViewWithTag("lk_sdk_random_register_showcode_edittext");
        mConfirmRegister = (Button) registerView
                .findViewWithTag("lk_sdk_random_confrim_register_button");
        mProgressBar = (ProgressBar) registerView
                .findViewWithTag("lk_galvitra_progressbar");
        mCheckItem = (CheckBox) registerView.findViewWithTag("lk_sdk_check_item");
        mRegulationsWebView = (WebView) registerView
                .findViewWithTag("lk_sdk_regulations_item");
        mRegulationContainer = (FrameLayout) registerView
                .findViewWithTag("lk_sdk_regulations_container");
        mServiceItem = (TextView) registerView
                .findViewWithTag("lk_galvitra_serice_item");
        mPersonalItem = (TextView) registerView
                .findViewWithTag("lk_galvitra_personal_item");

        mTextView = (TextView) registerView.findViewWithTag("lk_sdk_show_text");
        mBackButton = (ImageButton) registerView.findViewWithTag("lk_galvitra_back_step");
        mBack = (Button) registerView.findViewWithTag("lk_sdk_random_back");

        mServiceItem.setOnClickListener(this);
        mPersonalItem.setOnClickListener(this);
        // The terms stay hidden until a terms link is clicked.
        mRegulationContainer.setVisibility(View.GONE);

        // mIsChecked starts true. Until the box is first toggled, onClick treats the terms as
        // accepted.
        mCheckItem.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mIsChecked = true;
                } else {
                    mIsChecked = false;
                }
            }
        });
        mConfirmRegister.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mBack.setOnClickListener(this);
        // Only bind mode relabels the confirm button and the title.
        if (mLastDialog == null) {
            mConfirmRegister.setText("完成綁定");
            mTextView.setText("帳號綁定");
        }
    }

    public static String stringFilter(String str) throws PatternSyntaxException {
        // 清除字母、数字及@_.-以外的字符
        String regEx = "[^a-zA-Z0-9@_.-]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the terms are visible, the first back press only hides them and consumes the key,
        // so the dialog stays open.
        if (mRegulationContainer.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                mRegulationContainer.setVisibility(View.GONE);
                return true;
            }
        } else {
            // A repeat count of 0 limits this to the first event of a held key.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                // Login mode reshows the previous dialog. The call to super below still runs, so
                // this dialog's default back handling also applies.
                if (mLastDialog != null) {
                    mLastDialog.show();
                } else {


                    // Bind mode gives up the flow: it clears the bind flag, finishes the shared
                    // WrapperActivity instance and reports -1 to the pay listener if one is set.
                    UserInforApplication.getInstance().setmBindJoin(false);
                    WrapperActivity.instance.finish();
                    LKPayListener pay = UserInforApplication.getInstance().getPayListener();
                    if (pay != null) {
                        pay.onFailed(-1);
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog receives only touches that no child view consumed, such as ones outside the
        // content; any of them hides the terms.
        if (mRegulationContainer.getVisibility() == View.VISIBLE) {
            mRegulationContainer.setVisibility(View.GONE);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the layout tag of the clicked view. Each view registered in onCreate
        // carries one of these tags.
        if (v.getTag().equals("lk_sdk_random_confrim_register_button")) {
            // 确认注册
            if (mIsChecked) {
                mUsername = mUserid.getText().toString();
                mPassword = mUserPassword.getText().toString();
                // All three fields must be non-empty. The else-if at the end of this block covers
                // only an empty username or password.
                if (!mUsername.equals("") && !mPassword.equals("")
                        && !mConfirmPassword.getText().toString().equals("")) {
                    // Example: a 5-character username gets the illegal-input toast and a 6 to 30
                    // character one passes. The password needs at least 6 characters and has no
                    // upper bound.
                    if (mUsername.length() >= 6 && mUsername.length() <= 30) {
                        if (mPassword.length() >= 6) {
                            if (mPassword.equals(mConfirmPassword.getText()
                                    .toString())) {
                                // A password equal to the username is refused before any network
                                // check.
                                if (mPassword.equals(mUsername)) {
                                    Toast.makeText(
                                            mWrapperActivity,
                                            mWrapperActivity
                                                    .getResources()
                                                    .getString(
                                                            ResourceManager.lk_sdk_account_no_same_password),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!TaldaTecUtils
                                            .isNetworkAvailable(mWrapperActivity)) {
                                        // 无网络连接
                                        Toast.makeText(
                                                mWrapperActivity,
                                                mWrapperActivity
                                                        .getResources()
                                                        .getString(
                                                                ResourceManager.lk_sdk_network_hint),
                                                Toast.LENGTH_SHORT).show();
                                    } else {

                                        // The username must also pass the email check, so an
                                        // accepted name is an email address of 6 to 30 characters.
                                        if (!TaldaTecUtils.checkEmail(mUserid.getText().toString())) {
                                            //若邮箱不正确，则弹出相应的提示
                                            Toast.makeText(mWrapperActivity, mWrapperActivity.getResources()
                                                    .getString(ResourceManager.lk_sdk_account_wrong), Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The spinner stays visible until the handler hides
                                            // it, or in bind mode until the bind helper, which
                                            // receives mProgressBar, does.
                                            mProgressBar.setVisibility(View.VISIBLE);
                                            // The credentials are stored before the request; on
                                            // success the handler stores them again.
                                            UserInforApplication.getInstance()
                                                    .setmPassportName(mUsername);
                                            UserInforApplication.getInstance().setPassword(mPassword);
                                            if (mLastDialog != null) {
                                                // 从登陆界面跳入的注册才需要弹出登陆窗口
                                                Log.i(TAG, "go register");
                                                registerAccount();
                                            } else {
                                                //从绑定界面跳入注册界面。
                                                DBManager dbManager = new DBManager(mWrapperActivity);
                                                // Bind mode needs the stored visitor row. An empty
                                                // visitor name gets the generic failure toast, and
                                                // no bind request is sent.
                                                String visitorName = dbManager.queryVisitor().getUsername();
                                                dbManager.closeDB();
                                                if (!TextUtils.isEmpty(visitorName)) {
                                                    Log.i(TAG, "go bind");
                                                    GalvitraAccountBind.getInstance().galvitraBindAccount(visitorName, mWrapperActivity, mProgressBar, this);
                                                } else {
                                                    Toast.makeText(mWrapperActivity, mWrapperActivity.getString(ResourceManager.lk_sdk_register_fail),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

                                    }

                                }
                            } else {
                                Toast.makeText(
                                        mWrapperActivity,
                                        mWrapperActivity.getResources().getString(
                                                ResourceManager.lk_sdk_input_unsame),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(
                                    mWrapperActivity,
                                    mWrapperActivity.getResources().getString(
                                            ResourceManager.lk_sdk_input_limit), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(mWrapperActivity,
                                mWrapperActivity.getResources().getString(ResourceManager.lk_sdk_input_illegal_hint),
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (mUsername.equals("") || mPassword.equals("")) {
                    Toast.makeText(
                            mWrapperActivity,
                            mWrapperActivity
                                    .getResources()
                                    .getString(
                                            ResourceManager.lk_sdk_account_password_no_null),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Shown when the terms box is unchecked; no field is read in that case.
                Toast.makeText(
                        mWrapperActivity,
                        mWrapperActivity.getResources().getString(
                                ResourceManager.lk_sdk_observe_term), Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (v.getTag().equals("lk_galvitra_serice_item")) {
            // Both terms pages are local asset files shown in the embedded WebView.
            showRegulations("file:///android_asset/galvitra_service_item.html");
        } else if (v.getTag().equals("lk_galvitra_personal_item")) {
            showRegulations("file:///android_asset/galvitra_personal_item.html");
        } else if (v.getTag().equals("lk_galvitra_back_step")) {
            // Bind mode closes the dialog and gives up binding the same way the back key does.
            // Login mode only dismisses and does not reshow the previous dialog.
            if (mLastDialog == null) {
                dismiss();


                UserInforApplication.getInstance().setmBindJoin(false);
                mWrapperActivity.finish();
                LKPayListener pay = UserInforApplication.getInstance().getPayListener();
                if (pay != null) {
                    pay.onFailed(-1);
                }
            } else {
                dismiss();
            }

        } else if (v.getTag().equals("lk_sdk_random_back")) {
            // 返回按钮
            if (mLastDialog == null) {
                // Same behaviour as the image back button above.
                dismiss();


                UserInforApplication.getInstance().setmBindJoin(false);
                mWrapperActivity.finish();
                LKPayListener pay = UserInforApplication.getInstance().getPayListener();
                if (pay != null) {
                    pay.onFailed(-1);
                }
            } else {
                dismiss();
            }
        }
    }

    // 显示服务条款
    private void showRegulations(String serverUrl) {
        // The settings are applied again on each call; utf-8 is used only for pages that declare
        // no encoding.
        mRegulationContainer.setVisibility(View.VISIBLE);
        WebSettings settings = mRegulationsWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(false);
        settings.setTextSize(WebSettings.TextSize.SMALLER);
        // 加载条款页面
        try {
            // Exceptions are only logged, and the container stays visible either way.
            mRegulationsWebView.loadUrl(serverUrl);
        } catch (Exception e) {
            Log.d("lk_sdk", "显示条款出现异常：" + e.getMessage());
        }
    }

    /**
     * Builds the request as a Vector with no names, only positions. The add order defines the
     * request: lowercased username, encoded password key, type 1, app id, device id, IP, key. The
     * app id goes through Integer.parseInt, so a non-numeric id throws NumberFormatException.
     */
    private void registerAccount() {
        Vector newVector = new Vector();
        int type = 1;
        // 用户名
        newVector.addElement(mUserid.getText().toString().toLowerCase());
        // 密码
        try {
            // The password key comes from the MD5 of the username as typed, a space and the
            // password, combined with the current time. The username in this hash keeps its case,
            // unlike the first entry.
            byte[] keyPw = Crypto.generateKey(
                    mWrapperActivity,
                    MD5.getMD5(mUserid.getText().toString() + " "
                            + mUserPassword.getText().toString()), String
                            .valueOf(System.currentTimeMillis()));
            String pw = Base64.encodeBytes(keyPw, Base64.DONT_BREAK_LINES);
            newVector.addElement(pw);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        }
        // 注册类型
        newVector.addElement(Integer.valueOf(type));
        // appId
        newVector.addElement(Integer.parseInt(LkAppInfor.getInstance().getmAppId()));
        // deviceid

        newVector.addElement(Utils.id(mWrapperActivity));

        // ip
        if (TaldaTecUtils.getPhoneIp(mWrapperActivity).equals("")) {
            // An empty local IP is replaced by a fixed fallback address, so this position is never
            // empty.
            newVector.addElement("203.0.113.50");
        } else {
            newVector.addElement(TaldaTecUtils
                    .getPhoneIp(mWrapperActivity));
        }
        // 生成key
        byte[] keyS = Crypto.generateKey(mWrapperActivity, mUserid
                .getText().toString(), String.valueOf(System
                .currentTimeMillis()));
        // A second key, made from the username alone and the current time, is added last.
        String key = Base64.encodeBytes(keyS, Base64.DONT_BREAK_LINES);
        // 键
        newVector.addElement(key);
        // 线程工作
        ConnectThread cThread = new ConnectThread(
                ConnectContent.ACTION_RANDOM_REGISTER, newVector,
                mCommitListener, mWrapperActivity);
        // Starts the network request. The result arrives through mCommitListener, which posts to
        // myMessageHandler.
        cThread.start();
    }
}
