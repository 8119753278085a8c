/*
 * AnalyticsStore is a lazily created singleton over a private SharedPreferences file. It records
 * install and last-communication times, a timestamp and an end flag per event, the current user
 * id, that user's properties as a JSON string, API credentials, and the analytics and uninstall
 * flags. prefs exists only if App42Config.context was set when the singleton was first created.
 * Most methods then fall back to empty strings, false, an empty JSONObject or doing nothing. Event
 * keys are upper-cased, so reads must use the same upper-casing as writes.
 */
package com.beltenor.app42.paas.sdk.android.event;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltenor.app42.paas.sdk.android.App42Config;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsStore {

    /**
     * prefs stays null if there was no context at construction. Every guarded method checks it.
     */
    private SharedPreferences prefs;

    private final String prefsName = "app42Analytics";

    private static AnalyticsStore instance;
    private final String lastCommunicatedKey = "app42LastCommunicatiOn";
    private final String installOnKey = "app42AppInstallOn";
    private final String installedKey = "app42IsInsalled";
    private final String userPropertiesKey = "app42UserProperties";

    /**
     * The end flag for an event is stored under the upper-cased event name plus this suffix.
     */
    private final String endSuffix = "End";
    private final String userKey = "app42User";

    /**
     * This overwrites both user keys with empty strings rather than removing them. It runs when
     * isNewUser sees a different user.
     */
    private void clearUserData(){
        if(prefs!= null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("app42_userUpdatedOn","");
            editor.putString(userPropertiesKey,"");
            editor.commit();
        }
    }

    /**
     * serverJson's keys are copied over the parsed userJsonStr, and a null or empty string counts
     * as no stored properties. For example, stored {"a":1,"b":2} merged with {"b":3} gives
     * {"a":1,"b":3}.
     */
    private String mergeJson(JSONObject serverJson, String userJsonStr){
        JSONObject userJson;
        try {
            if (userJsonStr != null && !userJsonStr.equalsIgnoreCase(""))
                userJson = new JSONObject(userJsonStr);
            else
                userJson = new JSONObject();

            Iterator<String> it = serverJson.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = serverJson.get(key);
                userJson.put(key, value);
            }

            return userJson.toString();
        }catch(JSONException e){
            e.printStackTrace();
            // A null result tells mergeUserProperties to leave the stored value unchanged.
            return null;
        }
    }

    private final String apiKeyKey = "app42ApiKey";

    private final String secretKeyKey = "app42SecretKey";

    private final String analyticsEnabledKey = "isAnalyticsEnable";

    private final String uninstallEnabledKey = "isUnInstallEnable";

	/**
	 * The context is read only here. Setting App42Config.context later does not give an existing
	 * instance a prefs.
	 */
	private AnalyticsStore() {
       if(App42Config.context!=null)
           prefs = App42Config.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static AnalyticsStore getInstance() {
        if (instance == null)
            instance = new AnalyticsStore();
        return instance;
    }

    String getInstallOn() {
        if(prefs!=null){
            return prefs.getString(installOnKey, "");
        }
        return "";
    }

    String getLastCommunicatedOn() {
        if(prefs!=null){
            return prefs.getString(lastCommunicatedKey, "");
        }
        return "";
    }

    public String getStoredValue(String key){
        if(prefs!=null){
            // The key is upper-cased to match saveEvent, so getStoredValue("install") reads what
            // saveEvent("Install", t) wrote.
            return prefs.getString(key.toUpperCase(), "");
        }
        return "";
    }

    JSONObject getUserProperties(){

        if(prefs!=null){
            // A null default tells a missing value apart from a stored one. A stored string that
            // fails to parse also yields an empty object.
            String userPropertiesString = prefs.getString(userPropertiesKey, null);
            if(userPropertiesString == null)
                return new JSONObject();
            try {
                return new JSONObject(userPropertiesString);
            } catch (JSONException e){
                return new JSONObject();
            }
        }
        return new JSONObject();
    }

    String getUserUpdatedOn(){
        if(prefs!=null){
            return prefs.getString("app42_userUpdatedOn", "");
        }
        return "";
    }

    public boolean isUninstallEnabled(){
        if(prefs==null)
            return false;
        return prefs.getBoolean(uninstallEnabledKey, false);
    }
    boolean isEnded(String eventName) {

        if(prefs!=null){
            // For example, the event "Purchase" is flagged under "PURCHASEEnd".
            return prefs.getBoolean(eventName.toUpperCase() + endSuffix, false);
        }
        return false;
    }

    boolean isInstalled() {
        if(prefs!=null){
            return prefs.getBoolean(installedKey, false);
        }
        return false;
    }
    public boolean isNewUser(String id){
        if(prefs!=null){
            String userId = prefs.getString(userKey, null);
            // The comparison ignores case. No stored id also counts as a new user. This method
            // never stores the id; setUser does.
            if(userId==null || !userId.equalsIgnoreCase(id)){
                //user changed, clearing the user properties;
                clearUserData();
                return true;
            }
            return false;
        }
        // Without prefs, every id is treated as a new user.
        return true;
    }

    /**
     * These methods use prefs without a null check: this one, setAnalyticsEnabled,
     * saveApiCredentials and setUninstallEnabled. They need App42Config.context to have been set
     * before the first getInstance. Missing keys load as an empty string or false.
     */
    public void loadConfig(Context ctx){
        App42Config.apiKey = prefs.getString(apiKeyKey, "");
        App42Config.secretKey = prefs.getString(secretKeyKey, "");
        App42Config.analyticsEnabled = prefs.getBoolean(analyticsEnabledKey, false);
        App42Config.uninstallEnabled = prefs.getBoolean(uninstallEnabledKey, false);
    }

    public void setAnalyticsEnabled(boolean flag){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(analyticsEnabledKey, flag);
        editor.commit();
    }

    public void saveApiCredentials(String apiKey, String secretKey){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(apiKeyKey, apiKey);
        editor.putString(secretKeyKey, secretKey);

        editor.commit();
    }
    void setEnded(String eventName, boolean isEnd) {
        if(prefs!=null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(eventName.toUpperCase()+endSuffix, isEnd);
            editor.commit();

        }
    }

    void markInstalled(String installedAt) {
        if(prefs!=null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(installOnKey, installedAt);
            // Installing counts as communicating, so both timestamps start out equal.
            editor.putString(lastCommunicatedKey, installedAt);
            editor.putBoolean(installedKey, true);
            editor.commit();

        }
    }
    void saveEvent(String eventName,String occuredOn){
    if(prefs!=null){
        SharedPreferences.Editor editor = prefs.edit();
        // For example, saveEvent("Install", t) stores "INSTALL" = t and last-communicated = t.
        editor.putString(eventName.toUpperCase(), occuredOn);
        editor.putString(lastCommunicatedKey, occuredOn);
        editor.commit();
        // The name check ignores case. The install step then also sets the install time and the
        // installed flag.
        if(eventName.equalsIgnoreCase("INSTALL")){
            markInstalled(occuredOn);
        }
    }

    }
    public void setUser(String userId){
        if(prefs!=null){
            SharedPreferences.Editor editor = prefs.edit();
            // isNewUser compares its argument against this stored id.
            editor.putString(userKey, userId);
            editor.commit();
        }

    }
    public void setUninstallEnabled(boolean flag){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(uninstallEnabledKey, flag);
        editor.commit();
    }
    void saveUserProperties(JSONObject userInfo){
        if(prefs!=null){
            SharedPreferences.Editor editor = prefs.edit();
            // The whole stored object is replaced, unlike mergeUserProperties, which keeps keys
            // that are absent from userInfo.
            editor.putString(userPropertiesKey, userInfo.toString());
            editor.commit();
            
        }
    }

    void saveUserUpdatedOn(String updatedOn){
        if(prefs!=null){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("app42_userUpdatedOn", updatedOn);
            editor.commit();

        }
    }

    void mergeUserProperties(JSONObject userInfo){
        if(prefs!=null){
            String serverJsonStr = prefs.getString(userPropertiesKey,null);
            // userInfo is passed as serverJson, so its values win over the stored ones on matching
            // keys.
            String mergedString = mergeJson(userInfo,serverJsonStr);
            if(mergedString!=null){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(userPropertiesKey, mergedString);
                editor.commit();
            }
        }


    }
	
}
