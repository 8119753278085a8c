package com.beltenor.app42.paas.sdk.android.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Source of the device facts sent with analytics calls.
 */
public interface InfoProvider {
    JSONObject getDeviceInfo() throws JSONException;
}
