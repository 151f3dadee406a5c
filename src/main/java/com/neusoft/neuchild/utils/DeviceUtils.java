package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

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
     * Whether the screen of this context is a large one, where the school module shows its split
     * panes.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The key click sound, as feedback for a tap.
     */
    public static void playClickSound(Context context) {
        if (context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    /**
     * Hides the soft keyboard of the screen this context belongs to.
     */
    public static void hideKeyboard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus == null) {
            focus = ((Activity) context).getWindow().peekDecorView();
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Whether nobody is signed in.
     */
    public static boolean isGuest(Context context, User user) {
        return user == null || user.getUserId() == -1;
    }

    /**
     * The number in the text, or 0 when it holds none.
     */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Makes a '|'-joined id list (e.g. "11|35") safe to send as one URL path segment.
     */
    public static String encryptIds(String ids) {
        try {
            return URLEncoder.encode(ids, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return ids;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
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

    /**
     * Null, empty or only white space.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Cleans a title that starts with its opening mark "《": the marks typed inside it are
     * dropped, and the white space around the words.
     */
    public static String formatTitle(String title) {
        if (isEmpty(title)) {
            return title;
        }
        return title.charAt(0) + title.substring(1).replace("《", "").replace("》", "").trim();
    }

    /**
     * The width and height in pixels of a book cover in the school module's book grids: four
     * covers in a row on phones, six on large screens, at 3:4.
     */
    public static int[] getCoverSize(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int width = screenWidth / (isTablet(context) ? 6 : 4) - dip2px(16f, context);
        return new int[]{width, width * 4 / 3};
    }

    /**
     * The number in an id text, or -1 when it is none.
     */
    public static int parseId(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Whether the screen hides the status bar.
     */
    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int dip2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return AppConfig.getInstance().getScreenWidth();
    }

    /**
     * Scrolls a list back to its top, smoothly over the given milliseconds.
     */
    public static void smoothScrollToTop(AbsListView listView, int duration) {
        if (listView != null) {
            listView.smoothScrollToPositionFromTop(0, 0, duration);
        }
    }

    /**
     * The platform the app tells the server it runs on.
     */
    public static String getPlatform() {
        return "android";
    }

    /**
     * The device's Android id, or "" when the device has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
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

    /**
     * Dates as the shelf stores them, e.g. the day its VIP banner was closed.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Whether a series' serial numbers are plain numbers, to be ordered as numbers.
     */
    public static boolean isNumericSerial(String serialNumber) {
        return isNumeric(serialNumber);
    }

    /**
     * A guest or a user who has never been a VIP (state 0).
     */
    public static boolean isVipNotOpened(Context context, User user) {
        return user == null || user.getVipState() == 0;
    }

    /**
     * The VIP days left as shown: never below 0.
     */
    public static String formatVipDays(int days) {
        return String.valueOf(Math.max(0, days));
    }
}
