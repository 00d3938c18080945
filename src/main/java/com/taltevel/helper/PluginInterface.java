/*
 * Bridges calls from a Java game into the PlatformState singleton, the channel layer that does
 * login, pay, exit, sharing and push registration. onInit stores the activity in maActivity and
 * initialises both the platform and ads. Later lifecycle callbacks pass that stored activity on,
 * while login, logout, pay and exit use the activity they are given. Most results go back through
 * the Listener callbacks the caller supplies, and enterGame and onExitStatistics add Google
 * Adwords events.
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
import com.taltevel.helper.base.BaseInterface;
import com.taltevel.helper.utils.Logger;

import org.json.JSONObject;

public class PluginInterface extends BaseInterface {

    /**
     * Set only by onInit. Lifecycle forwards made before init pass null, and enterGame skips its
     * Adwords call in that case.
     */
    Activity maActivity = null;

    @Override
    protected void onInit(final Activity context, final String ext,
                          final Listener.InitListener initListener) {
        this.maActivity = context;
        PlatformState.getInstance().init(context, initListener);
        PlatformState.getInstance().initAd(context);
    }

    @Override
    public void TALTEVELLogin(Activity context, String ext, Listener.LoginListener loginListener) {
        PlatformState.getInstance().login(context, loginListener);
    }

    @Override
    public void TALTEVELLogout(Activity context, String ext, Listener.LogoutListener logoutListener) {
        // The logout listener declares no callback; the logout is reported through the init
        // listener's onLogoutSuccess.
        PlatformState.getInstance().logout(context);
    }

    @Override
    public void TALTEVELExit(Activity context, Listener.ExitListener exitListener) {
        PlatformState.getInstance().exit(context, exitListener);
    }

    @Override
    public void TALTEVELPay(Activity context, String serviceName, String userInfo,
                         String productName, String productId, String ext, Listener.PayListener payListener) {
        try {
            String productDesc = "";
            if (!TextUtils.isEmpty(ext)) {
                // A malformed ext throws here, so pay is never called and the catch below
                // tells payListener the pay failed.
                productDesc = new JSONObject(ext).optString("productDesc");
            }
            // PlatformState.pay takes productName before userInfo, the reverse of this method's
            // parameters, and it receives the raw ext as well as the productDesc taken from it.
            // For example, ext {"productDesc":"Gems"} gives "Gems", and an ext without that key
            // gives "".
            PlatformState.getInstance().pay(context, serviceName, productName, userInfo,
                    productDesc, productId, payListener, ext);
        } catch (Exception e) {
            e.printStackTrace();
            payListener.onPayFailed();
        }
    }

    public void invokeGCM(Activity activity, String backInfo, String userInfo) {
        PlatformState.getInstance().invokeGCM(activity, userInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
        PlatformState.getInstance().onStart(maActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        PlatformState.getInstance().onStop(maActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        PlatformState.getInstance().onResume(maActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        PlatformState.getInstance().onPause(maActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlatformState.getInstance().onDestory(maActivity);
    }

    public void onOpenUrl(String url, String ext) {
        Logger.d("url:" + url + ";ext:" + ext);
        PlatformState.getInstance().onOpenWebView(url, ext);
    }

    /**
     * The toast only warns when the Facebook app is missing; the share still goes ahead. An empty
     * shareInfo does nothing and never calls fbShareListener.
     */
    public void facebookShare(final Activity activity, String shareInfo, FBShareListener fbShareListener) {
        if (!checkApp(activity, "com.facebook.katana")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "請安裝Facebook app", Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (!TextUtils.isEmpty(shareInfo)) {
            try {
                // shareInfo holds a JSON string, and the whole string is passed to the share
                // calls, not just the parsed field.
                JSONObject jsonObject = new JSONObject(shareInfo);
                String shareTypeInfo = jsonObject.optString("shareType");
                // shareType "1" picks a link share. Any other value picks a picture share,
                // including a missing key, for which optString returns "".
                if (shareTypeInfo.equals("1")) {//1為連結
                    PlatformState.getInstance().fbShareLink(activity, shareInfo, fbShareListener);
                } else {
                    PlatformState.getInstance().fbSharePicture(activity, shareInfo, fbShareListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                fbShareListener.onShareFailed();
            }
        }
    }

    /**
     * Returns false for a null or empty name without asking PackageManager. Otherwise it returns
     * true only when getApplicationInfo finds the package, and GET_UNINSTALLED_PACKAGES also
     * matches packages that were uninstalled with their data kept.
     */
    public boolean checkApp(Activity activity, String pkgName) {
        if (pkgName == null || "".equals(pkgName))
            return false;
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(
                            pkgName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            Logger.i("Call checkApp: info=" + info);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void onExitStatistics(Activity activity, String channelId) {
        if (activity != null) {
            // Only the channel id "google" records a statistic; other ids do nothing.
            if (channelId.equals("google")) {
                AdwordsUtils.googleStateInGameStatistics(activity);
            }
        }
    }

    @Override
    public void TALTEVELUserCenter(Activity activity, String userInfo) {
        super.TALTEVELUserCenter(activity, userInfo);
    }

    /**
     * Runs after the base class's enterGame logic and adds an Adwords enter-game event once onInit
     * has stored an activity.
     */
    @Override
    protected void enterGame() {
        super.enterGame();
        if (maActivity != null) {
            AdwordsUtils.googleEnterGame(maActivity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class sees the result first, then PlatformState.
        PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
