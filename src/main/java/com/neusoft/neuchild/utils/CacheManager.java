package com.neusoft.neuchild.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps answers and marks that screens reuse between visits.
 */
public class CacheManager {

    private final SharedPreferences preferences;

    private CacheManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static CacheManager getInstance(Context context) {
        return new CacheManager(context);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
