package com.dratemex.bim.sdk.utils;

/**
 * 参数校验工具类
 */
public class Assert {

    /**
     * Throws IllegalArgumentException with the given message when the value is null or blank.
     */
    public static void requireNonBlank(String value, String message) {
        // trim removes leading and trailing characters up to U+0020, so a string of only spaces or
        // tabs is refused as well.
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
