/*
 * Passes a tag and message straight to Android's Log at debug, warning or error level.
 */
package com.neusoft.neuchild.utils;

import android.util.Log;

/**
 * Log output with the app's tags.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
