package com.neusoft.neuchild.xuetang.teacher.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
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

    private static final String PREFS_NAME = "xt_settings";
    private static final String[] TIME_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-M"};

    /**
     * The text without the white space around it; null stays null.
     */
    public static String trim(String text) {
        return text == null ? null : text.trim();
    }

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
     * A server time as its day, "yyyy-MM-dd".
     */
    public static String formatDate(String time) {
        return formatDate(time, true);
    }

    /**
     * A server time as its day: "yyyy-MM-dd" with the year, else "M月d日"; a text that is no
     * time is given back as it is.
     */
    public static String formatDate(String time, boolean withYear) {
        Date date = parseTime(time);
        if (date == null) {
            return time;
        }
        return new SimpleDateFormat(withYear ? "yyyy-MM-dd" : "M月d日", Locale.CHINA).format(date);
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
     * The name of a lesson module, for analytics.
     */
    public static String getModuleName(ExerciseType type) {
        switch (type) {
            case PINYIN:
                return "拼音";
            case HANZI:
                return "汉字";
            case READING:
                return "朗读";
            default:
                return "积累";
        }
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
     * Gives an avatar view its ring, before its picture is loaded.
     */
    public static void initAvatar(Context context, ImageView avatarView) {
        if (avatarView instanceof CircleImageView) {
            ((CircleImageView) avatarView).setBorderColor(context.getResources().getColor(R.color.white));
            ((CircleImageView) avatarView).setBorderWidth(2 * context.getResources().getDisplayMetrics().density);
        }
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

    /**
     * The newest class-circle notice the role has seen, sent to the server to get only newer
     * ones; null before the first.
     */
    public static String getLastMessageMark(Context context, Role role) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("xt_last_message_mark_" + role.getValue(), null);
    }

    public static void saveLastMessageMark(Context context, Role role, String mark) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("xt_last_message_mark_" + role.getValue(), mark).apply();
    }

    /**
     * Keeps the count of unread class-circle notices of the role, which the class tab's badge
     * shows.
     */
    public static void saveNewMessageCount(Context context, Role role, int count) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt("xt_new_message_count_" + role.getValue(), count).apply();
    }
}
