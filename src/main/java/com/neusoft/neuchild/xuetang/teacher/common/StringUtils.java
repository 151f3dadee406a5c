package com.neusoft.neuchild.xuetang.teacher.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Base64;
import android.util.SparseArray;
import android.widget.ImageView;

import com.neusoft.neuchild.app.MainApplication;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.Course;
import com.neusoft.neuchild.xuetang.teacher.data.LessonDetail;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;


import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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
     * Shows the default avatar until the user's own is loaded, in its ring when it is a round one.
     */
    public static void initAvatar(Context context, ImageView avatarView) {
        avatarView.setImageResource(R.drawable.img_default_avatar);
        if (avatarView instanceof CircleImageView) {
            ((CircleImageView) avatarView).setBorderColor(context.getResources().getColor(R.color.white));
            ((CircleImageView) avatarView).setBorderWidth(2 * context.getResources().getDisplayMetrics().density);
        }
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
    private static final String PREFS_NAME = "xt_settings";
    private static final String[] TIME_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-M"};

    /**
     * A server time: seconds since 1970 as digits, or "yyyy-MM-dd[ HH:mm[:ss]]"; null when it is
     * neither.
     */
    private static Date parseTime(String time) {
        if (time == null || time.trim().length() == 0) {
            return null;
        }
        time = time.trim();
        if (time.matches("\\d{9,}")) {
            return new Date(Long.parseLong(time) * 1000);
        }
        for (String format : TIME_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.CHINA).parse(time);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * A server time as "yyyy-MM-dd HH:mm"; a text that is no time is given back as it is.
     */
    public static String formatTime(String time) {
        Date date = parseTime(time);
        return date == null ? time : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * A server time for a feed: with relative, "刚刚", "5分钟前", "3小时前", "昨天 08:30" or
     * "12-05 08:30" (the year is added for other years); otherwise as formatTime(String).
     */
    public static String formatTime(String time, boolean relative) {
        Date date = parseTime(time);
        if (!relative || date == null) {
            return formatTime(time);
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar today = Calendar.getInstance();
        if (minutes < 24 * 60 && then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return minutes / 60 + "小时前";
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        String format = then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /**
     * A server time as its day: with the year as "yyyy.MM.dd", else "M月d日"; a text that
     * is no time is given back as it is.
     */
    public static String formatDate(String time, boolean withYear) {
        Date date = parseTime(time);
        if (date == null) {
            return time;
        }
        return withYear ? new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(date)
                : new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
    }

    /**
     * The month and day of a server time, e.g. "03-05".
     */
    public static String getMonthDay(String time) {
        Date date = parseTime(time);
        return date == null ? "" : new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
    }

    /**
     * The year of a server time, e.g. "2016".
     */
    public static String getYear(String time) {
        Date date = parseTime(time);
        return date == null ? "" : new SimpleDateFormat("yyyy", Locale.CHINA).format(date);
    }

    /**
     * Whole years since a birth month ("yyyy-M"); 0 when it is not known.
     */
    public static int getAge(String birthMonth) {
        Date date = parseTime(birthMonth);
        if (date == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)) {
            age--;
        }
        return Math.max(0, age);
    }

    /**
     * A class's name from its grade and number, e.g. "三年级2班"; a class that shares both with
     * earlier ones (repeat of them) gets its place after them, e.g. "三年级2班(2)".
     */
    public static String formatClassName(int grade, int classNo, int repeat) {
        Course course = new Course();
        course.setClassId(grade);
        course.setCourseNo(classNo);
        return repeat > 0 ? course.getLabel() + "(" + (repeat + 1) + ")" : course.getLabel();
    }

    /**
     * The name of whoever is signed in to the school module, the teacher first; "" when nobody.
     */
    public static String getUserName() {
        UserInfoStore store = new UserInfoStore(MainApplication.getInstance());
        BookInfo teacher = store.loadBookInfo();
        if (teacher != null) {
            return teacher.getSubtitle() == null ? "" : teacher.getSubtitle();
        }
        LessonDetail student = store.loadLessonDetail();
        return student == null || student.getImageUrl() == null ? "" : student.getImageUrl();
    }

    /**
     * The count shown in a title bar's bubble: "" for none, "99+" above 99.
     */
    public static String toBubbleText(String count) {
        int number = toInt(count);
        return number <= 0 ? "" : number > 99 ? "99+" : String.valueOf(number);
    }

    /**
     * The most characters of a comment.
     */
    public static int getMaxTextLength(Context context) {
        return context.getResources().getInteger(R.integer.xt_max_comment_length);
    }

    /**
     * The most characters of a class-circle moment.
     */
    public static int getMaxMomentLength(Context context) {
        return context.getResources().getInteger(R.integer.xt_max_moment_length);
    }

    /**
     * Remembers the role the user now has in the school module, and the state that goes with it
     * (for a student: 0 without a class).
     */
    public static void saveRole(Context context, Role role, int state) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("xt_role", role.name()).putInt("xt_role_state", state).apply();
    }
}
