/*
 * Null-or-empty checks: a null text or collection counts as empty, as does one of length zero.
 */
package com.neusoft.neuchild.utils;

import java.util.Collection;

/**
 * Checks used by the VIP pages.
 */
public class VipUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
