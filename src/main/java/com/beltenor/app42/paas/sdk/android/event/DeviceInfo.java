/*
 * DeviceInfo gathers device and app facts into a JSON object for analytics requests. The
 * constructor reads the app's version name and the default display's metrics. getDeviceInfo builds
 * the object once and caches it in a static field, so every DeviceInfo instance returns the object
 * first built. getInfoWithCounter adds install time, last-communication time and a counter from
 * AnalyticsStore into that cached object.
 */
package com.beltenor.app42.paas.sdk.android.event;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.beltenor.app42.paas.sdk.android.App42Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements InfoProvider {
    private final Context context;
    private String appVersion;
    /**
     * Static, so it is shared by all instances whatever context they were given.
     */
    private static JSONObject cachedInfo;
    private DisplayMetrics displayMetrics;

    public DeviceInfo(Context context) {
        this.context = context;

        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // If the package is not found, appVersion stays null. org.json's put with a null value
            // stores nothing, so app42_app_version is then absent.
            appVersion = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            App42Log.error("System information constructed with a context that apparently doesn't exist.");
        }

        // Screen metrics are read once here. Later rotation or resizing is not reflected.
        displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(displayMetrics);
    }


    private String getCarrierName() {
        String carrierName = null;

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager leaves carrierName null, and getDeviceInfo then leaves out
            // the carrier key.
            if(manager!=null)
                carrierName = manager.getNetworkOperatorName();

        return carrierName;
    }

    public JSONObject getDeviceInfo() throws JSONException {
		// The cache check ignores this instance's context and metrics. The first object built is
		// returned from then on.
		if (cachedInfo != null){
			return cachedInfo;
		}else{
			JSONObject infoMap = new JSONObject();
            infoMap.put("app42_lib_version", "1.0");

            infoMap.put("app42_os", "Android");
            String androidOSVersion = Build.VERSION.RELEASE;
			// Missing Build values are stored as "UNKNOWN" so that these keys are always present.
			if (androidOSVersion == null){
                androidOSVersion = "UNKNOWN";
            }
            infoMap.put("app42_os_version", androidOSVersion);

			String brand = Build.BRAND;
			if (brand == null){
                brand = "UNKNOWN";
            }
            infoMap.put("app42_brand", brand);

			String model = Build.MODEL;
			if (model == null){
                model = "UNKNOWN";
            }
            infoMap.put("app42_model", model);

            // densityDpi, heightPixels and widthPixels come from the metrics read in the
            // constructor.
            infoMap.put("app42_screen_dpi", displayMetrics.densityDpi);
            infoMap.put("app42_screen_height", displayMetrics.heightPixels);
            infoMap.put("app42_screen_width", displayMetrics.widthPixels);
            infoMap.put("app42_app_version", appVersion);

			String carrierName = getCarrierName();
			if (carrierName != null){
                infoMap.put("app42_carrier", carrierName);
            }

			cachedInfo = infoMap;
			return infoMap;
		}
	}

    JSONObject getInfoWithCounter(int counter) throws JSONException {
		// The put calls change the cached object. After getInfoWithCounter(3), later getDeviceInfo
		// calls also return app42_counter 3 until the next call overwrites it.
		JSONObject info = getDeviceInfo();//this returns the cached object itself
        info.put("app42_installAt", AnalyticsStore.getInstance().getInstallOn());
        info.put("app42_lastCommunicatedAt", AnalyticsStore.getInstance().getLastCommunicatedOn());
        info.put("app42_counter",counter);
		return info;
	}


}
