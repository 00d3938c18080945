/*
 * Shows the splash layout as a full-screen, translucent, title-less dialog over its owner
 * Activity; it is not cancelable, so whoever shows it must also dismiss it.
 */
package com.taldatec.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.taldatec.sdk.util.ResourceManager;

public class SplashPage extends Dialog
{
    public SplashPage(Activity parent)
    {
        super(parent, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setOwnerActivity(parent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        this.setCancelable(false);
        setContentView(ResourceManager.splash_page);
    }

}
