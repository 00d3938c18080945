/*
 * Writes debug messages to logcat under one fixed tag while the print flag is on.
 */
package com.lk.sdk.facebook.utils;

import android.util.Log;

public class FBLog {
    private static boolean print = true;
    private static String TAG = "LK_Platform";

    public static void d(String msg) {
        if (print)
            Log.d(TAG, msg);
    }
}
