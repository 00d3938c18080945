/*
 * Hosts the game in Unity's UnityPlayerActivity and forwards each lifecycle callback to the
 * PlatformState singleton once the base class has run, passing itself as the activity. Activity
 * results are logged and handed to the UnityPluginInterface singleton, which forwards them to
 * PlatformState.
 */
package com.taltevel.helper;

import android.content.Intent;
import android.os.Bundle;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayerActivity;

public class OKUnityPlayerNativeActivity extends UnityPlayerActivity {



    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Ads are set up through initAdForTaiwan, not the initAd used by OKUnityPlayerActivity and
        // PluginInterface.
        PlatformState.getInstance().initAdForTaiwan(this);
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
        UnityPluginInterface.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
