package com.neusoft.neuchild.xuetang.teacher.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Base64;
import android.util.SparseArray;
import android.widget.ImageView;

import com.neusoft.neuchild.xuetang.teacher.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers of the school module.
 */
public class StringUtils {

    /**
     * An id from its text, or -1 when the text is not a number.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * A count or number from its text, or 0 when the text is not a number.
     */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The file's bytes as one line of Base64, for a form upload; null when it cannot be read.
     */
    public static String fileToBase64(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
        } catch (IOException e) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * A picture file as Base64, like fileToBase64; null when it cannot be read.
     */
    public static String imageToBase64(File file) {
        return fileToBase64(file);
    }

    private static final String PREFS_MESSAGES = "xt_new_messages";
    /**
     * Taps closer together than this count as one.
     */
    private static final long CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * The text without white space at either end; null stays null.
     */
    public static String trim(String text) {
        return text == null ? null : text.trim();
    }

    /**
     * A typed name without white space around it, and runs of white space inside it made one
     * space; null becomes "".
     */
    public static String normalizeName(String name) {
        return name == null ? "" : name.trim().replaceAll("\\s+", " ");
    }

    /**
     * The module's name in analytics events.
     */
    public static String getModuleName(ExerciseType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case PINYIN:
                return "拼音";
            case HANZI:
                return "汉字";
            case READING:
                return "朗读";
            default:
                return "日积月累";
        }
    }

    /**
     * True while a tap follows the last one too closely to count; the tap is then dropped.
     */
    public static boolean isUnavailable() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * The learning modules a student may open, in order, from their keys joined by "|", e.g.
     * "_chinese|_read"; null when there are none.
     */
    public static SparseArray<String> parseModuleKeys(String modules) {
        if (modules == null || modules.trim().isEmpty()) {
            return null;
        }
        SparseArray<String> keys = new SparseArray<String>();
        for (String key : modules.split("\\|")) {
            if (!key.trim().isEmpty()) {
                keys.put(keys.size(), key.trim());
            }
        }
        return keys.size() == 0 ? null : keys;
    }

    /**
     * Shows the default avatar until the user's own is loaded.
     */
    public static void initAvatar(Context context, ImageView avatarView) {
        avatarView.setImageResource(R.drawable.img_default_avatar);
    }

    /**
     * Today as year, month and day joined by the separator, e.g. "2016.05.03" for ".".
     */
    public static String getCurrentDate(String separator) {
        return new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd", Locale.CHINA).format(new Date());
    }

    /**
     * The day of a server time such as "2016-05-03 12:30:00", as "2016.05.03".
     */
    public static String formatDate(String time) {
        if (time == null) {
            return "";
        }
        String day = time.trim().split(" ")[0];
        return day.replace('-', '.');
    }

    private static SharedPreferences messagePrefs(Context context) {
        return context.getSharedPreferences(PREFS_MESSAGES, Context.MODE_PRIVATE);
    }

    /**
     * The server's mark of the class-circle news the role last looked at; empty before the
     * first look.
     */
    public static String getLastMessageMark(Context context, Role role) {
        return messagePrefs(context).getString("mark_" + role.getValue(), "");
    }

    public static void saveLastMessageMark(Context context, Role role, String mark) {
        messagePrefs(context).edit().putString("mark_" + role.getValue(), mark).apply();
    }

    /**
     * How many class-circle news came after the mark, as last counted by the server.
     */
    public static void saveNewMessageCount(Context context, Role role, int count) {
        messagePrefs(context).edit().putInt("count_" + role.getValue(), count).apply();
    }

    public static int getBadgeCount(Context context, Role role) {
        return messagePrefs(context).getInt("count_" + role.getValue(), 0);
    }
}
