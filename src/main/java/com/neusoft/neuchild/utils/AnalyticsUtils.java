package com.neusoft.neuchild.utils;

import android.content.Context;
import android.os.SystemClock;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics, sent through Umeng.
 */
public class AnalyticsUtils {

    public static void init(Context context) {
        MobclickAgent.init(context);
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    /**
     * The event is sent with the label under the key "label" plus the given attributes.
     */
    public static void onEventWithParams(Context context, String eventId, String label, Map<String, String> params) {
        Map<String, String> map = new HashMap<>(params);
        map.put("label", label);
        MobclickAgent.onEvent(context, eventId, map);
    }

    public static void onPageStart(Context context, String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * Counts the seconds a page has been shown, from its creation or its last resume.
     */
    public static class PageTimer {
        private long start = SystemClock.elapsedRealtime();

        public void resume() {
            start = SystemClock.elapsedRealtime();
        }

        public long getDuration() {
            return (SystemClock.elapsedRealtime() - start) / 1000;
        }
    }
}
