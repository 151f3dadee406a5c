package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.data.User;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small device and text helpers.
 */
public class DeviceUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * The text URL-encoded (UTF-8), for a path segment or form value; null becomes "".
     */
    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Decodes URL-encoded text from the server (names, composition texts); null stays null.
     */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    public static boolean isTablet() {
        return AppConfig.getInstance().isTablet();
    }

    /**
     * True when the user already had today's reading reward; otherwise today is recorded as
     * rewarded.
     */
    public static boolean isRewarded(Context context, User user) {
        SharedPreferences preferences = context.getSharedPreferences("sunlight", Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String key = "rewarded_" + user.getUserId();
        if (today.equals(preferences.getString(key, null))) {
            return true;
        }
        preferences.edit().putString(key, today).apply();
        return false;
    }

    public static void installApk(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
