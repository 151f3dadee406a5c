package com.neusoft.neuchild.xuetang.teacher.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the signed-in teacher and student records across starts, in preferences. A record saved
 * blank (no teacher or student id) reads back as none, which is how the server's "not registered"
 * answer clears it.
 */
public class UserInfoStore {
    private static final String PREFS_NAME = "xt_user_info";
    private static final String KEY_TEACHER = "teacher";
    private static final String KEY_STUDENT = "student";
    private static final Gson gson = new Gson();

    private final SharedPreferences preferences;

    public UserInfoStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The teacher record, or null when none is kept.
     */
    public BookInfo loadBookInfo() {
        String json = preferences.getString(KEY_TEACHER, null);
        BookInfo info = json == null ? null : gson.fromJson(json, BookInfo.class);
        return info == null || info.getAuthor() == null || info.getAuthor().isEmpty() ? null : info;
    }

    public void saveBookInfo(BookInfo info) {
        preferences.edit().putString(KEY_TEACHER, gson.toJson(info)).commit();
    }

    /**
     * The student record, or null when none is kept.
     */
    public LessonDetail loadLessonDetail() {
        String json = preferences.getString(KEY_STUDENT, null);
        LessonDetail detail = json == null ? null : gson.fromJson(json, LessonDetail.class);
        return detail == null || detail.getSubjectId() <= 0 ? null : detail;
    }

    public void saveLessonDetail(LessonDetail detail) {
        preferences.edit().putString(KEY_STUDENT, gson.toJson(detail)).commit();
    }
}
