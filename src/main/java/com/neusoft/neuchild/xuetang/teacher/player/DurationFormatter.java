package com.neusoft.neuchild.xuetang.teacher.player;

import java.util.Locale;

/**
 * Writes a length of time as minutes and seconds, e.g. 65000 ms as "01:05".
 */
public class DurationFormatter {

    public static String format(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
