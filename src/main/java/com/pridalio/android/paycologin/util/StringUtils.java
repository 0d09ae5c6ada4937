/*
 * Null, empty and whitespace-only strings all count as blank.
 */
package com.pridalio.android.paycologin.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
