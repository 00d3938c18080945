/*
 * Bridges calls from Unity scripts into the PlatformState singleton and reports outcomes back to
 * Unity, each tagged with the game object name the script supplied. Outcomes go through the base
 * class's onXxxFinish methods or through UnityPlayer.UnitySendMessage. One shared instance comes
 * from getInstance. onInit is expected to run first, because it captures
 * UnityPlayer.currentActivity into mActivity, which login, logout, exit, binding, push
 * registration and checkApp all use. Platform results arrive as Listener callbacks and are turned
 * into a State of SUCCESS, FAILED or CANCEL plus a result string, which is empty on every failure
 * or cancel path.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lk.sdk.facebook.listener.FBShareListener;
import com.taltevel.channel.AdwordsUtils;
import com.taltevel.channel.PlatformState;
import com.taltevel.helper.base.UnityBaseInterface;
import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityPluginInterface extends UnityBaseInterface {

    /**
     * Null until onInit. Pay and the share calls read UnityPlayer.currentActivity directly instead
     * of this field.
     */
    private Activity mActivity;
    private static UnityPluginInterface mInterface;

    /**
     * Created on the first call. Both activity classes reach this same instance to forward
     * onActivityResult.
     */
    public static UnityPluginInterface getInstance() {
        if (mInterface == null)
            mInterface = new UnityPluginInterface();
        return mInterface;
    }

    @Override
    protected void onInit(final String gameObj, final String info) {
        mActivity = UnityPlayer.currentActivity;
        // This listener keeps the gameObj from this call. Logout and switch-account results arrive
        // through it, so they go to the init game object even when later calls name another one.
        PlatformState.getInstance().init(mActivity, new Listener.InitListener() {

            @Override
            public void onLogoutSuccess() {
                onLogoutFinish(State.SUCCESS, gameObj, "");
            }

            @Override
            public void onInitSuccess(String result) {
                onInitFinish(State.SUCCESS, gameObj, result);
            }

            @Override
            public void onInitFailed() {
                onInitFinish(State.FAILED, gameObj, "");
            }

            @Override
            public void onSwitchAccountSuccess(String result) {
                onSwitchAccountFinish(State.SUCCESS, gameObj, result);
            }

            @Override
            public void onSwitchAccountFailed(int code) {
                onSwitchAccountFinish(State.FAILED, gameObj, "");
            }
        });
    }

    @Override
    public void TALTEVELLogin(final String gameObj, String ext) {
        // Maps the three login outcomes to SUCCESS, FAILED and CANCEL. On failure or cancel Unity
        // receives an empty result, and the failure code is not passed on.
        PlatformState.getInstance().login(mActivity, new Listener.LoginListener() {

            @Override
            public void onloginFailed(int code) {
                onLoginFinish(State.FAILED, gameObj, "");
            }

            @Override
            public void onLoginSuccess(String result) {
                onLoginFinish(State.SUCCESS, gameObj, result);
            }

            @Override
            public void onLoginCancel() {
                onLoginFinish(State.CANCEL, gameObj, "");
            }
        });
    }

    @Override
    public void TALTEVELLogout(String gameObj, String info) {
        // onLogoutFinish reaches the game object given to init, through the init listener.
        PlatformState.getInstance().logout(mActivity);
    }

    @Override
    public void TALTEVELPay(final String gameObj, String serviceName,
                         String userInfo, String productName, String productId, String ext) {
        try {
            String productDesc = "";
            // Same ext handling as the Java bridge: bad JSON never starts pay, and Unity gets
            // a FAILED pay result.
            if (!TextUtils.isEmpty(ext)) {
                productDesc = new JSONObject(ext).optString("productDesc");
            }

            // Unlike login and exit, pay uses the current Unity activity at call time rather than
            // mActivity. In PlatformState.pay's argument order, productName comes before userInfo.
            PlatformState.getInstance().pay(UnityPlayer.currentActivity, serviceName, productName, userInfo,
                    productDesc, productId, new Listener.PayListener() {

                @Override
                public void onPaySuccess(String result) {
                    onPayFinish(State.SUCCESS, gameObj, result);
                }

                @Override
                public void onPayFailed() {
                    onPayFinish(State.FAILED, gameObj, "");
                }

                @Override
                public void onPayCancel() {
                    onPayFinish(State.CANCEL, gameObj, "");
                }
            }, ext);
        } catch (Exception e) {
            e.printStackTrace();
            onPayFinish(State.FAILED, gameObj, "");
        }
    }

    @Override
    public void TALTEVELExit(final String gameObj) {
        // Exit reports only SUCCESS or CANCEL; this listener has no failure callback.
        PlatformState.getInstance().exit(mActivity, new Listener.ExitListener() {

            @Override
            public void onExitSuccess() {
                onExitFinish(State.SUCCESS, gameObj, "");
            }

            @Override
            public void onExitCancel() {
                onExitFinish(State.CANCEL, gameObj, "");
            }
        });
    }

    public void onBindAccount(String ext) {
        PlatformState.getInstance().bindAccount(mActivity);
    }

    public void invokeGCM(String gameObj, String userInfo) {
        Logger.i("invokeGCM userInfo:" + userInfo);
        PlatformState.getInstance().invokeGCM(mActivity, userInfo);
    }

    /**
     * Outcomes go to the Unity method named by gameObj and methodName as the text "success" or
     * "fail", and the base class's finish methods are not used. The missing-app toast does not
     * stop the share, and an empty shareInfo sends nothing back.
     */
    public void facebookShare(final String gameObj, final String methodName, String shareInfo) {
        Logger.i("facebookShare shareInfo:" + shareInfo + ":" + gameObj + ":" + methodName);

        if (!checkApp("com.facebook.katana")) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "請安裝Facebook app", Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (!TextUtils.isEmpty(shareInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(shareInfo);
                String shareTypeInfo = jsonObject.optString("shareType");
                // For example, {"shareType":"1"} shares a link, while {"shareType":"2"} or an
                // object with no shareType shares a picture.
                if (shareTypeInfo.equals("1")) {//1為連結
                    PlatformState.getInstance().fbShareLink(UnityPlayer.currentActivity, shareInfo, new FBShareListener() {
                        @Override
                        public void onShareSuccess() {
                            UnityPlayer.UnitySendMessage(gameObj, methodName, "success");
                        }

                        @Override
                        public void onShareFailed() {
                            UnityPlayer.UnitySendMessage(gameObj, methodName, "fail");
                        }
                    });
                } else {
                    PlatformState.getInstance().fbSharePicture(UnityPlayer.currentActivity, shareInfo, new FBShareListener() {
                        @Override
                        public void onShareSuccess() {
                            UnityPlayer.UnitySendMessage(gameObj, methodName, "success");
                        }

                        @Override
                        public void onShareFailed() {
                            UnityPlayer.UnitySendMessage(gameObj, methodName, "fail");
                        }
                    });
                }

            } catch (Exception e) {
                // Unparseable shareInfo, or an exception thrown while starting the share, is
                // reported as "fail".
                e.printStackTrace();
                UnityPlayer.UnitySendMessage(gameObj, methodName, "fail");
            }
        }
    }

    public void onOpenUrl(String url, String ext) {
        Logger.d("url:" + url + ";ext:" + ext);
        PlatformState.getInstance().onOpenWebView(url, ext);
    }

    @Override
    protected void createRole() {
        super.createRole();
        // The base class's createRole logic runs first, then PlatformState is told a role was
        // created.
        PlatformState.getInstance().createRole();
    }

    @Override
    public void TALTEVELUserCenter(String params) {
        super.TALTEVELUserCenter(params);
    }

    /**
     * Follows the same rule as the Java bridge: false for a null or empty name, otherwise whether
     * PackageManager knows the package. It dereferences mActivity, so it depends on onInit having
     * run.
     */
    public boolean checkApp(String pkgName) {
        if (pkgName == null || "".equals(pkgName))
            return false;
        try {
            ApplicationInfo info = mActivity.getPackageManager()
                    .getApplicationInfo(
                            pkgName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            Logger.i("Call checkApp: info=" + info);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Records the Adwords in-game statistic only for channel id "google" and only once mActivity
     * is set.
     */
    public void onExitStatistics(String channelId) {
        if (mActivity != null) {
            if (channelId.equals("google")) {
                AdwordsUtils.googleStateInGameStatistics(mActivity);
            }
        }
    }

    @Override
    protected void enterGame() {
        super.enterGame();
        // Skips the Adwords enter-game event when onInit has not yet stored an activity.
        if (mActivity != null) {
            AdwordsUtils.googleEnterGame(mActivity);
        }
    }

    /**
     * Only the base class runs here; PlatformState receives lifecycle events directly from
     * OKUnityPlayerActivity or OKUnityPlayerNativeActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
