package com.neusoft.neuchild.net.base;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the JSON parsers. A server answer carries "statuscode" (0 is success) and, on failure,
 * "error"; the getters return null or -1 for absent values instead of throwing.
 */
public class BaseJsonParser {

    /**
     * Receives a parse result: 0 when the answer was read, else the server's status code or 4
     * when a required part was absent.
     */
    public interface ResultCallback {
        void onResult(int code, String msg);
    }

    /**
     * Returns the answer's status code; a failure is reported to the callback here, so callers
     * only stop on a non-zero result.
     */
    public int checkResult(JSONObject json, ResultCallback callback) {
        int code = getInt(json, "statuscode");
        if (code != 0) {
            callback.onResult(code, getString(json, "error"));
        }
        return code;
    }

    public int getInt(JSONObject json, String key) {
        return json == null ? -1 : json.optInt(key, -1);
    }

    public String getString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    public JSONArray getJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public JSONObject getArrayItem(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }
}
