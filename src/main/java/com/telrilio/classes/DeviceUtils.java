package com.telrilio.classes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class DeviceUtils {

    /**
     * The phone's IMEI, read with READ_PHONE_STATE. Without that permission, without a phone, or
     * where the system keeps the IMEI from apps (Android 10 and later) it returns "", which the
     * registration sends as an empty imei field.
     */
    public static String getImei(Context context) {
        String imei = "";
        // Checked first so a missing permission returns "" without calling into the telephony
        // service.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return imei;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // getImei exists only from API 26 (O); older releases give the same id through
                // getDeviceId.
                String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
                if (id != null) {
                    imei = id;
                }
            }
        } catch (SecurityException e) {
            // The system can still refuse the read; the failure is logged and "" returned.
            Log.v("DeviceUtils", "" + e.getMessage());
        }
        return imei;
    }
}
