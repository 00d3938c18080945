/*
 * Shows any given URL in a JavaScript-enabled WebView tied to an Activity, lets the page close
 * that Activity, and lets the back key walk back through page history. MyInterface is exposed to
 * the page as Unity: finishActivity ends the Activity at once, while call ends it only for the
 * status "exit". Back handling comes two ways: dispatchKeyEvent when this view gets the key, and
 * onBackKey for whoever holds it as a WrapperActivity.BackKeyListener. Each goes back a page when
 * history allows and otherwise leaves the key to the caller.
 */
package com.taldatec.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldatec.sdk.widget.WrapperActivity;

@SuppressLint({"SetJavaScriptEnabled","ViewConstructor"})
public class WebViewWrapper extends WebView implements WrapperActivity.BackKeyListener
{
    public static final String TAG="WebViewWrapper";
    private Activity mActivity;

    public class MyInterface
    {
        @JavascriptInterface public void finishActivity()
        {
            Log.v(TAG, "Finish activity!");
            if (mActivity!=null)
            {
                mActivity.finish();
            }
        }

        @JavascriptInterface public void call(String status)
        {
            Log.v(TAG,"Finish activity!"+status);
            if(status!=null)
            {
                if (status.equalsIgnoreCase("exit") && mActivity != null)
                    mActivity.finish();
            }
        }
    }

    public WebViewWrapper(Context context, String url)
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
        addJavascriptInterface(new MyInterface(),"Unity");
        setWebViewClient(new WebViewClient());
        loadUrl(url);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && canGoBack())
        {
            // Only the first event of a held key goes back, so holding the key steps back one page
            // rather than several; repeats fall through to the default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            {
                goBack();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onBackKey()
    {
        if (canGoBack())
        {
            goBack();
            return true;
        }
        else
        {
            // false tells the caller the key was not used, so it can run its own back handling.
            return false;
        }
    }
}
