/*
 * EventResponseParser turns server replies to event and user calls into App42Response objects and
 * records the results in AnalyticsStore. Both parse methods return early for a not-modified reply.
 * Otherwise they copy the error message and code, then read the success flag from the object at
 * app42.response. The event path stores the event's name and time. The user path stores the update
 * time and either merges the server's properties or saves the caller's.
 */
package com.beltenor.app42.paas.sdk.android.event;

import com.beltenor.app42.paas.sdk.android.App42Log;
import com.beltenor.app42.paas.sdk.android.App42Response;
import com.beltenor.app42.paas.sdk.android.BaseService;

import org.json.JSONObject;

public class EventResponseParser extends BaseService {
    private final String rootKey = "app42";
    private final String userKey = "user";
    private final String responseKey = "response";
    private final String eventKey = "event";
    private final String successKey = "success";
    private final String nameKey = "name";
    private final String lastCommunicatedKey = "lastCommunicatedAt";
    private final String hasPropertiesKey = "hasProperties";
    private final String installPropertiesKey = "installProperties";
    private final String installEventName = "Install";

    private JSONObject getResponseObject(String responseString) throws Exception {
        JSONObject jsonObject = new JSONObject(responseString);
        // A missing "app42" or "response" key throws a JSONException, which reaches the caller.
        return jsonObject.getJSONObject(rootKey).getJSONObject(responseKey);
    }
    App42Response parseEventResponse(String responseString) throws Exception {
        App42Log.info("Response : "+ responseString);
        App42Response response = new App42Response();
        // A not-modified reply returns before anything is written to AnalyticsStore.
        if (isNotModified(responseString)) {
            response.setNotModified(true);
            return response;
        } else {
            response.setErrorMessage(getErrorMessage(responseString));
            response.setErrorCode(getErrorCode(responseString));
            JSONObject json = getResponseObject(responseString);
            // getBoolean throws if "success" is absent. The event is stored whether success is
            // true or false.
            response.setSuccess(json.getBoolean(successKey));
            json = json.getJSONObject(eventKey);
            String occurAt = json.getString(nameKey);
            String occurOn = json.getString(lastCommunicatedKey);
            // occurAt holds the event's name and occurOn its lastCommunicatedAt. A name equal to
            // "install", ignoring case, also marks the app as installed.
            AnalyticsStore.getInstance().saveEvent(occurAt, occurOn);
        }
        return response;
    }

    App42Response parseUserResponse(String responseString, JSONObject userInfo) throws Exception {
        App42Log.info("Response : "+ responseString);
        App42Response response = new App42Response();
        if (isNotModified(responseString)) {
            response.setNotModified(true);
            return response;
        } else {
            response.setErrorMessage(getErrorMessage(responseString));
            response.setErrorCode(getErrorCode(responseString));
            JSONObject json = getResponseObject(responseString);
            response.setSuccess(json.getBoolean(successKey));
            json = json.getJSONObject(userKey);
            // The null default means the update time is stored only when the server sends it. This
            // happens even on an unsuccessful reply.
            String updatedOn = json.optString("app42_userUpdatedOn", null);
            if(updatedOn!=null){
                AnalyticsStore.getInstance().saveUserUpdatedOn(updatedOn);
            }
            // User properties are changed only when the reply reports success.
            if(response.isSuccess()){
                // hasProperties defaults to true when absent, so installProperties must then exist
                // or getJSONObject throws.
                boolean hasProperties = json.optBoolean(hasPropertiesKey, true);
                if(hasProperties){
                    JSONObject userProperties = json.getJSONObject(installPropertiesKey);
                    // The server's properties override stored values on matching keys, and other
                    // stored keys are kept.
                    AnalyticsStore.getInstance().mergeUserProperties(userProperties);

                }else {
                    //the server has no properties for this user, so the given ones are stored
                    AnalyticsStore.getInstance().saveUserProperties(userInfo);
                }

            }

        }
        return response;
    }
}
