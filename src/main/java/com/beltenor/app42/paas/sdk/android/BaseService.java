package com.beltenor.app42.paas.sdk.android;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Reading of the server's JSON envelope shared by the parsers: {"app42": {"response": {...}}} on
 * success, {"app42Fault": {...}} on failure.
 */
public class BaseService {

    private JSONObject getResponse(String responseString) throws Exception {
        return new JSONObject(responseString).getJSONObject("app42").getJSONObject("response");
    }

    private JSONObject getFault(String responseString) throws Exception {
        return new JSONObject(responseString).optJSONObject("app42Fault");
    }

    protected JSONObject getRootObject(String rootName, String responseString) throws Exception {
        return getResponse(responseString).getJSONObject(rootName);
    }

    protected boolean isNotModified(String responseString) throws Exception {
        JSONObject app42 = new JSONObject(responseString).optJSONObject("app42");
        return app42 != null && app42.optJSONObject("response") != null
                && app42.getJSONObject("response").optBoolean("notModified", false);
    }

    protected String getLastModified(String responseString) throws Exception {
        return getResponse(responseString).optString("lastModified", null);
    }

    protected String getErrorMessage(String responseString) throws Exception {
        JSONObject fault = getFault(responseString);
        return fault == null ? null : fault.optString("details", null);
    }

    protected int getErrorCode(String responseString) throws Exception {
        JSONObject fault = getFault(responseString);
        return fault == null ? 0 : fault.optInt("appErrorCode", 0);
    }

    /**
     * Copies each key of json into the public String or Date field of the same name on target.
     */
    protected void parseFields(Object target, JSONObject json) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Field field;
            try {
                field = target.getClass().getField(key);
            } catch (NoSuchFieldException e) {
                continue;
            }
            if (field.getType() == String.class) {
                field.set(target, json.getString(key));
            } else if (field.getType() == Date.class) {
                field.set(target, format.parse(json.getString(key)));
            }
        }
    }
}
