package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.data.User;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collection;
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

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True on a mobile data connection, where downloads are confirmed first.
     */
    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static void hideKeyboard(Context context) {
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Keeps a view from taking a second tap while its first one is handled.
     */
    public static void dismissView(final View view) {
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 500);
    }

    public static int dip2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A price with two decimals ("6" gives "6.00"), or null when it is not a number.
     */
    public static String formatPrice(String price) {
        if (!isNumeric(price)) {
            return null;
        }
        return formatPrice(Float.parseFloat(price));
    }

    public static String formatPrice(float price) {
        return String.format(Locale.US, "%.2f", price);
    }

    /**
     * The price as a buy button shows it: "免费" for a free book, else "¥6.00".
     */
    public static String formatPriceLabel(String price) {
        String formatted = formatPrice(price);
        if (formatted == null || Float.parseFloat(formatted) == 0) {
            return "免费";
        }
        return "¥" + formatted;
    }

    public static boolean isNumeric(String text) {
        if (isEmpty(text)) {
            return false;
        }
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A score such as "4.5" as a rating; 0 when it is not a number.
     */
    public static float parseRating(String score) {
        return isNumeric(score) ? Float.parseFloat(score) : 0;
    }

    /**
     * 10 when books are kept in internal storage (their total size counts), else 1 (the size on
     * the SD card counts).
     */
    public static int getDisplayUnit(boolean internal) {
        return internal || !isSdCardAvailable() ? 10 : 1;
    }

    /**
     * Bytes as megabytes with one decimal.
     */
    public static float toMegabytes(float bytes) {
        return Math.round(bytes / 1024f / 1024f * 10) / 10f;
    }

    /**
     * Rewrites a server time ("yyyy-MM-dd HH:mm:ss") in the pattern; the text as it is when it
     * does not parse.
     */
    public static String formatDate(String time, String pattern) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        } catch (Exception e) {
            return time;
        }
    }

    public static String getAppVersion() {
        return AppConfig.getInstance().getVersionName();
    }

    public static int getAppVersionCode() {
        return AppConfig.getInstance().getVersionCode();
    }

    /**
     * The device's Android id, or "" when the device has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * The distribution channel named in the manifest ("UMENG_CHANNEL"), or "official".
     */
    public static String getChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.getString("UMENG_CHANNEL") != null) {
                return metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Falls through to the default channel.
        }
        return "official";
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
