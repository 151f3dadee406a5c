package com.neusoft.neuchild.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences that hold cache dates and the app's switches read at start.
 */
public class CacheExpiryChecker {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("cache_expiry", Context.MODE_PRIVATE);
    }

    /**
     * True when the data under the key was last loaded more than a day ago, or never. Asking
     * counts as the reload that follows, so the key is stamped with now when the answer is true.
     */
    public static boolean isExpired(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        long now = System.currentTimeMillis();
        if (now - preferences.getLong("loaded_" + key, 0) < 24 * 60 * 60 * 1000L) {
            return false;
        }
        preferences.edit().putLong("loaded_" + key, now).apply();
        return true;
    }
}
