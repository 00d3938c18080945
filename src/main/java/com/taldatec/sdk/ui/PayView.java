/*
 * Hosts a fixed charging page in a WebView tied to an Activity and lets the page's script close
 * that Activity. The constructor enables JavaScript, sets wide viewport and overview mode, and
 * installs an empty WebViewClient so links load inside this view. It then registers
 * MyExitInterface under the name Unity and loads the page, whose script calls Unity.call with
 * "exit" to end the flow.
 */
package com.taldatec.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class PayView extends WebView
{
    public static final String TAG="PayView";

    public class MyWebViewClient extends WebViewClient
    {

    }

    public class MyExitInterface
    {
        @JavascriptInterface public void call(String status)
        {
            Log.v(TAG, "Exit interface:"+status);
            // Case-insensitive, so "EXIT" also finishes; any other status is only logged.
            if (status.equalsIgnoreCase("exit"))
            {
                mActivity.finish();
            }
        }

    }

    private Activity mActivity=null;
    WebViewClient mWebViewClient=new MyWebViewClient();

    public PayView(Context context)
    {
        super(context);
        if(!(context instanceof  Activity))
        {
            throw  new IllegalArgumentException("PayView's context must be an Activity!");
        }
        else
        {
            mActivity=(Activity)context;
        }

        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        this.setWebViewClient(mWebViewClient);
        this.addJavascriptInterface(new MyExitInterface(),"Unity");
        this.loadUrl("http://mpay.example/charging.do?method=chargingTotal&gameid=26&pName=weiyizhi2&gatewayId=26001");

    }

}
