package com.telrilio.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers shared by the server calls and the screens.
 */
public class AppUtils {

    /**
     * Preference key of the time (milliseconds, as a string) of the last complete catalog refresh.
     */
    static String REFRESH_TIME_KEY = "refresh_time";

    /**
     * The installed app's package info; versionName is what the server calls send as the app
     * version. Null if the package manager does not know the package.
     */
    public static PackageInfo getPackageInfo2(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("getPackageInfo2", "" + e.getMessage());
            return null;
        }
    }

    /**
     * The hardware address of the named network interface as upper-case hex pairs joined by
     * colons, for example "02:00:00:AB:CD:EF", or "" when the interface is absent or has none.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!networkInterface.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder address = new StringBuilder();
                for (byte b : mac) {
                    if (address.length() != 0) address.append(':');
                    address.append(String.format("%02X", b));
                }
                return address.toString();
            }
        } catch (Exception e) {
            Log.v("getMacAddress", "" + e.getMessage());
        }
        return "";
    }

    /**
     * Marks the local catalog as stale before a bootstrap: the saved refresh time is removed, so
     * it stands again only after saveRefreshTime at the end of a complete refresh.
     */
    public static void refreshAppState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AppConfig.PREFS_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(REFRESH_TIME_KEY);
        editor.commit();
    }

    /**
     * Saves the current time as the time of the last complete catalog refresh.
     */
    public static void saveRefreshTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AppConfig.PREFS_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REFRESH_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }

    /**
     * A loading dialog (a spinner, no title) that the back key does not close. It is not shown
     * here. Null when it cannot be built for this activity.
     */
    public static Dialog createLoadingDialogSafe(Activity activity) {
        return createLoadingDialog(activity, false);
    }

    /**
     * The same loading dialog as createLoadingDialogSafe, but the back key closes it.
     */
    public static Dialog createVodLoadingDialogCancelable(Activity activity) {
        return createLoadingDialog(activity, true);
    }

    static Dialog createLoadingDialog(Activity activity, boolean cancelable) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(activity));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        } catch (Exception e) {
            Log.v("createLoadingDialog", "" + e.getMessage());
            return null;
        }
    }
}
