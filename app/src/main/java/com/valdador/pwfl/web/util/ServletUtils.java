package com.valdador.pwfl.web.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Reading of request parameters.
 */
public final class ServletUtils {

    private ServletUtils() {
    }

    /** The number a parameter holds, or null when it is empty. */
    public static Long readLong(String value) {
        return StringUtils.isBlank(value) ? null : Long.valueOf(value.trim());
    }
}
