package com.neusoft.neuchild.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes user text (moments and their comments) as Base64 of its UTF-8 bytes, so emoji and line
 * breaks pass the server unchanged.
 */
public class ContentEncoder {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Text that fails to decode as Base64 is returned as it is.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
