package com.neusoft.neuchild.utils;

/**
 * Values shared by several screens.
 */
public class Constants {
    /**
     * Splits the fields of a stored record; a plain character, so it is also a valid regex.
     */
    public static final String SPLIT_DELIMITER = "#";
}
