package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK (the analytics service is not rebuilt here): events and
 * pages are written to the log only.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, eventId + " " + attributes);
    }

    public static void onPageStart(String pageName) {
        Log.d(TAG, "start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.d(TAG, "end " + pageName);
    }
}
