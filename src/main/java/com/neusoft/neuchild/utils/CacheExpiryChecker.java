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
}
