/*
 * Looks up localized message text by key in the assistant's messages resource bundle for the given
 * locale.
 */
package com.valdador.pwfl.impl.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class MessageHelper {
    public static String getMessage(String key, Locale locale) {
        ResourceBundle resourceBundle = ResourceBundle.getBundle("com.valdador.pwfl.assistant.locale.messages", locale);
        // getString throws MissingResourceException when the key is absent from the bundle and its
        // parents, and getBundle throws the same when no bundle with this base name exists.
        return resourceBundle.getString(key);
    }
}
