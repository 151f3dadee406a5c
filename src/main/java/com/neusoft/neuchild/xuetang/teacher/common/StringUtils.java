package com.neusoft.neuchild.xuetang.teacher.common;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
}
