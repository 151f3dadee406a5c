/*
 * Constants for photo file names, preference names and key prefixes, an invalid-id marker, and the
 * photo capture directory.
 */
package com.neusoft.neuchild.xuetang.teacher.common;

import com.neusoft.neuchild.app.AppConfig;

public class StorageConfig {
    public final static String PHOTO_PREFIX = "neuChildXT_";
    public final static String PHOTO_SUFFIX = ".jpg";

    public static final String INVALID_ID = "-1";
    public static final String CONFIG_PREFS_NAME = "neuchild_xt_config_info";
    public static final String MOMENT_NEWS_TIMESTAMP_PREFIX = "config_moment_news_timestamp_";
    public static final String MOMENT_NEWS_NUM_PREFIX = "config_moment_news_num_";

    /**
     * ImagePicker writes camera captures and saved bitmaps here. The trailing slash lets file
     * names be appended directly.
     */
    public static final String CAPTURE_DIR = AppConfig.ROOT_PATH
            + "Xuetang/capture/NeuChildXT/";
}
