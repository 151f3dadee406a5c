package com.neusoft.neuchild.xuetang.teacher.util;

import com.neusoft.neuchild.app.AppConfig;

import java.io.File;

/**
 * Where the lesson recordings are kept, and the suffix they are uploaded with.
 */
public class FileSuffix {

    private static final String RECORD_DIR = AppConfig.ROOT_PATH + "Xuetang/record/";
    private static final String SUFFIX = "amr";

    public static String getSuffix() {
        return SUFFIX;
    }

    /**
     * The recording of one lesson.
     */
    public static String getRecordPath(String lessonId) {
        return RECORD_DIR + lessonId + "." + SUFFIX;
    }

    public static boolean hasRecord(String lessonId) {
        return lessonId != null && new File(getRecordPath(lessonId)).isFile();
    }
}
