package com.neusoft.neuchild.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    /**
     * The reading records kept on this device, each "userId#time#bookId" (fields split by
     * Constants.SPLIT_DELIMITER).
     */
    public static List<String> getCacheEntries(Context context) {
        String records = getPreferences(context).getString("read_records", "");
        return new ArrayList<>(Arrays.asList(records.split("\n")));
    }

    /**
     * Records that the user opened the book.
     */
    public static void addCacheEntry(Context context, int userId, int bookId) {
        String entry = userId + Constants.SPLIT_DELIMITER + System.currentTimeMillis() + Constants.SPLIT_DELIMITER + bookId;
        String records = getPreferences(context).getString("read_records", "");
        getPreferences(context).edit().putString("read_records", records.isEmpty() ? entry : records + "\n" + entry).apply();
    }
}
