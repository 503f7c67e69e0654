/*
 * Static blank checks that pass each call straight to the commons-lang3 methods of the same name,
 * so callers here need not import that library.
 */
package com.valdador.pwfl.impl.util;

/**
 * The blank checks the assistant uses, handed on to commons-lang3.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isBlank(text);
    }

    public static boolean isNotBlank(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(text);
    }

    /**
     * Returns defaultText when text is null, empty or only whitespace, else text itself.
     */
    public static String defaultIfBlank(String text, String defaultText) {
        return org.apache.commons.lang3.StringUtils.defaultIfBlank(text, defaultText);
    }
}
