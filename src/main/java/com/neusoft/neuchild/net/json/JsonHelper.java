package com.neusoft.neuchild.net.json;

import org.json.JSONObject;

/**
 * Reads string values of a JSON object without throwing.
 */
public class JsonHelper {

    /**
     * The value as a string, or "" when absent.
     */
    public static String optString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? "" : json.optString(key);
    }

    /**
     * The value as a string, or null when absent.
     */
    public static String getString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }
}
