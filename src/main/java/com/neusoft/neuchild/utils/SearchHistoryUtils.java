package com.neusoft.neuchild.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.gson.reflect.TypeToken;
import com.neusoft.neuchild.net.RequestSender;

import java.util.ArrayList;
import java.util.List;

/**
 * The keywords searched in the store, newest first, for the search box's suggestions.
 */
public class SearchHistoryUtils {

    private static final String PREFERENCES = "search_history";
    private static final String KEY = "keywords";
    private static final int MAX_SIZE = 10;

    /**
     * Puts the keyword on top; a keyword searched before moves up instead of appearing twice.
     */
    public static void saveKeyword(Context context, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return;
        }
        List<String> keywords = read(context);
        keywords.remove(keyword);
        keywords.add(0, keyword);
        while (keywords.size() > MAX_SIZE) {
            keywords.remove(keywords.size() - 1);
        }
        preferences(context).edit().putString(KEY, RequestSender.getGson().toJson(keywords)).apply();
    }

    /**
     * The saved keywords as rows (_id, keyword), or null when there are none.
     */
    public static MatrixCursor loadHistory(Context context) {
        List<String> keywords = read(context);
        if (keywords.isEmpty()) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "keyword"});
        for (int i = 0; i < keywords.size(); i++) {
            cursor.addRow(new String[] {String.valueOf(i), keywords.get(i)});
        }
        return cursor;
    }

    public static void clearHistory(Context context) {
        preferences(context).edit().remove(KEY).apply();
    }

    /**
     * The keyword of the cursor's current row.
     */
    public static String getKeyword(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("keyword"));
    }

    private static List<String> read(Context context) {
        String json = preferences(context).getString(KEY, null);
        List<String> keywords = json == null ? null
                : RequestSender.getGson().<List<String>>fromJson(json, new TypeToken<List<String>>() { }.getType());
        return keywords == null ? new ArrayList<String>() : new ArrayList<>(keywords);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
