package com.beltenor.app42.paas.sdk.android;

import android.util.Log;

/**
 * Log output of the analytics SDK under one tag.
 */
public class App42Log {
    private static final String TAG = "App42";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
