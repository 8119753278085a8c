/*
 * ActivityParser turns JSON response strings into Activity2 objects. Both public methods take the
 * object under the "activities" root and pass each "activity" node to parseActivity. parseActivity
 * fills the activity's fields with the inherited parseFields and builds one Tag per tag node. Each
 * Tag registers itself with its activity, so the parser never adds to the tags list itself.
 */
package com.beltenor.app42.paas.sdk.android.bravoBoard;

import com.beltenor.app42.paas.sdk.android.App42Response;
import com.beltenor.app42.paas.sdk.android.BaseService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityParser extends BaseService {
	/**
	 * Parses the single activity node
	 */
    private Activity2 parseActivity(JSONObject jsonObjectInner) throws Exception
    {
        Activity2 activity2 = new Activity2();
        // The activity's fields are filled first. The tags, if any, are then appended by the Tag
        // constructor.
        parseFields(activity2, jsonObjectInner);
        if (jsonObjectInner.has("tags")) {
            // "tags" may be a single object or an array. A single object gives exactly one Tag,
            // and an empty array gives none.
            if (jsonObjectInner.get("tags") instanceof JSONObject) {
                JSONObject jsonObject1 = jsonObjectInner
                        .getJSONObject("tags");
                // The return value of parseFields is not kept, because the new Tag has already put
                // itself into activity2's tags list.
                parseFields(activity2.new Tag(), jsonObject1);
            } else {
                JSONArray jsonArray = jsonObjectInner.getJSONArray("tags");
                for (int tagInd = 0; tagInd < jsonArray.length(); tagInd++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(tagInd);
                    parseFields(activity2.new Tag(), jsonObject2);
                }
            }
        }
        return activity2;
    }

    /**
     * 
     * @param responseString
     *            JSON that need to be parsed
     * @return the parsed activities, each with the raw JSON document and
     *         the last modified value set
     * @throws Exception
     *             if the response cannot be parsed
     */
    public ArrayList<Activity2> getActivities(String responseString) throws Exception {
        ArrayList<Activity2> activities = new ArrayList<Activity2> ();
        JSONObject jsonObject = getRootObject("activities",responseString);

        // "activity" may also be a single object or an array. A single object gives a one-element
        // list. If the key is missing, get throws a JSONException, which reaches the caller.
        if (jsonObject.get("activity") instanceof JSONObject) {
            JSONObject jsonObjectInner = jsonObject.getJSONObject("activity");
            App42Response response = parseActivity(jsonObjectInner);
            // Every activity gets the whole response string as its JSON document, not just its own
            // node. Each one also gets the same last-modified value.
            response.setJsonDocument(responseString);
            response.setLastModified(getLastModified(responseString));
            
            // The cast always succeeds, because parseActivity returns an Activity2.
            activities.add((Activity2) response);
        } else {
            JSONArray jsonArray = jsonObject.getJSONArray("activity");
            for (int activityInd = 0; activityInd < jsonArray.length(); activityInd++) {
                JSONObject jsonObjectInner = jsonArray.getJSONObject(activityInd);
                App42Response response = parseActivity(jsonObjectInner);
                response.setJsonDocument(responseString);
                response.setLastModified(getLastModified(responseString));
                
                activities.add((Activity2) response);
            }
        }
        return activities;
    }

    public Activity2 getActivity(String responseString) throws Exception {
        JSONObject jsonObject = getRootObject("activities",responseString);
        // getJSONObject throws if "activity" is an array. This method therefore accepts only
        // responses with exactly one activity object; getActivities handles both forms.
        JSONObject jsonActivity = jsonObject.getJSONObject("activity");

        Activity2 activity = parseActivity(jsonActivity);
        activity.setJsonDocument(responseString);
        activity.setLastModified(getLastModified(responseString));
        return activity;
    }
}
