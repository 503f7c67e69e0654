/*
 * Looks up a key in the messages resource bundle for the given locale; ResourceBundle throws
 * MissingResourceException when the bundle or the key is missing.
 */
package com.valdador.pwfl.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class MessageHelper {

    public static String getMessage(final String key, final Locale locale) {
        final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.valdador.pwfl.assistant.locale.messages", locale);
        return resourceBundle.getString(key);
    }

}
