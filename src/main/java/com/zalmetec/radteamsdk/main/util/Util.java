/*
 * Turns the JSON params string of a custom event into an ItsTrackingProperty, with one property
 * for each top-level member.
 */
package com.zalmetec.radteamsdk.main.util;

import com.dalrolia.itc.its.utils.ItsTrackingProperty;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class Util {
    /**
     * The params Unity sends with a custom event are one JSON object, e.g. {"level": 3, "map": "desert"}: each
     * member becomes a property of the event. Empty params give no property; params that are not a JSON object are
     * logged and give no property either.
     */
    public static ItsTrackingProperty parseParamsToItsTrackingProperty(String params) {
        ItsTrackingProperty property = new ItsTrackingProperty();
        if (params == null || params.trim().isEmpty()) {
            return property;
        }
        try {
            JSONObject json = new JSONObject(params);
            // Values are copied as JSONObject.get returns them, so nested objects and arrays stay
            // JSONObject and JSONArray values and are not flattened.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                property.put(key, json.get(key));
            }
        } catch (JSONException e) {
            // Only the constructor can throw here, and it throws before any put, so the caller
            // gets an empty property instead of an exception.
            Logger.Error("Custom event params are not a JSON object: " + params, e);
        }
        return property;
    }
}
