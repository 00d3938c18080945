/*
 * Sets the AppsFlyer key, read by Helper.getMeteDataByKey under "AppFlayerKey", then starts
 * AppsFlyer tracking when the application is created.
 */
package com.taltevel.helper;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.taltevel.helper.utils.Helper;

public class OKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppsFlyerLib.setAppsFlyerKey(Helper.getMeteDataByKey(getApplicationContext(), "AppFlayerKey"));
        AppsFlyerLib.sendTracking(getApplicationContext());
    }
}
