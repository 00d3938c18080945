/*
 * Hosts the game in a NativeActivity and forwards each lifecycle callback to the PlatformState
 * singleton after the base class has handled it, passing itself as the activity. Creation also
 * sets up ads through initAd. Activity results go to the UnityPluginInterface singleton, which
 * passes them on to PlatformState.
 */
package com.taltevel.helper;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.utils.Logger;

public class OKUnityPlayerActivity extends NativeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Unity-based activity calls initAdForTaiwan here instead of initAd.
        PlatformState.getInstance().initAd(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformState.getInstance().onDestory(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformState.getInstance().onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformState.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformState.getInstance().onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformState.getInstance().onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("onActivityResult Intent:" + data);
        // The log runs before forwarding, so a null data Intent is logged as "null".
        UnityPluginInterface.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
