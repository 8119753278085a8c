/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): Util, the helpers the app uses (the SDK level and
 * the HTTP user agent). It decodes nothing.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    /** The SDK level of the device. */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /**
     * For example "MyApp/2.0.36 (Linux;Android 15)". The version is "?" when the package cannot
     * be looked up.
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Lacks the library's trailing ExoPlayerLib version.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
